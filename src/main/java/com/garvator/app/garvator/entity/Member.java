/*
 * Serializable record of the logged-in member. CommunityFragment reads it back from
 * SharedPrefsUtil under "user" and builds the community identity from pkid and nickname.
 */
package com.garvator.app.garvator.entity;

import java.io.Serializable;

/**
 * 会员（登录用户）信息，登录后以 "user" 保存
 */
public class Member implements Serializable {
    private int pkid;
    private String realName;// 真实姓名
    private String nickName;// 昵称
    private String tel;// 电话
    private String email;// 邮箱
    private String pic;// 头像
    private String occupation;// 职业
    private int typeId;// 会员类型
    private String introduction;// 简介
    /**
     * Has a setter but no getter here.
     */
    private String cache2;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setCache2(String cache2) {
        this.cache2 = cache2;
    }
}
