// Stand-in for the Baidu search SDK (not available here): answers POI searches from the place table (PlaceTable):
// by keyword within a city, or around a point by distance. Answers reach the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches are answered from the local PlaceTable through PlaceTable.post, not sent to Baidu's
 * server as in the SDK.
 */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true on every call, where the SDK's boolean tells whether the request could be sent.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.keyword == null || option.keyword.trim().length() == 0) {
            deliver(page(new ArrayList<PlaceTable.Place>(), 0, 10));
            return true;
        }
        deliver(page(PlaceTable.find(option.city, option.keyword), option.pageNum, option.pageCapacity));
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PlaceTable.Place> found = new ArrayList<PlaceTable.Place>();
        if (option.location != null) {
            List<PlaceTable.Place> byKeyword = PlaceTable.find(null, option.keyword);
            for (PlaceTable.Place p : PlaceTable.nearby(option.location, option.radius)) {
                if (byKeyword.contains(p)) {
                    found.add(p);
                }
            }
        }
        deliver(page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    private static PoiResult page(List<PlaceTable.Place> found, int pageNum, int pageCapacity) {
        PoiResult r = new PoiResult();
        int from = Math.max(0, pageNum) * pageCapacity;
        if (found.size() <= from || pageCapacity <= 0) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return r;
        }
        r.allPoi = new ArrayList<PoiInfo>();
        for (PlaceTable.Place p : found.subList(from, Math.min(found.size(), from + pageCapacity))) {
            r.allPoi.add(p.toPoiInfo());
        }
        return r;
    }

    private void deliver(final PoiResult r) {
        PlaceTable.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(r);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
