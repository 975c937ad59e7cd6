// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent, written for this
// project: it never offers an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
