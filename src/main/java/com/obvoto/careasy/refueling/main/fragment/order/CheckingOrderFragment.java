/*
 * Shows orders awaiting check in a paged list view over a CheckingViewModel. The list loads once,
 * on the first visible hint after the view is created.
 */
package com.obvoto.careasy.refueling.main.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.refueling.main.adapter.order.CheckingAdapter;
import com.obvoto.careasy.refueling.main.view.ListPageView;
import com.obvoto.careasy.refueling.main.viewmodel.order.CheckingViewModel;

public class CheckingOrderFragment extends BaseFragment {

    private boolean needLoad = true;
    private ListPageView<CheckingViewModel, CheckingAdapter> contentView;

    public static CheckingOrderFragment newInstance() {
        CheckingOrderFragment fragment = new CheckingOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CheckingViewModel viewModel = new CheckingViewModel<>(getActivity());
        contentView = new ListPageView<>(getActivity(), viewModel);
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hints that come before onCreateView find contentView null and are skipped, leaving
        // needLoad true. The first visible hint after creation loads the data and clears the flag.
        if (isVisibleToUser && contentView != null && needLoad) {
            needLoad = false;
            contentView.loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
