/*
 * Generic reflection DAO: at construction it reads the entity class's annotations once to learn
 * the table name, column fields and primary key. It then builds INSERT, UPDATE, DELETE and SELECT
 * statements from them and maps cursor rows back into fresh entity instances. Writes use the
 * writable database and reads the readable one; results are untyped Lists of entities, except
 * query2MapList and count.
 */
package com.iflytek.blc.orm.dao.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.iflytek.blc.orm.annotation.Column;
import com.iflytek.blc.orm.annotation.Id;
import com.iflytek.blc.orm.annotation.Table;
import com.iflytek.blc.orm.dao.BaseDao;
import com.iflytek.blc.orm.util.TableHelper;
import com.iflytek.blc.page.OrderBy;
import com.iflytek.blc.page.Pagination;
import com.iflytek.blc.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体Dao实现<br>
 * <p>
 * 按实体类上的@Table/@Column/@Id注解（经TableHelper合并本类与父类的列字段）生成SQL并执行。
 * 未指定实体类时，实体类名为Dao类名去掉"DaoImpl"，依次在Dao所在包及其上级包、以及这些包下的entity子包中查找。
 * </p>
 */
public class BaseDaoImpl implements BaseDao {

	/**
	 * 数据库连接
	 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * 实体类
	 */
	private Class entityClass;

	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 列字段，主键在前
	 */
	private List<Field> fields;

	/**
	 * 列名到字段的映射
	 */
	private Map<String, Field> columnFields;

	/**
	 * 主键字段，可为null
	 */
	private Field idField;

