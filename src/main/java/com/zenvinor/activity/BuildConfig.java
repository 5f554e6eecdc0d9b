package com.zenvinor.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
