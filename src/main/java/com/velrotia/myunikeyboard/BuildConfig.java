package com.velrotia.myunikeyboard;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
