/*
 * Connects the views of the WeiBaoModifyOrderActivity layout to that activity's fields. bind looks
 * up each required view by id in source through the Finder, casts it to the field's declared type
 * and stores it on target. For the views that take clicks, it also attaches a
 * DebouncingOnClickListener that forwards the click to target.onClick, where the view id picks the
 * action. unbind nulls the same fields so the activity stops holding views. bind must run after
 * the layout is set, because every lookup is required and a missing id throws.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.BigButton;

/**
 * The type parameter lets this binder serve the activity or any subclass of it. The fields it
 * writes are package-visible, which is why the binder lives in the same package.
 */
public class WeiBaoModifyOrderActivity$$ViewBinder<T extends com.obvoto.careasy.weibao.activity.WeiBaoModifyOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object that owns the views (the activity itself when it calls
   * ButterKnife.bind(this)), and finder decides how to search it. There are 32 lookups in all, and
   * 14 of them also get a click listener.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every clickable view, because the same View instance must both be stored in the
    // field and receive the listener.
    View view;
    // The description string is only used in the exception message when the id is missing from the
    // layout, so it names both the field and the onClick method that depend on it.
    view = finder.findRequiredView(source, R.id.tv_carno, "field 'tvCarno' and method 'onClick'");
    // castView checks the found view against the field's declared type (TextView here). A layout
    // that uses an incompatible widget for this id fails at bind time with a message naming the
    // field.
    target.tvCarno = finder.castView(view, R.id.tv_carno, "field 'tvCarno'");
    // The debouncing listener drops a second click that arrives before the first has been
    // dispatched, so a quick double tap starts the handler once. Every listener in this method
    // calls the same target.onClick, so what a tap does is decided only by the switch on the view
    // id in the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are found and cast in one expression. edBrand must be a
    // ContainsEmojiEditText in the layout, because that is the field's declared type.
    target.edBrand = finder.castView(finder.<View>findRequiredView(source, R.id.ed_brand, "field 'edBrand'"), R.id.ed_brand, "field 'edBrand'");
    target.edModel = finder.castView(finder.<View>findRequiredView(source, R.id.ed_model, "field 'edModel'"), R.id.ed_model, "field 'edModel'");
    view = finder.findRequiredView(source, R.id.tv_buy_time, "field 'tvBuyTime' and method 'onClick'");
    target.tvBuyTime = finder.castView(view, R.id.tv_buy_time, "field 'tvBuyTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edMile = finder.castView(finder.<View>findRequiredView(source, R.id.ed_mile, "field 'edMile'"), R.id.ed_mile, "field 'edMile'");
    // The image radio buttons for the two item sections (ivWeixiu, ivBaoyang) are clickable so the
    // activity can toggle them.
    view = finder.findRequiredView(source, R.id.iv_weixiu, "field 'ivWeixiu' and method 'onClick'");
    target.ivWeixiu = finder.castView(view, R.id.iv_weixiu, "field 'ivWeixiu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_baoyang, "field 'ivBaoyang' and method 'onClick'");
    target.ivBaoyang = finder.castView(view, R.id.iv_baoyang, "field 'ivBaoyang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvWeixiu is clickable because the activity shows the chosen items as text here and uses the
    // tap to reopen the item picker.
    view = finder.findRequiredView(source, R.id.tv_weixiu, "field 'tvWeixiu' and method 'onClick'");
    target.tvWeixiu = finder.castView(view, R.id.tv_weixiu, "field 'tvWeixiu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only the list view itself is bound here. Its row clicks are wired separately in the
    // activity's setupListeners, not through onClick.
    target.listviewWeixiu = finder.castView(finder.<View>findRequiredView(source, R.id.listview_weixiu, "field 'listviewWeixiu'"), R.id.listview_weixiu, "field 'listviewWeixiu'");
    target.llWeixiu = finder.castView(finder.<View>findRequiredView(source, R.id.ll_weixiu, "field 'llWeixiu'"), R.id.ll_weixiu, "field 'llWeixiu'");
    view = finder.findRequiredView(source, R.id.tv_baoyang, "field 'tvBaoyang' and method 'onClick'");
    target.tvBaoyang = finder.castView(view, R.id.tv_baoyang, "field 'tvBaoyang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.listviewBaoyang = finder.castView(finder.<View>findRequiredView(source, R.id.listview_baoyang, "field 'listviewBaoyang'"), R.id.listview_baoyang, "field 'listviewBaoyang'");
    target.llBaoyang = finder.castView(finder.<View>findRequiredView(source, R.id.ll_baoyang, "field 'llBaoyang'"), R.id.ll_baoyang, "field 'llBaoyang'");
    // tvChooseCompany opens the factory picker from the activity's onClick when no factories are
    // shown yet.
    view = finder.findRequiredView(source, R.id.tv_choose_company, "field 'tvChooseCompany' and method 'onClick'");
    target.tvChooseCompany = finder.castView(view, R.id.tv_choose_company, "field 'tvChooseCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.listviewCompany = finder.castView(finder.<View>findRequiredView(source, R.id.listview_company, "field 'listviewCompany'"), R.id.listview_company, "field 'listviewCompany'");
    view = finder.findRequiredView(source, R.id.tv_arrive_type, "field 'tvArriveType' and method 'onClick'");
    target.tvArriveType = finder.castView(view, R.id.tv_arrive_type, "field 'tvArriveType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two quote radio images (ivBaojia and ivBaojiaNo) both route to onClick. The activity can
    // disable them with setClickable(false), and then this listener no longer fires for taps.
    view = finder.findRequiredView(source, R.id.iv_baojia, "field 'ivBaojia' and method 'onClick'");
    target.ivBaojia = finder.castView(view, R.id.iv_baojia, "field 'ivBaojia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_baojia_no, "field 'ivBaojiaNo' and method 'onClick'");
    target.ivBaojiaNo = finder.castView(view, R.id.iv_baojia_no, "field 'ivBaojiaNo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edBeizhu = finder.castView(finder.<View>findRequiredView(source, R.id.ed_beizhu, "field 'edBeizhu'"), R.id.ed_beizhu, "field 'edBeizhu'");
    // picgridview is the grid the activity hands to its image selector for showing and adding
    // photos.
    target.picgridview = finder.castView(finder.<View>findRequiredView(source, R.id.picgridview, "field 'picgridview'"), R.id.picgridview, "field 'picgridview'");
    target.llPic = finder.castView(finder.<View>findRequiredView(source, R.id.ll_pic, "field 'llPic'"), R.id.ll_pic, "field 'llPic'");
    // submit is declared as BigButton in the activity, so the layout view with this id must be
    // one.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.usepersondept = finder.castView(finder.<View>findRequiredView(source, R.id.usepersondept, "field 'usepersondept'"), R.id.usepersondept, "field 'usepersondept'");
    // rl_top is a container layout, not a text view, so the whole row is tappable and starts
    // applier selection in the activity.
    view = finder.findRequiredView(source, R.id.rl_top, "field 'rlTop' and method 'onClick'");
    target.rlTop = finder.castView(view, R.id.rl_top, "field 'rlTop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.applyPhone = finder.castView(finder.<View>findRequiredView(source, R.id.apply_phone, "field 'applyPhone'"), R.id.apply_phone, "field 'applyPhone'");
    target.rlUser = finder.castView(finder.<View>findRequiredView(source, R.id.rl_user, "field 'rlUser'"), R.id.rl_user, "field 'rlUser'");
    target.useperson = finder.castView(finder.<View>findRequiredView(source, R.id.useperson, "field 'useperson'"), R.id.useperson, "field 'useperson'");
    target.sendCarPhone = finder.castView(finder.<View>findRequiredView(source, R.id.send_car_phone, "field 'sendCarPhone'"), R.id.send_car_phone, "field 'sendCarPhone'");
    // iv_send_user starts the same person-selection screen as rl_top, for the other role.
    view = finder.findRequiredView(source, R.id.iv_send_user, "field 'ivSendUser' and method 'onClick'");
    target.ivSendUser = finder.castView(view, R.id.iv_send_user, "field 'ivSendUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llCarno = finder.castView(finder.<View>findRequiredView(source, R.id.ll_carno, "field 'llCarno'"), R.id.ll_carno, "field 'llCarno'");
    // The last-maintain-date label is clickable so the activity can open its date picker.
    view = finder.findRequiredView(source, R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime' and method 'onClick'");
    target.tvLastBaoyangTime = finder.castView(view, R.id.tv_last_baoyang_time, "field 'tvLastBaoyangTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last lookup. Its field is also given input filters by the activity after binding.
    target.edLastBaoyangMile = finder.castView(finder.<View>findRequiredView(source, R.id.ed_last_baoyang_mile, "field 'edLastBaoyangMile'"), R.id.ed_last_baoyang_mile, "field 'edLastBaoyangMile'");
  }

  /**
   * Clears each of the 32 fields set in bind, in the same order. It does not detach the click
   * listeners from the views.
   */
  @Override
  public void unbind(T target) {
    target.tvCarno = null;
    target.edBrand = null;
    target.edModel = null;
    target.tvBuyTime = null;
    target.edMile = null;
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
    target.tvArriveType = null;
    target.ivBaojia = null;
    target.ivBaojiaNo = null;
    target.edBeizhu = null;
    target.picgridview = null;
    target.llPic = null;
    target.submit = null;
    target.usepersondept = null;
    target.rlTop = null;
    target.applyPhone = null;
    target.rlUser = null;
    target.useperson = null;
    target.sendCarPhone = null;
    target.ivSendUser = null;
    target.llCarno = null;
    target.tvLastBaoyangTime = null;
    target.edLastBaoyangMile = null;
  }
}
