/*
 * Holds one banner's image address and its target url, and is read through getters only.
 */
package com.mitera.waterdrop.module.discover.bean;

public class BannerBean {

    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
