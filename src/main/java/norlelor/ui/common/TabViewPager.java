/*
 * A ViewPager whose swiping stays off until setEnableSwipe(true) is called. While it is off, both
 * touch hooks return false without calling super, so the pager neither intercepts nor consumes
 * touches and they pass on to its children or its parent. Page changes made in code with
 * setCurrentItem still work either way.
 */
package norlelor.ui.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabViewPager extends ViewPager {
    private boolean swipeEnabled = false;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) return super.onTouchEvent(event);
        else
            return false;
    }

    public void setEnableSwipe(boolean enabled) {
        swipeEnabled = enabled; 
    }
}
