package com.dorvinia.virtualanimals;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
