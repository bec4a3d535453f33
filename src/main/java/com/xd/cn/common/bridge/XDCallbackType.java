package com.xd.cn.common.bridge;

/**
 * Event types of the bridge callback envelope; each value is the XDCore callback code of that
 * event (see XDCore.sendCallbackMessage).
 */
public enum XDCallbackType {
  InitSuccess(10001),
  InitFail(10002),
  LoginSucceed(10010),
  LoginFailed(10011),
  LoginCancel(10012),
  InterruptByRealName(10013),
  SwitchAccount(10014),
  AgreeProtocol(10030),
  LogoutSucceed(36865),
  UserStateChangeCodeBindSuccess(4097),
  UserStateChangeCodeUnBindSuccess(4098);

  /**
   * Each value is distinct, so a received code maps back to exactly one event. Keep new values
   * distinct too.
   */
  private final int value;

  XDCallbackType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
