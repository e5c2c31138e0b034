/*
 * Reacts to boot completion, a custom destroy action, and the user unlocking the device by
 * checking the push service. If App.pushBinder exists and reports the service running, it only
 * logs; otherwise it starts PushService.
 */
package com.mitera.waterdrop.module.message.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.module.message.service.PushService;

/** 开机、解锁时检查推送服务的广播 */
public class UnlockScreenBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("输出：进入UnlockScreenBroadcast");
        // Any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || "com.dbjtech.waiqin.destroy".equals(intent.getAction())
                || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            /** 远程服务是否在线 **/
            if (App.pushBinder != null && App.pushBinder.getPushServiceIsRunning()) {
                Logger.e("输出：目前IM已绑定");
            } else {
                Logger.e("输出：目前IM未绑定");
                PushService.startService(context);
            }
        }

    }
}
