/*
 * Holds one shared touch listener that dims a view to half opacity while pressed and restores it
 * on release or cancel.
 */
package com.belsaren.difine;

import android.view.MotionEvent;
import android.view.View;

public class TouchedAnimation {

	public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			}
			// Returning false leaves the event unconsumed, so click handling still runs.
			return false;
		}
	};
}
