/*
 * Shows orders awaiting refueling in a paged list view over a RefuelingViewModel. The model is
 * given the optional "isNotExecuteAddOilTask" string from the fragment arguments. The list loads
 * once, on the first visible hint after the view is created.
 */
package com.obvoto.careasy.refueling.main.fragment.order;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.refueling.main.adapter.order.RefuelingAdapter;
import com.obvoto.careasy.refueling.main.view.ListPageView;
import com.obvoto.careasy.refueling.main.viewmodel.order.RefuelingViewModel;

public class RefuelingOrderFragment extends BaseFragment {

    private boolean needLoad = true;
    private ListPageView<RefuelingViewModel, RefuelingAdapter> contentView;

    public static RefuelingOrderFragment newInstance() {
        RefuelingOrderFragment fragment = new RefuelingOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when the fragment has no arguments or the key is absent. The value is passed
        // to the view model either way, unchanged.
        String isNotExecuteAddOilTask = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isNotExecuteAddOilTask = bundle.getString("isNotExecuteAddOilTask");
        }
        Log.i("RefuelingOrderFragment", "onCreateView isNotExecuteAddOilTask: " + isNotExecuteAddOilTask);
        RefuelingViewModel viewModel = new RefuelingViewModel<>(getActivity(),
                isNotExecuteAddOilTask);
        contentView = new ListPageView<>(getActivity(), viewModel);
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hints that arrive before onCreateView are skipped because contentView is null, and
        // needLoad stays true. The first visible hint after the view exists loads the data.
        if (isVisibleToUser && contentView != null && needLoad) {
            needLoad = false;
            contentView.loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
