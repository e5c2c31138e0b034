// Stand-in for Weibo SDK v2: a sign-in page error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
