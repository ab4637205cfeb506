/*
 * Binds the bulk-message screen: bind finds the contacts text, choose-contacts row, message box
 * and send button by id and casts them into the target's fields. It gives both the row and the
 * send button a debounced listener that calls the target's single onClick with the clicked view,
 * which tells the two apart by id. unbind nulls all four fields.
 */
package com.obvoto.careasy.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class SendAllMessageActivity$$ViewBinder<T extends com.obvoto.careasy.activity.SendAllMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_contacts, "field 'tvContacts'");
    target.tvContacts = finder.castView(view, R.id.tv_contacts, "field 'tvContacts'");
    view = finder.findRequiredView(source, R.id.rl_choose_contacts, "field 'rlChooseContacts' and method 'onClick'");
    target.rlChooseContacts = finder.castView(view, R.id.rl_choose_contacts, "field 'rlChooseContacts'");
    // The clicked view is passed through because one target method serves both the row and the
    // send button and switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_message, "field 'etMessage'");
    target.etMessage = finder.castView(view, R.id.et_message, "field 'etMessage'");
    view = finder.findRequiredView(source, R.id.bt_send, "field 'btSend' and method 'onClick'");
    target.btSend = finder.castView(view, R.id.bt_send, "field 'btSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvContacts = null;
    target.rlChooseContacts = null;
    target.etMessage = null;
    target.btSend = null;
  }
}
