/*
 * Builds a two-tab review page with an unchecked list and a checked list, each shown by its own
 * child fragment. The indicator base class hands getInitialTabIndex a list to fill. This class
 * appends both tabs and returns the index of the tab to open first. The hosting context must
 * implement the nested listener interface, or attaching throws.
 */
package com.obvoto.careasy.refueling.main.fragment;

import android.content.Context;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.viewpager.FragmentTabInfo;
import com.obvoto.careasy.fragment.viewpager.IndicatorNewBaseFragment;
import com.obvoto.careasy.refueling.main.fragment.check.CheckedFragment;
import com.obvoto.careasy.refueling.main.fragment.check.UnCheckFragment;

import java.util.List;

public class CheckMainFragment extends IndicatorNewBaseFragment  {

    private OnFragmentInteractionListener listener;

    public CheckMainFragment() {

    }

    public static CheckMainFragment setupViews() {

        return new CheckMainFragment();
    }

    @Override
    protected int getInitialTabIndex(List<FragmentTabInfo> fragmentTabInfos) {
        UnCheckFragment unCheckFragment = UnCheckFragment.newInstance();
        CheckedFragment checkedFragment = CheckedFragment.newInstance();

        fragmentTabInfos.add(new FragmentTabInfo(10, getString(R.string.nomaintanceshenhe), unCheckFragment));
        fragmentTabInfos.add(new FragmentTabInfo(11, getString(R.string.maintanceshenhe1), checkedFragment));
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host lacks the interface. The cast reference
        // is held only until onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
