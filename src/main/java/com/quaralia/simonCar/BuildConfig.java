package com.quaralia.simonCar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
