/*
 * Describes a fuel station with its fuel grades and each grade's guns as Parcelable objects, so a
 * whole station can be put into an Intent or Bundle. At each of the three levels, writeToParcel
 * writes the fields and the protected Parcel constructor reads them back in exactly the same
 * order. Nested lists go out with writeTypedList and come back through createTypedArrayList with
 * the child's CREATOR. isLove is the only field with a setter.
 */
package com.fennovel.app.entitys.gas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A fuel station with its grades and their guns; distance in kilometres, position in HX (GCJ-02). */
public class GasStations implements Parcelable {
    private String gasId;
    private String gasName;
    private String gasAddress;
    private String gasLogoSmall;
    private String priceYfq;
    private String reducePrice;
    private double distance;
    private String lat;
    private String lng;
    private boolean isLove;
    /**
     * Starts empty, but the Parcel constructor replaces it, and a list written as null comes back
     * as null.
     */
    private List<OilPriceListBean> oilPriceList = new ArrayList<>();

    /**
     * The reads must match writeToParcel field for field; reading one out of place shifts every
     * field after it.
     */
    protected GasStations(Parcel in) {
        gasId = in.readString();
        gasName = in.readString();
        gasAddress = in.readString();
        gasLogoSmall = in.readString();
        priceYfq = in.readString();
        reducePrice = in.readString();
        distance = in.readDouble();
        lat = in.readString();
        lng = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false, and any non-zero byte reads as
        // true.
        isLove = in.readByte() != 0;
        // Rebuilds each grade through OilPriceListBean.CREATOR, which reads the grade's guns in
        // turn.
        oilPriceList = in.createTypedArrayList(OilPriceListBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gasId);
        dest.writeString(gasName);
        dest.writeString(gasAddress);
        dest.writeString(gasLogoSmall);
        dest.writeString(priceYfq);
        dest.writeString(reducePrice);
        dest.writeDouble(distance);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeByte((byte) (isLove ? 1 : 0));
        dest.writeTypedList(oilPriceList);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this through a public static final field that must be named CREATOR, so it
     * cannot be renamed.
     */
    public static final Creator<GasStations> CREATOR = new Creator<GasStations>() {
        @Override
        public GasStations createFromParcel(Parcel in) {
            return new GasStations(in);
        }

        @Override
        public GasStations[] newArray(int size) {
            // Returns an array of nulls of the given length, to be filled by the caller.
            return new GasStations[size];
        }
    };

    public String getGasId() {
        return gasId;
    }

    public String getGasName() {
        return gasName;
    }

    public String getGasAddress() {
        return gasAddress;
    }

    public String getGasLogoSmall() {
        return gasLogoSmall;
    }

    public String getPriceYfq() {
        return priceYfq;
    }

    public String getReducePrice() {
        return reducePrice;
    }

    public double getDistance() {
        return distance;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public boolean isLove() {
        return isLove;
    }

    /**
     * Changes only this object; a copy rebuilt from a parcel elsewhere keeps the old value.
     */
    public void setLove(boolean love) {
        isLove = love;
    }

    /**
     * Returns the live list, so changes made through it change the station.
     */
    public List<OilPriceListBean> getOilPriceList() {
        return oilPriceList;
    }

    /** One grade of fuel at the station: its number, name, price and guns. */
    public static class OilPriceListBean implements Parcelable {
        /**
         * An int here, while SharedPre keeps the chosen grade as text such as "92", so matching
         * the two needs a conversion.
         */
        private int oilNo;
        private String oilName;
        private String priceYfq;
        private List<GunNosBean> gunNos = new ArrayList<>();

        /**
         * Order: oilNo, oilName, priceYfq, then the guns, the same as writeToParcel below.
         */
        protected OilPriceListBean(Parcel in) {
            oilNo = in.readInt();
            oilName = in.readString();
            priceYfq = in.readString();
            gunNos = in.createTypedArrayList(GunNosBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(oilNo);
            dest.writeString(oilName);
            dest.writeString(priceYfq);
            dest.writeTypedList(gunNos);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OilPriceListBean> CREATOR = new Creator<OilPriceListBean>() {
            @Override
            public OilPriceListBean createFromParcel(Parcel in) {
                return new OilPriceListBean(in);
            }

            @Override
            public OilPriceListBean[] newArray(int size) {
                return new OilPriceListBean[size];
            }
        };

        public int getOilNo() {
            return oilNo;
        }

        public String getOilName() {
            return oilName;
        }

        public String getPriceYfq() {
            return priceYfq;
        }

        public List<GunNosBean> getGunNos() {
            return gunNos;
        }

        /** One gun that pumps the grade. */
        public static class GunNosBean implements Parcelable {
            private int gunNo;

            /**
             * Reads the single int that writeToParcel writes.
             */
            protected GunNosBean(Parcel in) {
                gunNo = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(gunNo);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<GunNosBean> CREATOR = new Creator<GunNosBean>() {
                @Override
                public GunNosBean createFromParcel(Parcel in) {
                    return new GunNosBean(in);
                }

                @Override
                public GunNosBean[] newArray(int size) {
                    return new GunNosBean[size];
                }
            };

            public int getGunNo() {
                return gunNo;
            }
        }
    }
}
