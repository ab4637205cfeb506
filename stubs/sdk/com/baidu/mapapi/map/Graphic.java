// Stand-in for the Baidu map SDK (not available here): old (2.x) shape with its style.
package com.baidu.mapapi.map;

public class Graphic {
    final Geometry geometry;
    final Symbol symbol;

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }
}
