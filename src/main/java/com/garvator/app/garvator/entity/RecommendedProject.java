/*
 * Serializable project shown as a recommended project, an immigration project or a search result.
 * Every field has a matching setter, and all but type have a getter.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 项目（推荐项目、移民项目、搜索结果）
 */
public class RecommendedProject implements Serializable {
    private int pkid;
    private String title;
    private String images;
    private String descn;
    /**
     * Read through isSale, the getter name used for booleans.
     */
    private boolean sale;
    /**
     * Kept as text, so no numeric parsing happens here.
     */
    private String price;
    private String content;
    private String type;
    private String country;
    private String url;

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

    public String getDescn() {
        return descn;
    }

    public void setDescn(String descn) {
        this.descn = descn;
    }

    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
