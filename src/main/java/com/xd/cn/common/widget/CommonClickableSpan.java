/*
 * Styles a clickable text range in a color given as a string and without underline, and passes the
 * clicked view on to an optional listener.
 */
package com.xd.cn.common.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xd.cn.common.utils.TDSLogger;

/**
 * 自定义 ClickableSpan 类
 */
public class CommonClickableSpan extends ClickableSpan {

  private final String color;
  private final OnClickListener mClickListener;

  public CommonClickableSpan(String color, OnClickListener listener) {
    this.color = color;
    this.mClickListener = listener;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setUnderlineText(false); // 设置文字没有下划线(true为有下划线)
    // A null color keeps the link color the superclass set; Color.parseColor accepts forms such as
    // "#RRGGBB" or "#AARRGGBB", and a string it rejects is logged and replaced by black.
    if (color != null) {
      try {
        ds.setColor(Color.parseColor(color));
      } catch (IllegalArgumentException exception) {
        TDSLogger.e(exception.getMessage());
        ds.setColor(Color.BLACK); // 解析失败使用黑色
      }
    }
  }

  @Override
  public void onClick(View view) {
    // With no listener a click does nothing.
    if (mClickListener != null) {
      mClickListener.onClick(view);
    }
  }

  public interface OnClickListener {
    void onClick(View view);
  }
}
