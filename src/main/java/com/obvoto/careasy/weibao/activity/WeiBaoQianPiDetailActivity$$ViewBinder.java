/*
 * Connects the annotated view fields of the approval detail activity to the views of its layout,
 * and sends clicks from seven of those views to the activity's single onClick method. bind finds
 * each id through the finder, casts the view to the field's type and stores it in the target. For
 * each clickable view, the listener is attached right after its field is set. unbind clears the
 * same fields, so the target stops holding views after it is released.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import com.obvoto.careasy.R;

/**
 * The type parameter lets one instance bind the activity or a subclass of it, and assign its
 * package-visible view fields directly in both bind and unbind.
 */
public class WeiBaoQianPiDetailActivity$$ViewBinder<T extends com.obvoto.careasy.weibao.activity.WeiBaoQianPiDetailActivity> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // This variable is reused for each view that needs both a field and a click listener, so
        // that view is looked up only once.
        View view;
        // The description names both the field and the method, so an error for a missing view
        // reports both bindings that depend on it.
        view = finder.findRequiredView(source, R.id.pifu, "field 'pifu' and method 'onClick'");
        // castView checks the found view against the declared field type; here the activity field
        // is a MiddleButton.
        target.pifu = finder.castView(view, R.id.pifu, "field 'pifu'");
        // The debouncing listener drops rapid repeat clicks before it passes the view on. target
        // is final so the anonymous class can capture it. All seven listeners call the same
        // onClick, which tells the views apart by id.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        // Views that only need a field, with no click binding, are found and cast in a single
        // expression.
        target.bottomBar = finder.castView(finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'"), R.id.bottom_bar, "field 'bottomBar'");
        target.tvSn = finder.castView(finder.findRequiredView(source, R.id.tv_sn, "field 'tvSn'"), R.id.tv_sn, "field 'tvSn'");
        target.tvTime = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
        target.tvApplyer = finder.castView(finder.findRequiredView(source, R.id.tv_applyer, "field 'tvApplyer'"), R.id.tv_applyer, "field 'tvApplyer'");
        // The applicant phone text is clickable; the activity dials the number it stored from the
        // application response.
        view = finder.findRequiredView(source, R.id.tv_applyer_phone, "field 'tvApplyerPhone' and method 'onClick'");
        target.tvApplyerPhone = finder.castView(view, R.id.tv_applyer_phone, "field 'tvApplyerPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.tvCarno = finder.castView(finder.findRequiredView(source, R.id.tv_carno, "field 'tvCarno'"), R.id.tv_carno, "field 'tvCarno'");
        target.tvBrand = finder.castView(finder.findRequiredView(source, R.id.tv_brand, "field 'tvBrand'"), R.id.tv_brand, "field 'tvBrand'");
        target.tvCompany = finder.castView(finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'"), R.id.tv_company, "field 'tvCompany'");
        target.listviewWeixiu = finder.castView(finder.findRequiredView(source, R.id.listview_weixiu, "field 'listviewWeixiu'"), R.id.listview_weixiu, "field 'listviewWeixiu'");
        target.llWeixiu = finder.castView(finder.findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'"), R.id.ll_weixiu, "field 'llWeixiu'");
        target.listviewPeijian = finder.castView(finder.findRequiredView(source, R.id.listview_peijian, "field 'listviewPeijian'"), R.id.listview_peijian, "field 'listviewPeijian'");
        target.llPeijian = finder.castView(finder.findRequiredView(source, R.id.ll_peijian, "field 'llPeijian'"), R.id.ll_peijian, "field 'llPeijian'");
        target.listviewOtherFee = finder.castView(finder.findRequiredView(source, R.id.listview_other_fee, "field 'listviewOtherFee'"), R.id.listview_other_fee, "field 'listviewOtherFee'");
        target.llOtherFee = finder.castView(finder.findRequiredView(source, R.id.ll_other_fee, "field 'llOtherFee'"), R.id.ll_other_fee, "field 'llOtherFee'");
        target.llAll = finder.castView(finder.findRequiredView(source, R.id.ll_all, "field 'llAll'"), R.id.ll_all, "field 'llAll'");
        // This is the reject button, which the activity routes to its verify dialog in reject
        // mode.
        view = finder.findRequiredView(source, R.id.jujue, "field 'jujue' and method 'onClick'");
        target.jujue = finder.castView(view, R.id.jujue, "field 'jujue'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.tvAllDiscount = finder.castView(finder.findRequiredView(source, R.id.tv_all_discount, "field 'tvAllDiscount'"), R.id.tv_all_discount, "field 'tvAllDiscount'");
        target.tvAllFee = finder.castView(finder.findRequiredView(source, R.id.tv_all_fee, "field 'tvAllFee'"), R.id.tv_all_fee, "field 'tvAllFee'");
        target.rlFee = finder.castView(finder.findRequiredView(source, R.id.rl_fee, "field 'rlFee'"), R.id.rl_fee, "field 'rlFee'");
        // This is the modify button, whose bar is shown only when the intent enables modify mode.
        view = finder.findRequiredView(source, R.id.modify, "field 'modify' and method 'onClick'");
        target.modify = finder.castView(view, R.id.modify, "field 'modify'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.llModify = finder.castView(finder.findRequiredView(source, R.id.ll_modify, "field 'llModify'"), R.id.ll_modify, "field 'llModify'");
        // The scroll view must be bound before the activity reads its intent, because that step
        // replaces the scroll view's layout params.
        target.centent = finder.castView(finder.findRequiredView(source, R.id.centent, "field 'centent'"), R.id.centent, "field 'centent'");
        target.tvApplyOrganName = finder.castView(finder.findRequiredView(source, R.id.tv_apply_organ_name, "field 'tvApplyOrganName'"), R.id.tv_apply_organ_name, "field 'tvApplyOrganName'");
        target.tvSender = finder.castView(finder.findRequiredView(source, R.id.tv_sender, "field 'tvSender'"), R.id.tv_sender, "field 'tvSender'");
        // The sender phone view dials the sender number kept by the activity.
        view = finder.findRequiredView(source, R.id.tv_sender_phone, "field 'tvSenderPhone' and method 'onClick'");
        target.tvSenderPhone = finder.castView(view, R.id.tv_sender_phone, "field 'tvSenderPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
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
        // The quote person phone view dials the number taken from the order response.
        view = finder.findRequiredView(source, R.id.tv_baojia_person_phone, "field 'tvBaojiaPersonPhone' and method 'onClick'");
        target.tvBaojiaPersonPhone = finder.castView(view, R.id.tv_baojia_person_phone, "field 'tvBaojiaPersonPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.tvApplyDeptName = finder.castView(finder.findRequiredView(source, R.id.tv_apply_dept_name, "field 'tvApplyDeptName'"), R.id.tv_apply_dept_name, "field 'tvApplyDeptName'");
        // This is the cancel button, which opens the activity's cancel confirmation dialog.
        view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
        target.cancel = finder.castView(view, R.id.cancel, "field 'cancel'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.llCancel = finder.castView(finder.findRequiredView(source, R.id.ll_cancel, "field 'llCancel'"), R.id.ll_cancel, "field 'llCancel'");
        target.tvAuoPartRate = finder.castView(finder.findRequiredView(source, R.id.tv_auo_part_rate, "field 'tvAuoPartRate'"), R.id.tv_auo_part_rate, "field 'tvAuoPartRate'");
        target.tvAuoPartFee = finder.castView(finder.findRequiredView(source, R.id.tv_auo_part_fee, "field 'tvAuoPartFee'"), R.id.tv_auo_part_fee, "field 'tvAuoPartFee'");
        target.llAutoPart = finder.castView(finder.findRequiredView(source, R.id.ll_auto_part, "field 'llAutoPart'"), R.id.ll_auto_part, "field 'llAutoPart'");
        target.llCompany = finder.castView(finder.findRequiredView(source, R.id.ll_company, "field 'llCompany'"), R.id.ll_company, "field 'llCompany'");
        target.llBaojiaPerson = finder.castView(finder.findRequiredView(source, R.id.ll_baojia_person, "field 'llBaojiaPerson'"), R.id.ll_baojia_person, "field 'llBaojiaPerson'");
        target.tvLastBaoyangTime = finder.castView(finder.findRequiredView(source, R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'"), R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'");
        target.tvLastBaoyangMile = finder.castView(finder.findRequiredView(source, R.id.tv_last_baoyang_mile, "field 'tvLastBaoyangMile'"), R.id.tv_last_baoyang_mile, "field 'tvLastBaoyangMile'");
        target.tvBaojiaType = finder.castView(finder.findRequiredView(source, R.id.tv_baojia_type, "field 'tvBaojiaType'"), R.id.tv_baojia_type, "field 'tvBaojiaType'");
    }

    /**
     * Clears every field that bind set, in the same order. Click listeners are not removed here;
     * they stay attached to the views themselves.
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
        target.jujue = null;
        target.tvAllDiscount = null;
        target.tvAllFee = null;
        target.rlFee = null;
        target.modify = null;
        target.llModify = null;
        target.centent = null;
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
        target.cancel = null;
        target.llCancel = null;
        target.tvAuoPartRate = null;
        target.tvAuoPartFee = null;
        target.llAutoPart = null;
        target.llCompany = null;
        target.llBaojiaPerson = null;
        target.tvLastBaoyangTime = null;
        target.tvLastBaoyangMile = null;
        target.tvBaojiaType = null;
    }
}
