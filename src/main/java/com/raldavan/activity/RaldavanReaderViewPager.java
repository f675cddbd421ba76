/*
 * ViewPager whose paging can be switched off through setLocked: while locked it neither intercepts
 * nor handles touches, so swipes no longer change pages.
 */
package com.raldavan.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RaldavanReaderViewPager extends ViewPager {

  private boolean locked = false;

  public RaldavanReaderViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean result = false;
    if (!locked) {
      try {
        result = super.onInterceptTouchEvent(ev);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev){
    return !locked && super.onTouchEvent(ev);
  }

  public void setLocked(boolean lock){
    locked = lock;
  }

}
