/*
 * Holds one top-list entry, all as strings. It pairs a question's id, content, like count and
 * listener count with the answering doctor's name, avatar path, department and title. qid, doctor
 * and num have setters only, so this class offers no way to read them back.
 */
package com.torsaza.mingyida.home.untity;

/**
 * 热门排行item数据
 */
public class TopListItem {

    private String qid;//问题id
    private String content;//问题内容
    private String doctor;
    /**
     * A count kept as text, so any numeric comparison or sorting needs it parsed first.
     */
    private String question_drop;//点赞数
    private String num;
    /**
     * Also a count stored as text, like question_drop.
     */
    private String pay_num;//偷听人数
    private String username;//医生名字
    private String doctorAvatar;//医生头像路径
    private String department;//科室
    private String job;//职称

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getQuestion_drop() {
        return question_drop;
    }

    public void setQuestion_drop(String question_drop) {
        this.question_drop = question_drop;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
