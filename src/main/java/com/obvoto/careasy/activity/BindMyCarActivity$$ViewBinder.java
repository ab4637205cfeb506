/*
 * Connects BindMyCarActivity's view fields to views found by resource id in a given source, and
 * routes the submit button's clicks to the activity's onClick. bind finds each id as a required
 * view and casts it to the field's type. unbind clears the same seven fields so the views are no
 * longer referenced from the activity.
 */
package com.obvoto.careasy.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.ContainsEmojiEditText;

public class BindMyCarActivity$$ViewBinder<T extends BindMyCarActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent and puts the description string in the
        // message, so every listed id must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
        target.tvMessage = finder.castView(view, R.id.tv_message, "field 'tvMessage'");
        view = finder.findRequiredView(source, R.id.ll_top, "field 'llTop'");
        target.llTop = finder.castView(view, R.id.ll_top, "field 'llTop'");
        view = finder.findRequiredView(source, R.id.terminalid, "field 'terminalid'");
        target.terminalid = finder.castView(view, R.id.terminalid, "field 'terminalid'");
        view = finder.findRequiredView(source, R.id.carid, "field 'carid'");
        target.carid = finder.castView(view, R.id.carid, "field 'carid'");
        view = finder.findRequiredView(source, R.id.chejiano, "field 'chejiano'");
        target.chejiano = finder.castView(view, R.id.chejiano, "field 'chejiano'");
        // The same view serves as both the btSubmit field and the click target, so its description
        // names the field and the method.
        view = finder.findRequiredView(source, R.id.bt_submit, "field 'btSubmit' and method 'onClick'");
        target.btSubmit = finder.castView(view, R.id.bt_submit, "field 'btSubmit'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_all, "field 'llAll'");
        target.llAll = finder.castView(view, R.id.ll_all, "field 'llAll'");
    }

    @Override
    public void unbind(T target) {
        target.tvMessage = null;
        target.llTop = null;
        target.terminalid = null;
        target.carid = null;
        target.chejiano = null;
        target.btSubmit = null;
        target.llAll = null;
    }
}
