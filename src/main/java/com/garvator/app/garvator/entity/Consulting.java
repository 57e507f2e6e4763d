/*
 * Serializable consultant record. ConsultantAdapter fills ten fields from the JSON keys Pkid to
 * CreateTime; comment and stype are not set there. Only some fields have getters, and views read
 * those.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 咨询顾问
 */
public class Consulting implements Serializable {
    private int pkid;
    private String realName;// 真实姓名
    private String nickName;// 昵称
    private String pic;// 头像
    private String occupation;// 职位
    /**
     * Kept as text because it is spliced straight into the HTML years line.
     */
    private String iYear;// 从业年限
    private String url;// 咨询链接
    private String goodCountry;// 擅长国家
    /**
     * Filled from IsSale but not readable here, since there is no getter.
     */
    private boolean isSale;
    private double comment;// 评分
    private String stype;
    private String createTime;

    /**
     * Turned into a string both for the details page argument and for the consult call.
     */
    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getiYear() {
        return iYear;
    }

    public void setiYear(String iYear) {
        this.iYear = iYear;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGoodCountry() {
        return goodCountry;
    }

    public void setGoodCountry(String goodCountry) {
        this.goodCountry = goodCountry;
    }

    public void setSale(boolean sale) {
        isSale = sale;
    }

    public void setComment(double comment) {
        this.comment = comment;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
