package com.torsatro.qcfx.sdk.data.entity;

/**
 * A logged-in user of the SDK's server.
 */
public class LoginEntity {
    private String token;
    private boolean is_real;
    private String user_id;
    /**
     * Both flags are false when missing from the JSON.
     */
    private boolean is_age;

    /**
     * Gson builds instances through this no-argument constructor.
     */
    public LoginEntity() {
    }

    /**
     * Lets a login be built without parsing a server answer.
     */
    public LoginEntity(String token, boolean is_real, String user_id, boolean is_age) {
        this.token = token;
        this.is_real = is_real;
        this.user_id = user_id;
        this.is_age = is_age;
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    //real name given
    public boolean isIs_real() {
        return is_real;
    }

    //adult
    public boolean isIs_age() {
        return is_age;
    }
}
