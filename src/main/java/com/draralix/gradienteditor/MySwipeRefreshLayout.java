/*
 * Swipe-to-refresh container that decides whether its content can scroll up by asking only
 * scrollingView rather than its own child; with no view set, it reports false.
 */
package com.draralix.gradienteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
 
    public View scrollingView;
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
	public boolean canChildScrollUp() {
		if (scrollingView!=null) {
			if (scrollingView.canScrollVertically(-1)) {
				return true;
			}
		}

		return false;
	}

    public void setScrollingView(View scrollingView) {
        this.scrollingView = scrollingView;
    }

}
