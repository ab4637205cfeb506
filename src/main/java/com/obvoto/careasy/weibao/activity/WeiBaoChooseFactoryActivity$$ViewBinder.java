/*
 * Binds the choose-factory activity's view fields to the views in its inflated layout, and routes
 * taps on the submit button and the choose-all icon to the activity's single onClick handler. bind
 * must run before the activity uses those fields; unbind releases them afterwards.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.btn.BigButton;

public class WeiBaoChooseFactoryActivity$$ViewBinder<T extends WeiBaoChooseFactoryActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each required lookup fails with the given description if the id is not in the source, so
     * every view named here must exist in the layout.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        //注入控件
        target.listView = (ListView) finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        // The found view is kept in a local so the same instance both fills the field and receives
        // the listener.
        View view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
        target.submit = (BigButton) finder.castView(view, R.id.submit, "field 'submit'");
        // The debouncing listener drops clicks that come too quickly after the last one. It
        // forwards the rest to the activity's shared onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.linearLayout2 = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.linearLayout2, "field 'linearLayout2'"), R.id.linearLayout2, "field 'linearLayout2'");
        View view1 = finder.findRequiredView(source, R.id.iv_choose_all, "field 'ivChooseAll' and method 'onClick'");
        target.ivChooseAll = (ImageView) finder.castView(view1, R.id.iv_choose_all, "field 'ivChooseAll'");
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.llBottom = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'"), R.id.ll_bottom, "field 'llBottom'");
    }

    /**
     * Nulls every field that bind set, so the target no longer holds the views.
     */
    @Override
    public void unbind(T target) {
        // 释放控件
        target.listView = null;
        target.submit = null;
        target.linearLayout2 = null;
        target.ivChooseAll = null;
        target.llBottom = null;
    }
}