	/**
	 * Uses getClass(), so the subclass's own simple name drives the entity lookup.
	 */
	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		init(dbHelper, findEntityClass(getClass()));
	}

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class c) {
		init(dbHelper, c);
	}

	private void init(SQLiteOpenHelper dbHelper, Class c) {
		this.dbHelper = dbHelper;
		this.entityClass = c;
		// A class without @Table leaves tableName null.
		if (c.isAnnotationPresent(Table.class)) {
			this.tableName = ((Table) c.getAnnotation(Table.class)).name();
		}
		// Only the direct superclass's declared fields join the columns; fields of deeper
		// ancestors are not considered.
		Field[] superFields = c.getSuperclass() == null ? new Field[0] : c.getSuperclass().getDeclaredFields();
		this.fields = TableHelper.joinFields(c.getDeclaredFields(), superFields);
		this.columnFields = new HashMap<String, Field>();
		for (Field field : this.fields) {
			// setAccessible lets reflection read and write private entity fields later, in insert,
			// update and toEntity.
			field.setAccessible(true);
			this.columnFields.put(columnName(field), field);
			// The first @Id field in fields order becomes the key; any later @Id is treated as an
			// ordinary column.
			if (this.idField == null && field.isAnnotationPresent(Id.class)) {
				this.idField = field;
			}
		}
	}

	/**
	 * 由Dao类名推出实体类：XxxDaoImpl -> Xxx
	 */
	private static Class findEntityClass(Class daoClass) {
		// Worked lookup for x.dao.impl.FooDaoImpl: x.dao.impl.Foo, x.dao.impl.entity.Foo,
		// x.dao.Foo, x.dao.entity.Foo, x.Foo, x.entity.Foo, and then an IllegalArgumentException;
		// the first class found wins.
		String name = daoClass.getSimpleName();
		if (name.endsWith("DaoImpl")) {
			name = name.substring(0, name.length() - "DaoImpl".length());
		}
		ClassLoader loader = daoClass.getClassLoader();
		String pkg = daoClass.getName().substring(0, daoClass.getName().lastIndexOf('.'));
		while (pkg.length() > 0) {
			for (String candidate : new String[] { pkg + "." + name, pkg + ".entity." + name }) {
				try {
					return Class.forName(candidate, false, loader);
				} catch (ClassNotFoundException e) {
					// 继续查找
				}
			}
			int dot = pkg.lastIndexOf('.');
			pkg = dot < 0 ? "" : pkg.substring(0, dot);
		}
		throw new IllegalArgumentException("no entity class for " + daoClass.getName());
	}

	private static String columnName(Field field) {
		// Assumes every field passed in carries @Column; there is no fallback name.
		return field.getAnnotation(Column.class).name();
	}

	/**
	 * int或Integer类型的主键为自增主键
	 */
	private boolean isAutoIncrementId(Field field) {
		// A long or String key is never generated; insert always writes it as given.
		return field == this.idField && (field.getType() == int.class || field.getType() == Integer.class);
	}

	/**
	 * 字段值转换为绑定参数
	 */
	private static Object toSqlValue(Field field, Object entity) {
		try {
			// Timestamps become epoch milliseconds, the same form toEntity reads back with
			// getLong; every other value is bound as is.
			Object value = field.get(entity);
			if (value instanceof Timestamp) {
				return Long.valueOf(((Timestamp) value).getTime());
			}
			return value;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 游标当前行转换为实体
	 */
	private Object toEntity(Cursor cursor) {
		try {
			// The entity needs a no-argument constructor, which may have any visibility.
			Constructor constructor = this.entityClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Result columns are matched by name; a column with no mapped field, or an SQL
				// NULL, is skipped, and the field keeps its constructor default.
				Field field = this.columnFields.get(cursor.getColumnName(i));
				if (field == null || cursor.isNull(i)) {
					continue;
				}
				// Field types outside this chain, such as an enum, are left unset without any
				// error.
				Class type = field.getType();
				if (type == String.class) {
					field.set(entity, cursor.getString(i));
				} else if (type == int.class || type == Integer.class) {
					field.set(entity, Integer.valueOf(cursor.getInt(i)));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, Long.valueOf(cursor.getLong(i)));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, Short.valueOf(cursor.getShort(i)));
				} else if (type == float.class || type == Float.class) {
					field.set(entity, Float.valueOf(cursor.getFloat(i)));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, Double.valueOf(cursor.getDouble(i)));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, Boolean.valueOf(cursor.getInt(i) != 0));
				} else if (type == byte[].class) {
					field.set(entity, cursor.getBlob(i));
				} else if (type == Timestamp.class) {
					field.set(entity, new Timestamp(cursor.getLong(i)));
				}
			}
			return entity;
		} catch (Exception e) {
			// Any reflection or cursor failure surfaces as one unchecked exception naming the
			// entity class.
			throw new IllegalStateException("cannot map row to " + this.entityClass.getName(), e);
		}
	}

	private List toEntityList(Cursor cursor) {
		List list = new ArrayList();
		try {
			// The cursor is closed even when mapping a row throws; no rows give an empty list,
			// never null.
			while (cursor.moveToNext()) {
				list.add(toEntity(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public String getTableName() {
		return this.tableName;
	}

	@Override
	public StringBuilder getUpdateSqlBuilder() {
		return new StringBuilder("UPDATE ").append(this.tableName).append(" ");
	}

	@Override
	public StringBuilder getDeleteSqlBuilder() {
		return new StringBuilder("DELETE FROM ").append(this.tableName).append(" ");
	}

	@Override
	public void execSql(String sql, Object[] params) {
		Logger.d("BaseDao", sql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (params == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, params);
		}
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return this.dbHelper;
	}

	@Override
	public Object get(int id) {
		// Requires an @Id field; the key is bound as text, and the first matching row, or null, is
		// returned.
		List list = find(null, columnName(this.idField) + " = ?", new String[] { String.valueOf(id) }, null, null,
				null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public long insert(Object entity) {
		return insert(entity, true);
	}

	@Override
	public long insert(Object entity, boolean autoCommit) {
		return insert(this.dbHelper.getWritableDatabase(), entity, autoCommit);
	}

	/**
	 * 插入实体；autoCommit为true时在自己的事务中提交，否则随调用者在db上开启的事务提交。
	 * 值为0或null的自增主键由数据库生成，插入后回填到实体。
	 *
	 * @return 新行的rowid，失败为-1
	 */
	@Override
	public long insert(SQLiteDatabase db, Object entity, boolean autoCommit) {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		boolean generatedId = false;
		for (Field field : this.fields) {
			Object value = toSqlValue(field, entity);
			// The Integer cast holds because only int or Integer keys pass isAutoIncrementId; a
			// key of 0 or null is left out of the columns, while a key of 7 is inserted as 7.
			if (isAutoIncrementId(field) && (value == null || ((Integer) value).intValue() == 0)) {
				generatedId = true;
				continue;
			}
			if (columns.length() > 0) {
				columns.append(", ");
				marks.append(", ");
			}
			columns.append(columnName(field));
			marks.append("?");
			values.add(value);
		}
		// columns, marks and values were built in the same loop, so the nth placeholder matches
		// the nth value.
		String sql = "INSERT INTO " + this.tableName + " (" + columns + ") VALUES (" + marks + ")";
		Logger.d("BaseDao", sql);

		long rowId;
		// With autoCommit false no transaction is opened here; the insert joins whatever the
		// caller began on db.
		if (autoCommit) {
			db.beginTransaction();
		}
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			try {
				for (int i = 0; i < values.size(); i++) {
					DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
				}
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
			if (autoCommit) {
				// This line is reached only when executeInsert did not throw; otherwise
				// endTransaction rolls the insert back.
				db.setTransactionSuccessful();
			}
		} finally {
			if (autoCommit) {
				db.endTransaction();
			}
		}

		// The key is written back only when the database chose it and the insert succeeded,
		// narrowed to int for the int or Integer field.
		if (generatedId && rowId != -1) {
			try {
				this.idField.set(entity, Integer.valueOf((int) rowId));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return rowId;
	}

	/**
	 * 按主键更新实体的其余各列
	 */
	@Override
	public void update(Object entity) {
		if (this.idField == null) {
			throw new IllegalStateException(this.entityClass.getName() + " has no @Id column");
		}
		// For fields id, name and age this builds UPDATE t SET name = ?, age = ? WHERE id = ?, so
		// the key is bound last; every other column is overwritten, nulls included.
		StringBuilder sql = getUpdateSqlBuilder().append("SET ");
		List<Object> values = new ArrayList<Object>();
		for (Field field : this.fields) {
			if (field == this.idField) {
				continue;
			}
			if (!values.isEmpty()) {
				sql.append(", ");
			}
			sql.append(columnName(field)).append(" = ?");
			values.add(toSqlValue(field, entity));
		}
		sql.append(" WHERE ").append(columnName(this.idField)).append(" = ?");
		values.add(toSqlValue(this.idField, entity));
		execSql(sql.toString(), values.toArray());
	}

	@Override
	public void delete(int id) {
		StringBuilder sql = getDeleteSqlBuilder().append("WHERE ").append(columnName(this.idField)).append(" = ?");
		execSql(sql.toString(), new Object[] { Integer.valueOf(id) });
	}

	@Override
	public void delete(Integer... ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		StringBuilder sql = getDeleteSqlBuilder().append("WHERE ").append(columnName(this.idField)).append(" IN (");
		for (int i = 0; i < ids.length; i++) {
			// Three ids give IN (?, ?, ?), and the Integer array itself is passed as the bind
			// values.
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(")");
		execSql(sql.toString(), ids);
	}

	@Override
	public void clear() {
		execSql(getDeleteSqlBuilder().toString(), null);
	}

	@Override
	public List find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		Cursor cursor = this.dbHelper.getReadableDatabase().query(this.tableName, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		return toEntityList(cursor);
	}

	/**
	 * 分页查询：hql为完整的查询语句，按orders排序后取第pageNo页（第一页为1）。
	 */
	@Override
	public Pagination find(String hql, String[] values, int pageNo, int pageSize, OrderBy[] orders) {
		// The total counts hql as a subquery with the same values, before ORDER BY and LIMIT are
		// added, so it covers every match and not just this page.
		long total = count("SELECT COUNT(*) FROM (" + hql + ")", values);

		StringBuilder sql = new StringBuilder(hql);
		if (orders != null && orders.length > 0) {
			sql.append(" ORDER BY ");
			for (int i = 0; i < orders.length; i++) {
				if (i > 0) {
					sql.append(", ");
				}
				// Sort terms are appended as raw SQL text, not as bound parameters.
				sql.append(orders[i].toSql());
			}
		}
		sql.append(" LIMIT ? OFFSET ?");
		// Bind order must follow placeholder order: the caller's values, then pageSize for LIMIT,
		// then the offset.
		int length = values == null ? 0 : values.length;
		String[] args = new String[length + 2];
		if (length > 0) {
			System.arraycopy(values, 0, args, 0, length);
		}
		args[length] = String.valueOf(pageSize);
		// pageNo 3 with pageSize 10 gives OFFSET 20; a pageNo of 1, 0 or below gives 0.
		args[length + 1] = String.valueOf(pageNo > 1 ? (pageNo - 1) * pageSize : 0);

		return new Pagination(pageNo, pageSize, total, rawQuery(sql.toString(), args));
	}

	/**
	 * 执行查询，每行结果为列名到文本值的Map
	 */
	@Override
	public List query2MapList(String sql, String[] selectionArgs) {
		List list = new ArrayList();
		Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			// Rows with repeated column names keep only the last one's value, since each put
			// replaces the earlier entry.
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i),
							cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i));
				}
				list.add(row);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 执行统计语句（如select count(*) ...），返回第一行第一列
	 */
	@Override
	public long count(String hql, String[] values) {
		Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(hql, values);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean isExist(String hql, String[] values) {
		return count(hql, values) > 0;
	}

	@Override
	public List rawQuery(String sql, String[] selectionArgs) {
		// Result columns map to fields by @Column name, so the sql must name or alias its columns
		// that way; unknown names are ignored.
		return toEntityList(this.dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs));
	}
}
