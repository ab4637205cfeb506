/*
 * Three-column province, city and district picker shown in a PopupWindow below an anchor. Each
 * column lists the please-choose row and then names from the loaded province tree, so list
 * position p maps to entry p - 1. Picking in one column refills the next column and empties any
 * after it. selectedAreaId follows the deepest real choice and falls back to the parent's id when
 * a column is left on please-choose. The listener hears a city pick made while the popup is
 * showing, with a null district, and any district-column pick, after which the popup closes.
 */
package com.obvoto.careasy.view.area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.AddressDtailsEntity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县三列的地区选择弹窗; 每列首项为"请选择", 选到哪一级 getSelectedAreaId 就是哪一级的 id
 */
public class AreaPicker {

    private final Context context;
    private final PopupWindow popup;
    /**
     * Index 0 holds provinces, 1 cities and 2 districts.
     */
    private final ListView[] columns = new ListView[3];
    private AreaSelectListener listener;
    private List<ProvinceEntity> provinces = new ArrayList<>();
    /**
     * Current province and city choices; onPick uses them to resolve positions in the next column.
     */
    private ProvinceEntity province;
    private ProvinceEntity.CityEntity city;
    /**
     * Empty until a province is picked, and reset to empty when the province column goes back to
     * please-choose.
     */
    private String selectedAreaId = "";

    public AreaPicker(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        for (int i = 0; i < 3; i++) {
            final int column = i;
            columns[i] = new ListView(context);
            root.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onPick(column, position);
                }
            });
        }
        // 300 dp converted to pixels, for example 900 px at density 3. The true flag makes the
        // popup focusable so it can take the back key.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * context.getResources().getDisplayMetrics().density), true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
    }

    public void setOnAreaSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    public void setProvinceList(List<ProvinceEntity> provinces) {
        this.provinces = provinces;
        List<String> names = new ArrayList<>();
        for (ProvinceEntity p : provinces) {
            names.add(p.Name);
        }
        fill(0, names);
    }

    /** 按名称预选省和市(找不到时保持"请选择") */
    public void setCurrentArea(String provinceName, String cityName, String areaName) {
        for (int i = 0; i < provinces.size(); i++) {
            // The given name only has to start with the stored province name, so a longer form
            // still matches. City names must be equal.
            if (provinces.get(i).Name != null && provinceName != null && provinceName.startsWith(provinces.get(i).Name)) {
                // i + 1 skips the please-choose row at position 0. This call sets province, which
                // the next line reads.
                onPick(0, i + 1);
                List<ProvinceEntity.CityEntity> cities = province.City;
                for (int j = 0; cities != null && j < cities.size(); j++) {
                    if (cities.get(j).Name != null && cities.get(j).Name.equals(cityName)) {
                        // Before show() the popup is not showing, so presetting a city does not
                        // notify the listener.
                        onPick(1, j + 1);
                    }
                }
            }
        }
    }

    public String getSelectedAreaId() {
        return selectedAreaId;
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    private void fill(int column, List<String> names) {
        List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.pleasechoose));
        items.addAll(names);
        columns[column].setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        // Emptying the later columns keeps an old district list from staying visible after a new
        // province is picked.
        for (int i = column + 1; i < 3; i++) {
            columns[i].setAdapter(null);
        }
    }

    private void onPick(int column, int position) {
        if (column == 0) {
            // Position 0 clears the province; for example, position 3 picks provinces.get(2).
            province = position == 0 ? null : provinces.get(position - 1);
            city = null;
            selectedAreaId = province == null ? "" : province.id;
            List<String> names = new ArrayList<>();
            for (int i = 0; province != null && province.City != null && i < province.City.size(); i++) {
                names.add(province.City.get(i).Name);
            }
            fill(1, names);
        } else if (column == 1 && province != null) {
            city = position == 0 ? null : province.City.get(position - 1);
            // Leaving the city on please-choose selects the province itself.
            selectedAreaId = city == null ? province.id : city.id;
            List<String> names = new ArrayList<>();
            for (int i = 0; city != null && city.Area != null && i < city.Area.size(); i++) {
                names.add(city.Area.get(i).Name);
            }
            fill(2, names);
            // Only picks made while the popup is visible are reported; the district is passed as
            // null at this level.
            if (popup.isShowing()) {
                notifySelected(null);
            }
        } else if (column == 2 && city != null) {
            ProvinceEntity.AreaEntity area = position == 0 ? null : city.Area.get(position - 1);
            // Position 1 picks the first district; position 0 keeps the city's id and reports an
            // empty district name.
            selectedAreaId = area == null ? city.id : area.id;
            notifySelected(area == null ? "" : area.Name);
            popup.dismiss();
        }
    }

    private void notifySelected(String area) {
        if (listener != null) {
            // province is non-null here, because both callers sit in branches that need a chosen
            // province, and a city exists only under one.
            listener.onAreaSelected(province.Name, city == null ? "" : city.Name, area);
        }
    }
}
