/*
 * Company summary with a name, user and post counts and a follow flag. Only follow has a setter,
 * so the flag can change locally after a follow or unfollow.
 */
package com.mitera.waterdrop.module.topic.bean;

public class CompanyBean {

    private String name;
    private int userCount;
    private int postCount;
    private boolean follow;

    public String getName() {
        return name;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
