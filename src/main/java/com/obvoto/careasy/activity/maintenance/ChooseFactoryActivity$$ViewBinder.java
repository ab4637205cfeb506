/*
 * Binds ChooseFactoryActivity's submit button. bind looks up the required view, stores it in the
 * target's submit field and sends its clicks to target.onClick(). unbind clears the field.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class ChooseFactoryActivity$$ViewBinder<T extends com.obvoto.careasy.activity.maintenance.ChooseFactoryActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    // The debouncing listener drops a second click that arrives within the same frame as the
    // first, so one tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.submit = null;
  }
}
