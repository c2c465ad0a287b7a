/*
 * Describes one sheet cell: column and row spans, an id, two start values and its content list.
 */
package com.torvivex.client.bean;

import java.util.List;

public class SheetCellBean {
	
	/**
	 * Spans are 0 until set and are not range-checked here.
	 */
	private int colSpan;
	private int rowSpan;
	private int beanId;
	private int c_specstart;
	private int r_specstart;
	private List<SheetCellContentBean> contents;
	
	
	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public List<SheetCellContentBean> getContents() {
		return contents;
	}

	public void setContents(List<SheetCellContentBean> contents) {
		this.contents = contents;
	}

	public void setBeanID(int beanId) {
		this.beanId = beanId;
	}
	
	public int getBeanID() {
		return beanId;
	}
	
	/**
	 * Accessor names differ in case from each other and from the fields: getCSpecStart reads
	 * c_specstart, and getRSpecstart reads r_specstart.
	 */
	public int getCSpecStart() {
		return c_specstart;
	}
	
	public void setCSpecStart(int c_specstart) {
		this.c_specstart = c_specstart;
	}
	
	public int getRSpecstart() {
		return r_specstart;
	}
	
	public void setRSpecstart(int r_specstart) {
		this.r_specstart = r_specstart;
	}
	
}
