/*
 * Holds a sheet's cell list with maxColumn and rolSpan kept as strings, so callers must parse them
 * before using them as counts.
 */
package com.torvivex.client.bean;

import java.util.List;

public class SheetCellsBean {

	private List<SheetCellBean> cells;
	private String maxColumn;
	private String rolSpan;

	public List<SheetCellBean> getCells() {
		return cells;
	}

	public void setCells(List<SheetCellBean> cells) {
		this.cells = cells;
	}
	
	public void setMaxColumn(String maxColumn) {
		this.maxColumn = maxColumn;
	}
	
	public String getMaxColumn() {
		return maxColumn;
	}
	
	public void setRolSpan(String rolSpan) {
		this.rolSpan = rolSpan;
	}

	public String getRolSpan() {
		return rolSpan;
	}
}
