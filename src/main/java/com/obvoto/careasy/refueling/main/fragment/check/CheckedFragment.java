/*
 * Shows the checked list in a paged list view built over a CheckedViewModel. Data is fetched only
 * once, on the first visibility hint that arrives after the view exists.
 */
package com.obvoto.careasy.refueling.main.fragment.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.refueling.main.adapter.check.CheckedAdapter;
import com.obvoto.careasy.refueling.main.view.ListPageView;
import com.obvoto.careasy.refueling.main.viewmodel.check.CheckedViewModel;

public class CheckedFragment extends BaseFragment {

    /**
     * Cleared just before the first load, so later visibility hints do not fetch again.
     */
    private boolean needLoad = true;
    private ListPageView<CheckedViewModel, CheckedAdapter> refuelingView;

    public static CheckedFragment newInstance() {
        CheckedFragment fragment = new CheckedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CheckedViewModel viewModel = new CheckedViewModel<>(getActivity());
        refuelingView = new ListPageView<>(getActivity(), viewModel);
        return refuelingView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint that arrives before onCreateView finds refuelingView null and is ignored, and
        // needLoad stays true. Loading then waits for a later visible hint.
        if (isVisibleToUser && refuelingView != null && needLoad) {
            needLoad = false;
            refuelingView.loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
