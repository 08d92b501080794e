/*
 * Holds one designer list item and turns its raw price and status code into display text, choosing
 * a color resource from the status.
 */
package com.torsaza.mingyida.home.untity;

import com.torsaza.mingyida.R;

import org.json.JSONArray;

/**
 * 设计师 - 设计列表item数据
 */
public class Designer {

    private String askerUserName;
    private String money;
    private String id;
    private String content;
    private String state;
    private String createTime;
    private int color;
    private String askerAvatar;
    private JSONArray imgList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAskerUserName() {
        return askerUserName;
    }

    public void setAskerUserName(String askerUserName) {
        this.askerUserName = askerUserName;
    }

    /**
     * An empty price gives null, and any other value is prefixed, so "30" becomes "定价：¥30". money
     * must be set before this is called, because equals is invoked on it.
     */
    public String getMoney() {
        if(money.equals("")){
            return null;
        }else {
            return "定价："+"¥"+money;
        }
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Maps status codes "0" through "6" to their labels, e.g. "2" gives "已回答", and any other code
     * gives null. state must be non-null here.
     */
    public String getState() {
        if(state.equals("0")){
            return "未支付";
        }else if(state.equals("1")){
            return "待回答";
        }else if(state.equals("2")){
            return "已回答";
        }else if(state.equals("3")){
            return "已过期";
        }else if(state.equals("4")){
            return "无法回答";
        }else if(state.equals("5")){
            return "申请退款";
        }else if(state.equals("6")){
            return "已退款";
        }else{
            return null;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Picks the resource id from state alone: "2" gives login_btn_unpress and every other code
     * gives red.
     */
    public int getColor() {
        if(state.equals("2")){
            return R.color.login_btn_unpress;
        }else {
            return R.color.red;
        }
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAskerAvatar() {
        return askerAvatar;
    }

    public void setAskerAvatar(String askerAvatar) {
        this.askerAvatar = askerAvatar;
    }

    public JSONArray getImgList() {
        return imgList;
    }

    /**
     * Stores the given array reference as is, so later changes to that array show through
     * getImgList.
     */
    public void setImgList(JSONArray imgList) {
        this.imgList = imgList;
    }

}
