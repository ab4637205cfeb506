/*
 * Wires the select-contacts screen to its layout: bind looks up the query box, list, send button
 * and search button by id in the given source, casts each onto the target's fields, and routes
 * debounced send-button clicks to the target's no-argument onClick. unbind nulls the same four
 * fields so the target no longer holds those views.
 */
package com.obvoto.careasy.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class SelcetConstantActivity$$ViewBinder<T extends com.obvoto.careasy.activity.SelcetConstantActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.query, "field 'query'");
    target.query = finder.castView(view, R.id.query, "field 'query'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    // The description string names both the field and the click method, so a missing bt_send view
    // is reported against both.
    view = finder.findRequiredView(source, R.id.bt_send, "field 'btSend' and method 'onClick'");
    target.btSend = finder.castView(view, R.id.bt_send, "field 'btSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = finder.castView(view, R.id.search, "field 'search'");
  }

  @Override
  public void unbind(T target) {
    target.query = null;
    target.lv = null;
    target.btSend = null;
    target.search = null;
  }
}
