/*
 * Wires the detail activity's 34 view fields to views in its layout by id, and sends clicks on
 * seven of them to the activity's single onClick, which switches on the view id. bind must run
 * before any code reads those fields, since they stay null until then. unbind sets the same 34
 * fields back to null so the activity no longer holds the views. The quoted description strings
 * only feed the messages ButterKnife puts in the exceptions it throws when a view is missing or
 * has the wrong type.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.MiddleButton;

/**
 * Fields are assigned directly on the target, so every bound field must be non-private in the
 * activity. The T bound lets this binder also serve a subclass of the activity.
 */
public class WeiBaoShenHeDetailActivity$$ViewBinder<T extends WeiBaoShenHeDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // For clickable views the found view is kept in the local variable, so the same instance is
    // cast into the field and given the listener. The two-part description names both the field
    // and the method for error messages.
    view = finder.findRequiredView(source, R.id.jujue, "field 'jujue' and method 'onClick'");
    // castView checks the view against the field's declared type, here MiddleButton, and throws if
    // the layout has a different widget under this id.
    target.jujue = finder.castView(view, R.id.jujue, "field 'jujue'");
    // DebouncingOnClickListener drops further clicks until its posted re-enable runs, and that
    // gate is shared by all such listeners, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener forwards to the same onClick with the clicked view, and the activity
        // tells the seven views apart by id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pifu, "field 'pifu' and method 'onClick'");
    target.pifu = finder.castView(view, R.id.pifu, "field 'pifu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are found and cast in one expression; the (View) cast only fixes
    // the argument type for the generic castView.
    target.applyno = finder.castView((View) finder.findRequiredView(source, R.id.applyno, "field 'applyno'"), R.id.applyno, "field 'applyno'");
    target.tvApplyTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_apply_time, "field 'tvApplyTime'"), R.id.tv_apply_time, "field 'tvApplyTime'");
    target.tvApplyer = finder.castView((View) finder.findRequiredView(source, R.id.tv_applyer, "field 'tvApplyer'"), R.id.tv_applyer, "field 'tvApplyer'");
    // The applicant's phone row is both a bound field and a click target, so a tap on the shown
    // number is handled like a button press.
    view = finder.findRequiredView(source, R.id.tv_applyer_phone, "field 'tvApplyerPhone' and method 'onClick'");
    target.tvApplyerPhone = finder.castView(view, R.id.tv_applyer_phone, "field 'tvApplyerPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvCarno = finder.castView((View) finder.findRequiredView(source, R.id.tv_carno, "field 'tvCarno'"), R.id.tv_carno, "field 'tvCarno'");
    target.tvBrand = finder.castView((View) finder.findRequiredView(source, R.id.tv_brand, "field 'tvBrand'"), R.id.tv_brand, "field 'tvBrand'");
    target.tvBuyTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_buy_time, "field 'tvBuyTime'"), R.id.tv_buy_time, "field 'tvBuyTime'");
    target.tvMile = finder.castView((View) finder.findRequiredView(source, R.id.tv_mile, "field 'tvMile'"), R.id.tv_mile, "field 'tvMile'");
    target.tvWeixiu = finder.castView((View) finder.findRequiredView(source, R.id.tv_weixiu, "field 'tvWeixiu'"), R.id.tv_weixiu, "field 'tvWeixiu'");
    target.tvBaoyang = finder.castView((View) finder.findRequiredView(source, R.id.tv_baoyang, "field 'tvBaoyang'"), R.id.tv_baoyang, "field 'tvBaoyang'");
    // The cast targets the app's own NoScrollListView and NoScrollGridView types, so the layout
    // must use those classes, or subclasses of them, at these ids.
    target.listviewCompanyName = finder.castView((View) finder.findRequiredView(source, R.id.listview_company_name, "field 'listviewCompanyName'"), R.id.listview_company_name, "field 'listviewCompanyName'");
    target.tvArriveType = finder.castView((View) finder.findRequiredView(source, R.id.tv_arrive_type, "field 'tvArriveType'"), R.id.tv_arrive_type, "field 'tvArriveType'");
    target.tvBaojiaType = finder.castView((View) finder.findRequiredView(source, R.id.tv_baojia_type, "field 'tvBaojiaType'"), R.id.tv_baojia_type, "field 'tvBaojiaType'");
    target.tvBeizhu = finder.castView((View) finder.findRequiredView(source, R.id.tv_beizhu, "field 'tvBeizhu'"), R.id.tv_beizhu, "field 'tvBeizhu'");
    target.tvWu = finder.castView((View) finder.findRequiredView(source, R.id.tv_wu, "field 'tvWu'"), R.id.tv_wu, "field 'tvWu'");
    target.picgridView = finder.castView((View) finder.findRequiredView(source, R.id.picgridView, "field 'picgridView'"), R.id.picgridView, "field 'picgridView'");
    target.llPic = finder.castView((View) finder.findRequiredView(source, R.id.ll_pic, "field 'llPic'"), R.id.ll_pic, "field 'llPic'");
    target.rlAll = finder.castView((View) finder.findRequiredView(source, R.id.rl_all, "field 'rlAll'"), R.id.rl_all, "field 'rlAll'");
    target.bottomBar = finder.castView((View) finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'"), R.id.bottom_bar, "field 'bottomBar'");
    target.tvFujian = finder.castView((View) finder.findRequiredView(source, R.id.tv_fujian, "field 'tvFujian'"), R.id.tv_fujian, "field 'tvFujian'");
    view = finder.findRequiredView(source, R.id.modify, "field 'modify' and method 'onClick'");
    target.modify = finder.castView(view, R.id.modify, "field 'modify'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llModify = finder.castView((View) finder.findRequiredView(source, R.id.ll_modify, "field 'llModify'"), R.id.ll_modify, "field 'llModify'");
    // centent is bound as a ScrollView. readIntent later replaces its layout params, which only
    // works because this binding has already run.
    target.centent = finder.castView((View) finder.findRequiredView(source, R.id.centent, "field 'centent'"), R.id.centent, "field 'centent'");
    target.tvApplyOrganName = finder.castView((View) finder.findRequiredView(source, R.id.tv_apply_organ_name, "field 'tvApplyOrganName'"), R.id.tv_apply_organ_name, "field 'tvApplyOrganName'");
    target.tvSender = finder.castView((View) finder.findRequiredView(source, R.id.tv_sender, "field 'tvSender'"), R.id.tv_sender, "field 'tvSender'");
    view = finder.findRequiredView(source, R.id.tv_sender_phone, "field 'tvSenderPhone' and method 'onClick'");
    target.tvSenderPhone = finder.castView(view, R.id.tv_sender_phone, "field 'tvSenderPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvApplyDeptName = finder.castView((View) finder.findRequiredView(source, R.id.tv_apply_dept_name, "field 'tvApplyDeptName'"), R.id.tv_apply_dept_name, "field 'tvApplyDeptName'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    target.cancel = finder.castView(view, R.id.cancel, "field 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llCancel = finder.castView((View) finder.findRequiredView(source, R.id.ll_cancel, "field 'llCancel'"), R.id.ll_cancel, "field 'llCancel'");
    target.tvLastBaoyangTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'"), R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'");
    target.tvLastBaoyangMile = finder.castView((View) finder.findRequiredView(source, R.id.tv_last_baoyang_mile, "field 'tvLastBaoyangMile'"), R.id.tv_last_baoyang_mile, "field 'tvLastBaoyangMile'");
    // modify_project is bound last, and its clicks go through the same shared onClick as the other
    // buttons.
    view = finder.findRequiredView(source, R.id.modify_project, "field 'modify_project' and method 'onClick'");
    target.modify_project = finder.castView(view, R.id.modify_project, "field 'modify_project'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears every field that bind set, in the same order. The click listeners stay attached to the
   * views, because nothing here removes them.
   */
  @Override
  public void unbind(T target) {
    target.jujue = null;
    target.pifu = null;
    target.applyno = null;
    target.tvApplyTime = null;
    target.tvApplyer = null;
    target.tvApplyerPhone = null;
    target.tvCarno = null;
    target.tvBrand = null;
    target.tvBuyTime = null;
    target.tvMile = null;
    target.tvWeixiu = null;
    target.tvBaoyang = null;
    target.listviewCompanyName = null;
    target.tvArriveType = null;
    target.tvBaojiaType = null;
    target.tvBeizhu = null;
    target.tvWu = null;
    target.picgridView = null;
    target.llPic = null;
    target.rlAll = null;
    target.bottomBar = null;
    target.tvFujian = null;
    target.modify = null;
    target.llModify = null;
    target.centent = null;
    target.tvApplyOrganName = null;
    target.tvSender = null;
    target.tvSenderPhone = null;
    target.tvApplyDeptName = null;
    target.cancel = null;
    target.llCancel = null;
    target.tvLastBaoyangTime = null;
    target.tvLastBaoyangMile = null;
    target.modify_project = null;
  }
}
