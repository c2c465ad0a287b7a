package com.torvivex.client.bean;

/**
 * Content of one plaza entry (plazaContent data). Nothing reads its members yet (the deals
 * content view is not in the repo).
 */
public class PlazaContentBean {

}
