// Stand-in for the Cheshouye violation look-up SDK (com.cheshouye.api.client.json.ProvinceInfoJSON):
// the SDK and its server can't be had here.
package com.cheshouye.api.client.json;

public class ProvinceInfoJSON {
    private final int provinceId;
    private final String provinceName;

    public ProvinceInfoJSON(int provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
