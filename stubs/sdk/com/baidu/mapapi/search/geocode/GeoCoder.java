// Stand-in for the Baidu search SDK (not available here): geocodes from the place table (PlaceTable) by
// address/name; reverse geocoding gives the nearest place. Answers reach the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult r = new GeoCodeResult();
        // Looks up the fixed table of PlaceTable rather than Baidu's online geocoding service, and
        // gives the first match's point.
        List<PlaceTable.Place> found = PlaceTable.find(option.city, option.address);
        if (option.address == null || option.address.trim().length() == 0 || found.isEmpty()) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.location = found.get(0).location;
            r.address = option.address;
        }
        PlaceTable.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(r);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        if (option.location == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // The address is that of the nearest table place, however far away, where the real
            // service describes the point itself.
            PlaceTable.Place p = PlaceTable.nearest(option.location);
            r.location = option.location;
            r.address = p.address;
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.province = p.province;
            c.city = p.city;
            c.district = p.district;
            c.street = p.street;
            c.streetNumber = p.streetNumber;
            r.addressDetail = c;
            r.poiList = new ArrayList<PoiInfo>();
            for (PlaceTable.Place near : PlaceTable.nearby(option.location, 5000)) {
                r.poiList.add(near.toPoiInfo());
            }
        }
        PlaceTable.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(r);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
