/*
 * Binds the views of a maintenance review screen to the fields of its activity and clears those
 * fields again. bind looks up each view by resource id in the given source, checks its type and
 * stores it in the matching field of the target; the submit button also gets a debounced click
 * listener that calls the target's onClick. unbind sets every field that bind filled back to null.
 * bind must run before the activity touches any of these fields, and they stay usable until unbind
 * is called.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.AlignTextView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;

/**
 * The type parameter lets this binder fill any subclass of ShenHeActivity, because it only writes
 * fields declared on that class.
 */
public class ShenHeActivity$$ViewBinder<T extends ShenHeActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Field assignments run in sequence, so if one id is missing, every later field is left
        // unset.
        target.tvOrderNo = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_order_no, "field \'tvOrderNo\'"), R.id.tv_order_no, "field \'tvOrderNo\'");
        target.tvOrderState = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_order_state, "field \'tvOrderState\'"), R.id.tv_order_state, "field \'tvOrderState\'");
        target.tvCarno = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_phone1, "field \'tvCarno\'"), R.id.tv_phone1, "field \'tvCarno\'");
        target.tvDate = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_date, "field \'tvDate\'"), R.id.tv_date, "field \'tvDate\'");
        target.aligntv1 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv1, "field \'aligntv1\'"), R.id.aligntv1, "field \'aligntv1\'");
        target.tvApplyer = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_applyer, "field \'tvApplyer\'"), R.id.tv_applyer, "field \'tvApplyer\'");
        target.aligntv2 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv2, "field \'aligntv2\'"), R.id.aligntv2, "field \'aligntv2\'");
        target.tvPhone = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_phone, "field \'tvPhone\'"), R.id.tv_phone, "field \'tvPhone\'");
        target.aligntv3 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv3, "field \'aligntv3\'"), R.id.aligntv3, "field \'aligntv3\'");
        target.tvCarBrand = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_car_brand, "field \'tvCarBrand\'"), R.id.tv_car_brand, "field \'tvCarBrand\'");
        target.aligntv4 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv4, "field \'aligntv4\'"), R.id.aligntv4, "field \'aligntv4\'");
        target.tvBuytime = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_buytime, "field \'tvBuytime\'"), R.id.tv_buytime, "field \'tvBuytime\'");
        target.aligntv5 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv5, "field \'aligntv5\'"), R.id.aligntv5, "field \'aligntv5\'");
        target.tvFuwuType = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_fuwu_type, "field \'tvFuwuType\'"), R.id.tv_fuwu_type, "field \'tvFuwuType\'");
        target.aligntv6 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv6, "field \'aligntv6\'"), R.id.aligntv6, "field \'aligntv6\'");
        target.tvWeihuDanwei = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_weihu_danwei, "field \'tvWeihuDanwei\'"), R.id.tv_weihu_danwei, "field \'tvWeihuDanwei\'");
        target.aligntv7 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv7, "field \'aligntv7\'"), R.id.aligntv7, "field \'aligntv7\'");
        target.tvWeihuType = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_weihu_type, "field \'tvWeihuType\'"), R.id.tv_weihu_type, "field \'tvWeihuType\'");
        target.aligntv8 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv8, "field \'aligntv8\'"), R.id.aligntv8, "field \'aligntv8\'");
        target.tvWeixiuProject = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_weixiu_project, "field \'tvWeixiuProject\'"), R.id.tv_weixiu_project, "field \'tvWeixiuProject\'");
        target.aligntv9 = (AlignTextView)finder.castView((View)finder.findRequiredView(source, R.id.aligntv9, "field \'aligntv9\'"), R.id.aligntv9, "field \'aligntv9\'");
        target.tvWatchmile = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_watchmile, "field \'tvWatchmile\'"), R.id.tv_watchmile, "field \'tvWatchmile\'");
        // The submit view is fetched once and used twice: cast into the field and given the click
        // listener. Its description names both uses, so a missing button reports both.
        View view = (View)finder.findRequiredView(source, R.id.submit, "field \'submit\' and method \'onClick\'");
        target.submit = (Button)finder.castView(view, R.id.submit, "field \'submit\'");
        // The debounced listener drops a second tap that arrives while the first is still being
        // handled. A listener set later on the same button, as the activity does after binding,
        // replaces this one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
        target.rlSubmit = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.rl_submit, "field \'rlSubmit\'"), R.id.rl_submit, "field \'rlSubmit\'");
        target.tvBaoyang = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_baoyang, "field \'tvBaoyang\'"), R.id.tv_baoyang, "field \'tvBaoyang\'");
        target.llDetail = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.ll_detail, "field \'llDetail\'"), R.id.ll_detail, "field \'llDetail\'");
        target.picgridview = (NoScrollGridView)finder.castView((View)finder.findRequiredView(source, R.id.picgridview, "field \'picgridview\'"), R.id.picgridview, "field \'picgridview\'");
        target.rlImg = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.rl_img, "field \'rlImg\'"), R.id.rl_img, "field \'rlImg\'");
        // The divider field is declared as a plain View, so no castView check is needed and the
        // found view is stored directly.
        target.divider = (View)finder.findRequiredView(source, R.id.divider, "field \'divider\'");
        target.rlCompanyOnly = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.rl_company_only, "field \'rlCompanyOnly\'"), R.id.rl_company_only, "field \'rlCompanyOnly\'");
        target.listviewCompanyName = (NoScrollListView)finder.castView((View)finder.findRequiredView(source, R.id.listview_company_name, "field \'listviewCompanyName\'"), R.id.listview_company_name, "field \'listviewCompanyName\'");
        target.rlCompanyMore = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.rl_company_more, "field \'rlCompanyMore\'"), R.id.rl_company_more, "field \'rlCompanyMore\'");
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
        target.tvBuytime = null;
        target.aligntv5 = null;
        target.tvFuwuType = null;
        target.aligntv6 = null;
        target.tvWeihuDanwei = null;
        target.aligntv7 = null;
        target.tvWeihuType = null;
        target.aligntv8 = null;
        target.tvWeixiuProject = null;
        target.aligntv9 = null;
        target.tvWatchmile = null;
        target.submit = null;
        target.rlSubmit = null;
        target.tvBaoyang = null;
        target.llDetail = null;
        target.picgridview = null;
        target.rlImg = null;
        target.divider = null;
        target.rlCompanyOnly = null;
        target.listviewCompanyName = null;
        target.rlCompanyMore = null;
    }
}
