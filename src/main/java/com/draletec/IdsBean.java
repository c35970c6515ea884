package com.draletec;

/**
 * The identifiers IdsHelper hands to its CallBack.
 */
public class IdsBean {
    private final String aaid;
    private final String oaid;
    private final String vaid;

    /**
     * Stored as given with no checks, so any id may be null. Never changes after construction.
     */
    public IdsBean(String aaid, String oaid, String vaid) {
        this.aaid = aaid;
        this.oaid = oaid;
        this.vaid = vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }
}
