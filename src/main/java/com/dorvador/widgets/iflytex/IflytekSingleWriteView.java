/*
 * Adapts the imported HandWriteView to IWriteView so that IflytekPenView can drive it through that
 * interface. Each interface method passes its arguments unchanged to the superclass implementation
 * and returns its result. The class is package-private, and its constructors chain down to the
 * three-argument superclass constructor.
 */
package com.dorvador.widgets.iflytex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.iflytek.handwrite.view.HandWriteView;
import com.dorvador.ofdview.interfaces.IWriteView;

/**
 * 单笔书写View
 */
class IflytekSingleWriteView extends HandWriteView implements IWriteView {

  public IflytekSingleWriteView(Context context) {
    this(context, null);
  }

  public IflytekSingleWriteView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IflytekSingleWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Only the first pointer, index 0, is inspected, so the tool types of any further pointers in
   * the event are not considered.
   */
  public void onPWTouchEvent(MotionEvent event) {
    // 支持是否为stylus手写笔
    int toolType = event.getToolType(0);
    if (toolType != MotionEvent.TOOL_TYPE_ERASER && getWriteMode() == 1) {
    }
    if (toolType == MotionEvent.TOOL_TYPE_STYLUS && getWriteMode() == 0) {
      switch (event.getAction()) {
      }
    }
  }

  @Override
  public void clearContent(Rect showRect, boolean isFullScreen, boolean isHWSync) {
    super.clearContent(showRect, isFullScreen, isHWSync);
  }

  @Override
  public Bitmap getPureWriteBitmap() {
    return super.getPureWriteBitmap();
  }

  @Override
  public int setPenWidthSetting(int penWidth) {
    return super.setPenWidthSetting(penWidth);
  }
}
