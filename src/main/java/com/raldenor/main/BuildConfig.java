package com.raldenor.main;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
