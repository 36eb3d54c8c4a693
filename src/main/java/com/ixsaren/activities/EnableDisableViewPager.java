/*
 * A ViewPager whose swiping can be switched off through the public enabled field. When the field
 * is false, both touch handlers return false, so the pager ignores the gesture. Exceptions thrown
 * by the base touch handlers are caught and printed, and the event is reported as not handled.
 * Horizontal drags over a TouchImageView go to the image first.
 */
package com.ixsaren.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EnableDisableViewPager extends ViewPager {

    public EnableDisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

    }

    /**
     * Read on every touch event, so a change applies to the next event.
     */
    public boolean enabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) 
        {
        	try {
				return super.onInterceptTouchEvent(event);
            
			} 
        	catch (Exception e) 
			{
				// The exception is printed and the method falls through to return false.
				System.out.println("errrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
			}
            }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
        	try {
				return super.onTouchEvent(event);
            
			} 
        	catch (Exception e) 
			{
				System.out.println("arrrrrrrrrrrrrrrrrrrr");
			}
        }

        return false;
    }
    
    @Override
  	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
  	{
  		// Let a zoomable image consume horizontal drags before the pager swipes
  		if (v instanceof TouchImageView) 
  		{
          // dx is negated the same way ViewPager's own check negates it before calling
          // canScrollHorizontally.
          return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
      } 
      else 
      {
          return super.canScroll(v, checkV, dx, x, y);
      }
    }

}
