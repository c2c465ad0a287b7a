package com.torvivex.client.image.browse;

/**
 * 图片加载失败原因
 */
public class FailReason {
}
