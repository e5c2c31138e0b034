/*
 * First-run guide: a ViewPager of three tutorial images with a dot indicator, plus two third-party
 * login buttons and a phone login button. Touches on the pager also go to a GestureDetector, and
 * its onFling opens RegSetMobileAct when the user flings left on the last page. Every way out
 * writes IS_APP_FIRST_START false first. onResume looks for a third-party login already recorded
 * in preferences and, after a delay, routes straight to MainTabAct or CompleteInfoAct using the
 * stored user info.
 */
package com.mitera.waterdrop.module.my.login;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.BitmapUtils;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.PageControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *        <li>类说明：用户引导Activity</li>
 * 
 */
public class UserGuideAct extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Built in initViews with this activity as its listener; only onFling acts, and the other
     * gesture callbacks do nothing or return false.
     */
    private GestureDetector mGestureDetector;
    /**
     * With 0, any nonzero horizontal speed passes the velocity test, so the fling distance and the
     * current page decide.
     */
    private static final int FLING_MIN_VELOCITY = 0;

    private ViewPager vpGuide;
    private ImageView ivWechatLogin, ivWeiboLogin, ivPhoneLogin;
    private PageControlView pcv;
    /**
     * After the loop in initViews this holds the last page's image, which is the one onDestroy
     * releases.
     */
    private ImageView imageView;

    /**
     * Written by onPageSelected and read by onFling to detect the last page.
     */
    private int current_page = 0;

    /**
     * The length, 3, sets the page count, the dot count and the last-page index (2) used by
     * onFling.
     */
    final int[] pics = { R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3 };

    @Override
    protected int getContentViewId() {
        return R.layout.act_user_guide;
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
    protected void initViews() {
        rl_public_title.setVisibility(View.GONE);

        this.vpGuide = (ViewPager) findViewById(R.id.vp_user_guide);

        this.pcv = (PageControlView) findViewById(R.id.pcv);

        this.ivWechatLogin = (ImageView) findViewById(R.id.iv_wechat_login);
        this.ivWeiboLogin = (ImageView) findViewById(R.id.iv_weibo_login);
        this.ivPhoneLogin = (ImageView) findViewById(R.id.iv_phone_login);

        mGestureDetector = new GestureDetector(this, this);

        List<View> views = new ArrayList<View>();
        for (int i = 0; i < pics.length; i++) {
            // Each page is inflated without a parent; the adapter adds it to the pager when the
            // page is needed.
            View v = LayoutInflater.from(this).inflate(R.layout.item_user_guide, null);
            imageView = (ImageView) v.findViewById(R.id.iv_guide_bg);
            imageView.setImageResource(pics[i]);
            views.add(v);
        }

        // The listener returns the detector's result, which is false here, so the pager still
        // handles its own swiping.
        vpGuide.setOnTouchListener(this);
        // Keeps one page on each side of the current page attached.
        vpGuide.setOffscreenPageLimit(1);
        vpGuide.setAdapter(new ViewPagerAdapter(views));
        vpGuide.setOnPageChangeListener(this);

        // Sets the unselected and selected dot drawables, then three dots with index 0
        // highlighted.
        pcv.initImageSourceId(R.drawable.my_guide_dot_offfocus, R.drawable.my_guide_dot_focus);

        pcv.setCount(pics.length);
        pcv.snapCurrentIndex(0);

        ivWechatLogin.setOnClickListener(this);
        ivWeiboLogin.setOnClickListener(this);
        ivPhoneLogin.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Missing keys fall back to 0 and false, so a fresh install never takes the shortcut
        // below.
        final int loginWay = App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0);
        final boolean isThirdParty = App.getSharePref().getBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false);
        // Phone flows store WD_WAYS_OF_LOGIN as 0, so only a recorded way 1 together with the
        // callback flag sends the user past the guide.
        if (loginWay == 1 && isThirdParty) {

            // The dialog appears at 300 ms, and the routing check runs at 1000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.showDialog(UserGuideAct.this);
                }
            }, 300);

            // 第三方直接登录
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Reads back what App.saveUserInfo stored at login.
                    LoginBean loginBean = App.getUserInfo();
                    LoginUserBean user = loginBean.getUser();

                    if (user != null) {

                        Intent intent = null;
                        // This check uses the company and industry names, not the ids tested in
                        // RegSetPwdAct: a company name with an empty industry name still leads to
                        // CompleteInfoAct.
                        if (!TextUtils.isEmpty(user.getCompanyName()) && !TextUtils.isEmpty(user.getIndustryName())) { // 已设置过公司和行业
                            intent = new Intent(App.getContext(), MainTabAct.class);
                        } else {
                            intent = new Intent(App.getContext(), CompleteInfoAct.class);
                        }
                        ProgressDialog.dismissDialog();
                        startActivity(intent);
                        finish();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pcv.getBottom();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the page index used by onFling and the highlighted dot in step with the pager.
        current_page = position;
        pcv.snapCurrentIndex(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each option first records that the app has been started, so the guide is not meant for
        // next time.
        case R.id.iv_wechat_login:
            // 微信登录
            App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).commit();
            loginToWx();
            break;
        case R.id.iv_weibo_login:
            // 微博登录
            App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).commit();
            loginToWb();
            break;
        case R.id.iv_phone_login:
            // 手机号登录流程
            App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).commit();
            Intent intent = new Intent(App.getContext(), RegSetMobileAct.class);
            startActivity(intent);
            // finish() takes the guide off the back stack, so Back from the phone flow does not
            // return to it.
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The start x minus the end x must exceed 50 dp (converted by PxAndDipUtils, e.g. 100 px
        // at density 2), which means a leftward fling, and the pager must be on page index 2.
        if ((e1.getX() - e2.getX()) > PxAndDipUtils.dip2px(this, 50)
                && (Math.abs(velocityX) > FLING_MIN_VELOCITY && current_page == pics.length - 1)) {
            App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).commit();
            // 最后一页左滑进入手机号登录流程
            Intent intent = new Intent(App.getContext(), RegSetMobileAct.class);
            startActivity(intent);
            finish();
            // Passing 0 for both animations makes the switch to the phone flow happen without a
            // transition.
            overridePendingTransition(0, 0);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes every pager touch event to the detector so that onFling can see it.
        return mGestureDetector.onTouchEvent(event);
    }
    
    /**
     * Serves the prebuilt page views. instantiateItem adds the view at child index 0 and returns
     * that same view as the page key, and destroyItem removes it from the pager but keeps it in
     * the list for reuse.
     */
    class ViewPagerAdapter extends PagerAdapter {

        // 界面列表

        private final List<View> views;

        public ViewPagerAdapter(List<View> views) {

            this.views = views;

        }

        // 销毁arg1位置的界面

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView(views.get(arg1));

        }

        // 获得当前界面数

        @Override
        public int getCount() {

            if (views != null) {

                return views.size();

            }

            return 0;

        }

        // 初始化arg1位置的界面

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(views.get(arg1), 0);

            // Because the key is the view itself, isViewFromObject can simply compare the two
            // references.
            return views.get(arg1);

        }

        // 判断是否由对象生成界面

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return (arg0 == arg1);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the background of the last page's image only, then asks the runtime to collect
        // garbage.
        BitmapUtils.cleanBackgroundResourceCache(imageView);
        System.gc();
    }
}
