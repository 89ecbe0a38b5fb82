package cn.brirovia.netcounter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
