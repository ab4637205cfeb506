// Stand-in for the Baidu location SDK (not available here): one position fix with its address.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private String addrStr;
    private String city;
    private float direction;
    /**
     * Every fix in this stub reports network location (161) and direction 0, since only
     * unparcelling sets them; the real SDK sets both for each fix.
     */
    private int locType = TypeNetWorkLocation;

    public BDLocation() {
    }

    public BDLocation(double latitude, double longitude, String addrStr, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.city = city;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLongitude() { return longitude; }
    public String getAddrStr() { return addrStr; }
    public String getCity() { return city; }
    public float getDirection() { return direction; }
    public int getLocType() { return locType; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(addrStr);
        out.writeString(city);
        out.writeFloat(direction);
        out.writeInt(locType);
    }

    public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
        public BDLocation createFromParcel(Parcel in) {
            BDLocation l = new BDLocation(in.readDouble(), in.readDouble(), in.readString(), in.readString());
            l.direction = in.readFloat();
            l.locType = in.readInt();
            return l;
        }

        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}
