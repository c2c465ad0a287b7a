package com.torvivex.client.bean;

/**
 * One piece of content inside a table cell (element of SheetCellBean.contents). Nothing reads
 * its members yet.
 */
public class SheetCellContentBean {

}
