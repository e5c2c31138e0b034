// Stand-in for Tencent XG push: an SDK notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
