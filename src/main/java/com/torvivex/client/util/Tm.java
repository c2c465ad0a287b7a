package com.torvivex.client.util;

import java.util.Timer;

/**
 * 广告轮播等使用的定时器
 */
public class Tm extends Timer {
}
