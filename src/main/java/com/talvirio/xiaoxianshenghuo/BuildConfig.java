package com.talvirio.xiaoxianshenghuo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
