// Stand-in for Weibo SDK v2: a Weibo API error.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
