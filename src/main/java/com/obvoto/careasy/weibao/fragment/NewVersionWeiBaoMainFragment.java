/*
 * Builds a bare container in code and hosts the in-progress order list fragment inside it.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.BaseFragment;

/**
 * 维保订单页: 放进行中订单列表(带状态筛选)
 */
public class NewVersionWeiBaoMainFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // The id is required because both the lookup and the add below target it.
        root.setId(R.id.fl_weibao_orders);
        // After recreation the child manager restores its child on its own, so adding only when
        // none is found avoids stacking a second list.
        if (getChildFragmentManager().findFragmentById(R.id.fl_weibao_orders) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_weibao_orders, new NewVersionRentWeiBaoDoingOrderFragment()).commit();
        }
        return root;
    }
}
