/*
 * Serializable holder for one comment. pkid, relation and the score have setters but no getters,
 * so readers see only the avatar, nickname, content and time.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 小课堂评论
 */
public class Comment implements Serializable {
    private int pkid;
    private String relation;// 关联
    private String images;// 评论者头像
    private String nickName;// 评论者昵称
    private String content;// 评论内容
    /**
     * Stored as a double, so fractional scores are kept.
     */
    private double comment;// 评分
    private String createTime;

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment(double comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
