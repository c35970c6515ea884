package com.torsatro.qcfx.common.model;

/**
 * Order from the game, sent to createOrder.
 */
public class PayOrderInfoBean extends CpInfoBean {
    private String cpGoodsName;
    private String cpGoodsId;
    private String orderMoney;
    private String cpGoodsDesc;
    private String cpOrderNumber;
    private String extInfo;

    public String getCpGoodsName() {
        return cpGoodsName;
    }

    public void setCpGoodsName(String cpGoodsName) {
        this.cpGoodsName = cpGoodsName;
    }

    public String getCpGoodsId() {
        return cpGoodsId;
    }

    public void setCpGoodsId(String cpGoodsId) {
        this.cpGoodsId = cpGoodsId;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getCpGoodsDesc() {
        return cpGoodsDesc;
    }

    public void setCpGoodsDesc(String cpGoodsDesc) {
        this.cpGoodsDesc = cpGoodsDesc;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public void setCpOrderNumber(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
