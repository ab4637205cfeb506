/*
 * Builds a four-tab order page: all orders, orders awaiting check, orders awaiting refueling, and
 * finished orders. The indicator base class supplies the list that getInitialTabIndex fills. The
 * page's own arguments are passed on to the all-orders and refueling tabs, which read an
 * "isNotExecuteAddOilTask" string from them. The hosting context must implement the nested
 * listener interface, or attaching throws.
 */
package com.obvoto.careasy.refueling.main.fragment;

import android.content.Context;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.viewpager.FragmentTabInfo;
import com.obvoto.careasy.fragment.viewpager.IndicatorNewBaseFragment;
import com.obvoto.careasy.refueling.main.fragment.order.AllOrderFragment;
import com.obvoto.careasy.refueling.main.fragment.order.CheckingOrderFragment;
import com.obvoto.careasy.refueling.main.fragment.order.FinishOrderFragment;
import com.obvoto.careasy.refueling.main.fragment.order.RefuelingOrderFragment;

import java.util.List;

public class OrderMainFragment extends IndicatorNewBaseFragment {

    private OnFragmentInteractionListener listener;

    public OrderMainFragment() {

    }

    public static OrderMainFragment setupViews() {

        return new OrderMainFragment();
    }

    @Override
    protected int getInitialTabIndex(List<FragmentTabInfo> fragmentTabInfos) {
        AllOrderFragment allOrderFragment = AllOrderFragment.newInstance();
        // Hands this page's arguments to the all-orders tab so it can read
        // "isNotExecuteAddOilTask". Only this tab and the refueling tab get them; the checking and
        // finished tabs are created without arguments.
        allOrderFragment.setArguments(getArguments());
        CheckingOrderFragment checkingOrderFragment = CheckingOrderFragment.newInstance();
        RefuelingOrderFragment refuelingOrderFragment = RefuelingOrderFragment.newInstance();
        refuelingOrderFragment.setArguments(getArguments());
        FinishOrderFragment finishOrderFragment = FinishOrderFragment.newInstance();

        // Tab ids 0 to 3 follow display order. Returning 0 selects the all-orders entry, the first
        // one added.
        fragmentTabInfos.add(new FragmentTabInfo(0, getString(R.string.allorder), allOrderFragment));
        fragmentTabInfos.add(new FragmentTabInfo(1, getString(R.string.waitcheck), checkingOrderFragment));
        fragmentTabInfos.add(new FragmentTabInfo(2, getString(R.string.waiting_refueling), refuelingOrderFragment));
        fragmentTabInfos.add(new FragmentTabInfo(3, getString(R.string.hascomplete), finishOrderFragment));
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement the interface. The reference
        // is cleared again in onDetach.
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
}
