package com.torvivex.client.bean;

/**
 * One entry of the dsu_paulsign mood ranking (element of "emottops"). Nothing reads its members
 * yet (the sign-in view is not in the repo).
 */
public class Emottop {

}
