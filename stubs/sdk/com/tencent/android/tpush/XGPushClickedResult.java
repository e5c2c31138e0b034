// Stand-in for Tencent XG push: result of a tap on an SDK notification.
package com.tencent.android.tpush;

/**
 * Carries nothing in this stub, unlike XG's result, which gives the tapped notification's title,
 * content and custom content.
 */
public class XGPushClickedResult {
}
