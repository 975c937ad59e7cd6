/*
 * A clickable TextView that holds one boolean. A click flips it, the text follows, and a
 * registered listener hears every real change.
 */
package com.belsaren.cee.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文理切换：选中为理科（显示“理”），未选中为文科（显示“文”），点击切换。
 */
public class Switch extends TextView {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(Switch switchView, boolean isChecked);
	}

	/**
	 * Starts true, so a new view shows 理.
	 */
	private boolean checked = true;
	private OnCheckedChangeListener listener;

	public Switch(Context context) {
		super(context);
		init();
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		setGravity(Gravity.CENTER);
		setText(checked ? "理" : "文");
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Setting the current value again returns early, with no text update and no listener call.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		setText(checked ? "理" : "文");
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so click listeners already see the new value.
		setChecked(!checked);
		return super.performClick();
	}
}
