/*
 * Builds and runs SQLite DDL from annotated entity classes. createTable reads the @Table name and
 * merges @Column fields from the class and its direct superclass through joinFields. It maps each
 * field to a SQLite type, runs CREATE TABLE IF NOT EXISTS, and then adds single-column indexes
 * through createIndexes. dropTable runs DROP TABLE IF EXISTS for the same table name. The batch
 * methods loop over a class array in order. Indexes are created only after the table exists,
 * because each index refers to the table.
 */
package com.iflytek.blc.orm.util;

import android.database.sqlite.SQLiteDatabase;

import com.iflytek.blc.orm.annotation.Column;
import com.iflytek.blc.orm.annotation.Id;
import com.iflytek.blc.orm.annotation.Table;
import com.iflytek.blc.util.Logger;
import com.iflytek.blc.util.StringUtil;

import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableHelper {

	/**
	 * 根据类定义创建索引
	 * <p>
	 * 在createTable函数中调用，此函数不负责检查表是否存在
	 * 
	 * @param db
	 *            数据库操作类
	 * @param tableName
	 *            表名
	 * @param fields
	 *            表字段
	 */
	private static void createIndexes(SQLiteDatabase db, String tableName, List fields) {
		// Returns without running anything when there is no table name or no fields, so callers
		// may pass an empty field list.
		if (StringUtil.isEmpty(tableName) || fields == null || fields.isEmpty()) {
			return;
		}

		for (Field field : (List<Field>) fields) {
			// Only fields that have @Column and a non-empty indexName get an index, and that index
			// covers just the one column named by Column.name().
			if (field.isAnnotationPresent(Column.class)) {
				Column classColumn = field.getAnnotation(Column.class);
				String indexName = classColumn.indexName();
				if (!StringUtil.isEmpty(indexName)) {
					StringBuilder sql = new StringBuilder();
					sql.append("CREATE INDEX IF NOT EXISTS ");
					sql.append(indexName + " on " + tableName + " ");
					sql.append("(" + classColumn.name() + ")");
					// 只支持单字段索引

					db.execSQL(sql.toString());
					Logger.d("BaseDao", sql.toString());
				}
			}
		}

	}

	/**
	 * 根据类定义创建数据库表
	 * 
	 * @param db
	 * @param clazz
	 */
	public static void createTable(SQLiteDatabase db, Class clazz) {
		// Stays empty when the class has no @Table annotation.
		String tableName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table classTable = (Table) clazz.getAnnotation(Table.class);
			tableName = classTable.name();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		// list < field >
		List fields = joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());

		// Iterates the merged list, so @Id columns are written first and a subclass field replaces
		// a superclass field that has the same column name.
		for (Field field : (List<Field>) fields) {
			// 判断是否是模型定义的表列,只有列才能存入数据库
			if (!field.isAnnotationPresent(Column.class)) {
				continue;
			}

			Column classColumn = field.getAnnotation(Column.class);
			// 查询表中列的sqlite类型
			String sqliteType = "";
			// An explicit type in @Column wins; otherwise the Java type is mapped, for example a
			// long field becomes BIGINT and any unlisted type, such as an enum, falls back to
			// TEXT.
			if (classColumn.type().equals("")) { // 当注解中没有指明对应数据库表的类型时,表的类型系统帮助判定
				Class cls = field.getType();
				if (String.class == cls) {
					sqliteType = "TEXT";
				} else if (int.class == cls || Integer.class == cls) {
					sqliteType = "INTEGER";
				} else if (long.class == cls || Long.class == cls) {
					sqliteType = "BIGINT";
				} else if (float.class == cls || Float.class == cls) {
					sqliteType = "FLOAT";
				} else if (short.class == cls || Short.class == cls) {
					sqliteType = "INT";
				} else if (double.class == cls || Double.class == cls) {
					sqliteType = "DOUBLE";
				} else if (Blob.class == cls) {
					sqliteType = "BLOB";
				} else if (Timestamp.class == cls) {
					sqliteType = "timestamp";
				} else {
					sqliteType = "TEXT";
				}
			} else {
				sqliteType = classColumn.type();
			}
			// 列名
			sql.append(classColumn.name() + " " + sqliteType);
			// A non-zero length is appended as a size; for example, name title, type TEXT and
			// length 64 give "title TEXT(64)".
			if (classColumn.length() != 0) {
				sql.append("(" + classColumn.length() + ")");
			}

			// 主键
			// 带@Id注解的int或Integer字段为自增主键，其他带@Id注解的字段为普通主键.
			if (field.isAnnotationPresent(Id.class) && (field.getType() == int.class || field.getType() == Integer.class)) {
				// Only an @Id field of type int or Integer becomes autoincrement; an @Id field of
				// any other type is a plain primary key.
				sql.append(" primary key autoincrement");
			} else if (field.isAnnotationPresent(Id.class)) {
				sql.append(" primary key");
			}

			// Every column is followed by ", ", and the trailing pair is trimmed after the loop.
			sql.append(", ");
		}
		// 去掉最后一个属性后的逗号
		sql.delete(sql.length() - 2, sql.length() - 1);
		// The delete above removes only the final comma and keeps its space, giving for example
		// "(id INTEGER primary key autoincrement, name TEXT )".
		sql.append(")");
		Logger.d("BaseDao", "crate table [" + tableName + "]: " + sql.toString());
		db.execSQL(sql.toString());

		// 索引需要在创建表后再指定
		createIndexes(db, tableName, fields);
	}

	/**
	 * 批量创建表
	 * 
	 * @param db
	 * @param classes
	 */
	public static void createTablesByClasses(SQLiteDatabase db, Class[] classes) {
		// Tables are created in array order; if execSQL throws, the classes after it are not
		// created.
		for (Class clazz : classes) {
			createTable(db, clazz);
		}

	}

	/**
	 * 删除表
	 * 
	 * @param db
	 * @param clazz
	 */
	public static void dropTable(SQLiteDatabase db, Class clazz) {
		String tableName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table classTable = (Table) clazz.getAnnotation(Table.class);
			tableName = classTable.name();
		}
		// Uses the same @Table lookup as createTable, so a table is dropped under exactly the name
		// it was created with.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		Logger.d("BaseDao", "dropTable[" + tableName + "]:" + sql);
		db.execSQL(sql);
	}

	/**
	 * 批量删除表
	 * 
	 * @param db
	 * @param classes
	 */
	public static void dropTablesByClasses(SQLiteDatabase db, Class[] classes) {
		// Drops in array order; BaseDBHelper.onUpgrade calls this before recreating the tables.
		for (Class clazz : classes) {
			dropTable(db, clazz);
		}
	}

	/**
	 * 合并本类与父类的列字段，本类字段优先，主键字段排在最前
	 */
	public static List joinFields(Field[] fields, Field[] superFields) {
		// The LinkedHashMap keeps declaration order and is keyed by column name, so each column
		// appears once.
		Map<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		for (Field field : fields) {
			if (field.isAnnotationPresent(Column.class)) {
				Column classColumn = field.getAnnotation(Column.class);
				fieldMap.put(classColumn.name(), field);
			}

		}
		for (Field field : superFields) {
			if (field.isAnnotationPresent(Column.class)) {
				Column classColumn = field.getAnnotation(Column.class);
				// Superclass fields only fill column names the subclass did not declare, so the
				// subclass definition takes precedence.
				if (!fieldMap.containsKey(classColumn.name())) {
					fieldMap.put(classColumn.name(), field);
				}
			}
		}
		List orderedFields = new ArrayList();

		for (String columnName : fieldMap.keySet()) {
			Field field = fieldMap.get(columnName);

			// Each @Id field is inserted at index 0, so with several @Id fields the last one seen
			// ends up first, while other fields keep map order.
			if (field.isAnnotationPresent(Id.class)) {
				orderedFields.add(0, field);
			} else {
				orderedFields.add(field);
			}
		}

		return orderedFields;
	}
}
