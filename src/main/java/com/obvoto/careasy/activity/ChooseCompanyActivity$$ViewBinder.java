/*
 * Butter Knife binder for ChooseCompanyActivity: bind looks up the required submit button, stores
 * it in the activity's submit field and sends its clicks, debounced, to the no-argument onClick,
 * while unbind clears the field.
 */
package com.obvoto.careasy.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class ChooseCompanyActivity$$ViewBinder<T extends ChooseCompanyActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the layout has no submit view.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.submit = null;
  }
}
