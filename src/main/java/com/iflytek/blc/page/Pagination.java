/*
 * Immutable page result: totalCount does not depend on the list size, so 25 matches at pageSize 10
 * give three pages, the last holding five items. The list reference is kept as passed.
 */
package com.iflytek.blc.page;

import java.util.List;

/**
 * 分页查询结果：页码（第一页为1）、每页条数、总条数及本页数据。
 *
 */
public class Pagination {

	private final int pageNo;
	private final int pageSize;
	private final long totalCount;
	private final List list;

	public Pagination(int pageNo, int pageSize, long totalCount, List list) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
		this.list = list;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public List getList() {
		return list;
	}
}
