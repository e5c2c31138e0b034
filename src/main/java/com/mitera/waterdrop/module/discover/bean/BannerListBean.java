/*
 * Wraps a list of banners; the list stays null unless it is filled in.
 */
package com.mitera.waterdrop.module.discover.bean;

import java.util.List;

public class BannerListBean {

    private List<BannerBean> bannerList;

    public List<BannerBean> getBannerList() {
        return bannerList;
    }
}
