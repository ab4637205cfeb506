/*
 * Copies the views of the approval screen's layout into the matching fields of a ShenPiActivity,
 * and clears them again. bind looks each id up in the source through the ButterKnife Finder and
 * stores the view on the target, and unbind sets the same fields back to null. The id and
 * field-name pairs here must agree with the @Bind annotations in the activity. Every id must exist
 * in the layout set before binding, because each lookup is a required one.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;

/**
 * Generic in T so a subclass of ShenPiActivity can reuse the same bindings. The activity's fields
 * carry no access modifier, so this class, which sits in the same package, can assign them
 * directly.
 */
public class ShenPiActivity$$ViewBinder<T extends ShenPiActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view takes a pair of steps. findRequiredView fails with an error quoting the description
   * string when the id is absent from source. castView converts the View to the field's declared
   * type, so a layout widget of the wrong class also fails here instead of later on use. The steps
   * for one view do not depend on those for another, so their order has no effect.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text, such as field 'tvOrderNo', only names the field in a failure message; it
    // plays no part in finding the view.
    view = finder.findRequiredView(source, R.id.tv_order_no, "field 'tvOrderNo'");
    target.tvOrderNo = finder.castView(view, R.id.tv_order_no, "field 'tvOrderNo'");
    view = finder.findRequiredView(source, R.id.tv_order_state, "field 'tvOrderState'");
    target.tvOrderState = finder.castView(view, R.id.tv_order_state, "field 'tvOrderState'");
    // The id tv_phone1 fills the field tvCarno, and the activity writes the car number into it, so
    // renaming either side must keep this pairing.
    view = finder.findRequiredView(source, R.id.tv_phone1, "field 'tvCarno'");
    target.tvCarno = finder.castView(view, R.id.tv_phone1, "field 'tvCarno'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.aligntv1, "field 'aligntv1'");
    target.aligntv1 = finder.castView(view, R.id.aligntv1, "field 'aligntv1'");
    view = finder.findRequiredView(source, R.id.tv_applyer, "field 'tvApplyer'");
    target.tvApplyer = finder.castView(view, R.id.tv_applyer, "field 'tvApplyer'");
    view = finder.findRequiredView(source, R.id.aligntv2, "field 'aligntv2'");
    target.aligntv2 = finder.castView(view, R.id.aligntv2, "field 'aligntv2'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.aligntv3, "field 'aligntv3'");
    target.aligntv3 = finder.castView(view, R.id.aligntv3, "field 'aligntv3'");
    view = finder.findRequiredView(source, R.id.tv_car_brand, "field 'tvCarBrand'");
    target.tvCarBrand = finder.castView(view, R.id.tv_car_brand, "field 'tvCarBrand'");
    view = finder.findRequiredView(source, R.id.aligntv4, "field 'aligntv4'");
    target.aligntv4 = finder.castView(view, R.id.aligntv4, "field 'aligntv4'");
    view = finder.findRequiredView(source, R.id.tv_feedetail, "field 'tvFeedetail'");
    target.tvFeedetail = finder.castView(view, R.id.tv_feedetail, "field 'tvFeedetail'");
    view = finder.findRequiredView(source, R.id.aligntv5, "field 'aligntv5'");
    target.aligntv5 = finder.castView(view, R.id.aligntv5, "field 'aligntv5'");
    view = finder.findRequiredView(source, R.id.tv_budan, "field 'tvBudan'");
    target.tvBudan = finder.castView(view, R.id.tv_budan, "field 'tvBudan'");
    view = finder.findRequiredView(source, R.id.aligntv6, "field 'aligntv6'");
    target.aligntv6 = finder.castView(view, R.id.aligntv6, "field 'aligntv6'");
    view = finder.findRequiredView(source, R.id.tv_feesum, "field 'tvFeesum'");
    target.tvFeesum = finder.castView(view, R.id.tv_feesum, "field 'tvFeesum'");
    view = finder.findRequiredView(source, R.id.aligntv7, "field 'aligntv7'");
    target.aligntv7 = finder.castView(view, R.id.aligntv7, "field 'aligntv7'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view = finder.findRequiredView(source, R.id.rl_submit, "field 'rlSubmit'");
    target.rlSubmit = finder.castView(view, R.id.rl_submit, "field 'rlSubmit'");
    view = finder.findRequiredView(source, R.id.rl_img, "field 'rlImg'");
    target.rlImg = finder.castView(view, R.id.rl_img, "field 'rlImg'");
    view = finder.findRequiredView(source, R.id.ll_detail, "field 'llDetail'");
    target.llDetail = finder.castView(view, R.id.ll_detail, "field 'llDetail'");
    // divider is declared as a plain View, so the found view is stored without going through
    // castView.
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    // picgridview and the three list views below use custom no-scroll classes. castView returns
    // the type the field expects, so no explicit cast is written.
    view = finder.findRequiredView(source, R.id.picgridview, "field 'picgridview'");
    target.picgridview = finder.castView(view, R.id.picgridview, "field 'picgridview'");
    view = finder.findRequiredView(source, R.id.rl_fee1, "field 'rlFee1'");
    target.rlFee1 = finder.castView(view, R.id.rl_fee1, "field 'rlFee1'");
    view = finder.findRequiredView(source, R.id.tv_feesum1, "field 'tvFeesum1'");
    target.tvFeesum1 = finder.castView(view, R.id.tv_feesum1, "field 'tvFeesum1'");
    view = finder.findRequiredView(source, R.id.rl_fee2, "field 'rlFee2'");
    target.rlFee2 = finder.castView(view, R.id.rl_fee2, "field 'rlFee2'");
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
    view = finder.findRequiredView(source, R.id.tv_dept, "field 'tvDept'");
    target.tvDept = finder.castView(view, R.id.tv_dept, "field 'tvDept'");
    view = finder.findRequiredView(source, R.id.iv_user_phone, "field 'ivUserPhone'");
    target.ivUserPhone = finder.castView(view, R.id.iv_user_phone, "field 'ivUserPhone'");
    view = finder.findRequiredView(source, R.id.tv_factory, "field 'tvFactory'");
    target.tvFactory = finder.castView(view, R.id.tv_factory, "field 'tvFactory'");
    view = finder.findRequiredView(source, R.id.tv_factory_phone, "field 'tvFactoryPhone'");
    target.tvFactoryPhone = finder.castView(view, R.id.tv_factory_phone, "field 'tvFactoryPhone'");
    view = finder.findRequiredView(source, R.id.iv_factory_phone, "field 'ivFactoryPhone'");
    // The factory views are bound last. The activity fills tvFactoryPhone and reads factoryPhone
    // for taps on ivFactoryPhone once the detail reply has arrived.
    target.ivFactoryPhone = finder.castView(view, R.id.iv_factory_phone, "field 'ivFactoryPhone'");
  }

  /**
   * Drops each reference that bind set, so the target no longer holds the layout's views. After
   * this, reading any of these fields from the activity gives null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.tvOrderNo = null;
    target.tvOrderState = null;
    target.tvCarno = null;
    target.tvDate = null;
    target.aligntv1 = null;
    target.tvApplyer = null;
    target.aligntv2 = null;
    target.tvPhone = null;
    target.aligntv3 = null;
    target.tvCarBrand = null;
    target.aligntv4 = null;
    target.tvFeedetail = null;
    target.aligntv5 = null;
    target.tvBudan = null;
    target.aligntv6 = null;
    target.tvFeesum = null;
    target.aligntv7 = null;
    target.submit = null;
    target.rlSubmit = null;
    target.rlImg = null;
    target.llDetail = null;
    target.divider = null;
    target.picgridview = null;
    target.rlFee1 = null;
    target.tvFeesum1 = null;
    target.rlFee2 = null;
    target.listviewWeixiu = null;
    target.llWeixiu = null;
    target.listviewPeijian = null;
    target.llPeijian = null;
    target.listviewOtherFee = null;
    target.llOtherFee = null;
    target.tvDept = null;
    target.ivUserPhone = null;
    target.tvFactory = null;
    target.tvFactoryPhone = null;
    target.ivFactoryPhone = null;
  }
}
