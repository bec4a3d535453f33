package com.xd.cn.account.bean;

/**
 * The answer of the bind and unbind calls: whether the server carried the change out.
 */
public class BindStatusBean {
    /**
     * Stays false when the answer carries no status.
     */
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
