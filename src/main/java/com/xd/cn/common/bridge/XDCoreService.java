package com.xd.cn.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * XD SDK 核心接口
 */
@BridgeService("XDCoreService") public interface XDCoreService extends IBridgeService {

  /**
   * 设置 SDK 回调
   *
   * @param callback 桥接回调
   */
  @BridgeMethod("setCallback") void setCallback(BridgeCallback callback);

  /**
   * 初始化个服务
   *
   * @param activity Activity
   * @param clientId Server 上配置的 Client id
   * @param orientation 屏幕方向设置
   */
  @BridgeMethod("initSDK") void initSDK(Activity activity,
                                        @BridgeParam("clientId") String clientId,
                                        @BridgeParam("orientation") int orientation);
  
  /**
   * 获取 SDK 是否已经初始化
   *
   * @return true: 已初始化，false: 未初始化
   */
  @BridgeMethod("isInitialized") boolean isInitialized();

  /**
   * 游戏数据上报
   *
   * @param serverId 服务器
   * @param roleId   角色id
   * @param roleName 角色名
   */
  @BridgeMethod("report") void report(@BridgeParam("serverId") String serverId,
                                      @BridgeParam("roleId") String roleId,
                                      @BridgeParam("roleName") String roleName);

  /**
   * 上报角色信息
   *
   * @param serverId 服务器
   * @param roleId   角色id
   * @param roleName 角色名
   * @param level    角色等级
   */
  @BridgeMethod("trackRole") void trackRole(@BridgeParam("serverId") String serverId,
      @BridgeParam("roleId") String roleId, @BridgeParam("roleName") String roleName,
      @BridgeParam("level") int level);

  /**
   * 统计某个user数据
   *
   * @param userId 用户 id
   */
  @BridgeMethod("trackUser") void trackUser(@BridgeParam("userId") String userId);

  /**
   * track 一些重要成就等数据，方便统计
   *
   */
  @BridgeMethod("trackAchievement") void trackAchievement();

  /**
   * track 方法将不定事件数据发送到服务器。
   * @param eventName 事件名
   */
  @BridgeMethod("trackEvent") void trackEvent(@BridgeParam("eventName")String eventName);

  /**
   * 进入游戏
   */
  @BridgeMethod("enterGame") void enterGame();

  /**
   * 离开游戏
   */
  @BridgeMethod("leaveGame") void leaveGame();

  /**
   * 完成新手教程
   */
  @BridgeMethod("eventCompletedTutorial") void eventCompletedTutorial();

  /**
   * 创建角色
   */
  @BridgeMethod("eventCreateRole") void eventCreateRole();

  /**
   * @return   返回当前版本名
   */
  @BridgeMethod("getSDKVersionName") String getSDKVersionName();

  /**
   * @return 返回年龄限制
   */
  @BridgeMethod("getAntiAddictionAgeRange") String getAntiAddictionAgeRange();
}
