/*
 * Generic response wrapper with a Gson-annotated success flag and a package-private typed payload.
 */
package com.xd.cn.account.entity;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    @SerializedName("")
    public boolean success;

    T data;
}
