// Stand-in for the Baidu map SDK (not available here): a view that shows an empty map. getMap() gives the
// BaiduMap that keeps overlays and status; getController()/getOverlays() serve the old (2.x) API calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private final List<Overlay> oldOverlays = new ArrayList<Overlay>();
    private MapController controller;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls and the zoom and scale control switches do nothing here; in the Baidu SDK
     * they pause and resume drawing and show map controls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedState) {
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    // ---- old API ----

    public MapController getController() {
        if (controller == null) {
            controller = new MapController(map);
        }
        return controller;
    }

    public List<Overlay> getOverlays() {
        return oldOverlays;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
    }

    public void refresh() {
        invalidate();
    }

    public void destroy() {
        oldOverlays.clear();
        map.clear();
    }
}
