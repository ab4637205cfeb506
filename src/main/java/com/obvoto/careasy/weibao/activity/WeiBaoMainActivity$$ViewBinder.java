/*
 * Finds each of the activity's thirteen bound views by resource id, casts it to the declared field
 * type and stores it in the target, then clears those same fields on unbind. bind must run after
 * the target's layout is in place, because findRequiredView fails when an id is absent from the
 * source view tree; the text passed with each id names the field in that failure message. unbind
 * sets each field back to null so the target stops holding the views.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.obvoto.careasy.R;

public class WeiBaoMainActivity$$ViewBinder<T extends com.obvoto.careasy.weibao.activity.WeiBaoMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls first finds the view and then casts it, so an id that exists but belongs
    // to a view of a different type fails at the cast rather than at the lookup.
    view = finder.findRequiredView(source, R.id.rb_apply, "field 'rbApply'");
    target.rbApply = finder.castView(view, R.id.rb_apply, "field 'rbApply'");
    view = finder.findRequiredView(source, R.id.rl_apply, "field 'rlApply'");
    target.rlApply = finder.castView(view, R.id.rl_apply, "field 'rlApply'");
    view = finder.findRequiredView(source, R.id.rb_shenhe, "field 'rbShenhe'");
    target.rbShenhe = finder.castView(view, R.id.rb_shenhe, "field 'rbShenhe'");
    view = finder.findRequiredView(source, R.id.rl_shenhe, "field 'rlShenhe'");
    target.rlShenhe = finder.castView(view, R.id.rl_shenhe, "field 'rlShenhe'");
    view = finder.findRequiredView(source, R.id.rb_bid, "field 'rbBid'");
    target.rbBid = finder.castView(view, R.id.rb_bid, "field 'rbBid'");
    view = finder.findRequiredView(source, R.id.rl_bid, "field 'rlBid'");
    target.rlBid = finder.castView(view, R.id.rl_bid, "field 'rlBid'");
    view = finder.findRequiredView(source, R.id.rb_yanshou, "field 'rbYanshou'");
    target.rbYanshou = finder.castView(view, R.id.rb_yanshou, "field 'rbYanshou'");
    view = finder.findRequiredView(source, R.id.rl_yanshou, "field 'rlYanshou'");
    target.rlYanshou = finder.castView(view, R.id.rl_yanshou, "field 'rlYanshou'");
    view = finder.findRequiredView(source, R.id.rb_order, "field 'rbOrder'");
    target.rbOrder = finder.castView(view, R.id.rb_order, "field 'rbOrder'");
    view = finder.findRequiredView(source, R.id.rl_order, "field 'rlOrder'");
    target.rlOrder = finder.castView(view, R.id.rl_order, "field 'rlOrder'");
    view = finder.findRequiredView(source, R.id.iv_shenhe, "field 'ivShenhe'");
    target.ivShenhe = finder.castView(view, R.id.iv_shenhe, "field 'ivShenhe'");
    view = finder.findRequiredView(source, R.id.iv_bid, "field 'ivBid'");
    target.ivBid = finder.castView(view, R.id.iv_bid, "field 'ivBid'");
    view = finder.findRequiredView(source, R.id.iv_yanshou, "field 'ivYanshou'");
    target.ivYanshou = finder.castView(view, R.id.iv_yanshou, "field 'ivYanshou'");
  }

  @Override
  public void unbind(T target) {
    // The fields cleared here must stay the same set that bind assigns whenever a bound view is
    // added to or removed from the activity.
    target.rbApply = null;
    target.rlApply = null;
    target.rbShenhe = null;
    target.rlShenhe = null;
    target.rbBid = null;
    target.rlBid = null;
    target.rbYanshou = null;
    target.rlYanshou = null;
    target.rbOrder = null;
    target.rlOrder = null;
    target.ivShenhe = null;
    target.ivBid = null;
    target.ivYanshou = null;
  }
}
