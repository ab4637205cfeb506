// Stand-in for the Cheshouye violation look-up SDK: its car (query) record, under the short name
// (com.cheshouye.api.client.d.d) and short members the app calls. The SDK can't be had here.
package com.cheshouye.api.client.d;

import java.io.Serializable;

public class d implements Serializable {
    private final String plateNumber;
    private final int cityId;

    public d(String plateNumber, int cityId) {
        this.plateNumber = plateNumber;
        this.cityId = cityId;
    }

    /** plate number, e.g. 皖A12345 */
    public String a() {
        return plateNumber;
    }

    /** id of the city queried in */
    public int d() {
        return cityId;
    }
}
