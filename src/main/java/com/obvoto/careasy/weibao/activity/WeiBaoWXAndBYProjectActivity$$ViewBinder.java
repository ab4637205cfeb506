/*
 * Looks up the four views of a WeiBaoWXAndBYProjectActivity by resource id, casts each to its
 * field type and stores it in the matching field. It also routes clicks on the submit view to the
 * activity's onClick through a debouncing listener, and unbind clears the same four fields.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.BigButton;

public class WeiBaoWXAndBYProjectActivity$$ViewBinder<T extends WeiBaoWXAndBYProjectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.listView = (NoScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
    // The submit view is kept in a local so that one lookup serves both the field assignment and
    // the click listener.
    View view = (View) finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = (BigButton) finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvAdd = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd'"), R.id.tv_add, "field 'tvAdd'");
    target.etContent = (ContainsEmojiEditText) finder.castView((View) finder.findRequiredView(source, R.id.et_content, "field 'etContent'"), R.id.et_content, "field 'etContent'");
  }

  /**
   * Clears exactly the fields bind set, so the target holds no view references afterwards; the
   * click listener is left on the view.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.submit = null;
    target.tvAdd = null;
    target.etContent = null;
  }
}
