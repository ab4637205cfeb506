/*
 * Wires WeiBaoBidDetailActivity's annotated view fields to the views in its layout, and later
 * detaches them. bind looks up each id in the source through the Finder, casts the view to the
 * field's declared type and stores it on the target. It also routes the submit button's clicks to
 * the target's onClick. unbind clears the same eighteen fields, so the activity stops holding
 * those views. bind must run after the layout exists, because every lookup here is required.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class WeiBaoBidDetailActivity$$ViewBinder<T extends WeiBaoBidDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout without any of these ids makes binding fail
   * with an exception whose message carries the quoted description, instead of leaving a null
   * field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_weixiu, "field 'lvWeixiu'");
    target.lvWeixiu = finder.castView(view, R.id.lv_weixiu, "field 'lvWeixiu'");
    view = finder.findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'");
    target.llWeixiu = finder.castView(view, R.id.ll_weixiu, "field 'llWeixiu'");
    view = finder.findRequiredView(source, R.id.lv_peijian, "field 'lvPeijian'");
    target.lvPeijian = finder.castView(view, R.id.lv_peijian, "field 'lvPeijian'");
    view = finder.findRequiredView(source, R.id.ll_peijian, "field 'llPeijian'");
    target.llPeijian = finder.castView(view, R.id.ll_peijian, "field 'llPeijian'");
    view = finder.findRequiredView(source, R.id.lv_other_fee, "field 'lvOtherFee'");
    target.lvOtherFee = finder.castView(view, R.id.lv_other_fee, "field 'lvOtherFee'");
    view = finder.findRequiredView(source, R.id.ll_other_fee, "field 'llOtherFee'");
    target.llOtherFee = finder.castView(view, R.id.ll_other_fee, "field 'llOtherFee'");
    view = finder.findRequiredView(source, R.id.tv_fee, "field 'tvFee'");
    target.tvFee = finder.castView(view, R.id.tv_fee, "field 'tvFee'");
    view = finder.findRequiredView(source, R.id.ll_baojia, "field 'llBaojia'");
    target.llBaojia = finder.castView(view, R.id.ll_baojia, "field 'llBaojia'");
    view = finder.findRequiredView(source, R.id.cb, "field 'cb'");
    target.cb = finder.castView(view, R.id.cb, "field 'cb'");
    view = finder.findRequiredView(source, R.id.ll_re_baojia, "field 'llReBaojia'");
    target.llReBaojia = finder.castView(view, R.id.ll_re_baojia, "field 'llReBaojia'");
    // The submit view is looked up once and used both for the field and for the click listener, so
    // its description names both uses.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_discount, "field 'tvDiscount'");
    target.tvDiscount = finder.castView(view, R.id.tv_discount, "field 'tvDiscount'");
    view = finder.findRequiredView(source, R.id.ll_time, "field 'llTime'");
    target.llTime = finder.castView(view, R.id.ll_time, "field 'llTime'");
    view = finder.findRequiredView(source, R.id.rl_all_discount, "field 'rlAllDiscount'");
    target.rlAllDiscount = finder.castView(view, R.id.rl_all_discount, "field 'rlAllDiscount'");
    view = finder.findRequiredView(source, R.id.tv_auo_part_rate, "field 'tvAuoPartRate'");
    target.tvAuoPartRate = finder.castView(view, R.id.tv_auo_part_rate, "field 'tvAuoPartRate'");
    view = finder.findRequiredView(source, R.id.tv_auo_part_fee, "field 'tvAuoPartFee'");
    target.tvAuoPartFee = finder.castView(view, R.id.tv_auo_part_fee, "field 'tvAuoPartFee'");
    view = finder.findRequiredView(source, R.id.ll_auto_part, "field 'llAutoPart'");
    target.llAutoPart = finder.castView(view, R.id.ll_auto_part, "field 'llAutoPart'");
  }

  /**
   * Sets back to null exactly the eighteen fields that bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.lvWeixiu = null;
    target.llWeixiu = null;
    target.lvPeijian = null;
    target.llPeijian = null;
    target.lvOtherFee = null;
    target.llOtherFee = null;
    target.tvFee = null;
    target.llBaojia = null;
    target.cb = null;
    target.llReBaojia = null;
    target.submit = null;
    target.tvTime = null;
    target.tvDiscount = null;
    target.llTime = null;
    target.rlAllDiscount = null;
    target.tvAuoPartRate = null;
    target.tvAuoPartFee = null;
    target.llAutoPart = null;
  }
}
