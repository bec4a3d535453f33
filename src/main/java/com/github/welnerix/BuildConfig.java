package com.github.welnerix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.github.welnerix";
  public static final String BUILD_TYPE = "release";
  public static final String COMMAND_LINE = "-portrait,-server=game-server.example,-wx_lobby=app,-env=game,-game=battle_grounds,-SDK=Taptap,taptap_client_id=YOUR_TAPTAP_CLIENT_ID,taptap_client_token=YOUR_TAPTAP_CLIENT_TOKEN"
      + ",taptap_server_url=https://tds-server.example,taptap_standalone";
  public static final int BINARY_VERSION = 1;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1";
  public static final String EXECUTE_TARGET = "SCEGame";
}
