/*
 * Immutable sort term built only through asc or desc, and rendered by toSql as the column plus its
 * direction.
 */
package com.iflytek.blc.page;

/**
 * 查询排序条件。
 *
 */
public class OrderBy {

	private final String field;
	private final boolean asc;

	private OrderBy(String field, boolean asc) {
		this.field = field;
		this.asc = asc;
	}

	/**
	 * 按字段升序。
	 */
	public static OrderBy asc(String field) {
		return new OrderBy(field, true);
	}

	/**
	 * 按字段降序。
	 */
	public static OrderBy desc(String field) {
		return new OrderBy(field, false);
	}

	/**
	 * SQL中的排序项，如"receiveTime ASC"。
	 */
	public String toSql() {
		// field goes into the SQL verbatim, unquoted and unescaped.
		return field + (asc ? " ASC" : " DESC");
	}
}
