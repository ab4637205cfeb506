/*
 * Binds the signing screen's fields to the views in its inflated layout and sends clicks on both
 * action buttons to the activity's single onClick handler. bind runs when the activity binds
 * itself after setting its content view. unbind clears the same five fields.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class SignShenHeActivity$$ViewBinder<T extends SignShenHeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each required lookup fails with an error naming the quoted field if the id is missing from
    // the layout. castView converts the found view to the field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.wv, "field 'wv'");
    target.wv = finder.castView(view, R.id.wv, "field 'wv'");
    view = finder.findRequiredView(source, R.id.picgridview, "field 'picgridview'");
    target.picgridview = finder.castView(view, R.id.picgridview, "field 'picgridview'");
    view = finder.findRequiredView(source, R.id.et_reason, "field 'etReason'");
    target.etReason = finder.castView(view, R.id.et_reason, "field 'etReason'");
    view = finder.findRequiredView(source, R.id.bt_sendback, "field 'btSendback' and method 'onClick'");
    target.btSendback = finder.castView(view, R.id.bt_sendback, "field 'btSendback'");
    // Both buttons get the same debounced listener, which passes the clicked view on, and onClick
    // tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_pass, "field 'btPass' and method 'onClick'");
    target.btPass = finder.castView(view, R.id.bt_pass, "field 'btPass'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the references stops the activity from holding the views after unbinding.
    target.wv = null;
    target.picgridview = null;
    target.etReason = null;
    target.btSendback = null;
    target.btPass = null;
  }
}
