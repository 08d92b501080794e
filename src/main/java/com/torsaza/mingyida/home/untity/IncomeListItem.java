/*
 * Holds one income record as strings whose names follow snake_case keys. id, user_id and amount
 * can be set but have no getter in this class.
 */
package com.torsaza.mingyida.home.untity;

/**
 * 收益明细item数据
 */
public class IncomeListItem {

    private String id;
    private String user_id;
    private String account_type;//收益类型
    /**
     * Kept as text; IncomeListAdapter shows "0" when it is empty or the word "null".
     */
    private String money;//金豆
    private String picket_money;//银豆
    private String amount;
    /**
     * Shown exactly as stored, without any date parsing.
     */
    private String add_up_time;//时间
    /**
     * Has a getter, but IncomeListAdapter does not display it.
     */
    private String drop_reason;//变动原因

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPicket_money() {
        return picket_money;
    }

    public void setPicket_money(String picket_money) {
        this.picket_money = picket_money;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAdd_up_time() {
        return add_up_time;
    }

    public void setAdd_up_time(String add_up_time) {
        this.add_up_time = add_up_time;
    }

    public String getDrop_reason() {
        return drop_reason;
    }

    public void setDrop_reason(String drop_reason) {
        this.drop_reason = drop_reason;
    }
}
