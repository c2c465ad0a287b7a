package com.torvivex.client.bean;

/**
 * One sign-in mood of the dsu_paulsign plugin (element of "emots"). Nothing reads its members
 * yet (the sign-in view is not in the repo).
 */
public class EmotBean {

}
