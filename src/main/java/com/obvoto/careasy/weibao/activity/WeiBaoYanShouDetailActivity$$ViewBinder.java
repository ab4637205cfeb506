/*
 * Binds the detail activity's annotated view fields to views found in an inflated layout, and
 * clears them again. bind looks up each id in the source through the Finder, casts the view to the
 * field's declared type and stores it straight into the target's package-visible field. Five of
 * those views also get a click listener that forwards to the target's single onClick handler.
 * unbind is the counterpart and drops every field reference that bind set. ButterKnife.bind(this)
 * in the activity's onCreate runs bind, so the fields are usable only after that call returns.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;

/**
 * Generic over T, so the same binder serves the activity and any subclass of it. It writes the
 * fields directly, which is why they cannot be private in the activity.
 */
public class WeiBaoYanShouDetailActivity$$ViewBinder<T extends WeiBaoYanShouDetailActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup here is required. A missing id, or a view whose class does not match the
     * field's type, stops binding with an error that quotes the description string, such as field
     * 'tvSn'.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Holds each view that needs both a field assignment and a click listener, so that view is
        // looked up only once.
        View view;
        // The description names both the field and the method because this view feeds the pifu
        // field and the onClick handler. That text is what appears in the error if the id is
        // absent from the layout.
        view = finder.findRequiredView(source, R.id.pifu, "field 'pifu' and method 'onClick'");
        target.pifu = finder.castView(view, R.id.pifu, "field 'pifu'");
        // DebouncingOnClickListener ignores a click that follows another too quickly, then calls
        // doClick. Here doClick always forwards to target.onClick, which tells the five clickable
        // views apart by their id.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views with no handler are found and cast in one expression. The field's declared type
        // drives the cast, so a field type changed in the activity must still match the view class
        // in the layout.
        target.bottomBar = finder.castView(finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'"), R.id.bottom_bar, "field 'bottomBar'");
        target.tvSn = finder.castView(finder.findRequiredView(source, R.id.tv_sn, "field 'tvSn'"), R.id.tv_sn, "field 'tvSn'");
        target.tvTime = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
        target.tvApplyer = finder.castView(finder.findRequiredView(source, R.id.tv_applyer, "field 'tvApplyer'"), R.id.tv_applyer, "field 'tvApplyer'");
        // Uses the same find-then-listen pattern as pifu. The applicant phone text is kept as a
        // field and made clickable, so onClick can pass the stored number to the phone helper.
        view = finder.findRequiredView(source, R.id.tv_applyer_phone, "field 'tvApplyerPhone' and method 'onClick'");
        target.tvApplyerPhone = finder.castView(view, R.id.tv_applyer_phone, "field 'tvApplyerPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvCarno = finder.castView(finder.findRequiredView(source, R.id.tv_carno, "field 'tvCarno'"), R.id.tv_carno, "field 'tvCarno'");
        target.tvBrand = finder.castView(finder.findRequiredView(source, R.id.tv_brand, "field 'tvBrand'"), R.id.tv_brand, "field 'tvBrand'");
        target.tvCompany = finder.castView(finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'"), R.id.tv_company, "field 'tvCompany'");
        // Each list view and its wrapping layout are bound separately because the activity shows
        // or hides the wrapper depending on whether the matching list is empty.
        target.listviewWeixiu = finder.castView(finder.findRequiredView(source, R.id.listview_weixiu, "field 'listviewWeixiu'"), R.id.listview_weixiu, "field 'listviewWeixiu'");
        target.llWeixiu = finder.castView(finder.findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'"), R.id.ll_weixiu, "field 'llWeixiu'");
        target.listviewPeijian = finder.castView(finder.findRequiredView(source, R.id.listview_peijian, "field 'listviewPeijian'"), R.id.listview_peijian, "field 'listviewPeijian'");
        target.llPeijian = finder.castView(finder.findRequiredView(source, R.id.ll_peijian, "field 'llPeijian'"), R.id.ll_peijian, "field 'llPeijian'");
        target.listviewOtherFee = finder.castView(finder.findRequiredView(source, R.id.listview_other_fee, "field 'listviewOtherFee'"), R.id.listview_other_fee, "field 'listviewOtherFee'");
        target.llOtherFee = finder.castView(finder.findRequiredView(source, R.id.ll_other_fee, "field 'llOtherFee'"), R.id.ll_other_fee, "field 'llOtherFee'");
        target.llAll = finder.castView(finder.findRequiredView(source, R.id.ll_all, "field 'llAll'"), R.id.ll_all, "field 'llAll'");
        target.evaluateStarTextView = finder.castView(finder.findRequiredView(source, R.id.evaluateStarTextView, "field 'evaluateStarTextView'"), R.id.evaluateStarTextView, "field 'evaluateStarTextView'");
        // A click on rl_evl goes to onClick, which starts WeiBaoEvaluateActivity or
        // WeiBaoEvaluatedActivity according to the canEvaluate and canSeeEvaluation flags.
        view = finder.findRequiredView(source, R.id.rl_evl, "field 'rlEvl' and method 'onClick'");
        target.rlEvl = finder.castView(view, R.id.rl_evl, "field 'rlEvl'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // centent is the scroll view whose layout params readIntent rewrites, so that it sits
        // above either bottom_bar or rl_evl.
        target.centent = finder.castView(finder.findRequiredView(source, R.id.centent, "field 'centent'"), R.id.centent, "field 'centent'");
        target.tvAllDiscount = finder.castView(finder.findRequiredView(source, R.id.tv_all_discount, "field 'tvAllDiscount'"), R.id.tv_all_discount, "field 'tvAllDiscount'");
        target.tvAllFee = finder.castView(finder.findRequiredView(source, R.id.tv_all_fee, "field 'tvAllFee'"), R.id.tv_all_fee, "field 'tvAllFee'");
        target.rlFee = finder.castView(finder.findRequiredView(source, R.id.rl_fee, "field 'rlFee'"), R.id.rl_fee, "field 'rlFee'");
        target.tvApplyOrganName = finder.castView(finder.findRequiredView(source, R.id.tv_apply_organ_name, "field 'tvApplyOrganName'"), R.id.tv_apply_organ_name, "field 'tvApplyOrganName'");
        target.tvSender = finder.castView(finder.findRequiredView(source, R.id.tv_sender, "field 'tvSender'"), R.id.tv_sender, "field 'tvSender'");
        // The sender phone view is both a field and a click target, so onClick can use the number
        // that showDetail stored.
        view = finder.findRequiredView(source, R.id.tv_sender_phone, "field 'tvSenderPhone' and method 'onClick'");
        target.tvSenderPhone = finder.castView(view, R.id.tv_sender_phone, "field 'tvSenderPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvWeixiu = finder.castView(finder.findRequiredView(source, R.id.tv_weixiu, "field 'tvWeixiu'"), R.id.tv_weixiu, "field 'tvWeixiu'");
        target.tvBaoyang = finder.castView(finder.findRequiredView(source, R.id.tv_baoyang, "field 'tvBaoyang'"), R.id.tv_baoyang, "field 'tvBaoyang'");
        target.tvBeizhu = finder.castView(finder.findRequiredView(source, R.id.tv_beizhu, "field 'tvBeizhu'"), R.id.tv_beizhu, "field 'tvBeizhu'");
        target.tvFujian = finder.castView(finder.findRequiredView(source, R.id.tv_fujian, "field 'tvFujian'"), R.id.tv_fujian, "field 'tvFujian'");
        target.tvWu = finder.castView(finder.findRequiredView(source, R.id.tv_wu, "field 'tvWu'"), R.id.tv_wu, "field 'tvWu'");
        target.picgridView = finder.castView(finder.findRequiredView(source, R.id.picgridView, "field 'picgridView'"), R.id.picgridView, "field 'picgridView'");
        target.llPic = finder.castView(finder.findRequiredView(source, R.id.ll_pic, "field 'llPic'"), R.id.ll_pic, "field 'llPic'");
        target.tvBaojiaPerson = finder.castView(finder.findRequiredView(source, R.id.tv_baojia_person, "field 'tvBaojiaPerson'"), R.id.tv_baojia_person, "field 'tvBaojiaPerson'");
        // The quoting person's phone view follows the same pattern. It is the last of the five
        // clickable views.
        view = finder.findRequiredView(source, R.id.tv_baojia_person_phone, "field 'tvBaojiaPersonPhone' and method 'onClick'");
        target.tvBaojiaPersonPhone = finder.castView(view, R.id.tv_baojia_person_phone, "field 'tvBaojiaPersonPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvApplyDeptName = finder.castView(finder.findRequiredView(source, R.id.tv_apply_dept_name, "field 'tvApplyDeptName'"), R.id.tv_apply_dept_name, "field 'tvApplyDeptName'");
        target.tvAuoPartRate = finder.castView(finder.findRequiredView(source, R.id.tv_auo_part_rate, "field 'tvAuoPartRate'"), R.id.tv_auo_part_rate, "field 'tvAuoPartRate'");
        target.tvAuoPartFee = finder.castView(finder.findRequiredView(source, R.id.tv_auo_part_fee, "field 'tvAuoPartFee'"), R.id.tv_auo_part_fee, "field 'tvAuoPartFee'");
        target.llAutoPart = finder.castView(finder.findRequiredView(source, R.id.ll_auto_part, "field 'llAutoPart'"), R.id.ll_auto_part, "field 'llAutoPart'");
        target.tvLastBaoyangTime = finder.castView(finder.findRequiredView(source, R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'"), R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'");
        target.tvLastBaoyangMile = finder.castView(finder.findRequiredView(source, R.id.tv_last_baoyang_mile, "field 'tvLastBaoyangMile'"), R.id.tv_last_baoyang_mile, "field 'tvLastBaoyangMile'");
        target.tvBaojiaType = finder.castView(finder.findRequiredView(source, R.id.tv_baojia_type, "field 'tvBaojiaType'"), R.id.tv_baojia_type, "field 'tvBaojiaType'");
    }

    /**
     * Nulls each field that bind assigned, in the same order, so the activity stops holding view
     * references. Any use of those fields after this throws NullPointerException.
     */
    @Override
    public void unbind(T target) {
        target.pifu = null;
        target.bottomBar = null;
        target.tvSn = null;
        target.tvTime = null;
        target.tvApplyer = null;
        target.tvApplyerPhone = null;
        target.tvCarno = null;
        target.tvBrand = null;
        target.tvCompany = null;
        target.listviewWeixiu = null;
        target.llWeixiu = null;
        target.listviewPeijian = null;
        target.llPeijian = null;
        target.listviewOtherFee = null;
        target.llOtherFee = null;
        target.llAll = null;
        target.evaluateStarTextView = null;
        target.rlEvl = null;
        target.centent = null;
        target.tvAllDiscount = null;
        target.tvAllFee = null;
        target.rlFee = null;
        target.tvApplyOrganName = null;
        target.tvSender = null;
        target.tvSenderPhone = null;
        target.tvWeixiu = null;
        target.tvBaoyang = null;
        target.tvBeizhu = null;
        target.tvFujian = null;
        target.tvWu = null;
        target.picgridView = null;
        target.llPic = null;
        target.tvBaojiaPerson = null;
        target.tvBaojiaPersonPhone = null;
        target.tvApplyDeptName = null;
        target.tvAuoPartRate = null;
        target.tvAuoPartFee = null;
        target.llAutoPart = null;
        target.tvLastBaoyangTime = null;
        target.tvLastBaoyangMile = null;
        target.tvBaojiaType = null;
    }
}
