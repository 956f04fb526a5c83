package com.fennovel.app.entitys;

/** A named code: a province, city, district or hotel type. */
public class SuDaBean {
    public String name;
    public String code;
}
