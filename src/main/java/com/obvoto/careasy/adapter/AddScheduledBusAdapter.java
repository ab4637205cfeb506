/*
 * Lists buses that can be added, each with a checkbox, and stores the checked set as car numbers
 * in selectedCarNos rather than as row positions, so ticks survive a search. The base
 * TextFilterAdapter supplies listData (the rows shown) and allData (every bus). matches decides
 * which buses pass a search, and getSelectedModel maps the number set back to models from allData.
 * Each checkbox click updates the set and sends message 0 to the activity's mHander so it can
 * refresh the count in its title.
 */
package com.obvoto.careasy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.schedulebus.AddScheduledBusActivity;
import com.obvoto.careasy.bean.ScheduledBusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加班车列表: 勾选要加入"我的班车"的班车, 已加入的(busCarNoList)默认勾选; 搜索框按班车名称、车牌、单位、站点过滤
 * (改写传入的列表本身, 界面按位置从中取所点的班车; 全部班车另存一份用于恢复)
 */
public class AddScheduledBusAdapter extends TextFilterAdapter<ScheduledBusModel> {

    private AddScheduledBusActivity context;
    //已选中班车的车牌号
    private List<String> selectedCarNos = new ArrayList<String>();

    /**
     * Copies busCarNoList into the adapter's own list, so later ticks leave the caller's list
     * unchanged; a null list means nothing starts checked.
     */
    public AddScheduledBusAdapter(AddScheduledBusActivity context, List<ScheduledBusModel> data, List<String> busCarNoList) {
        super(data, context);
        this.context = context;
        if (busCarNoList != null) {
            selectedCarNos.addAll(busCarNoList);
        }
    }

    /**
     * 勾选的班车(全部列表中, 不受搜索过滤影响)
     */
    public List<ScheduledBusModel> getSelectedModel() {
        List<ScheduledBusModel> models = new ArrayList<ScheduledBusModel>();
        // Walks allData, so a bus that was ticked and is now hidden by a search is still returned.
        // Results come back in allData order, and car numbers with no bus in allData add nothing.
        for (ScheduledBusModel model : allData) {
            if (selectedCarNos.contains(model.getCarno())) {
                models.add(model);
            }
        }
        return models;
    }

    @Override
    protected String textOf(ScheduledBusModel model) {
        return model.getBusname();
    }

    @Override
    protected boolean matches(ScheduledBusModel model, CharSequence constraint) {
        // A null or blank key matches every bus. Otherwise a bus matches when the trimmed key is a
        // case-sensitive substring of its name, car number, organ name or station; for example,
        // key "3" matches car number "A1234".
        String key = constraint == null ? "" : constraint.toString().trim();
        return key.length() == 0 || contains(model.getBusname(), key) || contains(model.getCarno(), key)
                || contains(model.getOrganname(), key) || contains(model.getStation(), key);
    }

    @Override
    public ScheduledBusModel getItem(int position) {
        return listData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.car_easy_add_scheduled_bus_item, null);
        }
        final ScheduledBusModel model = listData.get(position);
        TextView headerView = (TextView) convertView.findViewById(R.id.header);
        // Depends on rows being grouped by organname, because the header is hidden only when it
        // equals the previous row's. An organ split across non-adjacent rows shows its header
        // again.
        String header = model.getOrganname();
        // 同一单位的班车只在第一行显示单位名称
        if (header == null || "".equals(header) || (position != 0 && header.equals(getItem(position - 1).getOrganname()))) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(header);
        }
        ((TextView) convertView.findViewById(R.id.busname)).setText(model.getBusname());
        ((TextView) convertView.findViewById(R.id.busno)).setText(model.getCarno());
        ((TextView) convertView.findViewById(R.id.startwork_startlocation)).setText(model.getStartwork_startlocation());
        ((TextView) convertView.findViewById(R.id.startwork_endlocation)).setText(model.getStartwork_endlocation());
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_select);
        // Rows are recycled, so the check state is reset from the set on every bind instead of
        // being left over from the row's previous item.
        cb.setChecked(selectedCarNos.contains(model.getCarno()));
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    // The contains check keeps each car number in the set only once, so a single
                    // remove on uncheck clears it completely.
                    if (!selectedCarNos.contains(model.getCarno())) {
                        selectedCarNos.add(model.getCarno());
                    }
                } else {
                    selectedCarNos.remove(model.getCarno());
                }
                //更新标题上的已选数量
                context.mHander.sendEmptyMessage(0);
            }
        });
        return convertView;
    }

    /**
     * Null-safe substring test; a null field never matches.
     */
    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }
}
