/*
 * Shows three order lists as pages of a ViewPager under a row of three tabs, with a cursor bar one
 * third of the screen wide that slides under the active tab. onCreateView wires the tabs and pager
 * first, because the next two steps read the cursor and viewPager fields. It then sizes the cursor
 * and installs the pager adapter. Tapping a tab sets the pager's page. Every scroll, whether
 * dragged or started by a tap, moves the cursor through the page change listener.
 */
package com.obvoto.careasy.fragment.privateapplycar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.fragment.orderstatus.privateapplycar.CarUseRecordPrivateCompleteFragment;
import com.obvoto.careasy.fragment.orderstatus.privateapplycar.CarUseRecordPrivatePaiCarFragment;
import com.obvoto.careasy.fragment.orderstatus.privateapplycar.CarUseRecordPrivateServiceFragment;

import java.util.ArrayList;

public class PersonalAffairsOrderFragment extends BaseFragment {

    private TextView cursor;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.car_easy_rent_private_myorder, container, false);

        initTabs(rootView);
        adjustCursorWidth();
        setupViewPager();

        return rootView;
    }

    private void initTabs(View view) {
        TextView picTipText = (TextView) view.findViewById(R.id.pic_tv_guid1);
        TextView contactText = (TextView) view.findViewById(R.id.text_tv_guid2);
        TextView settingText = (TextView) view.findViewById(R.id.voice_tv_guid2);
        cursor = (TextView) view.findViewById(R.id.cursor);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 3 keeps all three pages alive, so switching tabs does not destroy and rebuild
        // the order fragments.
        viewPager.setOffscreenPageLimit(3);

        // Indexes 0 to 2 match the order in which setupViewPager adds the pages.
        picTipText.setOnClickListener(new TabClickListener(0));
        contactText.setOnClickListener(new TabClickListener(1));
        settingText.setOnClickListener(new TabClickListener(2));

    }

    public void adjustCursorWidth() {
        Display currentDisplay = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currentDisplay.getMetrics(dm);
        // The cursor spans one tab, a third of the screen; on a screen 1080 pixels wide that is
        // 360 pixels. The cast below requires the cursor to sit in a LinearLayout.
        int screenW = dm.widthPixels / 3;
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) cursor
                .getLayoutParams();
        para.width = screenW;
        cursor.setLayoutParams(para);
    }



    public void setupViewPager() {
        // The order in which fragments are added fixes the page index each tab opens.
        ArrayList<Fragment> fragmentsList = new ArrayList<>();

        CarUseRecordPrivatePaiCarFragment carOrder = CarUseRecordPrivatePaiCarFragment.newInstance();
        CarUseRecordPrivateServiceFragment carConfirmOrder = CarUseRecordPrivateServiceFragment.newInstance();
        CarUseRecordPrivateCompleteFragment comfirmOrder = CarUseRecordPrivateCompleteFragment.newInstance();

        fragmentsList.add(carOrder);
        fragmentsList.add(carConfirmOrder);
        fragmentsList.add(comfirmOrder);

        // The child fragment manager ties the pages to this fragment's lifecycle instead of the
        // activity's.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragmentsList));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor
                    .getLayoutParams();

            // The cursor follows the left page of the pair on screen, whether the user drags or a
            // tapped tab moves the pages. With width 360, position 1 and offset 0.5, the margin is
            // 360 + 180 = 540.
            params.leftMargin = (int) (position * cursor.getWidth() + positionOffset
                    * cursor.getWidth());

            cursor.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
        }
    }


    public class TabClickListener implements View.OnClickListener {
        private int pageIndex = 0;

        TabClickListener(int i) {
            pageIndex = i;
        }

        @Override
        public void onClick(View v) {
            // setCurrentItem scrolls the pager, which calls onPageScrolled and so moves the
            // cursor; no cursor update is needed here.
            viewPager.setCurrentItem(pageIndex);
        }
    }
}
