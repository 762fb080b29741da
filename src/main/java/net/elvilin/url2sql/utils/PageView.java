/*
 * Carries one page of query results. The caller fixes the page size and the 1-based page number at
 * construction, derives the row offset from them, and sets the total count and the page's rows
 * after the query has run.
 */
package net.elvilin.url2sql.utils;

import java.util.List;

import net.elvilin.url2sql.sql.Model;

/**
 * 分页结果
 *
 */
public class PageView {
	private int pagesize;
	private int currentpage;
	private long total;
	private List<Model> datas;

	public PageView(int pagesize, int currentpage) {
		this.pagesize = pagesize;
		this.currentpage = currentpage;
	}

	/**
	 * 当前页第一条记录的偏移量
	 */
	public int calcFirstResult() {
		// Pages count from 1: page 3 with size 20 starts at offset 40. Page 0 would give a
		// negative offset.
		return (currentpage - 1) * pagesize;
	}

	public int getPagesize() {
		return pagesize;
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<Model> getDatas() {
		return datas;
	}

	public void setDatas(List<Model> datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		return "PageView [pagesize=" + pagesize + ", currentpage=" + currentpage + ", total=" + total + ", datas=" + datas + "]";
	}
}
