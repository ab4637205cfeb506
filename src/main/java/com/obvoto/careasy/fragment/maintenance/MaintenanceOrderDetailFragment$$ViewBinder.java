/*
 * Finds each view the order detail fragment needs inside the inflated layout, stores it in the
 * matching package-private field of the target, and clears those same fields again on unbind.
 * ButterKnife.bind in the fragment's onCreateView drives bind and ButterKnife.unbind in
 * onDestroyView drives unbind, so the fields are non-null only between those two calls. The ids
 * here must stay in step with both the @Bind fields and the layout, because every lookup is
 * required.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;

/**
 * Typed on the fragment so it can assign straight into its package-private view fields; making
 * those fields private would stop these assignments from compiling.
 */
public class MaintenanceOrderDetailFragment$$ViewBinder<T extends com.obvoto.careasy.fragment.maintenance.MaintenanceOrderDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so an id missing from the inflated layout makes binding
   * fail at once, with the quoted field description in the message, instead of leaving a null
   * field behind; castView then converts the view to the declared field type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_applyer, "field 'tvApplyer'");
    target.tvApplyer = finder.castView(view, R.id.tv_applyer, "field 'tvApplyer'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tv_car_brand, "field 'tvCarBrand'");
    target.tvCarBrand = finder.castView(view, R.id.tv_car_brand, "field 'tvCarBrand'");
    view = finder.findRequiredView(source, R.id.tv_buytime, "field 'tvBuytime'");
    target.tvBuytime = finder.castView(view, R.id.tv_buytime, "field 'tvBuytime'");
    view = finder.findRequiredView(source, R.id.tv_fuwu_type, "field 'tvFuwuType'");
    target.tvFuwuType = finder.castView(view, R.id.tv_fuwu_type, "field 'tvFuwuType'");
    view = finder.findRequiredView(source, R.id.tv_weihu_danwei, "field 'tvWeihuDanwei'");
    target.tvWeihuDanwei = finder.castView(view, R.id.tv_weihu_danwei, "field 'tvWeihuDanwei'");
    view = finder.findRequiredView(source, R.id.tv_weihu_type, "field 'tvWeihuType'");
    target.tvWeihuType = finder.castView(view, R.id.tv_weihu_type, "field 'tvWeihuType'");
    view = finder.findRequiredView(source, R.id.tv_baoyang, "field 'tvBaoyang'");
    target.tvBaoyang = finder.castView(view, R.id.tv_baoyang, "field 'tvBaoyang'");
    view = finder.findRequiredView(source, R.id.tv_weixiu_project, "field 'tvWeixiuProject'");
    target.tvWeixiuProject = finder.castView(view, R.id.tv_weixiu_project, "field 'tvWeixiuProject'");
    view = finder.findRequiredView(source, R.id.tv_watchmile, "field 'tvWatchmile'");
    target.tvWatchmile = finder.castView(view, R.id.tv_watchmile, "field 'tvWatchmile'");
    view = finder.findRequiredView(source, R.id.ll_detail, "field 'llDetail'");
    target.llDetail = finder.castView(view, R.id.ll_detail, "field 'llDetail'");
    view = finder.findRequiredView(source, R.id.divide1, "field 'divide1'");
    // divide1 is declared as a plain View, so it is stored without a cast; divide2 below is
    // handled the same way.
    target.divide1 = view;
    view = finder.findRequiredView(source, R.id.picgridview1, "field 'picgridview1'");
    target.picgridview1 = finder.castView(view, R.id.picgridview1, "field 'picgridview1'");
    view = finder.findRequiredView(source, R.id.rl_img1, "field 'rlImg1'");
    target.rlImg1 = finder.castView(view, R.id.rl_img1, "field 'rlImg1'");
    view = finder.findRequiredView(source, R.id.divide2, "field 'divide2'");
    target.divide2 = view;
    view = finder.findRequiredView(source, R.id.picgridview2, "field 'picgridview2'");
    target.picgridview2 = finder.castView(view, R.id.picgridview2, "field 'picgridview2'");
    view = finder.findRequiredView(source, R.id.rl_img2, "field 'rlImg2'");
    target.rlImg2 = finder.castView(view, R.id.rl_img2, "field 'rlImg2'");
    view = finder.findRequiredView(source, R.id.rl_company_only, "field 'rlCompanyOnly'");
    target.rlCompanyOnly = finder.castView(view, R.id.rl_company_only, "field 'rlCompanyOnly'");
    view = finder.findRequiredView(source, R.id.listview_company_name, "field 'listviewCompanyName'");
    target.listviewCompanyName = finder.castView(view, R.id.listview_company_name, "field 'listviewCompanyName'");
    view = finder.findRequiredView(source, R.id.rl_company_more, "field 'rlCompanyMore'");
    target.rlCompanyMore = finder.castView(view, R.id.rl_company_more, "field 'rlCompanyMore'");
  }

  /**
   * Nulls all twenty fields that bind assigned; the fragment's onResult checks llDetail for null
   * to skip work on a view that has already been torn down.
   */
  @Override public void unbind(T target) {
    target.tvApplyer = null;
    target.tvPhone = null;
    target.tvCarBrand = null;
    target.tvBuytime = null;
    target.tvFuwuType = null;
    target.tvWeihuDanwei = null;
    target.tvWeihuType = null;
    target.tvBaoyang = null;
    target.tvWeixiuProject = null;
    target.tvWatchmile = null;
    target.llDetail = null;
    target.divide1 = null;
    target.picgridview1 = null;
    target.rlImg1 = null;
    target.divide2 = null;
    target.picgridview2 = null;
    target.rlImg2 = null;
    target.rlCompanyOnly = null;
    target.listviewCompanyName = null;
    target.rlCompanyMore = null;
  }
}
