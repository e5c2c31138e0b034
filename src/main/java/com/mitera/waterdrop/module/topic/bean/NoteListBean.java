/*
 * Reply bean for a page of posts: postList and hasMore for paging, plus the topic, share text, a
 * user day count and two long times, first publish and now. All fields are read-only and keep
 * their defaults of null, false or 0 unless filled in.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.List;

public class NoteListBean extends BaseResponse {

    private static final long serialVersionUID = 1L;

    private List<NoteBean> postList;
    private boolean hasMore;
    private TopicBean topic;
    private String shareText;
    private int userDayCount;
    private long firstPublishTimeLong;
    private long nowTimeLong;

    public List<NoteBean> getPostList() {
        return postList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public TopicBean getTopic() {
        return topic;
    }

    public String getShareText() {
        return shareText;
    }

    public int getUserDayCount() {
        return userDayCount;
    }

    public long getFirstPublishTimeLong() {
        return firstPublishTimeLong;
    }

    public long getNowTimeLong() {
        return nowTimeLong;
    }
}
