package com.torvivex.client.bean;

/**
 * One private/system message in full (personalMsgDetailPath). Nothing reads its members yet
 * (the notice view is not in the repo).
 */
public class NoticeBean {

}
