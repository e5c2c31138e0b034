/*
 * Pages a looping banner. The ImageView list carries one extra view at each end: the first repeats
 * the last banner and the last repeats the first, which lets the pager wrap around. Each page
 * loads its banner image and gets a click listener. On tap, the listener logs an analytics event
 * chosen by type and then hands the banner URL to the hosting BaseActivity for navigation.
 */
package com.mitera.waterdrop.module.discover.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.discover.bean.BannerBean;
import com.mitera.waterdrop.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class BannerVpAdapter extends PagerAdapter {

    private Activity activity;
    private List<ImageView> imageViews;
    private List<BannerBean> bannerList;

    /**
     * Values for type that pick the analytics event name; the default 0 matches none, so clicks
     * then navigate without logging.
     */
    public static final int F1 = 1;
    public static final int F2_L = 2;
    public static final int F2_R = 3;
    private int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BannerVpAdapter(Activity activity, List<ImageView> imageViews, List<BannerBean> bannerList) {
        this.activity = activity;
        this.imageViews = imageViews;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // The page count comes from the views, not the banners, because of the two wrap-around
        // pages.
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView iv = imageViews.get(position);
        BannerBean hot;
        // The mapping assumes imageViews has two more entries than bannerList. With 3 banners and
        // 5 views, positions 0..4 show banners 2, 0, 1, 2, 0.
        if (position == 0) {
            hot = bannerList.get(bannerList.size() - 1);
        } else if (position == imageViews.size() - 1) {
            hot = bannerList.get(0);
        } else {
            hot = bannerList.get(position - 1);
        }
        App.IMAGELOADER.displayImage(hot.getImg(), iv, ViewUtils.setBannerImageOptions());
        // The listener keeps the pager position, not the banner index, so the logged "n" counts
        // the leading wrap-around view.
        iv.setOnClickListener(new OnBannerClickListener(hot.getUrl(), position));
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (imageViews != null && imageViews.size() > 0) {
            ImageView iv = imageViews.get(position);
            container.removeView(iv);
            // Clearing the bitmap on removal lets an off-screen page release its image; the next
            // instantiateItem loads it again.
            iv.setImageBitmap(null);
        }
    }

    private class OnBannerClickListener implements View.OnClickListener {

        private String url;
        private int position;

        public OnBannerClickListener(String url, int position) {
            this.url = url;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A banner with an empty URL ignores taps entirely, with no event and no navigation.
            if (!TextUtils.isEmpty(url)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("n", String.valueOf(position));
                if (type == F1) {
                    MobclickAgent.onEvent(App.getContext(), "F1-Banner", map);
                } else if (type == F2_L) {
                    MobclickAgent.onEvent(App.getContext(), "F2L-Banner", map);
                } else if (type == F2_R) {
                    MobclickAgent.onEvent(App.getContext(), "F2R-Banner", map);
                }

                ((BaseActivity) activity).parsersUrl(url);
            }
        }
    }
}
