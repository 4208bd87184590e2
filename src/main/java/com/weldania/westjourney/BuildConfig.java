package com.weldania.westjourney;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
