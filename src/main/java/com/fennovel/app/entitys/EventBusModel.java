package com.fennovel.app.entitys;

/**
 * What goes over EventBus: a server reply (flag, caller, the raw json and the parsed PackageModel), or a
 * local event with a type, a flag and data.
 */
public class EventBusModel<T> {
    /** Never null: every receiver compares it first. */
    public String flag = "";
    /** "SimpleClassName.methodName" of the code that sent the request. */
    public String caller = "";
    public int type;
    public String json;
    public T data;
    private PackageModel packageModel;

    public EventBusModel() {
    }

    public EventBusModel(int type) {
        this.type = type;
    }

    public EventBusModel(String flag) {
        this.flag = flag;
    }

    public void setPackageModel(PackageModel model) {
        packageModel = model;
    }

    public PackageModel getData() {
        return packageModel;
    }

    /** The reply's code, or -1 when no reply came. */
    public int getCode() {
        return packageModel == null ? -1 : packageModel.code;
    }
}
