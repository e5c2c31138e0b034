/*
 * Serializable triple of id, name and type naming the target a topic is published at; the
 * no-argument constructor leaves all three null.
 */
package com.mitera.waterdrop.module.discover.bean;

import java.io.Serializable;

public class TopicPublishAtBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public TopicPublishAtBean() {
    }

    /** type: "1" company, "2" industry. */
    public TopicPublishAtBean(String id, String name, String type) {
        // Stores the arguments as given, without checking for null.
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
