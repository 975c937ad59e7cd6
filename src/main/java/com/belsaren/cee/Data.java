/*
 * Shows a placeholder screen that tells the user the page is not open yet, with a back button that
 * closes it.
 */
package com.belsaren.cee;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.belsaren.difine.TouchedAnimation;
import com.belsaren.gk.R;

public class Data extends Activity {
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		// The notice appears on every open before the back button is wired.
		Toast.makeText(this, "该页面暂时未开放，请耐心等待！", Toast.LENGTH_LONG).show();
		back = (Button) findViewById(R.id.data_back);
		back.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Data.this.finish();
			}
		});
	}

}
