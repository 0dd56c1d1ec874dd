package fja.geodiversion.augmented.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
