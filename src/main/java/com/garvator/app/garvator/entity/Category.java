/*
 * Serializable holder for one category item: titles, images, text and counters. Every field is a
 * plain value set through setters. categoruName and type have setters but no getters here, so they
 * can be written but not read back through this class.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 分类下的条目（海外房产、小课堂）
 */
public class Category implements Serializable {
    private int pkid;
    private String title;
    /**
     * The images are a single string, not a list.
     */
    private String images;
    private String descn;
    private String categoruName;
    private String type;
    private String mianJi;
    private String huXing;
    /**
     * The price is kept as text, so formatting is left to whoever shows it.
     */
    private String price;
    private String createTime;
    /**
     * forward and praise are ints, while follow is a string.
     */
    private int forward;
    private String follow;
    private int praise;
    private String url;
    private String author;
    private String picUrl;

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

    public void setCategoruName(String categoruName) {
        this.categoruName = categoruName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMianJi() {
        return mianJi;
    }

    public void setMianJi(String mianJi) {
        this.mianJi = mianJi;
    }

    public String getHuXing() {
        return huXing;
    }

    public void setHuXing(String huXing) {
        this.huXing = huXing;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getForward() {
        return forward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
