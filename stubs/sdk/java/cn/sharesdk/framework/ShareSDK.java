// Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK, written for this project:
// there is nothing to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
