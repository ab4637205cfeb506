/*
 * Wires the views of a BidingActivity to its fields: bind looks up each required view by id in the
 * source and casts it into the matching field. It also attaches debounced click listeners to the
 * back and submit buttons. Both listeners forward to the activity's onClick, which tells them
 * apart by view id. unbind clears the same seven fields, so the activity keeps no view references
 * afterward.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class BidingActivity$$ViewBinder<T extends BidingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, so every id here
    // must exist in the inflated layout before bind is called.
    view = finder.findRequiredView(source, R.id.tv_sno, "field 'tvSno'");
    target.tvSno = finder.castView(view, R.id.tv_sno, "field 'tvSno'");
    view = finder.findRequiredView(source, R.id.tv_carno, "field 'tvCarno'");
    target.tvCarno = finder.castView(view, R.id.tv_carno, "field 'tvCarno'");
    view = finder.findRequiredView(source, R.id.tv_data, "field 'tvData'");
    target.tvData = finder.castView(view, R.id.tv_data, "field 'tvData'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'btnTitleBack' and method 'onClick'");
    target.btnTitleBack = finder.castView(view, R.id.btn_title_back, "field 'btnTitleBack'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // back or submit reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_submit, "field 'bt_submit' and method 'onClick'");
    target.bt_submit = finder.castView(view, R.id.bt_submit, "field 'bt_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_top, "field 'rlTop'");
    target.rlTop = finder.castView(view, R.id.rl_top, "field 'rlTop'");
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay on the views.
    target.tvSno = null;
    target.tvCarno = null;
    target.tvData = null;
    target.listview = null;
    target.btnTitleBack = null;
    target.bt_submit = null;
    target.rlTop = null;
  }
}
