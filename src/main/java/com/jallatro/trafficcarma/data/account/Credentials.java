package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * Login of a user; also kept to log in again automatically.
 */
public class Credentials extends DataObject {
    private static final long serialVersionUID = 1L;

    public String email;
    public String password;
    public String username;

    public Credentials() {
    }

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
