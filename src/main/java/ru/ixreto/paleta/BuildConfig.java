package ru.ixreto.paleta;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ru.ixreto.paleta";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.0";

  public static final String API_BASE_URL = "https://app.example/";

  public static final boolean DEBUG;
  static {DEBUG = Boolean.parseBoolean("true");
  }

  public static final String REPOSITORY_MODE = "remote";
}
