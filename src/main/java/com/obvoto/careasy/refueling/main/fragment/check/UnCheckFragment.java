/*
 * Shows the unchecked list in a paged list view over an UnCheckViewModel. It loads once, on the
 * first onStart, and does not depend on a visibility hint.
 */
package com.obvoto.careasy.refueling.main.fragment.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.refueling.main.adapter.check.UnCheckedAdapter;
import com.obvoto.careasy.refueling.main.view.ListPageView;
import com.obvoto.careasy.refueling.main.viewmodel.check.UnCheckViewModel;

@SuppressWarnings("unchecked")
public class UnCheckFragment extends BaseFragment {

    private boolean needLoad = true;
    private ListPageView<UnCheckViewModel, UnCheckedAdapter> contentView;

    public static UnCheckFragment newInstance() {

        return new UnCheckFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        UnCheckViewModel viewModel = new UnCheckViewModel<>(getActivity());
        contentView = new ListPageView<>(getActivity(), viewModel);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first onStart fetches; later starts keep the data already shown. contentView is
        // set in onCreateView, which the fragment lifecycle runs before onStart.
        if (needLoad) {
            contentView.loadData();
            needLoad = false;
        }
    }
}
