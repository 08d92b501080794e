/*
 * Holds one fan's id, avatar path, phone number and name as strings. The id has a setter but no
 * getter, so this class offers no way to read it back.
 */
package com.torsaza.mingyida.home.untity;

/**
 * 粉丝列表item数据
 */
public class FansListItem {

    private String userId;//粉丝id
    /**
     * A path without host; FansListAdapter prepends a server prefix before loading it.
     */
    private String avatar;//头像路径
    private String mobileNum;//电话
    private String userName;//名字

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
