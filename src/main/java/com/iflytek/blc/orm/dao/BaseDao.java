package com.iflytek.blc.orm.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.blc.page.OrderBy;
import com.iflytek.blc.page.Pagination;

import java.util.List;

/**
 * 实体Dao<br>
 * 
 */
public interface BaseDao {
	
	/**
	 * 对象表名
	 */
	String getTableName();
	/**
	 * 更新语句
	 */
	StringBuilder getUpdateSqlBuilder();
	/**
	 * 删除语句
	 */
	StringBuilder getDeleteSqlBuilder();
	/**
	 * 执行sql
	 */
	void execSql(String sql, Object[] params);
	/**
	 * 数据库连接
	 */
	SQLiteOpenHelper getDbHelper();
	/**
	 * 查找实体(根据id)
	 */
	Object get(final int id);
	/**
	 * 查找所有实体
	 */
	List find();
	/**
	 * 保存实体
	 */
	long insert(Object entity);
	/**
	 * 保存实体
	 */
	long insert(Object entity, boolean autoCommit);
	/**
	 * 保存实体
	 */
	long insert(SQLiteDatabase db, Object entity, boolean autoCommit);
	/**
	 * 更新实体
	 */
	void update(Object entity);
	/**
	 * 删除实体(单个主键)
	 */
	void delete(final int id);
	/**
	 * 删除实体
	 */
	void delete(Integer... ids);
	/**
	 * 清空表
	 */
	void clear();
	/**
	 * 查询(参数同{@link SQLiteDatabase#query})
	 */
	List find(
			final String[] columns,
			final String selection, 
			final String[] selectionArgs, 
			final String groupBy, 
			final String having, 
			final String orderBy,
			final String limit);
	/**
	 * 分页查询
	 */
	Pagination find(final String hql, final String[] values, final int pageNo, final int pageSize, final OrderBy[] orders); 
	/**
	 * 执行sql
	 */
	List query2MapList(String sql, String[] selectionArgs);
	/**
	 * 统计行数
	 */
	long count(String hql, String[] values);
	/**
	 * 是否存在
	 */
	boolean isExist(String hql, String[] values);
	/**
	 * 执行sql,返回结果列表
	 */
	List rawQuery(String sql, String[] selectionArgs);
}
