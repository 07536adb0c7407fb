package com.prilelio.mp3videoconverter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
