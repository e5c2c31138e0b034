// Stand-in for Tencent XG push: result of a registration.
package com.tencent.android.tpush;

/**
 * No getters here, unlike the XG SDK's class, which carries the device token.
 */
public class XGPushRegisterResult {
}
