/*
 * Connects a BidingDetailActivity to its layout: bind fetches each required view by id from the
 * source and casts it into its field, including three NoScrollListView sections and the
 * LinearLayouts that wrap them. It also hooks debounced click listeners onto the back button and
 * the checkbox, and both call the activity's onClick. unbind sets all twelve bound fields back to
 * null.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.NoScrollListView;

public class BidingDetailActivity$$ViewBinder<T extends BidingDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so the layout must contain all twelve ids; otherwise bind fails
    // with the quoted description naming the field.
    view = finder.findRequiredView(source, R.id.btn_title_back, "field 'btnTitleBack' and method 'onClick'");
    target.btnTitleBack = finder.castView(view, R.id.btn_title_back, "field 'btnTitleBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_top, "field 'rlTop'");
    target.rlTop = finder.castView(view, R.id.rl_top, "field 'rlTop'");
    // castView casts to the field's type, so listview_weixiu and its two sibling lists must be
    // NoScrollListView instances in the layout.
    view = finder.findRequiredView(source, R.id.listview_weixiu, "field 'listviewWeixiu'");
    target.listviewWeixiu = finder.castView(view, R.id.listview_weixiu, "field 'listviewWeixiu'");
    view = finder.findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'");
    target.llWeixiu = finder.castView(view, R.id.ll_weixiu, "field 'llWeixiu'");
    view = finder.findRequiredView(source, R.id.listview_peijian, "field 'listviewPeijian'");
    target.listviewPeijian = finder.castView(view, R.id.listview_peijian, "field 'listviewPeijian'");
    view = finder.findRequiredView(source, R.id.ll_peijian, "field 'llPeijian'");
    target.llPeijian = finder.castView(view, R.id.ll_peijian, "field 'llPeijian'");
    view = finder.findRequiredView(source, R.id.listview_other_fee, "field 'listviewOtherFee'");
    target.listviewOtherFee = finder.castView(view, R.id.listview_other_fee, "field 'listviewOtherFee'");
    view = finder.findRequiredView(source, R.id.ll_other_fee, "field 'llOtherFee'");
    target.llOtherFee = finder.castView(view, R.id.ll_other_fee, "field 'llOtherFee'");
    view = finder.findRequiredView(source, R.id.tv_finish_time, "field 'tvFinishTime'");
    target.tvFinishTime = finder.castView(view, R.id.tv_finish_time, "field 'tvFinishTime'");
    view = finder.findRequiredView(source, R.id.tv_all_discount, "field 'tvAllDiscount'");
    target.tvAllDiscount = finder.castView(view, R.id.tv_all_discount, "field 'tvAllDiscount'");
    // The checkbox gets a click listener rather than a checked-change listener, so onClick fires
    // on every tap, whatever checked state the box ends in.
    view = finder.findRequiredView(source, R.id.cb, "field 'cb' and method 'onClick'");
    target.cb = finder.castView(view, R.id.cb, "field 'cb'");
    // Debouncing keeps a rapid double tap on the checkbox from calling onClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_all_money, "field 'tvAllMoney'");
    target.tvAllMoney = finder.castView(view, R.id.tv_all_money, "field 'tvAllMoney'");
  }

  /**
   * The listeners set in bind stay on the views; only the field references are dropped.
   */
  @Override public void unbind(T target) {
    target.btnTitleBack = null;
    target.rlTop = null;
    target.listviewWeixiu = null;
    target.llWeixiu = null;
    target.listviewPeijian = null;
    target.llPeijian = null;
    target.listviewOtherFee = null;
    target.llOtherFee = null;
    target.tvFinishTime = null;
    target.tvAllDiscount = null;
    target.cb = null;
    target.tvAllMoney = null;
  }
}
