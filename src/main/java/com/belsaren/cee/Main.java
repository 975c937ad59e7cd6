/*
 * Builds the home menu in code: seven full-width buttons stacked in a vertical LinearLayout,
 * wrapped in a ScrollView so every button stays reachable on short screens. Each button dims while
 * touched through the shared TouchedAnimation listener, and a click starts the activity class the
 * button was added with.
 */
package com.belsaren.cee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belsaren.cee.score.MainTab;
import com.belsaren.difine.TouchedAnimation;
import com.belsaren.news.Art;
import com.belsaren.news.General;
import com.belsaren.news.StudyAbroad;

/**
 * 主菜单：每个按钮打开一个功能页面。
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The order of these calls sets the top-to-bottom order of the buttons.
		addButton(layout, "院校查询", College.class);
		addButton(layout, "估分选校", Assessment.class);
		addButton(layout, "高考资料", Data.class);
		addButton(layout, "分数线", MainTab.class);
		addButton(layout, "高考资讯", General.class);
		addButton(layout, "艺术类", Art.class);
		addButton(layout, "留学", StudyAbroad.class);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	/**
	 * cls is final so the anonymous click listener can capture it, which means each button keeps
	 * its own target class.
	 */
	private void addButton(LinearLayout layout, String text, final Class<?> cls) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, cls));
			}
		});
		layout.addView(button, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
