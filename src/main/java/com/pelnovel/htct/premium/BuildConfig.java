package com.pelnovel.htct.premium;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
