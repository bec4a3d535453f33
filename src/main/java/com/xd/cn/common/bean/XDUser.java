/*
 * User model mapped to and from JSON by Gson through its SerializedName annotations, with a plain
 * getter and setter for each field.
 */
package com.xd.cn.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户数据模型
 */
public class XDUser implements Serializable {
  /**
   * Gson reads either userId or id into this field and writes it back as userId; name likewise
   * accepts username or name.
   */
  @SerializedName(value = "userId", alternate = "id") private String userId;
  @SerializedName(value = "username",alternate = "name") private String name;
  @SerializedName("accessToken") private XDAccessToken token;
  /**
   * loginTypeValue holds the numeric login type under the key loginType, while the field named
   * loginType holds the type name under loginTypeName.
   */
  @SerializedName("loginType") private int loginTypeValue;
  /**
   * The bound account list is stored under the JSON key provider.
   */
  @SerializedName("provider") private List<String> boundAccounts;
  @SerializedName("loginTypeName") private String  loginType;
  
  public String getId() {
    return userId;
  }
  
  public void setId(String id) {
    this.userId = id;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public XDAccessToken getAccessToken() {
    return token;
  }
  
  public void setAccessToken(XDAccessToken token) {
    this.token = token;
  }

  public int getLoginTypeValue() {
    return loginTypeValue;
  }

  public void setLoginTypeValue(int loginType) {
    this.loginTypeValue = loginType;
  }

  public List<String> getBoundAccounts() {
    return boundAccounts;
  }

  public void setBoundAccounts(List<String> boundAccounts) {
    this.boundAccounts = boundAccounts;
  }

  public String getLoginType() {
    return loginType;
  }

  public void setLoginType(String loginType) {
    this.loginType = loginType;
  }

  /**
   * The text includes the numeric login type but not the loginTypeName value.
   */
  @Override public String toString() {
    return "XDUser{" + "userId=" + userId + ", name='" + name + '\'' + ", token=" + token
        + ", loginType="+loginTypeValue + ", boundAccounts="+boundAccounts+'}';
  }
}
