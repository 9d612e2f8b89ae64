/*
 * A ViewPager whose swiping can be switched off. While swipeEnabled is false, both touch handlers
 * return false, so drags are neither taken from children nor turn pages. Swiping starts enabled.
 */
package ru.galrinia.smsactivate.customObject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerNoScroll extends ViewPager {

    public final void setEnableSwipe(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean swipeEnabled;

    public ViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so the parent is not called at all when swiping is disabled and
        // keeps no drag state from those events.
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onTouchEvent(event);
    }
}
