// Stand-in for the Baidu map SDK (not available here): makes icons; nothing is drawn, the source is kept.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, null);
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(0, view, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, null, bitmap);
    }
}
