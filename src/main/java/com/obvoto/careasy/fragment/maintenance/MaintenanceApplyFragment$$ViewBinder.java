/*
 * Wires the views of a MaintenanceApplyFragment's layout into the fragment's fields and removes
 * them again. bind finds each id in the source view through the ButterKnife Finder, casts it to
 * the field's declared type and stores it. Six of the views also get a click listener that
 * forwards to the fragment's single onClick method. unbind sets the same 34 fields back to null,
 * so after it runs the fragment holds no view references.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

/**
 * ButterKnife.bind locates this binder from the fragment's class name. T is any subclass of the
 * fragment, so a subclass is bound by the same code.
 */
public class MaintenanceApplyFragment$$ViewBinder<T extends MaintenanceApplyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view given to ButterKnife.bind. findRequiredView throws if an id is absent
   * from the layout, and the description string only feeds that error message. A layout change
   * that drops or renames any of these ids therefore fails here, when the view is created.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and its listener: the same view object is cast into the
    // field and then receives the click handler.
    view = finder.findRequiredView(source, R.id.rl_baojia, "field 'rlBaojia' and method 'onClick'");
    target.rlBaojia = finder.castView(view, R.id.rl_baojia, "field 'rlBaojia'");
    // DebouncingOnClickListener ignores clicks that arrive soon after one it has already passed
    // on. A quick double tap on a row or on submit therefore reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // All six listeners call the same target.onClick. The fragment tells them apart by the
        // view id, so every id bound here needs a matching case in that switch.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_car_message, "field 'rlCarMessage' and method 'onClick'");
    target.rlCarMessage = finder.castView(view, R.id.rl_car_message, "field 'rlCarMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_weixiu, "field 'rlWeixiu' and method 'onClick'");
    target.rlWeixiu = finder.castView(view, R.id.rl_weixiu, "field 'rlWeixiu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_baoyang, "field 'rlBaoyang' and method 'onClick'");
    target.rlBaoyang = finder.castView(view, R.id.rl_baoyang, "field 'rlBaoyang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_choose_weixiufactory, "field 'rlChooseWeixiufactory' and method 'onClick'");
    target.rlChooseWeixiufactory = finder.castView(view, R.id.rl_choose_weixiufactory, "field 'rlChooseWeixiufactory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The rest of the views get no listener here. The fragment attaches its own listeners to some
    // of them, such as rlImg, autoLasttimeinput and the two project rows. castView throws if the
    // view is not an instance of the field's type.
    target.ivBaojia = finder.castView(finder.findRequiredView(source, R.id.iv_baojia, "field 'ivBaojia'"), R.id.iv_baojia, "field 'ivBaojia'");
    target.ivCarImage = finder.castView(finder.findRequiredView(source, R.id.iv_car_image, "field 'ivCarImage'"), R.id.iv_car_image, "field 'ivCarImage'");
    target.ivWeixiu = finder.castView(finder.findRequiredView(source, R.id.iv_weixiu, "field 'ivWeixiu'"), R.id.iv_weixiu, "field 'ivWeixiu'");
    target.ivBaoyang = finder.castView(finder.findRequiredView(source, R.id.iv_baoyang, "field 'ivBaoyang'"), R.id.iv_baoyang, "field 'ivBaoyang'");
    target.llCarinfoDetail = finder.castView(finder.findRequiredView(source, R.id.ll_carinfo_detail, "field 'llCarinfoDetail'"), R.id.ll_carinfo_detail, "field 'llCarinfoDetail'");
    target.llWeixiudetail = finder.castView(finder.findRequiredView(source, R.id.ll_weixiudetail, "field 'llWeixiudetail'"), R.id.ll_weixiudetail, "field 'llWeixiudetail'");
    target.llBaoyangDetail = finder.castView(finder.findRequiredView(source, R.id.ll_baoyang_detail, "field 'llBaoyangDetail'"), R.id.ll_baoyang_detail, "field 'llBaoyangDetail'");
    target.autoCarno = finder.castView(finder.findRequiredView(source, R.id.auto_carno, "field 'autoCarno'"), R.id.auto_carno, "field 'autoCarno'");
    target.autoCarcolor = finder.castView(finder.findRequiredView(source, R.id.auto_carcolor, "field 'autoCarcolor'"), R.id.auto_carcolor, "field 'autoCarcolor'");
    target.autoCarType = finder.castView(finder.findRequiredView(source, R.id.auto_car_type, "field 'autoCarType'"), R.id.auto_car_type, "field 'autoCarType'");
    target.autoTvCarxinghao = finder.castView(finder.findRequiredView(source, R.id.auto_tv_carxinghao, "field 'autoTvCarxinghao'"), R.id.auto_tv_carxinghao, "field 'autoTvCarxinghao'");
    target.autoTvFrame = finder.castView(finder.findRequiredView(source, R.id.auto_tv_frame, "field 'autoTvFrame'"), R.id.auto_tv_frame, "field 'autoTvFrame'");
    target.autoTvEngineno = finder.castView(finder.findRequiredView(source, R.id.auto_tv_engineno, "field 'autoTvEngineno'"), R.id.auto_tv_engineno, "field 'autoTvEngineno'");
    target.autoTvWatchno = finder.castView(finder.findRequiredView(source, R.id.auto_tv_watchno, "field 'autoTvWatchno'"), R.id.auto_tv_watchno, "field 'autoTvWatchno'");
    target.autoTvBuyCarTime = finder.castView(finder.findRequiredView(source, R.id.auto_tv_buy_car_time, "field 'autoTvBuyCarTime'"), R.id.auto_tv_buy_car_time, "field 'autoTvBuyCarTime'");
    target.autoTvFuwufangshi = finder.castView(finder.findRequiredView(source, R.id.auto_tv_fuwufangshi, "field 'autoTvFuwufangshi'"), R.id.auto_tv_fuwufangshi, "field 'autoTvFuwufangshi'");
    target.rlFuwufangshi = finder.castView(finder.findRequiredView(source, R.id.rl_fuwufangshi, "field 'rlFuwufangshi'"), R.id.rl_fuwufangshi, "field 'rlFuwufangshi'");
    target.autoLasttimeinput = finder.castView(finder.findRequiredView(source, R.id.auto_lasttimeinput, "field 'autoLasttimeinput'"), R.id.auto_lasttimeinput, "field 'autoLasttimeinput'");
    target.picgridview = finder.castView(finder.findRequiredView(source, R.id.picgridview, "field 'picgridview'"), R.id.picgridview, "field 'picgridview'");
    target.edWxproject = finder.castView(finder.findRequiredView(source, R.id.ed_wxproject, "field 'edWxproject'"), R.id.ed_wxproject, "field 'edWxproject'");
    target.edWxbeizhu = finder.castView(finder.findRequiredView(source, R.id.ed_wxbeizhu, "field 'edWxbeizhu'"), R.id.ed_wxbeizhu, "field 'edWxbeizhu'");
    target.edByproject = finder.castView(finder.findRequiredView(source, R.id.ed_byproject, "field 'edByproject'"), R.id.ed_byproject, "field 'edByproject'");
    target.autoTvLastmile = finder.castView(finder.findRequiredView(source, R.id.auto_tv_lastmile, "field 'autoTvLastmile'"), R.id.auto_tv_lastmile, "field 'autoTvLastmile'");
    target.edBybeizhu = finder.castView(finder.findRequiredView(source, R.id.ed_bybeizhu, "field 'edBybeizhu'"), R.id.ed_bybeizhu, "field 'edBybeizhu'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
    target.rlImg = finder.castView(finder.findRequiredView(source, R.id.rl_img, "field 'rlImg'"), R.id.rl_img, "field 'rlImg'");
    target.ivWeixiuproject = finder.castView(finder.findRequiredView(source, R.id.iv_weixiuproject, "field 'ivWeixiuproject'"), R.id.iv_weixiuproject, "field 'ivWeixiuproject'");
    target.ivBaoyangproject = finder.castView(finder.findRequiredView(source, R.id.iv_baoyangproject, "field 'ivBaoyangproject'"), R.id.iv_baoyangproject, "field 'ivBaoyangproject'");
  }

  /**
   * Called from ButterKnife.unbind in the fragment's onDestroyView. After this, every bound field
   * is null until the next bind, so any callback that touches these fields after the view is gone
   * would hit null.
   */
  @Override public void unbind(T target) {
    target.rlBaojia = null;
    target.rlCarMessage = null;
    target.rlWeixiu = null;
    target.rlBaoyang = null;
    target.rlChooseWeixiufactory = null;
    target.submit = null;
    target.ivBaojia = null;
    target.ivCarImage = null;
    target.ivWeixiu = null;
    target.ivBaoyang = null;
    target.llCarinfoDetail = null;
    target.llWeixiudetail = null;
    target.llBaoyangDetail = null;
    target.autoCarno = null;
    target.autoCarcolor = null;
    target.autoCarType = null;
    target.autoTvCarxinghao = null;
    target.autoTvFrame = null;
    target.autoTvEngineno = null;
    target.autoTvWatchno = null;
    target.autoTvBuyCarTime = null;
    target.autoTvFuwufangshi = null;
    target.rlFuwufangshi = null;
    target.autoLasttimeinput = null;
    target.picgridview = null;
    target.edWxproject = null;
    target.edWxbeizhu = null;
    target.edByproject = null;
    target.autoTvLastmile = null;
    target.edBybeizhu = null;
    target.listView = null;
    target.rlImg = null;
    target.ivWeixiuproject = null;
    target.ivBaoyangproject = null;
  }
}
