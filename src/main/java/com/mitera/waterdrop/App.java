/*
 * Sets up process-wide singletons when the app process starts: the image loader, the default
 * shared preferences, the network queue helper, push registration with a custom notification
 * style, and the screen size. Other code reaches these through static fields and getters, so
 * getInstance, getContext and getSharePref work only after onCreate has stored instance and pref.
 * The logged-in user and the focus flag are kept in their own private preference files, with the
 * user stored as JSON through the shared Gson mapper. onTrimMemory empties the image memory cache
 * when the system reports memory pressure.
 */
package com.mitera.waterdrop;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.module.message.service.IPushServiceBinder;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class App extends Application {
	protected ActivityManager activityManager;
    /**
     * Assigned in onCreate; until then getInstance throws.
     */
    private static Application instance;
    public static ImageLoader IMAGELOADER;
    private static SharedPreferences pref;
    public static boolean friend_star_changed=false;
    /**
     * Stays 0 until onCreate reads the display metrics.
     */
    public static int screen_width=0;
    public static int screen_height=0;
    public static IPushServiceBinder pushBinder;
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before instance is assigned, so it is given the application context directly; going
		// through getContext here would throw.
		setConfig(getApplicationContext());
		if (activityManager == null) {
			activityManager = (ActivityManager) getApplicationContext()
					.getSystemService(ACTIVITY_SERVICE);
		}
		// Must come before the next line, because getContext goes through getInstance.
		instance=this;
		pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        MyVolley.init(instance);

        XGPushConfig.enableDebug(this,false);
        // Both callbacks are empty, so the outcome of push registration is not acted on.
        XGPushManager.registerPush(instance,new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
        // 通知栏样式定制
        build.setIcon(R.drawable.wd_snail_icon)
                .setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_ALARM))
                .setDefaults(Notification.DEFAULT_ALL)
                .setFlags(Notification.FLAG_AUTO_CANCEL |Notification.FLAG_ONLY_ALERT_ONCE);
        // The builder is registered with the push manager under id 2.
        XGPushManager.setPushNotificationBuilder(this, 2, build);

        //获取当前分辨率
        DisplayMetrics dm= getResources().getDisplayMetrics();
        // Read once at startup; this class never updates these values later.
        screen_width= dm.widthPixels;
        screen_height= dm.heightPixels;
	}

    public static Application getInstance() {
		if (instance == null) {
			// Thrown for any call made before onCreate has run.
			throw new IllegalStateException();
		}
		return instance;
	}

	public static SharedPreferences getSharePref() {
		return pref;
	}

	public static Context getContext() {
		return getInstance().getBaseContext();
	}

	private static void setConfig(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		IMAGELOADER = ImageLoader.getInstance();
		IMAGELOADER.init(config);
	}
	@Override
	 public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	       // Only these four levels clear the cache; other levels, such as the running-low levels,
	       // fall through with no action.
	       switch(level){
	       case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
	       case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND :
	       case ComponentCallbacks2.TRIM_MEMORY_MODERATE :
	       case ComponentCallbacks2.TRIM_MEMORY_COMPLETE :
	 	      Logger.e("================================ 内存不足 ===================================");
             if(IMAGELOADER!=null) IMAGELOADER.clearMemoryCache();
	 	      System.gc();
	    	   break;
	       
	    }
	}
    /**
     * 存储用户信息
     */
    public static void saveUserInfo(LoginBean user) {
        // The whole user record is overwritten under the key user_info each time, and commit
        // writes synchronously.
        SharedPreferences spUser = App.getContext().getSharedPreferences("userInfo",MODE_PRIVATE);
        SharedPreferences.Editor editor = spUser.edit();
       String json = GsonMapper.getInstance().toJson(user);
        editor.putString("user_info", json);
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public static LoginBean getUserInfo() {
        LoginBean loginBean = null;
        SharedPreferences sp = App.getContext().getSharedPreferences("userInfo", MODE_PRIVATE);
        String json = sp.getString("user_info", "");
        // A missing or empty entry skips parsing and falls through to the empty-object default
        // below.
        if (!TextUtils.isEmpty(json)) {
            loginBean = GsonMapper.getInstance().fromJson(json, LoginBean.class);
        }

        // Also covers Gson returning null, so callers such as DefaultReqest can call getTicket
        // without a null check.
        if (loginBean == null) {
            loginBean = new LoginBean();
        }
        return loginBean;
    }

    /**
     * 存储focusflag
     */
    public static void saveFocusFlag(int focusFlag) {
        SharedPreferences spUser = App.getContext().getSharedPreferences("focus_flag",MODE_PRIVATE);
        SharedPreferences.Editor editor = spUser.edit();
        editor.putInt("focus_flag", focusFlag);
        editor.commit();
    }

    public static int getFocusFlag() {
        SharedPreferences sp = App.getContext().getSharedPreferences("focus_flag", MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet.
        int tutorial = sp.getInt("focus_flag", 0);
        return tutorial;
    }
}
