package com.fennovel.app.entitys;

/** A server reply: its code and message, and the data parsed to the type the method's callers read. */
public class PackageModel<T> {
    public int code;
    public String msg;
    public boolean isNullRecord;
    public String dataTotalRows;
    public T data;

    public T getData() {
        return data;
    }
}
