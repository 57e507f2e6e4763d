/*
 * Serializable filter option. Only pkid, title and images can be read back; the other fields are
 * set-only here.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 筛选条件（国家、区域、类型、价格、卧室、面积）
 */
public class Type implements Serializable {
    private int pkid;
    private String title;
    private String images;
    private String fjImages;
    private String url;
    private String address;
    private String content;
    private String createTime;

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setFjImages(String fjImages) {
        this.fjImages = fjImages;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
