/*
 * Styles a clickable text range that stands for one protocol entry, drawing it in a parsed color
 * without underline. On click it hands the stored ProtocolBean, not the view, to the listener, so
 * one listener can serve many spans and tell them apart by bean.
 */
package com.xd.cn.common.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.utils.TDSLogger;

/**
 * 针对 协议的 ClickableSpan
 */
public class ProtocolClickableSpan extends ClickableSpan {
  private final ProtocolBean protocolBean;
  private final String color;
  private final OnClickListener onProtocolClickListener;

  public ProtocolClickableSpan(
      String color,
      ProtocolBean protocolBean,
      OnClickListener onProtocolClickListener) {
    this.color = color;
    this.protocolBean = protocolBean;
    this.onProtocolClickListener = onProtocolClickListener;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setUnderlineText(false); // 设置文字没有下划线(true为有下划线)
    // A null color keeps the superclass link color; a string Color.parseColor cannot read, such as
    // "#12", is logged and the text is drawn black.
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
    // Clicks are dropped without a listener; the bean is passed as stored, even if null.
    if (onProtocolClickListener != null) {
      onProtocolClickListener.onClick(protocolBean);
    }
  }

  public interface OnClickListener {
    void onClick(ProtocolBean protocolBean);
  }
}
