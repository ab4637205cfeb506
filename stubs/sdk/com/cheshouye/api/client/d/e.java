// Stand-in for the Cheshouye violation look-up SDK: its city record, under the short name
// (com.cheshouye.api.client.d.e) and short members the app calls. The SDK can't be had here.
package com.cheshouye.api.client.d;

public class e {
    private final int cityId;
    private final String platePrefix;
    private final String cityName;

    public e(int cityId, String platePrefix, String cityName) {
        this.cityId = cityId;
        this.platePrefix = platePrefix;
        this.cityName = cityName;
    }

    /** city id */
    public int a() {
        return cityId;
    }

    /** plate prefix, e.g. 皖A */
    public String b() {
        return platePrefix;
    }

    /** city name */
    public String c() {
        return cityName;
    }
}
