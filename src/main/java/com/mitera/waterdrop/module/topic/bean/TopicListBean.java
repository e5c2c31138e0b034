/*
 * Holds one page of the topic-list response: the topics, two banner lists, a more-pages flag and
 * two counts, on top of the status code and message inherited from BaseResponse. The discovery
 * fragment reads the code, the topic list and the hot banner list from it after the request is
 * mapped to this class.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.module.topic.bean.TopicBean;

import java.util.List;

/**
 * 话题列表实体
 */
public class TopicListBean extends BaseResponse {

	/**
	 * The fragment appends these topics page by page and skips any topic id it has already shown.
	 */
	private List<TopicBean> topicList;
	/**
	 * The fragment reads this list only for page 1, and it replaces its own banner list with it.
	 */
	private List<HotBannerBean> hotTopicBannerList; // 热门Banner列表
	private List<FollowBannerBean> followTopicBannerList; // 我关注Banner列表
	private boolean hasMore;
	private int viewCount; // 访问热度
	private int createCount; // 创建热度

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

	public List<HotBannerBean> getHotTopicBannerList() {
		return hotTopicBannerList;
	}

	public void setHotTopicBannerList(List<HotBannerBean> hotTopicBannerList) {
		this.hotTopicBannerList = hotTopicBannerList;
	}

	public List<FollowBannerBean> getFollowTopicBannerList() {
		return followTopicBannerList;
	}

	public void setFollowTopicBannerList(
			List<FollowBannerBean> followTopicBannerList) {
		this.followTopicBannerList = followTopicBannerList;
	}

}
