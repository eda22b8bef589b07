/*
 * Gives a ShapeableImageView press feedback: its stroke width becomes 20 while a finger is down
 * and returns to the earlier width on release.
 */
package com.syvitec.schooldesk;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.material.imageview.ShapeableImageView;

public class ButtonTouchListener
{
  private float originalStrokeWidth;
  private final ShapeableImageView view;

  public ButtonTouchListener(Context context, ShapeableImageView view)
  {
    this.view = view;
    init();
  }

  public void init()
  {
    view.setOnTouchListener((v, event) -> {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN :
        {
          // ACTION_UP restores the width saved here, so the stored value is only meaningful after
          // a DOWN has been seen.
          originalStrokeWidth = view.getStrokeWidth();
          view.setStrokeWidth(20);
          break ;
        }
        case MotionEvent.ACTION_UP:
        {
          view.setStrokeWidth(originalStrokeWidth);
        }
      }
      // Asks the parent not to intercept the rest of this gesture.
      view.getParent().requestDisallowInterceptTouchEvent(true);
      // Returning false leaves the event unconsumed, so the view's own touch handling, and
      // therefore its click listener, still runs.
      return false;
    });
  }
}
