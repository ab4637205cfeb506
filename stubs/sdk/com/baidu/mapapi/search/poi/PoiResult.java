// Stand-in for the Baidu search SDK (not available here): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    List<PoiInfo> allPoi;
    List<CityInfo> suggestCityList;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public List<CityInfo> getSuggestCityList() {
        return suggestCityList;
    }
}
