package com.IxreRex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
