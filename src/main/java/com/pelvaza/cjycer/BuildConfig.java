package com.pelvaza.cjycer;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
