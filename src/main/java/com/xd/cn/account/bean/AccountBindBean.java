/*
 * One row of the bind-status list: a login entry type, whether the account is bound to it, that
 * entry's bind configuration, and a third-party token. AccountSafePresenterImpl builds these rows
 * in load, flips the bind flag after unbind or bind, and builds a new bean holding the fresh token
 * before binding.
 */
package com.xd.cn.account.bean;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.entities.BindEntriesConfig;

public class AccountBindBean {
    /**
     * In the presenter's load, bind is true when the entry's lowercased name appears among the
     * lowercased login names the server returned.
     */
    private boolean bind;
    /**
     * 加一个临时保存的 token
     * 因为绑定第三方是要用到第三方的 token 去做绑定
     */
    private SignInToken token;
    private LoginEntryType loginEntryType;
    /**
     * The configuration is matched to the entry by name from the server's bind entries list, and
     * it is copied unchanged into the new bean created after a successful third-party sign-in.
     */
    private BindEntriesConfig accountBindConfig;

    public AccountBindBean() {
    }

    public AccountBindBean(SignInToken token,
                           LoginEntryType loginEntryType,
                           boolean bind,
                           BindEntriesConfig config) {
        this.token = token;
        this.loginEntryType = loginEntryType;
        this.bind = bind;
        this.accountBindConfig = config;
    }

    public LoginEntryType getLoginEntryType() {
        return this.loginEntryType;
    }

    public void setLoginEntryType(LoginEntryType loginEntryType) {
        this.loginEntryType = loginEntryType;
    }

    public boolean isBind() {
        return this.bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public SignInToken getToken() {
        return token;
    }

    public void setToken(SignInToken token) {
        this.token = token;
    }

    public BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }

    public void setAccountBindConfig(BindEntriesConfig accountBindConfig) {
        this.accountBindConfig = accountBindConfig;
    }
}
