/*
 * Hosts three tab screens (Find, AdmissionLine and Collect) inside a TabHost and switches between
 * them with a radio group. Each radio button's id maps to a tab tag, and the find tab shows first.
 */
package com.belsaren.cee;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.belsaren.college.AdmissionLine;
import com.belsaren.college.Collect;
import com.belsaren.college.Find;
import com.belsaren.gk.R;

public class College extends TabActivity {
	private TabHost tabhost;
	private RadioGroup RG;
	private RadioButton rbFind, rbAdmissionLine, rbCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);
		tabhost = this.getTabHost();
		tabhost.addTab(tabhost.newTabSpec("find").setIndicator("FIND")
				.setContent(new Intent(this, Find.class)));
		tabhost.addTab(tabhost.newTabSpec("admissionline")
				.setIndicator("AdMISSIONLINE")
				.setContent(new Intent(this, AdmissionLine.class)));
		tabhost.addTab(tabhost.newTabSpec("collect").setIndicator("COLLECT")
				.setContent(new Intent(this, Collect.class)));
		// Opens on the find tab; the radio group's checked state comes from the layout and is not
		// set here.
		tabhost.setCurrentTab(0);
		RG = (RadioGroup) this.findViewById(R.id.radio_group);
		rbFind = (RadioButton) this.findViewById(R.id.college_find);
		rbAdmissionLine = (RadioButton) this.findViewById(R.id.college_admissionLine);
		rbCollect = (RadioButton) this.findViewById(R.id.college_collect);
		RG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switches by tag, so the tags here must match the ones given to addTab above. Any
				// other id leaves the current tab unchanged.
				switch (checkedId) {
				case R.id.college_find:
					tabhost.setCurrentTabByTag("find");
					break;
				case R.id.college_admissionLine:
					tabhost.setCurrentTabByTag("admissionline");
					break;
				case R.id.college_collect:
					tabhost.setCurrentTabByTag("collect");
					break;
				}
			}
		});
	}
}
