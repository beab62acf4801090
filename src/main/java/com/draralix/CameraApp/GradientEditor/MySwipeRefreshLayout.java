package com.draralix.CameraApp.GradientEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private View scrollChild;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Only the registered child decides whether content can still scroll up
	@Override
	public boolean canChildScrollUp() {
		if (scrollChild != null && scrollChild.canScrollVertically(-1))
			return true;
		return false;
	}

	/**
	 * With no child registered, or with a child already at its top, canChildScrollUp() returns false.
	 */
	public void setScrollChild(View scrollChild) {
		this.scrollChild = scrollChild;
	}

}
