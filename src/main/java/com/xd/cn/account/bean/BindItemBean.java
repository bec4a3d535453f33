/*
 * Public-field record of one bound account; the presenter matches accounts by the lowercased
 * loginName.
 */
package com.xd.cn.account.bean;

public class BindItemBean {
    public String bindDate;
    public int loginType;
    public String nickName;
    public String loginName;
    public int status;
}
