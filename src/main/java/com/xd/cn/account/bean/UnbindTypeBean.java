/*
 * Holds only an int type, set in the constructor, with no getter.
 */
package com.xd.cn.account.bean;

public class UnbindTypeBean {
    private int type;

    public UnbindTypeBean(int type) {
        this.type = type;
    }
}
