/*
 * Serializable record of one liked class lesson in the watch history. The generic cache fields
 * carry lesson data, as noted on each one.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 观看历史(点赞过的小课堂课程)
 */
public class WatchHistory implements Serializable {
    private int pkid;
    private String title;// 标题
    private String pic;// 缩略图
    private int userId;
    private int typeId;
    private int aid;
    /**
     * userId, typeId, aid and enabled can be set but have no getters here.
     */
    private boolean enabled;
    private String createTime;
    private String cache1;// 视频链接
    private String cache2;// 作者
    private int cache3;// 点赞数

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCache1() {
        return cache1;
    }

    public void setCache1(String cache1) {
        this.cache1 = cache1;
    }

    public String getCache2() {
        return cache2;
    }

    public void setCache2(String cache2) {
        this.cache2 = cache2;
    }

    public int getCache3() {
        return cache3;
    }

    public void setCache3(int cache3) {
        this.cache3 = cache3;
    }
}
