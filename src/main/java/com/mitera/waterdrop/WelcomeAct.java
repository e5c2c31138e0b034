/*
 * Launch screen that prepares app configuration, stores an incoming link, starts an update check
 * and then, after two seconds, routes to the guide, registration, login or main tab screen
 * according to stored flags. BaseActivity drives it through hooks. initDateBeforSetContentView
 * reads the notification flag and protocol from the launching intent before the layout is set.
 * initViews does the setup and schedules the navigation. The flag and protocol are passed on only
 * when the user is already logged in. A launcher shortcut is requested once, guarded by a
 * preference flag.
 */
package com.mitera.waterdrop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.module.my.login.RegSetMobileAct;
import com.mitera.waterdrop.module.my.login.UserGuideAct;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.umeng.analytics.MobclickAgent;

public class WelcomeAct extends BaseActivity {
    private boolean flagNotifacation=false;
    private String protocol="";
    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // Defaults to false when the activity was not started with this extra.
        flagNotifacation = getIntent().getBooleanExtra("wd_notification_key", false);
        // Null when the extra is absent; passed on to MainTabAct unchanged.
        protocol=getIntent().getStringExtra("WD_KEY_PROTOCOL");
    }
    @Override
    protected void initViews() {
        addShortcut();
        initUmeng();
        Configs.Init(this);
        AppConfig.copyAssetFile("json_industry", this);
        boolean noticed = App.getSharePref().getBoolean("WD_KEY_COMPREHEND_CHECKIN_TUTORIAL", false);
        boolean inited = App.getSharePref().getBoolean("WD_KEY_COMPREHEND_NOTE_TUTORIAL", false);
        // Resets APP_EXIT to false on every launch; commit writes synchronously.
        App.getSharePref().edit().putBoolean("APP_EXIT", false).commit();
        boolean isKicked = App.getSharePref().getBoolean("IS_KICKED", false);
        String latestUpdateTime = App.getSharePref().getString("WD_KEY_APP_UPGRADE", "");
        int waysOfLogin = App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0);
        boolean thirdPartyCallback = App.getSharePref().getBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false);
        boolean isFirstStart = App.getSharePref().getBoolean("IS_APP_FIRST_START", true);
        boolean hasLogin = App.getSharePref().getBoolean("HAS_LOGIN", false);
        boolean thirdPartyLogin = App.getSharePref().getBoolean("LOGIN_THIRD_PARTY", false);
        boolean isIntoF1=App.getSharePref().getBoolean("IS_INTO_F1", false);
        AppConfig.setStartTimer(3);
        rl_public_title.setVisibility(View.GONE);
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();
        // When the activity is opened through a view link, the full URI string is saved under
        // WATERPROTOL.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            App.getSharePref().edit().putString("WATERPROTOL",uri.toString()).commit();
        }
        ProtocolManager.checkUpdate();
        // Scheduled last, so configuration and the copied asset are already in place when routing
        // runs.
        welcomeToMain();
    }

    private void welcomeToMain() {
        // The 2000 ms delay keeps the welcome layout on screen. The runnable reads the preferences
        // again when it runs, so it sees any change made during the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;

                // Defaults to true, so a fresh install always goes to the guide first.
                if (App.getSharePref().getBoolean("IS_APP_FIRST_START", true)) {
                    intent = new Intent(App.getContext(), UserGuideAct.class);
                } else {

                    boolean isLogin = App.getSharePref().getBoolean("HAS_LOGIN", false);

                    if (!isLogin) {

                        String mobile = App.getSharePref().getString("LOGIN_MOBILE", "");
                        boolean thirdParty = App.getSharePref().getBoolean("LOGIN_THIRD_PARTY", false);
                        // Registration is chosen only when there is neither a saved mobile number
                        // nor a third-party login. For example, an empty mobile with thirdParty
                        // false goes to RegSetMobileAct, while any saved mobile goes to LoginAct.
                        if (TextUtils.isEmpty(mobile) && !thirdParty) {
                            intent = new Intent(App.getContext(), RegSetMobileAct.class);
                        } else {
                            intent = new Intent(App.getContext(), LoginAct.class);
                        }

                    } else {

                        intent = new Intent(App.getContext(), MainTabAct.class);
                        intent.putExtra("wd_notification_key", flagNotifacation);
                        intent.putExtra("WD_KEY_PROTOCOL", protocol);

                    }
                }

                // Every branch above assigns intent, so it is non-null here. finish removes the
                // welcome screen, so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    private void initUmeng() {
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_welcome;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取新批注和提醒
        getNewNotesInfoAction();

    }

    /**
     * 添加快捷方式
     */
    private void addShortcut() {
        SharedPreferences sp = App.getSharePref();
        // Defaults to true, so the shortcut is requested only once. The flag is written before the
        // broadcast, so the request is never sent again, whatever the launcher does with it.
        boolean b = sp.getBoolean("IsFirstAddShortcut", true);
        if (b) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("IsFirstAddShortcut", false);
            editor.commit();
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式的名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcut.putExtra("duplicate", false);
            // 不允许重复创建

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // The shortcut starts this welcome activity by class name, so it goes through the same
            // routing as a normal launch.
            shortcutIntent.setClassName(WelcomeAct.this, this.getClass().getName());

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);// 设置启动的程序

            // 快捷方式图标
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.wd_snail_icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            sendBroadcast(shortcut);
        }
    }

}
