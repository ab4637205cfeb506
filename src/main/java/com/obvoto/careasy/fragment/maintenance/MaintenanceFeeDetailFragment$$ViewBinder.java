/*
 * Binds the seven views of MaintenanceFeeDetailFragment to its fields and releases them again.
 * bind looks up each id in source through the ButterKnife finder, which fails with the quoted
 * field name when a view is missing, and then casts the view to the field's declared type. unbind
 * nulls the same seven fields, so the fragment keeps no view references once its view is gone.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.view.View;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;

public class MaintenanceFeeDetailFragment$$ViewBinder<T extends com.obvoto.careasy.fragment.maintenance.MaintenanceFeeDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tv_brand, "field 'tvBrand'");
    target.tvBrand = finder.castView(view, R.id.tv_brand, "field 'tvBrand'");
    view = finder.findRequiredView(source, R.id.tv_fee, "field 'tvFee'");
    target.tvFee = finder.castView(view, R.id.tv_fee, "field 'tvFee'");
    view = finder.findRequiredView(source, R.id.tv_budan, "field 'tvBudan'");
    target.tvBudan = finder.castView(view, R.id.tv_budan, "field 'tvBudan'");
    view = finder.findRequiredView(source, R.id.tv_sumfee, "field 'tvSumfee'");
    target.tvSumfee = finder.castView(view, R.id.tv_sumfee, "field 'tvSumfee'");
    view = finder.findRequiredView(source, R.id.ll_detail, "field 'llDetail'");
    target.llDetail = finder.castView(view, R.id.ll_detail, "field 'llDetail'");
  }

  /**
   * Reached from the fragment's onDestroyView through ButterKnife.unbind; afterwards llDetail is
   * null, which onResult tests before touching any view.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvPhone = null;
    target.tvBrand = null;
    target.tvFee = null;
    target.tvBudan = null;
    target.tvSumfee = null;
    target.llDetail = null;
  }
}
