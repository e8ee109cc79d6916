package com.alleto.batterydiary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
