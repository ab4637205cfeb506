/*
 * Binds the views of WeiBaoModifyProjectActivity to its fields and routes six of them to the
 * activity's single onClick handler. bind resolves each id against the source, casts the view into
 * the target field and, for the clickable ids, attaches a listener that forwards to
 * target.onClick. unbind clears the same fourteen fields so the activity no longer holds its
 * views. The field list and click ids here must stay in step with the activity's Bind fields and
 * its OnClick id list.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import com.obvoto.careasy.R;

public class WeiBaoModifyProjectActivity$$ViewBinder<T extends com.obvoto.careasy.weibao.activity.WeiBaoModifyProjectActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails at bind time;
   * the quoted text names the field and method in that error. A view that is both a field and a
   * click target is looked up once into the local view and then reused for both.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_weixiu, "field 'ivWeixiu' and method 'onClick'");
    target.ivWeixiu = finder.castView(view, R.id.iv_weixiu, "field 'ivWeixiu'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_baoyang, "field 'ivBaoyang' and method 'onClick'");
    target.ivBaoyang = finder.castView(view, R.id.iv_baoyang, "field 'ivBaoyang'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_weixiu, "field 'tvWeixiu' and method 'onClick'");
    target.tvWeixiu = finder.castView(view, R.id.tv_weixiu, "field 'tvWeixiu'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    // Lists and layouts that only need a field reference are found and cast in one expression,
    // with no listener.
    target.listviewWeixiu = finder.castView((View) finder.findRequiredView(source, R.id.listview_weixiu, "field 'listviewWeixiu'"), R.id.listview_weixiu, "field 'listviewWeixiu'");
    target.llWeixiu = finder.castView((View) finder.findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'"), R.id.ll_weixiu, "field 'llWeixiu'");
    view = finder.findRequiredView(source, R.id.tv_baoyang, "field 'tvBaoyang' and method 'onClick'");
    target.tvBaoyang = finder.castView(view, R.id.tv_baoyang, "field 'tvBaoyang'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    target.listviewBaoyang = finder.castView((View) finder.findRequiredView(source, R.id.listview_baoyang, "field 'listviewBaoyang'"), R.id.listview_baoyang, "field 'listviewBaoyang'");
    target.llBaoyang = finder.castView((View) finder.findRequiredView(source, R.id.ll_baoyang, "field 'llBaoyang'"), R.id.ll_baoyang, "field 'llBaoyang'");
    view = finder.findRequiredView(source, R.id.tv_choose_company, "field 'tvChooseCompany' and method 'onClick'");
    target.tvChooseCompany = finder.castView(view, R.id.tv_choose_company, "field 'tvChooseCompany'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    target.listviewCompany = finder.castView((View) finder.findRequiredView(source, R.id.listview_company, "field 'listviewCompany'"), R.id.listview_company, "field 'listviewCompany'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    target.tv_sn = finder.castView((View) finder.findRequiredView(source, R.id.tv_sn, "field 'tv_sn'"), R.id.tv_sn, "field 'tv_sn'");
    target.llFactory = finder.castView((View) finder.findRequiredView(source, R.id.ll_factory, "field 'llFactory'"), R.id.ll_factory, "field 'llFactory'");
    target.llProject = finder.castView((View) finder.findRequiredView(source, R.id.ll_project, "field 'llProject'"), R.id.ll_project, "field 'llProject'");
  }

  /**
   * Nulls every field set in bind, fourteen in all, including the six that also carry click
   * listeners.
   */
  @Override public void unbind(T target) {
    target.ivWeixiu = null;
    target.ivBaoyang = null;
    target.tvWeixiu = null;
    target.listviewWeixiu = null;
    target.llWeixiu = null;
    target.tvBaoyang = null;
    target.listviewBaoyang = null;
    target.llBaoyang = null;
    target.tvChooseCompany = null;
    target.listviewCompany = null;
    target.submit = null;
    target.tv_sn = null;
    target.llFactory = null;
    target.llProject = null;
  }
}
