/*
 * Checks that the location picker shows a reverse-geocoded name for its map centre. On confirm it
 * must return that same text as the location extra with result code 9, and finish.
 */
package com.obvoto.careasy.apply;

import android.content.Intent;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LocationSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocationSelectTest extends AppTestBase {

    @Test
    public void mapCentreIsReverseGeocodedAndReturned() {
        LocationSelectActivity screen = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
        TextView shown = (TextView) screen.findViewById(R.id.showlocation);
        // The place name arrives asynchronously, so the test waits until the shown text contains
        // it.
        waitFor(() -> shown.getText().toString().contains("合肥市人民政府"));

        screen.findViewById(R.id.getlocation).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(9, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The returned extra must match the displayed text exactly, not just contain the name.
        assertEquals(shown.getText().toString(), result.getStringExtra("location"));
        assertTrue(screen.isFinishing());
    }
}
