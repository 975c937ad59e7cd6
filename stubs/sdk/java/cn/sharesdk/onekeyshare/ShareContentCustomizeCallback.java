// Stand-in for the ShareSDK OnekeyShare interface
// cn.sharesdk.onekeyshare.ShareContentCustomizeCallback, written for this project: it may change
// the share before OnekeyShare.show hands it on.
package cn.sharesdk.onekeyshare;

public interface ShareContentCustomizeCallback {

	void onShare(String platform, OnekeyShare oks);
}
