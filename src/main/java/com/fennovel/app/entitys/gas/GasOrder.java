/*
 * Carries one fuel purchase order as nine text fields and lets Android pass it between components
 * through a Parcel. writeToParcel writes the fields in a fixed sequence and the Parcel constructor
 * reads them back in that same sequence, with CREATOR as the entry point Android uses to rebuild
 * instances. The only constructor reads from a Parcel and is protected, so instances come from
 * CREATOR or subclasses.
 */
package com.fennovel.app.entitys.gas;

import android.os.Parcel;
import android.os.Parcelable;

public class GasOrder implements Parcelable {
    private String orderStatusName;
    private String orderTime;
    private String amountGun;
    private String orderId;
    private String gasName;
    private String litre;
    private String amountPay;
    private String amountDiscounts;
    private String oilNo;

    /**
     * Reads must follow writeToParcel's order exactly; adding or moving a field on one side only
     * shifts every later value into the wrong field.
     */
    protected GasOrder(Parcel in) {
        orderStatusName = in.readString();
        orderTime = in.readString();
        amountGun = in.readString();
        orderId = in.readString();
        gasName = in.readString();
        litre = in.readString();
        amountPay = in.readString();
        amountDiscounts = in.readString();
        oilNo = in.readString();
    }

    /**
     * Android looks up this static CREATOR field when unparceling; newArray only allocates a
     * null-filled array of the requested size.
     */
    public static final Creator<GasOrder> CREATOR = new Creator<GasOrder>() {
        @Override
        public GasOrder createFromParcel(Parcel in) {
            return new GasOrder(in);
        }

        @Override
        public GasOrder[] newArray(int size) {
            return new GasOrder[size];
        }
    };

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getAmountGun() {
        return amountGun;
    }

    public void setAmountGun(String amountGun) {
        this.amountGun = amountGun;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGasName() {
        return this.gasName;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public String getLitre() {
        return litre;
    }

    public void setLitre(String litre) {
        this.litre = litre;
    }


    public String getAmountPay() {
        return amountPay;
    }

    public void setAmountPay(String amountPay) {
        this.amountPay = amountPay;
    }

    public String getAmountDiscounts() {
        return amountDiscounts;
    }

    public void setAmountDiscounts(String amountDiscounts) {
        this.amountDiscounts = amountDiscounts;
    }


    public String getOilNo() {
        return oilNo;
    }

    public void setOilNo(String oilNo) {
        this.oilNo = oilNo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because every field is a String, so no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; a null string is written as null
        // and read back as null by readString.
        dest.writeString(orderStatusName);
        dest.writeString(orderTime);
        dest.writeString(amountGun);
        dest.writeString(orderId);
        dest.writeString(gasName);
        dest.writeString(litre);
        dest.writeString(amountPay);
        dest.writeString(amountDiscounts);
        dest.writeString(oilNo);
    }
}
