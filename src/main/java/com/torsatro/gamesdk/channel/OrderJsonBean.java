package com.torsatro.gamesdk.channel;

/**
 * createOrder data for a channel payment.
 */
public class OrderJsonBean {
    private String cpOrderId;
    private String serverId;
    private String amount;
    private String charid;
    private String extinfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCharid() {
        return charid;
    }

    public String getExtinfo() {
        return extinfo;
    }
}
