package com.torvono.MiniDashFreePlus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
