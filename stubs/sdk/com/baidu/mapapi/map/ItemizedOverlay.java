// Stand-in for the Baidu map SDK (not available here): old (2.x) overlay of marker items; keeps its items.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> items = new ArrayList<Item>();
    protected final Drawable defaultMarker;
    protected final MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public boolean removeItem(Item item) {
        return items.remove(item);
    }

    public void removeAll() {
        items.clear();
    }

    public List<Item> getAllItem() {
        return new ArrayList<Item>(items);
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /** Called when item index is tapped; the empty map taps nothing. */
    protected boolean onTap(int index) {
        return false;
    }
}
