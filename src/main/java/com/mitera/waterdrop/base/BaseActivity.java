package com.mitera.waterdrop.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.activity.TopicListAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.module.my.login.CompleteInfoAct;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteTipBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.utils.AccessTokenKeeper;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.activity.WebViewAct;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.UpdateDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Layout id passed to setContentView. The layout must contain the title bar, divider and tip
     * views that onCreate looks up.
     */
    protected abstract int getContentViewId();

    /**
     * Called last in onCreate, after the shared views and both tip animations exist, so subclasses
     * may call showToast from here.
     */
    protected abstract void initViews();

    protected abstract int checkTicket();

    /**
     * Text set on tvPublicTitle during onCreate.
     */
    protected abstract String getTitleText();

    /**
     * Created while the activity is constructed, so its posted runnables run on the thread that
     * built the activity. The tip banner uses it for the pause before sliding out.
     */
    public Handler handler = new Handler();

    /**
     * Static, so one value is shared by every instance. This class only ever sets it to true, in
     * onCreate and onResume.
     */
    protected static boolean isActivity = false;
    static boolean isResetMain = false;
    // 左侧导航栏
    protected ImageView public_icon_left;

    protected ImageView public_icon_right;

    protected RelativeLayout rl_public_title;

    protected RelativeLayout rl_divider;

    protected TextView tv_public_title_save;

    protected TextView tvPublicTitle;

    /********************** 动画 控制器 *********************************/
    protected TranslateAnimation ta_in;
    protected TranslateAnimation ta_out;
    /*********************** 提示框 *******************************/

    protected static final int TOAST_ALERT = 0;// 错误提醒
    protected static final int TOAST_INFO = 1;// 消息提醒

    /**
     * 提示文字显示位置（目前只有顶部）
     */
    protected static final int TOAST_SCREEN_TOP = 0;
    // 布局位置
    protected RelativeLayout rl_tip;
    // 文字
    protected TextView tv_tip;

    private Weibo mWeibo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;

    /**
     * Slides the rl_tip banner down from above the screen with the given text. It is hidden again
     * by the listeners in initAnimation. Empty text does nothing. alertMode picks the icon and
     * colour; values other than TOAST_ALERT and TOAST_INFO keep whatever the banner had before.
     */
    protected void showToast(String result, int alertMode) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // While a tip is still showing, a new one is dropped instead of queued. The second message
        // is lost.
        if (rl_tip != null && rl_tip.getVisibility() == View.VISIBLE) {
            return;
        } // 叠加数据不显示
        try {
            // The banner is 40dp tall and its top margin is minus 40dp, so it starts just above
            // its parent. At density 2 that is 80px high with a top margin of -80px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    PxAndDipUtils.dip2px(App.getContext(), 40));// 只改变高度温馨提示
            params.topMargin = 0 - PxAndDipUtils.dip2px(App.getContext(), 40);
            rl_tip.setLayoutParams(params);
        } catch (Exception e) {
            Logger.e("登录页面自定义layout宽高异常");
        }

        switch (alertMode) {
            case TOAST_ALERT:
                // 错误提醒
                tv_tip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toast_alert_icon, 0, 0, 0);
                rl_tip.setBackgroundColor(Color.parseColor("#f25354"));
                break;
            case TOAST_INFO:
                // 消息提醒
                tv_tip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toast_info_icon, 0, 0, 0);
                rl_tip.setBackgroundColor(getResources().getColor(R.color.tv_remind_blue));
                break;
        }
        // 为背景设置透明度
        rl_tip.getBackground().setAlpha(229);
        rl_tip.setVisibility(View.VISIBLE);
        // ta_in moves the banner down by its own height, which puts it at the top edge. fillAfter
        // keeps it there until ta_out runs.
        rl_tip.startAnimation(ta_in);
        tv_tip.setText(result);

    }

    /**
     * Hook for the left title icon. Returning false keeps the activity open; the default lets it
     * finish.
     */
    protected boolean activityBack() {

        return true;

    }

    /**
     * Hook that runs before setContentView. Subclasses can prepare data that getContentViewId or
     * the layout depends on.
     */
    protected void initDateBeforSetContentView() {

    }

    /**
     * Fully qualified class name. It is the page name sent in the analytics onPageStart and
     * onPageEnd calls.
     */
    public String className = getClass().getName();

    public List list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivity = true;
        // Must run before setContentView so subclass state is ready when the layout id is chosen.
        initDateBeforSetContentView();
        try {

            // Each findViewById result below is used without a null check. A layout missing any of
            // these ids throws, and the catch block then skips the rest of the setup, including
            // initViews.
            setContentView(getContentViewId());
            rl_public_title = (RelativeLayout) BaseActivity.this.findViewById(R.id.rl_public_title);
            rl_divider = (RelativeLayout) BaseActivity.this.findViewById(R.id.rl_divider);
            public_icon_left = (ImageView) BaseActivity.this.findViewById(R.id.public_icon_left);
            public_icon_right = (ImageView) BaseActivity.this.findViewById(R.id.public_icon_right);
            tvPublicTitle = (TextView) BaseActivity.this.findViewById(R.id.tv_public_title);
            tv_public_title_save = (TextView) BaseActivity.this.findViewById(R.id.tv_public_title_save);
            // Default title bar: back icon shown, right icon hidden but still taking up its space.
            public_icon_left.setVisibility(View.VISIBLE);
            public_icon_right.setVisibility(View.INVISIBLE);

            tv_public_title_save.setTypeface(StringUtil.getCustomFont());
            tvPublicTitle.setText(getTitleText());

            /*********************************** 顶部消息提示 ************************************/
            rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
            rl_tip.setVisibility(View.GONE);
            tv_tip = (TextView) findViewById(R.id.tv_tip);
            tv_tip.setTypeface(StringUtil.getCustomFont());
            /*********************************** 顶部消息提示 ************************************/

            public_icon_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Result code 9110 is set before finishing, so a caller that used
                    // startActivityForResult gets it even when activityBack returns false and the
                    // activity stays open.
                    BaseActivity.this.setResult(9110);
                    if (activityBack()) {
                        BaseActivity.this.finish();
                    }
                    // Turns off the transition animation for the back navigation.
                    overridePendingTransition(0, 0);

                }
            });

            // Listens for the "APP_EXIT" action. Every BaseActivity alive at that moment finishes
            // when such a broadcast arrives.
            exitReceiver = new ForceExitAppReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("APP_EXIT");
            registerReceiver(exitReceiver, filter);
            // Must run before initViews, because showToast starts ta_in and would otherwise get a
            // null animation.
            initAnimation();
            initViews();


        } catch (Exception e) {
            // 获取ActivityManager 获取系统参数
            ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            // 获取运行的最多一个
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            // //获取所有运行的acitivity的栈 取出最顶部
            ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
            // //得到acitity的名字
            ComponentName component = cinfo.topActivity;
            // Any exception thrown while setting up the views ends here. It is logged together
            // with the class name of the top activity of the current task.
            Logger.e(component.getClassName() + " -> Out of Memory Exception");
        }

    }

    public ForceExitAppReceiver exitReceiver;
    public IntentFilter filter;
    private UpdataBroadCastReceiver castReceiver;
    /**
     * Last values delivered by the like-refresh broadcast. Numbers default to 0 and strings to "".
     * onReceive can set the strings to null when the extras are missing.
     */
    public long receiverId = 0;
    public String receiverValue = "";
    public int receiverType = 0;

    public String strValue = "";

    /**
     * Hook called on the main thread for each like-refresh broadcast. The empty default ignores
     * it.
     */
    public void refreshListReceiver(long receiverId, String receiverValue, int receiverType, String strValue) {

    }

    /**
     * Opt-in: only activities that call this get like-refresh broadcasts. onDestroy unregisters
     * the receiver.
     */
    public void bindReceiver() {
        castReceiver = new UpdataBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_broadcase_zan");
        registerAppReceiver(castReceiver, filter);
    }

    /**
     * Registers a receiver for the app's own broadcasts. From API 33 it is registered as not
     * exported, so other apps cannot reach it.
     */
    public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 赞/取消赞发送广播
     */
    public void sendReceiver(long receiverId, String receiverValue, int receiverType, String strValue) {
        // The extra keys match the ones read in UpdataBroadCastReceiver.onReceive. Every bound
        // activity gets the broadcast, including the sender if it called bindReceiver.
        Intent intent = new Intent("refresh_broadcase_zan");
        intent.putExtra("wd_key_receiver_id", receiverId);
        intent.putExtra("wd_key_receiver_value", receiverValue);
        intent.putExtra("wd_key_receiver_type", receiverType);
        intent.putExtra("wd_key_receiver_str", strValue);
        sendBroadcast(intent);
    }

    /**
     * Resets the cached broadcast values to the same defaults the fields start with.
     */
    public void clearReciver() {
        receiverId = 0;
        receiverValue = "";
        receiverType = 0;
        strValue = "";
    }

    public class UpdataBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the extras into the activity's fields before calling the hook, so subclasses
            // can read them either way. A missing string extra becomes null.
            receiverId = intent.getLongExtra("wd_key_receiver_id", 0);
            receiverValue = intent.getStringExtra("wd_key_receiver_value");
            receiverType = intent.getIntExtra("wd_key_receiver_type", 0);
            strValue = intent.getStringExtra("wd_key_receiver_str");
            refreshListReceiver(receiverId, receiverValue, receiverType, strValue);
        }

    }

    protected void showRightIcon() {
    }

    /**
     * Volley cancels only requests whose tag equals this class's name. Requests with another tag
     * or no tag keep running.
     */
    protected void cancelAllRequest() {
        // 取消以本页面类名为标记的请求
        RequestQueue queue = MyVolley.getRequestQueue();
		queue.cancelAll(this.getClass().getName());
    }

    protected void showRightBtn(String title, View.OnClickListener onClickListener) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Umeng进行页面计数
        MobclickAgent.onPageStart(className);
        // Runs only after some other code clears the static flag. It then fetches the new-content
        // flags and starts the timer once before setting the flag again.
        if (!isActivity) {
            getNewNotesInfoAction();
            AppConfig.setStartTimer(2);
            isActivity = true;
        }
        // The stored value is one mode character followed by the URL. "1" calls showCheckUpgrade
        // with false and "2" with true; any other first character is ignored. The dialog comes
        // back on every resume while the preference is non-empty.
        String upgradeInfo = App.getSharePref().getString("WD_KEY_APP_UPGRADE", "");
        if (!TextUtils.isEmpty(upgradeInfo)) {
            if (upgradeInfo.substring(0, 1).equals("1")) {
                String strUrl = upgradeInfo.substring(1, upgradeInfo.length());
                UpdateDialog.showCheckUpgrade(this, strUrl, false);
            } else if (upgradeInfo.substring(0, 1).equals("2")) {
                String strUrl = upgradeInfo.substring(1, upgradeInfo.length());
                UpdateDialog.showCheckUpgrade(this, strUrl, true);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page view that onResume opened under the same className.
        MobclickAgent.onPause(this);
        // Umeng进行页面计数
        MobclickAgent.onPageEnd(className);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared progress dialog, so a dialog left open by an unfinished login
        // request does not outlive this activity.
        ProgressDialog.dismissDialog();

        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        // Only set when bindReceiver was called. Unregistering a receiver that was never
        // registered would throw.
        if (castReceiver != null) {
            unregisterReceiver(castReceiver);
        }
    }

    private boolean mDestroyed = false;

    /**
     * Finishes only the activity that owns it. Each BaseActivity registers its own instance in
     * onCreate.
     */
    public class ForceExitAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            BaseActivity.this.finish();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 判断本应用是否位于任务栈顶
     *
     * @return
     */
    private boolean isTopActivity() {
        // getRunningTasks(1) returns at most one task, the one in front. The check passes when
        // that task's top activity belongs to the com.mitera.waterdrop package.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        return tasksInfo.size() > 0 && "com.mitera.waterdrop".equals(tasksInfo.get(0).topActivity.getPackageName());
    }

    /**
     * 初始化动画控制器
     */
    private void initAnimation() {
        // Slides the banner down by 100% of its own height over 500ms. Together with the negative
        // top margin set in showToast, it ends exactly at the top edge.
        ta_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, // fromXType,
                // fromXValue
                Animation.RELATIVE_TO_SELF, 0f, // toXType, toXValue
                Animation.RELATIVE_TO_SELF, 0f, // fromYType, fromYValue
                Animation.RELATIVE_TO_SELF, 1f); // toYType, toYValue
        ta_in.setDuration(500);
        ta_in.setInterpolator(new DecelerateInterpolator());
        ta_in.setFillAfter(true);
        ta_in.setFillBefore(true);
        ta_in.setFillEnabled(true);
        // The reverse movement, from one height down back to zero. This moves the banner up out of
        // view.
        ta_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, // fromXType,
                // fromXValue
                Animation.RELATIVE_TO_SELF, 0f, // toXType, toXValue
                Animation.RELATIVE_TO_SELF, 1f, // fromYType, fromYValue
                Animation.RELATIVE_TO_SELF, 0f); // toYType, toYValue
        ta_out.setDuration(500);
        ta_out.setInterpolator(new DecelerateInterpolator());
        ta_out.setFillAfter(true);
        ta_out.setFillBefore(true);
        ta_out.setFillEnabled(true);
        ta_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(final Animation anim) {
                // Keeps the banner on screen for 2500ms after it finishes sliding in, then starts
                // the slide out.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (anim != null) {
                            anim.cancel();
                            rl_tip.clearAnimation();
                            rl_tip.startAnimation(ta_out);
                        }

                    }

                }, 2500);

            }
        });

        ta_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Once the banner is off screen, it is hidden and its background is cleared. Only
                // then can showToast display the next tip.
                if (anim != null) {
                    anim.cancel();
                    rl_tip.clearAnimation();
                    rl_tip.setBackgroundColor(0);
                    rl_tip.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 微信登录
     */
    public void loginToWx() {
        // Registers the app with WeChat and asks for authorization with the snsapi_userinfo scope.
        // No result comes back to this method; weChatLoginAction takes the authorization code.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }


    /**
     * 微博登录
     */
    public void loginToWb() {
        // 创建微博实例
        if (mWeibo == null) {
            // The Weibo instance is created once per activity and reused. A new SsoHandler is made
            // on every call so onActivityResult forwards the latest attempt.
            mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://app.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        mSsoHandler = new SsoHandler(this, mWeibo);
        try {
            // If authorize throws, the user is told to install the Weibo client first. A
            // successful grant arrives in AuthListener.onComplete.
            mSsoHandler.authorize(new AuthListener());
        } catch (Exception e) {
            e.printStackTrace();
            Tips.tipShort("请先安装微博客户端");
        }
    }

    /**
     * 微信授权回调
     *                用授权码向服务端登录
     */
    public void weChatLoginAction(String code) {
        // Exchanges a WeChat authorization code for a session, sending login type 8. The progress
        // dialog is dismissed on every response and on every error.
        ProgressDialog.showDialog(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("type", String.valueOf(8));

        RequestQueue mQueue = MyVolley.getRequestQueue();
        // In Volley, method 1 is POST.
        DefaultReqest<LoginRespBean> request = new DefaultReqest<LoginRespBean>(1,
                Configs.WD_REQ_THIRD_LOGIN, map, LoginRespBean.class, new Response.Listener<LoginRespBean>() {
            @Override
            public void onResponse(LoginRespBean loginRespBean) {
                ProgressDialog.dismissDialog();
                if (null == loginRespBean) {
                    return;
                }

                // A code of 1 means success, but the session is stored only when the result
                // carries a user. A success without a user just closes the dialog.
                if (loginRespBean.getCode() == 1) {
                    if (loginRespBean.getResult() != null && loginRespBean.getResult().getUser() != null) {
                        // Each preference is committed on its own, synchronously. WD_WAYS_OF_LOGIN
                        // 1 marks a WeChat login, and IS_KICKED is reset to false on every login.
                        App.getSharePref().edit().putLong("userId", loginRespBean.getResult().getUser().getUserId()).commit();
                        App.getSharePref().edit().putBoolean("HAS_LOGIN", true).commit();
                        App.getSharePref().edit().putInt("WD_WAYS_OF_LOGIN", 1).commit();
                        // 标记为第三方账户
                        App.getSharePref().edit().putBoolean("WD_KEY_THIRD_PARTY_CALLBACK", true).commit();
                        App.getSharePref().edit().putBoolean("LOGIN_THIRD_PARTY", true).commit();
                        // 每次登陆将被t的标志清除掉 标志未被t
                        App.getSharePref().edit().putBoolean("IS_KICKED", false).commit();

                        //存储 LoginBean 登录信息
                        App.saveUserInfo(loginRespBean.getResult());

                        //切换用户后异步更新token到信鸽
                        ProtocolManager.updateTokenToXinge();

                        finish();
                    }
                } else {
                    // On failure, the activity stays open only if the tip banner became visible.
                    // An empty message leaves the banner GONE, so the activity finishes without
                    // showing any text.
                    showToast(loginRespBean.getMessage(), BaseActivity.TOAST_ALERT);
                    if (rl_tip.getVisibility() == View.GONE) {
                        BaseActivity.this.finish();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show a long tip and leave the activity open.
                ProgressDialog.dismissDialog();
                Tips.tipLong("网络不给力，信息提交失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * 微博调用第三方
     *
     * @param token
     * @param userId
     * @param expireTime
     */

    public void weiboLoginAction(String token, String userId, String expireTime) {

        ProgressDialog.showDialog(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("userId", String.valueOf(userId));
        map.put("expires", expireTime);
        map.put("type", String.valueOf(1));

        RequestQueue mQueue = MyVolley.getRequestQueue();
        // Same flow as the WeChat login, but it sends the Weibo token, uid and expiry with login
        // type 1. A null uid is sent as the text "null" by String.valueOf.
        DefaultReqest<LoginRespBean> request = new DefaultReqest<LoginRespBean>(1,
                Configs.WD_REQ_THIRD_OSSLOGIN, map, LoginRespBean.class, new Response.Listener<LoginRespBean>() {
            @Override
            public void onResponse(LoginRespBean loginRespBean) {
                ProgressDialog.dismissDialog();
                if (null == loginRespBean) {
                    return;
                }

                if (loginRespBean.getCode() == 1) {
                    if (loginRespBean.getResult() != null && loginRespBean.getResult().getUser() != null) {
                        App.getSharePref().edit().putLong("userId", loginRespBean.getResult().getUser().getUserId()).commit();
                        App.getSharePref().edit().putBoolean("HAS_LOGIN", true).commit();
                        App.getSharePref().edit().putInt("WD_WAYS_OF_LOGIN", 2).commit();
                        // 标记为第三方账户
                        App.getSharePref().edit().putBoolean("WD_KEY_THIRD_PARTY_CALLBACK", true).commit();
                        App.getSharePref().edit().putBoolean("LOGIN_THIRD_PARTY", true).commit();
                        // 每次登陆将被t的标志清除掉 标志未被t
                        App.getSharePref().edit().putBoolean("IS_KICKED", false).commit();

                        //存储 LoginBean 登录信息
                        App.saveUserInfo(loginRespBean.getResult());

                        //切换用户后异步更新token到信鸽
                        ProtocolManager.updateTokenToXinge();

                        // Reads back the values committed just above. After a successful Weibo
                        // login, way is 2, isThird is true and isKicked is false, so this branch
                        // runs.
                        int way = App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0);
                        boolean isThird = App.getSharePref().getBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false);
                        boolean isKicked = App.getSharePref().getBoolean("IS_KICKED", false);
                        if (way == 2
                                && isThird
                                && !isKicked) {
                            LoginBean bean = App.getUserInfo();
                            LoginUserBean user = bean.getUser();
                            if (null != user) {
                                Intent intent;
                                // 用户信息完整
                                if (!TextUtils.isEmpty(user.getCompanyName())
                                        && !TextUtils.isEmpty(user.getIndustryName())) {
                                    // A user with both a company name and an industry name goes to
                                    // the main tabs. Anyone missing either goes to the
                                    // info-completion screen. This login activity then finishes.
                                    intent = new Intent(App.getContext(),
                                            MainTabAct.class);
                                } else {
                                    intent = new Intent(App.getContext(),
                                            CompleteInfoAct.class);
                                }
                                ProgressDialog.dismissDialog();
                                startActivity(intent);
                                finish();
                            } else {
                                showToast(loginRespBean.getMessage(), BaseActivity.TOAST_ALERT);
                            }
                        }
                    }
                } else {
                    showToast(loginRespBean.getMessage(), BaseActivity.TOAST_ALERT);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissDialog();
                Tips.tipLong("网络不给力，信息提交失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * Receives the Weibo SSO result that onActivityResult forwards through mSsoHandler.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String userId = values.getString("uid");
            // The access token is built from the token and expires_in strings. A valid session is
            // saved through AccessTokenKeeper and then sent to the server.
            mAccessToken = new Oauth2AccessToken(token, expires_in);
            if (mAccessToken.isSessionValid()) {
                //保持token
                AccessTokenKeeper.writeAccessToken(BaseActivity.this, mAccessToken);
                weiboLoginAction(token, userId, expires_in);
            } else {
                // 授权未通过时返回 Code
                String code = values.getString("code");
                // When authorization fails, the short tip shows the failure string, and the
                // returned code is added when there is one.
                String message = getString(R.string.weibosdk_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Tips.tipShort(message);
            }
        }

        /**
         * Dialog errors, cancellation and Weibo exceptions are not handled; these three callbacks
         * do nothing.
         */
        @Override
        public void onError(WeiboDialogError e) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

    }

    /**
     * 获取新消息消息的小红点
     */
    public void getNewNotesInfoAction() {
        // Skipped when not logged in.
        boolean hasLogin = App.getSharePref().getBoolean("HAS_LOGIN", false);
        if (!hasLogin) {
            return;
        }
        Map<String, String> map = new HashMap<>();

        RequestQueue mQueue = MyVolley.getRequestQueue();
        // GET request (method 0) with no parameters. Errors are ignored and the stored flags keep
        // their previous values.
        DefaultReqest<NoteTipBean> request = new DefaultReqest<NoteTipBean>(0, Configs.WD_REQ_POST_HAS_NEW, map, NoteTipBean.class, new Response.Listener<NoteTipBean>() {
            @Override
            public void onResponse(NoteTipBean bean) {

                if (null == bean
                        || bean.getCode() != 1) {
                    return;
                }

                // Stores the four new-content flags from the response. Other screens can read
                // these flags without calling the server.
                App.getSharePref().edit().putBoolean("HAS_FOLLOWED_COMPANY_NOTE", bean.isFollowCompany()).commit();
                App.getSharePref().edit().putBoolean("HAS_INDUSTRY_NOTE", bean.isMyIndustry()).commit();
                App.getSharePref().edit().putBoolean("HAS_MY_COMPANY_NOTE", bean.isMyCompany()).commit();
                App.getSharePref().edit().putBoolean("HAS_MY_TOPIC", bean.isMyTopic()).commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mQueue.add(request);
    }

    /**
     * 跳转接口
     *
     * @param topicBean
     */
    public void startAct(TopicBean topicBean) {
        // A null topic does nothing.
        if (topicBean != null) {
            Intent intent;
            int _type = topicBean.getType();
            // Type 2 opens the check-in list with request code 18. Any other type opens
            // ComprehendAct in note-list mode (WD_KEY_COMPREHEND_TYPE 2) and also passes the topic
            // type.
            if (_type == 2) {// 签到
                intent = new Intent(App.getContext(), CheckInListAct.class);
                intent.putExtra("topicId", topicBean.getTopicId());
            } else {// 群吐槽
                intent = new Intent(App.getContext(), ComprehendAct.class);
                // 查询笔记列表
                intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
                //话题ID
                intent.putExtra("topicId", topicBean.getTopicId());
                //话题类型
                intent.putExtra("topicType", _type);
            }
            startActivityForResult(intent, 18);
        }
    }

    /**
     * Opens ComprehendAct for one note with request code 20. A note without a user sends the
     * userId of a new UserBean.
     */
    public void startAct(NoteBean bean) {
        long topicId = bean.getTopicId();
        UserBean userBean = bean.getUser();
        if (null == userBean) {
            userBean = new UserBean();// 防止为空
        }
        long userId = userBean.getUserId();
        // 跳转位置
        Intent intent = new Intent(App.getContext(), ComprehendAct.class);

        intent.putExtra("postId", bean.getPostId());
        intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
        intent.putExtra("WD_KEY_NOTE_TYPE", bean.getType());// 笔记类型
        intent.putExtra("topicId", topicId);
        intent.putExtra("userId", userId);
        startActivityForResult(intent, 20);
    }

    public void parsersUrl(String url) {
        if (url.contains("http")) {
            //http跳转   webView
            Intent intent = new Intent(App.getContext(), WebViewAct.class);
            intent.putExtra("url", url);
            startActivity(intent);

        } else {  //woniu跳转  具体到某个页面
            Map<String, String> mapKey = new HashMap<String, String>();
            if (url.startsWith("woniu://")) {
                mapKey = ParseUrlMap(url);
            }
            if (mapKey.get("view") != null) {
                //进入日志详情
                if (mapKey.get("view").equals("post")) {
                    Intent intent = new Intent(App.getContext(), NoteDetailAct.class);

                    // postId must be a decimal long for Long.valueOf. Without it, NoteDetailAct
                    // opens with no postId extra.
                    if (mapKey.containsKey("postId")) {
                        intent.putExtra("postId", Long.valueOf(mapKey.get("postId")));
                    }
                    startActivity(intent);
                    //进入签到页 或  群吐槽
                } else if (mapKey.get("view").equals("single")) {
                    // The single view needs a topicId above 0, a stored user with an id above 0
                    // and a type parameter. If any one is missing, nothing opens.
                    if (mapKey.containsKey("topicId")) {
                        long topicId = Long.valueOf(mapKey.get("topicId"));
                        if (topicId <= 0) return;
                        LoginUserBean user = App.getUserInfo().getUser();
                        if (user == null || (user != null && user.getUserId() <= 0)) {
                            return;
                        }
                        long userId = user.getUserId();

                        if (mapKey.containsKey("type")) {
                            Intent intent;
                            if (Integer.valueOf(mapKey.get("type")) == 16) {  //type=16 签到
                                intent = new Intent(App.getContext(), CheckInListAct.class);

                            } else {     //群吐槽
                                intent = new Intent(App.getContext(), ComprehendAct.class);
                                intent.putExtra("topicType", Integer.valueOf(mapKey.get("type")));
                                intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);  // 查询笔记列表
                                intent.putExtra("userId", userId);
                            }
                            intent.putExtra("topicId", topicId);
                            intent.putExtra("from", "banner");
                            startActivityForResult(intent, 20);
                        }
                    }
                    //进入普通列表页或 笔记
                } else if (mapKey.get("view").equals("list")) {
                    // The list view opens TopicListAct only when needLogin, canPaging, cmd and
                    // params are all present.
                    if (mapKey.get("needLogin") != null) {
                        boolean needlogin = mapKey.get("needLogin").equals("true") ? true : false;
                        boolean canPaging;
                        if (mapKey.get("canPaging") != null) {
                            canPaging = mapKey.get("canPaging").equals("true") ? true : false;
                            Intent intent = new Intent(App.getContext(), TopicListAct.class);
                            if (mapKey.get("cmd") != null) {
                                // cmd uses dots where the path has slashes. With cmd "topic.list",
                                // the URL becomes BASE_URL + "/api/topic/list".
                                String str = Configs.BASE_URL + "/api/" + mapKey.get("cmd").replace(".", "/");
                                intent.putExtra("cmd", str);
                                if (mapKey.get("params") != null) {
                                    // params arrive URL-encoded inside the link and are decoded
                                    // before they are passed on. title is always 2 for this route.
                                    intent.putExtra("params", URLDecoder.decode(mapKey.get("params")));
                                    intent.putExtra("canPaging", canPaging);
                                    intent.putExtra("title", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public Map<String, String> ParseUrlMap(String data) {
        String arr_key[];
        Map<String, String> mapKey = new HashMap<String, String>();
        // example：woniu://t.example/pages?
        // view=post&postId=552
        String arr_data[] = null;
        String mapdata[] = null;
        if (data.contains("woniu://")) {
            // Splits on every "?" but reads only the part after the first one.
            arr_data = data.split("\\?");
            //view=single&&topicId=523
            mapdata = arr_data[1].split("&");
            for (String temp : mapdata) {
                arr_key = temp.split("=");
                // Only pairs that split into exactly two parts are kept.
                // "view=single&&topicId=523" gives {view=single, topicId=523}: the empty segment,
                // "a=" and "a=b=c" are dropped. A repeated key keeps its last value.
                if (arr_key.length == 2) {
                    mapKey.put(arr_key[0], arr_key[1]);
                }
            }
        } else {
            mapKey = null;
        }
        return mapKey;
    }


}
