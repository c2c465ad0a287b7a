package com.torvivex.client.bean;

/**
 * Sign-in state of the ljdaka plugin ("info"). Nothing reads its members yet (the sign-in view
 * is not in the repo).
 */
public class InfoBean {

}
