/*
 * Industry summary with a name and user and post counts, like CompanyBean but without a follow
 * flag.
 */
package com.mitera.waterdrop.module.topic.bean;

public class IndustryBean {

    private String name;
    private int userCount;
    private int postCount;

    public String getName() {
        return name;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getPostCount() {
        return postCount;
    }
}
