// Stand-in for the ShareSDK OnekeyShare class cn.sharesdk.onekeyshare.ShareContentCustomizeDemo,
// written for this project: it leaves the share as it is.
package cn.sharesdk.onekeyshare;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	public void onShare(String platform, OnekeyShare oks) {
	}
}
