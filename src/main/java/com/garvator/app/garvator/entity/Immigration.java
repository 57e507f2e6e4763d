/*
 * Serializable immigration type with its title, text, link and the projects listed under it.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 移民类型：名称、简介和其下的项目
 */
public class Immigration implements Serializable {
    private int pkid;
    private String title;
    private String images;
    private String descn;
    private String url;
    /**
     * Stays null until setImmigrationList is called, so readers must expect null.
     */
    private List<RecommendedProject> immigrationList;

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

    public void setImages(String images) {
        this.images = images;
    }

    public String getDescn() {
        return descn;
    }

    public void setDescn(String descn) {
        this.descn = descn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<RecommendedProject> getImmigrationList() {
        return immigrationList;
    }

    public void setImmigrationList(List<RecommendedProject> immigrationList) {
        this.immigrationList = immigrationList;
    }
}
