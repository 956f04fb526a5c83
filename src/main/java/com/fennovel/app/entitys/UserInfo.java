package com.fennovel.app.entitys;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String id;
    public String account;
    public String name;
    public String companyName;
    /** "3": may add devices. */
    public String type;
    /** "1": may switch to its sub-accounts. */
    public String parentFlag;
    public String phone;
    public String email;
}
