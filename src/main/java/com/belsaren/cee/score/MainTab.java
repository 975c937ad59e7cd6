/*
 * Hosts four child activities as tabs of a TabHost and switches between them from a RadioGroup
 * rather than from the tab indicators. Each radio id maps to a tab tag and to an index from 1 to 4
 * that changeTextColor uses to recolor the labels, so the ids, tags and indexes must stay aligned.
 * onKeyDown exits only when Back is pressed twice within 2000 ms, and it keeps the time of the
 * first press in a static field.
 */
package com.belsaren.cee.score;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.belsaren.cee.score.school.MainSchool;
import com.belsaren.cee.score.school.SpecialtyMain;
import com.belsaren.gk.R;
import com.belsaren.news.General;

public class MainTab extends TabActivity {

	private RadioGroup RG;
	private RadioButton rbLine, rbSchool, rbSpecialty, rbMessage;

	private int width, startLeft;

	/** 定义TabHost对象 */
	private TabHost tabhost;
	/**
	 * Being static, the timestamp outlives a single instance within the process; starting at 0
	 * means the first Back press always only shows the toast.
	 */
	private static long exitTime = 0; // 退出应用程序时的系统时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		tabhost = this.getTabHost();
		tabhost.addTab(tabhost
				.newTabSpec("line")
				.setIndicator("LINE")
				.setContent(
						new Intent(this, MainScore.class)));
		tabhost.addTab(tabhost
				.newTabSpec("school")
				.setIndicator("SCHOOL")
				.setContent(
						new Intent(this, MainSchool.class)));
		tabhost.addTab(tabhost
				.newTabSpec("specialty")
				.setIndicator("SPECIALTY")
				.setContent(
						new Intent(this, SpecialtyMain.class)));
		tabhost.addTab(tabhost
				.newTabSpec("message")
				.setIndicator("MESSAGE")
				.setContent(
						new Intent(this, General.class)));
		// Tab 0 is "line", which is why onCreate finishes with changeTextColor(1).
		tabhost.setCurrentTab(0);

		RG = (RadioGroup) this.findViewById(R.id.radio_group);
		rbLine = (RadioButton) this.findViewById(R.id.college_line);
		rbSchool = (RadioButton) this.findViewById(R.id.college_school);
		rbSpecialty = (RadioButton) this.findViewById(R.id.college_specialty);
		rbMessage = (RadioButton) this.findViewById(R.id.college_message);
		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// An id not listed here leaves both the current tab and the label colors
				// unchanged.
				switch (checkedId) {
				case R.id.college_line:
					tabhost.setCurrentTabByTag("line");
					changeTextColor(1);
					break;
				case R.id.college_school:
					tabhost.setCurrentTabByTag("school");
					changeTextColor(2);
					break;
				case R.id.college_specialty:
					tabhost.setCurrentTabByTag("specialty");
					changeTextColor(3);
					break;
				case R.id.college_message:
					tabhost.setCurrentTabByTag("message");
					changeTextColor(4);
					break;
				}
			}
		});
		// The listener reacts only to later check changes, so the first label is colored directly
		// to match the starting tab.
		changeTextColor(1);
	}

	void changeTextColor(int tabIndex) {
		// All four labels are reset to the unselected color before one is highlighted, so an index
		// outside 1 to 4 leaves every label unselected.
		int tabChoose = getResources().getColor(R.color.tab01);
		int tabUnChoose = getResources().getColor(R.color.tab02);
		rbLine.setTextColor(tabUnChoose);
		rbSchool.setTextColor(tabUnChoose);
		rbSpecialty.setTextColor(tabUnChoose);
		rbMessage.setTextColor(tabUnChoose);
		switch (tabIndex) {
		case 1:
			rbLine.setTextColor(tabChoose);
			break;
		case 2:
			rbSchool.setTextColor(tabChoose);
			break;
		case 3:
			rbSpecialty.setTextColor(tabChoose);
			break;
		case 4:
			rbMessage.setTextColor(tabChoose);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at 10000 ms and a second at 11500 ms differ by 1500 and exit;
			// a second press at 12500 ms differs by 2500, so the toast shows again and the
			// timestamp restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序！",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// After finish, System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
		} else {
			// Other keys go to default handling; Back presses handled above return true so the
			// system does not also close the activity.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
