/*
 * open shows only the last child and sets every other child to GONE; with no children it does
 * nothing, because last is -1.
 */
package com.belsaren.difine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 登录框和注册框的容器：open() 显示最后加入的子视图。
 */
public class FlipperLayout extends FrameLayout {

	public FlipperLayout(Context context) {
		super(context);
	}

	public FlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void open() {
		int last = getChildCount() - 1;
		for (int i = 0; i <= last; i++) {
			getChildAt(i).setVisibility(i == last ? VISIBLE : GONE);
		}
	}
}
