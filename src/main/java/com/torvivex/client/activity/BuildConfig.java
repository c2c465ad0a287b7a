package com.torvivex.client.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
