/*
 * Login reply holding ticket, secretKey, phone and the user. Phone and user have setters and can
 * be replaced later, while ticket and secretKey are read-only.
 */
package com.mitera.waterdrop.module.my.bean;

public class LoginBean {

    private String ticket;
    private String secretKey;
    private String phone;
    private LoginUserBean user;

    public String getTicket() {
        return ticket;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LoginUserBean getUser() {
        return user;
    }

    public void setUser(LoginUserBean user) {
        this.user = user;
    }
}
