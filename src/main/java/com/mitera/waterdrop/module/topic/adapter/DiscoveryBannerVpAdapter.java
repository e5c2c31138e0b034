/*
 * Pages banner images for a ViewPager. imageViews is a prebuilt list of views, and each page is
 * filled with one HotBannerBean's image and link when the pager instantiates it. The first and
 * last pages show the opposite ends of the banner list, and the pages between show the banners
 * shifted by one. A tap on a page whose URL is non-empty is handed to the hosting BaseActivity's
 * parsersUrl.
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
import com.mitera.waterdrop.module.topic.bean.HotBannerBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.List;

public class DiscoveryBannerVpAdapter extends PagerAdapter {

    private Activity activity;

    private List<ImageView> imageViews;

    private List<HotBannerBean> hotBannerList;

    public DiscoveryBannerVpAdapter(Activity activity, List<ImageView> imageViews, List<HotBannerBean> hotBannerList) {
        this.activity = activity;
        this.imageViews = imageViews;
        this.hotBannerList = hotBannerList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        ImageView iv = imageViews.get(i);
        HotBannerBean hot;
        // The mapping lines up when imageViews holds two more entries than hotBannerList. For
        // example, with 3 banners and 5 views, page 0 shows banner 2, pages 1 to 3 show banners 0
        // to 2, and page 4 shows banner 0.
        if(i == 0){
            hot = hotBannerList.get(hotBannerList.size() - 1);

        }else if(i == imageViews.size() - 1){
            hot = hotBannerList.get(0);

        }else{
            hot = hotBannerList.get(i - 1);

        }
        // The image is loaded into the view again on every instantiation, because destroyItem
        // clears it.
        App.IMAGELOADER.displayImage(hot.getImg(), iv, ViewUtils.setBannerImageOptions());
        iv.setOnClickListener(new OnBannerClickListener(hot.getUrl()));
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
            // Dropping the bitmap releases the image while the page is out of the pager;
            // instantiateItem loads it again when the page returns.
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
            // The URL is captured per page at instantiation. The cast requires the adapter's
            // activity to be a BaseActivity.
            if(!TextUtils.isEmpty(url)){
                ((BaseActivity)activity).parsersUrl(url);
            }
        }
    }

}
