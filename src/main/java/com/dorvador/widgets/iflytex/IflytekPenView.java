/*
 * Hosts a single handwriting child inside a RelativeLayout and exposes three of its IWriteView
 * operations. Every constructor funnels into the three-argument one, which creates and adds the
 * child. Each public method forwards to that child and falls back to null or 0 when it is absent.
 */
package com.dorvador.widgets.iflytex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvador.ofdview.interfaces.IWriteView;

public class IflytekPenView extends RelativeLayout {

  /**
   * Typed as the interface, so this layout depends only on IWriteView methods and not on the
   * concrete class created below.
   */
  private IWriteView writeView; // 书写视图

  public IflytekPenView(Context context) {
    this(context, null);
  }

  public IflytekPenView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IflytekPenView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The field has no initializer and is still null at this point, so every instance adds exactly
    // one child. The cast lets the interface-typed reference be passed to addView.
    if (writeView == null) {
      writeView = new IflytekSingleWriteView(getContext());
      addView((View) writeView);
    }
  }

  /**
   * 清除内容
   */
  public void clearContent(Rect showRect, boolean isFullScreen, boolean isHWSync) {
    if (writeView != null) {
      writeView.clearContent(showRect, isFullScreen, isHWSync);
    }
  }

  /**
   * 获取纯手写图片
   *
   * @return 手写图片
   */
  public Bitmap getPureWriteBitmap() {
    if (writeView != null) {
      return writeView.getPureWriteBitmap();
    } else {
      return null;
    }
  }

  /**
   * 设置笔宽度
   *
   * @param penWidth 笔宽
   */
  public int setPenWidthSetting(int penWidth) {
    if (writeView != null) {
      return writeView.setPenWidthSetting(penWidth);
    } else {
      return 0;
    }
  }
}
