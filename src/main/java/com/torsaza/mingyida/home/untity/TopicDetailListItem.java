/*
 * Carries one list entry as raw strings plus an image JSON array. Every accessor passes its field
 * through unchanged except getColor, which derives a color resource from the state code. No getter
 * formats or checks its value, so callers decide how empty or null fields display.
 */
package com.torsaza.mingyida.home.untity;

import com.torsaza.mingyida.R;

import org.json.JSONArray;

/**
 * 我的话题列表item : 我关注的设计话题 & 我的定制
 */
public class TopicDetailListItem {

    private String createTime;//定制时间

    private String answerNickname;//设计师的名字

    private String dropMoney;//定制编辑费

    /**
     * getColor is the only place in this class that reads state, and it tests only for "2".
     */
    private String state;//2：已回答
    private String money;//答案的定制费 /值

    private String askerUserName;//提问用户名

    private String askerUserCode;//发起定制的机构/隶属机构名

    private String content;//内容
    private String askerAvatar;//发起定制的设计师头像
    private String askerId;//发起定制的设计师id

    private String mobileNum;//问题发布者的电话

    private String refuseReason;//拒绝原因
    private String questionId;//问题id
    private String id;//定制id

    private String param;//成果设计zipurl
    private String answer;//成果简介

    /**
     * num, pay_num and free_num are kept as strings with no parsing or checks here, so any numeric
     * conversion and its failures fall to the caller.
     */
    private String num;
    private String pay_num;
    private String free_num;

    /**
     * Held by reference: setImgList stores the given array and getImgList returns that same
     * object, so changes through either side are visible to the other.
     */
    private JSONArray imgList;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAnswerNickname() {
        return answerNickname;
    }

    public void setAnswerNickname(String answerNickname) {
        this.answerNickname = answerNickname;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the raw amount with no prefix and no empty-string handling, unlike
     * Designer.getMoney.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDropMoney() {
        return dropMoney;
    }

    public void setDropMoney(String dropMoney) {
        this.dropMoney = dropMoney;
    }

    public String getAskerUserName() {
        return askerUserName;
    }

    public void setAskerUserName(String askerUserName) {
        this.askerUserName = askerUserName;
    }

    public String getAskerUserCode() {
        return askerUserCode;
    }

    public void setAskerUserCode(String askerUserCode) {
        this.askerUserCode = askerUserCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAskerAvatar() {
        return askerAvatar;
    }

    public void setAskerAvatar(String askerAvatar) {
        this.askerAvatar = askerAvatar;
    }

    public String getAskerId() {
        return askerId;
    }

    public void setAskerId(String askerId) {
        this.askerId = askerId;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPay_num() {
        return pay_num;
    }

    public void setPay_num(String pay_num) {
        this.pay_num = pay_num;
    }

    public String getFree_num() {
        return free_num;
    }

    public void setFree_num(String free_num) {
        this.free_num = free_num;
    }

    public JSONArray getImgList() {
        return imgList;
    }

    public void setImgList(JSONArray imgList) {
        this.imgList = imgList;
    }

    /**
     * Reads state directly and needs it non-null: "2" gives login_btn_unpress and any other value,
     * including an empty string, gives red.
     */
    public int getColor() {
        if(state.equals("2")){
            return R.color.login_btn_unpress;
        }else {
            return R.color.red;
        }
    }
}
