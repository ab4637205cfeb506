/*
 * Wires TransferOrderActivity's submit button. bind finds the required view, stores it in the
 * target's submit field and routes its clicks to the target's onClick. unbind clears the field so
 * the target stops holding the view.
 */
package com.obvoto.careasy.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class TransferOrderActivity$$ViewBinder<T extends com.obvoto.careasy.activity.TransferOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    // The debouncing listener ignores further clicks in quick succession, so a fast double tap
    // triggers onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.submit = null;
  }
}
