/*
 * Per-entry bind rules: an entry name plus integer canBind and canUnbind flags from JSON.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class BindEntriesConfig {

  @SerializedName("entryName")
  public String entryName;

  @SerializedName("canBind")
  public int canBind;

  @SerializedName("canUnbind")
  public int canUnBind;
}
