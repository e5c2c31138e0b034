/*
 * Reply bean that adds join, post and follow counts to the shared code and message; each count
 * stays 0 unless it is filled in.
 */
package com.mitera.waterdrop.module.discover.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class TopicStatBean extends BaseResponse {

    private static final long serialVersionUID = 1L;

    private int joinCount;
    private int postCount;
    private int followCount;

    public int getJoinCount() {
        return joinCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getFollowCount() {
        return followCount;
    }
}
