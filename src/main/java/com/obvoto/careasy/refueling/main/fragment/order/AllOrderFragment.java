/*
 * Shows the full order list in a paged list view over an AllOrderViewModel. The model is built
 * with the optional "isNotExecuteAddOilTask" string taken from the fragment arguments. Data is
 * fetched once, on the first onStart.
 */
package com.obvoto.careasy.refueling.main.fragment.order;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.refueling.main.adapter.order.AllOrderAdapter;
import com.obvoto.careasy.refueling.main.view.ListPageView;
import com.obvoto.careasy.refueling.main.viewmodel.order.AllOrderViewModel;

public class AllOrderFragment extends BaseFragment {

    private boolean needLoad = true;
    private ListPageView<AllOrderViewModel, AllOrderAdapter> contentView;

    public AllOrderFragment() {
        // Required empty public constructor
    }

    public static AllOrderFragment newInstance() {
        AllOrderFragment fragment = new AllOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when there are no arguments or the key is missing. The value, null or not,
        // goes to the view model unchanged.
        String isNotExecuteAddOilTask = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isNotExecuteAddOilTask = bundle.getString("isNotExecuteAddOilTask");
        }
        Log.i("AllOrderFragment", "onCreateView isNotExecuteAddOilTask: " + isNotExecuteAddOilTask);
        AllOrderViewModel viewModel = new AllOrderViewModel<>(getActivity(), isNotExecuteAddOilTask);
        contentView = new ListPageView<>(getActivity(), viewModel);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before loadData, so a second onStart never starts another fetch,
        // even while the first one is still running.
        if (needLoad) {
            needLoad = false;
            contentView.loadData();
        }
    }
}
