// Stand-in for the Baidu map SDK (not available here): old (2.x) drawing style of a Graphic.
package com.baidu.mapapi.map;

public class Symbol {
    Color lineColor;
    int lineWidth;

    public void setLineSymbol(Color color, int width) {
        this.lineColor = color;
        this.lineWidth = width;
    }

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;
    }
}
