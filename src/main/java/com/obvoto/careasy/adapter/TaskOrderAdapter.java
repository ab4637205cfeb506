package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

/**
 * 私车公用的历史任务(已完成): 单号、车牌、用车时间、上下车地点和行驶里程
 */
public class TaskOrderAdapter extends BaseAdapter {

    private Context context;
    private List<TaskBean> list;

    public TaskOrderAdapter(Context context, List<TaskBean> list, String organId, String serverModel,
                            String areaId, String roleType, String majorFlag) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_private_task_item, parent, false);
        }
        TaskBean task = list.get(position);
        ((TextView) convertView.findViewById(R.id.sn)).setText(task.getSn());
        ((TextView) convertView.findViewById(R.id.carno)).setText(task.getCarno());
        ((TextView) convertView.findViewById(R.id.starttime)).setText(task.getStartusetime() + " 至 " + task.getEndtime());
        ((TextView) convertView.findViewById(R.id.uplocation)).setText(task.getUpplace());
        ((TextView) convertView.findViewById(R.id.downlocation)).setText(task.getDownplace() + "  " + task.getTotalmile() + "公里");
        convertView.findViewById(R.id.btn_run).setVisibility(View.GONE);
        return convertView;
    }
}
