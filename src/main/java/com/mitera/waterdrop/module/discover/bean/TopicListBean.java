/*
 * Carries one hot-topic list response on top of BaseResponse's common fields: a page of topics, a
 * more-pages flag, banners, joined topics, a hot-and-new flag and several counters. TabDiscoverHot
 * builds it from JSON through GsonMapper and also receives it from its paged request. It reads the
 * topic list, hasMore and hotAndNewFlag from it, and appends the topics to its own list.
 */
package com.mitera.waterdrop.module.discover.bean;

import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.module.topic.bean.TopicBean;

import java.util.List;

public class TopicListBean extends BaseResponse {
   /**
    * Null or empty means the page adds no rows; the caller sets position flags on each item after
    * parsing.
    */
   private List<TopicBean> topicList;//话题列表
    /**
     * When true on a network page, the caller advances its page counter and lets load-more fetch
     * the next page.
     */
    private boolean hasMore;//是否有更多话题
    private int viewCount;//访问次数
    private int createCount;//创建话题的总数
    private List<BannerBean> hotTopicBannerList;//话题广告列表
    private List<TopicBean> partakeTopicList;//参与的话题
    /**
     * The caller shows its note navigation row when this is true and hides it when false.
     */
    private boolean hotAndNewFlag;//是否存在热门和最新笔记标签

    private int userCount;

    private int userDayCount;

    public List<TopicBean> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicBean> topicList) {
        this.topicList = topicList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getCreateCount() {
        return createCount;
    }

    public void setCreateCount(int createCount) {
        this.createCount = createCount;
    }

    public List<BannerBean> getHotTopicBannerList() {
        return hotTopicBannerList;
    }

    public void setHotTopicBannerList(List<BannerBean> hotTopicBannerList) {
        this.hotTopicBannerList = hotTopicBannerList;
    }

    public List<TopicBean> getPartakeTopicList() {
        return partakeTopicList;
    }

    public void setPartakeTopicList(List<TopicBean> partakeTopicList) {
        this.partakeTopicList = partakeTopicList;
    }

    public boolean isHotAndNewFlag() {
        return hotAndNewFlag;
    }

    public void setHotAndNewFlag(boolean hotAndNewFlag) {
        this.hotAndNewFlag = hotAndNewFlag;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUserDayCount() {
        return userDayCount;
    }

    public void setUserDayCount(int userDayCount) {
        this.userDayCount = userDayCount;
    }
}
