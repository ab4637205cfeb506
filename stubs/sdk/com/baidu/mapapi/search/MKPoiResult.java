// Stand-in for the Baidu search SDK (not available here): old (2.x) page of places found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
    ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

    public ArrayList<MKPoiInfo> getAllPoi() {
        return pois;
    }

    public int getNumPois() {
        return pois.size();
    }
}
