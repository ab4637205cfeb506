// Stand-in for the Baidu search SDK (not available here): old (2.x) search answers. error is 0 when found,
// MKSearch.ERROR_RESULT_NOT_FOUND when not.
package com.baidu.mapapi.search;

public interface MKSearchListener {
    void onGetPoiResult(MKPoiResult result, int type, int error);
}
