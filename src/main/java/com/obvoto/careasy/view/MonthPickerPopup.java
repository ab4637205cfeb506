/*
 * Builds the month labels once, when the popup is created, and shows them in a single-choice
 * ListView. A tap records the index, broadcasts that label and closes; the recorded index is
 * checked again each time the popup opens.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 底部弹出的月份选择：本月起往前 12 个月（yyyy-MM）。选中后发广播 "select_year_and_month"，extra "date" 为该月。
 */
public class MonthPickerPopup extends PopupWindow {

    public static final String ACTION = "select_year_and_month";

    /**
     * Index into the list, 0 being the month the popup was created in; public so a page can
     * preselect a month.
     */
    public int selectedIndex;

    public MonthPickerPopup(final Context context) {
        super(context);
        final List<String> months = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        // Index 0 is the current month and each step goes one month back, crossing years as
        // needed: if now is March, index 2 is January and index 3 is December of the year before.
        for (int i = 0; i < 12; i++) {
            months.add(format.format(c.getTime()));
            // Calendar clamps the day when a month is shorter, e.g. the 31st becomes the 30th, but
            // only year and month are formatted, so the labels are unaffected.
            c.add(Calendar.MONTH, -1);
        }
        final ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, months));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                context.sendBroadcast(new Intent(ACTION).putExtra("date", months.get(position)));
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        ((ListView) getContentView()).setItemChecked(selectedIndex, true);
        super.showAtLocation(parent, gravity, x, y);
    }
}
