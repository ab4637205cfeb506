/*
 * Builds a MaterialMenuDrawable sized from the activity's display density and installs it as the
 * action bar icon with the home button enabled. Offset changes are forwarded to the drawable, and
 * the current offset is written into saved instance state.
 */
package com.obvoto.careasy.view.menu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * 把 MaterialMenuDrawable 设为标题栏的 Home 图标, 点击时由界面在 onOptionsItemSelected 收到 android.R.id.home
 */
public class MaterialMenuIcon {

    private static final String STATE_KEY = "material_menu_icon_offset";

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity.getResources().getDisplayMetrics().density, color, stroke);
        ActionBar actionBar = activity.getActionBar();
        // Without an action bar the drawable is still created and updated, but it is never placed
        // on screen.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The up indicator is turned off so only the drawable appears at the home position.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(drawable);
        }
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float offset) {
        drawable.setTransformationOffset(state, offset);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Stores the offset under STATE_KEY; nothing in this class reads it back.
        outState.putFloat(STATE_KEY, drawable.getTransformationOffset());
    }
}
