// Stand-in for the Baidu search SDK (not available here): old (2.x) search; POI search in a city answers from
// the place table (PlaceTable) to the listener on the main looper.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
    public static final int ERROR_RESULT_NOT_FOUND = 100;
    public static final int TYPE_POI_LIST = 11;

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int poiSearchInCity(String city, String key) {
        final MKPoiResult r = new MKPoiResult();
        if (key != null && key.trim().length() > 0) {
            for (PlaceTable.Place p : PlaceTable.find(city, key)) {
                MKPoiInfo info = new MKPoiInfo();
                info.name = p.name;
                info.address = p.address;
                info.city = p.city;
                info.pt = new GeoPoint((int) (p.location.latitude * 1E6), (int) (p.location.longitude * 1E6));
                r.pois.add(info);
            }
        }
        PlaceTable.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(r, TYPE_POI_LIST, r.pois.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0);
                }
            }
        });
        return 0;
    }

    public void destory() {
        listener = null;
    }
}
