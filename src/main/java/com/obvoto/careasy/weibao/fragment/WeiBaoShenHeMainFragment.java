/*
 * Sets up a one-page pager holding the pending-audit list, plus a badge. The badge starts from the
 * checkCount argument and is then updated by count events while the view exists.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.BadgeView;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 维保审核页: 待审核/待签批列表, 标签上的角标为待办数(参数 checkCount, 之后随 WeiBaoShenHeCountEvent 更新)
 */
public class WeiBaoShenHeMainFragment extends BaseFragment {

    private BadgeView badgeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.car_easy_re_weibao_shenhe_main, container, false);
        EventBus.getDefault().register(this);
        badgeView = (BadgeView) v.findViewById(R.id.num);
        ((TextView) v.findViewById(R.id.text_tv_guid1)).setText(R.string.weibao_wait_check);
        // Only one page is added below, so the second tab label is hidden.
        v.findViewById(R.id.text_tv_guid2).setVisibility(View.GONE);
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new WeiBaoWaitShenHeFragment());
        ((ViewPager) v.findViewById(R.id.viewpager)).setAdapter(new MyFragmentAdapter(getChildFragmentManager(), pages));
        // Without arguments null is passed, and the badge is handled as having no count.
        showCount(getArguments() == null ? null : getArguments().getString("checkCount"));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so count events stop reaching a badge whose
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoShenHeCountEvent event) {
        showCount(event.getCheckCount());
    }

    private void showCount(String count) {
        // A count that JsonUtils.isEmpty accepts, or exactly the string 0, hides the badge;
        // anything else, such as 12 or even 00, is shown as it is.
        if (JsonUtils.isEmpty(count) || TextUtils.equals("0", count)) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(count);
        }
    }
}
