// Stand-in for the Weibo Android SDK's sign-in dialog error (a sign-in service that can't be had here).
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
