/*
 * Attaches each view field of YanShouActivity to the view with the matching layout id, and later
 * releases those fields. bind looks up every id in source through the Finder, casts the view to
 * the field's declared type and stores it on the target. unbind sets the same thirty fields back
 * to null. The id–field pairs here must stay in step with the @Bind annotations in the activity,
 * because a field left out of bind stays null. bind can only succeed once the layout holding these
 * ids has been inflated into source.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.AlignTextView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;

/**
 * The type is generic over T so that it can write straight into YanShouActivity or any subclass of
 * it. This only works because the bound fields are package-private and both classes share one
 * package.
 */
public class YanShouActivity$$ViewBinder<T extends YanShouActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // This single local is reused for every lookup, and each result is cast before the next
        // lookup replaces it.
        View view;
        // findRequiredView throws when the id is absent from source. The quoted string is only a
        // description for that error and names the target field.
        view = finder.findRequiredView(source, R.id.tv_order_no, "field 'tvOrderNo'");
        target.tvOrderNo = (TextView) finder.castView(view, R.id.tv_order_no, "field 'tvOrderNo'");
        view = finder.findRequiredView(source, R.id.tv_order_state, "field 'tvOrderState'");
        target.tvOrderState = (TextView) finder.castView(view, R.id.tv_order_state, "field 'tvOrderState'");
        // The id and the field name need not agree: the view with id tv_phone1 is stored in
        // tvCarno. Renaming either one means editing the pair here and the annotation in the
        // activity together.
        view = finder.findRequiredView(source, R.id.tv_phone1, "field 'tvCarno'");
        target.tvCarno = (TextView) finder.castView(view, R.id.tv_phone1, "field 'tvCarno'");
        view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
        target.tvDate = (TextView) finder.castView(view, R.id.tv_date, "field 'tvDate'");
        // castView checks the found view against the expected class. An AlignTextView field
        // therefore fails at bind time if the layout puts a different widget under aligntv1.
        view = finder.findRequiredView(source, R.id.aligntv1, "field 'aligntv1'");
        target.aligntv1 = (AlignTextView) finder.castView(view, R.id.aligntv1, "field 'aligntv1'");
        view = finder.findRequiredView(source, R.id.tv_applyer, "field 'tvApplyer'");
        target.tvApplyer = (TextView) finder.castView(view, R.id.tv_applyer, "field 'tvApplyer'");
        view = finder.findRequiredView(source, R.id.aligntv2, "field 'aligntv2'");
        target.aligntv2 = (AlignTextView) finder.castView(view, R.id.aligntv2, "field 'aligntv2'");
        view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
        target.tvPhone = (TextView) finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
        view = finder.findRequiredView(source, R.id.aligntv3, "field 'aligntv3'");
        target.aligntv3 = (AlignTextView) finder.castView(view, R.id.aligntv3, "field 'aligntv3'");
        view = finder.findRequiredView(source, R.id.tv_car_brand, "field 'tvCarBrand'");
        target.tvCarBrand = (TextView) finder.castView(view, R.id.tv_car_brand, "field 'tvCarBrand'");
        view = finder.findRequiredView(source, R.id.aligntv4, "field 'aligntv4'");
        target.aligntv4 = (AlignTextView) finder.castView(view, R.id.aligntv4, "field 'aligntv4'");
        view = finder.findRequiredView(source, R.id.tv_feedetail, "field 'tvFeedetail'");
        target.tvFeedetail = (TextView) finder.castView(view, R.id.tv_feedetail, "field 'tvFeedetail'");
        view = finder.findRequiredView(source, R.id.aligntv5, "field 'aligntv5'");
        target.aligntv5 = (AlignTextView) finder.castView(view, R.id.aligntv5, "field 'aligntv5'");
        view = finder.findRequiredView(source, R.id.tv_budan, "field 'tvBudan'");
        target.tvBudan = (TextView) finder.castView(view, R.id.tv_budan, "field 'tvBudan'");
        view = finder.findRequiredView(source, R.id.aligntv6, "field 'aligntv6'");
        target.aligntv6 = (AlignTextView) finder.castView(view, R.id.aligntv6, "field 'aligntv6'");
        view = finder.findRequiredView(source, R.id.tv_feesum, "field 'tvFeesum'");
        target.tvFeesum = (TextView) finder.castView(view, R.id.tv_feesum, "field 'tvFeesum'");
        view = finder.findRequiredView(source, R.id.aligntv7, "field 'aligntv7'");
        target.aligntv7 = (AlignTextView) finder.castView(view, R.id.aligntv7, "field 'aligntv7'");
        view = finder.findRequiredView(source, R.id.submit, "field 'submit'");
        target.submit = (Button) finder.castView(view, R.id.submit, "field 'submit'");
        view = finder.findRequiredView(source, R.id.rl_submit, "field 'rlSubmit'");
        target.rlSubmit = (RelativeLayout) finder.castView(view, R.id.rl_submit, "field 'rlSubmit'");
        view = finder.findRequiredView(source, R.id.rl_img, "field 'rlImg'");
        target.rlImg = (RelativeLayout) finder.castView(view, R.id.rl_img, "field 'rlImg'");
        view = finder.findRequiredView(source, R.id.ll_detail, "field 'llDetail'");
        target.llDetail = (LinearLayout) finder.castView(view, R.id.ll_detail, "field 'llDetail'");
        // divider is declared as a plain View, so it is stored without a cast.
        view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
        target.divider = view;
        // NoScrollGridView and NoScrollListView are cast the same way as framework widgets. The
        // layout must use these exact classes for these ids.
        view = finder.findRequiredView(source, R.id.picgridview, "field 'picgridview'");
        target.picgridview = (NoScrollGridView) finder.castView(view, R.id.picgridview, "field 'picgridview'");
        view = finder.findRequiredView(source, R.id.rl_fee2, "field 'rlFee2'");
        target.rlFee2 = (RelativeLayout) finder.castView(view, R.id.rl_fee2, "field 'rlFee2'");
        view = finder.findRequiredView(source, R.id.listview_weixiu, "field 'listviewWeixiu'");
        target.listviewWeixiu = (NoScrollListView) finder.castView(view, R.id.listview_weixiu, "field 'listviewWeixiu'");
        view = finder.findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'");
        target.llWeixiu = (LinearLayout) finder.castView(view, R.id.ll_weixiu, "field 'llWeixiu'");
        view = finder.findRequiredView(source, R.id.listview_peijian, "field 'listviewPeijian'");
        target.listviewPeijian = (NoScrollListView) finder.castView(view, R.id.listview_peijian, "field 'listviewPeijian'");
        view = finder.findRequiredView(source, R.id.ll_peijian, "field 'llPeijian'");
        target.llPeijian = (LinearLayout) finder.castView(view, R.id.ll_peijian, "field 'llPeijian'");
        view = finder.findRequiredView(source, R.id.listview_other_fee, "field 'listviewOtherFee'");
        target.listviewOtherFee = (NoScrollListView) finder.castView(view, R.id.listview_other_fee, "field 'listviewOtherFee'");
        view = finder.findRequiredView(source, R.id.ll_other_fee, "field 'llOtherFee'");
        target.llOtherFee = (LinearLayout) finder.castView(view, R.id.ll_other_fee, "field 'llOtherFee'");
    }

    @Override
    public void unbind(T target) {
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
        target.rlFee2 = null;
        target.listviewWeixiu = null;
        target.llWeixiu = null;
        target.listviewPeijian = null;
        target.llPeijian = null;
        target.listviewOtherFee = null;
        target.llOtherFee = null;
    }
}
