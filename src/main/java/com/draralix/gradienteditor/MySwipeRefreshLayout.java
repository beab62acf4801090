package com.draralix.gradienteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import h1.e_2;

import java.util.WeakHashMap;

import k0.v_2;
import k0.y_2;

public class MySwipeRefreshLayout extends e_2 {
 
    public View scrollingView;
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
	public boolean a() {
		if (scrollingView!=null) {
			WeakHashMap<View, y_2> weakHashMap=v_2.a;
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
