/*
 * Pages follow-tab banner images for a ViewPager in the same way as the discovery banners. Each
 * prebuilt ImageView gets a FollowBannerBean's image and link when the pager instantiates it. Both
 * end pages mirror the far end of the banner list, and the middle pages are offset by one. A tap
 * with a non-empty URL goes to the hosting BaseActivity's parsersUrl.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.topic.bean.FollowBannerBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

public class FocusBannerVpAdapter extends PagerAdapter {

    private Activity activity;

    private List<ImageView> imageViews;

    private List<FollowBannerBean> followBannerList;

    public FocusBannerVpAdapter(Activity activity, List<ImageView> imageViews, List<FollowBannerBean> followBannerList) {
        this.activity = activity;
        this.imageViews = imageViews;
        this.followBannerList = followBannerList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        ImageView iv = imageViews.get(i);
        FollowBannerBean follow;
        // This works when imageViews has two more entries than followBannerList. For example, with
        // 2 banners and 4 views, page 0 shows banner 1, pages 1 and 2 show banners 0 and 1, and
        // page 3 shows banner 0.
        if(i == 0){
            follow = followBannerList.get(followBannerList.size() - 1);

        }else if(i == imageViews.size() - 1){
            follow = followBannerList.get(0);

        }else{
            follow = followBannerList.get(i - 1);
        }
        // Loading happens on each instantiation, because destroyItem empties the view when the
        // page leaves.
        App.IMAGELOADER.displayImage(follow.getImg(), iv, ViewUtils.setBannerImageOptions());
        iv.setOnClickListener(new OnBannerClickListener(follow.getUrl()));
        container.addView(imageViews.get(i));
        return imageViews.get(i);
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (imageViews != null && imageViews.size() > 0) {
            ImageView iv = imageViews.get(position);
            container.removeView(iv);
            // Clearing the bitmap frees the image of a removed page until instantiateItem reloads
            // it.
            iv.setImageBitmap(null);
        }
    }

    private class OnBannerClickListener implements View.OnClickListener{
        private String url;
        public OnBannerClickListener(String url) {
            this.url = url;
        }
        @Override
        public void onClick(View v) {
            // Empty or null URLs are ignored; otherwise the activity must be a BaseActivity for
            // this cast to succeed.
            if(!TextUtils.isEmpty(url)){
                ((BaseActivity)activity).parsersUrl(url);
            }
        }
    }

}
