/*
 * Connects the nine view fields of HistoryOrderActivity to views looked up by resource id in bind,
 * and sets the same nine fields back to null in unbind so the activity keeps no view references
 * once it is unbound.
 */
package com.obvoto.careasy.activity.maintenance;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;

public class HistoryOrderActivity$$ViewBinder<T extends HistoryOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every field takes the same two steps: findRequiredView finds the view in source by id, using
   * the quoted field name in the error if the view is absent, and castView casts it to the field's
   * type. tvCarno is filled from the tv_phone id and barText from the cursor id, so the id and the
   * field name differ in those two cases.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_order_no, "field 'tvOrderNo'");
    target.tvOrderNo = (TextView) finder.castView(view, R.id.tv_order_no, "field 'tvOrderNo'");
    view = finder.findRequiredView(source, R.id.tv_order_state, "field 'tvOrderState'");
    target.tvOrderState = (TextView) finder.castView(view, R.id.tv_order_state, "field 'tvOrderState'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvCarno'");
    target.tvCarno = (TextView) finder.castView(view, R.id.tv_phone, "field 'tvCarno'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = (TextView) finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.pic_tv_guid1, "field 'view1'");
    target.view1 = (TextView) finder.castView(view, R.id.pic_tv_guid1, "field 'view1'");
    view = finder.findRequiredView(source, R.id.text_tv_guid2, "field 'view2'");
    target.view2 = (TextView) finder.castView(view, R.id.text_tv_guid2, "field 'view2'");
    view = finder.findRequiredView(source, R.id.text_tv_guid3, "field 'view3'");
    target.view3 = (TextView) finder.castView(view, R.id.text_tv_guid3, "field 'view3'");
    view = finder.findRequiredView(source, R.id.cursor, "field 'barText'");
    target.barText = (TextView) finder.castView(view, R.id.cursor, "field 'barText'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'mPager'");
  }

  /**
   * Nulls each field that bind filled, so bind must run again before any of these fields is read.
   */
  @Override public void unbind(T target) {
    target.tvOrderNo = null;
    target.tvOrderState = null;
    target.tvCarno = null;
    target.tvDate = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.barText = null;
    target.mPager = null;
  }
}
