/*
 * Backs a driver list in which each row shows an avatar, a name and a check mark, and lets the
 * user toggle a driver's selection or delete an unchecked driver. Selection is kept in a boolean
 * list that runs parallel to the data list, and the constructor seeds it from a list of
 * already-selected driver ids. Checking a driver posts its id to a current-task endpoint, and any
 * returned tasks are shown in a dialog. Deleting removes the driver from the data, the selection
 * list and the local store, then signals the hosting MySelectDriverActivity through its handler
 * once the organization has no stored drivers.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTaskBean;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.DriverSelfSelectDao;
import com.obvoto.careasy.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class MyDriverDialogAdapter extends BaseAdapter
{
    /**
     * Must be an Activity, because getView and the task callback cast it to Activity and to
     * MySelectDriverActivity.
     */
    private Context context;
    /**
     * The output list of selectResult is reused and cleared on every call, so a reference returned
     * earlier changes on the next call.
     */
    private List<DriverModel> listItemID;
    
    /**
     * Each row built by getView is recorded here under its position.
     */
    private Map<Integer, View> viewMap;
    
    /**
     * Holds the caller's list itself rather than a copy, so a deletion here also removes the item
     * from the caller's list.
     */
    private List<DriverModel> data;
    
    private DisplayImageOptions options = null;
    
    /**
     * Must keep the same length and order as data; delete removes the same index from both lists.
     */
    private List<Boolean> mChecked;// 存放所有条目的选择情况
    
    private DriverSelfSelectDao dao;
    
    private String myorganid;
    /**
     * Set when a driver is checked, and read by showDriverTask to build the dialog title.
     */
    private String drivername;
    
    @SuppressLint("UseSparseArrays")
    public MyDriverDialogAdapter(Context mContext, List<DriverModel> mList, List<String> selectId, String organid)
    {
        this.viewMap = new HashMap<Integer, View>();
        this.context = mContext;
        this.data = mList;
        // The default head image is shown for an empty URI, a failed load and while loading;
        // images are cached in memory and on disk, and the corner radius is 0.
        options =
            new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.car_easy_tophead)
                .showImageOnFail(R.mipmap.car_easy_tophead).showImageOnLoading(R.mipmap.car_easy_tophead)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0)).build();
        mChecked = new ArrayList<Boolean>();
        dao = new DriverSelfSelectDao(mContext);
        myorganid = organid;
        // Every driver starts unchecked, which gives mChecked exactly one entry per item.
        for (int i = 0; i < mList.size(); i++)
        {
            mChecked.add(false);
        }
        // If selectId is null or empty, every driver stays unchecked.
        if (selectId != null && selectId.size() != 0)
        {
            for (int i = 0; i < mList.size(); i++)
            {
                // Each driver id must be non-null here, because equals is called on it.
                String driverid = mList.get(i).getId();
                for (int j = 0; j < selectId.size(); j++)
                {
                    // Example: with selectId ["7"] and driver ids "3" and "7", mChecked becomes
                    // [false, true].
                    if (driverid.equals(selectId.get(j)))
                    {
                        mChecked.set(i, true);
                        break;
                    }
                    else
                    {
                        mChecked.set(i, false);
                    }
                }
            }
        }
        listItemID = new ArrayList<DriverModel>();
    }
    
    @Override
    public int getCount()
    {
        // A null data list reports zero rows instead of failing.
        return data != null ? data.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return data != null ? data.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        View view = viewMap.get(position);
        
        final DriverModel model = data.get(position);
        // A fresh row is inflated on every call instead of reusing convertView, so the listeners
        // below always bind to the current position.
        View rowView =
            ((Activity)context).getLayoutInflater().inflate(R.layout.car_easy_myselect_driver_item, null);
        final ImageView iv_driver_image = (ImageView)rowView.findViewById(R.id.iv_driver_image);
        final TextView tv_driver_name = (TextView)rowView.findViewById(R.id.tv_driver_name);
        final ImageView iv_check = (ImageView)rowView.findViewById(R.id.iv_check);
        RelativeLayout select_tv = (RelativeLayout)rowView.findViewById(R.id.selectdriver);
        final LinearLayout ll_delete_scheduled_bus = (LinearLayout)rowView.findViewById(R.id.ll_delete_scheduled_bus);//删除
        final ImageButton iv_delete_scheduled_bus = (ImageButton)rowView.findViewById(R.id.iv_delete_scheduled_bus);//删除
        
        final String pic = model.getImg();
        // The literal text "null" is treated the same as a missing image.
        if (TextUtils.isEmpty(pic) || "null".equals(pic))
        {
            iv_driver_image.setImageResource(R.mipmap.car_easy_tophead);
        }
        else
        {
            ImageLoader.getInstance().displayImage(pic, iv_driver_image, options);
        }

        tv_driver_name.setText(model.getName());
        boolean flag = mChecked.get(position);
        
        if (flag)
        {
            iv_check.setImageResource(R.mipmap.car_easy_no_select_selected);
        }
        else
        {
            iv_check.setImageResource(R.mipmap.car_easy_no_select);
        }
        
        //删除司机
        ll_delete_scheduled_bus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DriverModel model = data.get(position);
                // A checked driver cannot be deleted; the user gets a toast and nothing changes.
                if (mChecked.get(position) == true)
                {
                    Toast.makeText(context, R.string.cannotdelete, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The item is removed by object and its flag by index, which keeps the two
                    // lists aligned. notifyDataSetChanged then rebuilds the rows so their
                    // listeners capture the shifted positions.
                    data.remove(model);
                    mChecked.remove(position);
                    dao.deleteDriver(model.getId());
                    notifyDataSetChanged();
                    // Message 0 goes to the activity's handler only when the store has no driver
                    // ids left for this organization.
                    List<String> driverlist = dao.getDriveridList(myorganid);
                    if (driverlist.size() <= 0)
                        ((MySelectDriverActivity)context).mHander.sendEmptyMessage(0);
                }
            }
        });
        
        //删除司机
        iv_delete_scheduled_bus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs the same delete flow as the row's delete area, attached to the button
                // inside it.
                DriverModel model = data.get(position);
                if (mChecked.get(position) == true)
                {
                    Toast.makeText(context, R.string.cannotdelete, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    data.remove(model);
                    mChecked.remove(position);
                    dao.deleteDriver(model.getId());
                    notifyDataSetChanged();
                    List<String> driverlist = dao.getDriveridList(myorganid);
                    if (driverlist.size() <= 0)
                        ((MySelectDriverActivity)context).mHander.sendEmptyMessage(0);
                }
            }
        });
        
        select_tv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // Unchecking only updates the icon and the flag, without a request; checking also
                // looks up the driver's current tasks.
                if (mChecked.get(position))
                {
                    
                    iv_check.setImageResource(R.mipmap.car_easy_no_select);
                    mChecked.set(position, false);
                    
                }
                else
                {

                    iv_check.setImageResource(R.mipmap.car_easy_no_select_selected);
                    mChecked.set(position, true);
                    
                    String sijiid = data.get(position).getId();
                    drivername = data.get(position).getName();
                    // A driver with an empty id stays checked, but no task lookup is made.
                    if (!TextUtils.isEmpty(sijiid))
                    {
                        Map<String, String> reqParmMap = new HashMap<String, String>();
                        reqParmMap.put("driverid", "" + sijiid);

                        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(context, null);
                        commAsyncTask.setShowDialog(0);
                        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener()
                        {
                            @Override
                            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)
                            {
                                // The response is expected to carry a "model" JSON string whose
                                // "list" entry is an array, which is parsed into CarTaskBean
                                // items.
                                String reqResultStr = resultMap.get("model").toString();
                                Map<String, Object> reqResultMap = StringUtils.transJsonToMap(reqResultStr);
                                String listStr = reqResultMap.get("list").toString();
                                TypeToken typeToken = new TypeToken<List<CarTaskBean>>()
                                {
                                };
                                List<CarTaskBean> taskPOJOList = (List<CarTaskBean>)StringUtils.convertMapToList(listStr, typeToken);
                                System.out.println("taskPOJOList: "+taskPOJOList.size());
                                // Returned tasks open the task dialog; an empty result shows a
                                // toast instead.
                                if (taskPOJOList != null && taskPOJOList.size() != 0)
                                {
                                    showDriverTask(taskPOJOList);
                                }
                                else
                                {
                                    ActivityUtils.toast((Activity)context, context.getString(R.string.cartaskstring));
                                }
                            }
                        });
                        // 查询司机当前任务
                        commAsyncTask.execute(Constant.CURRENT_TASK_FORDIAODU_URL, reqParmMap);
                    }
                    
                }
                // Runs after every toggle so that listItemID reflects the new selection; the
                // return value is not used here.
                selectResult(context);
            }
        });
        
        viewMap.put(position, rowView);
        return rowView;
    }
    
    /**
     * 展示司机当前任务对话框
     */
    private void showDriverTask(List<CarTaskBean> listItems) {
        // Builds the task dialog and titles it with the driver name stored when the driver was
        // checked.
        View driverSelectView = View.inflate(context, R.layout.car_easy_show_driver_task_dialog, null);
        final Dialog driverDialog =
            ActivityUtils.showDialogByView((Activity) context, driverSelectView,
                "司机"+drivername+"当前任务状态",1.0f,0.5f);
        ListView driverList = (ListView)driverSelectView.findViewById(R.id.driverlistView);
        final TextView drivertextViewshow = (TextView)driverSelectView.findViewById(R.id.drivertextViewshow);
        Button dialogCancel = (Button)driverSelectView.findViewById(R.id.dialogCancel);
        Button dialogSubmit = (Button)driverSelectView.findViewById(R.id.dialogSubmit);

        // The only caller in this class passes a non-empty list, so the empty-state text appears
        // only for other inputs.
        if (listItems != null && listItems.size() != 0) {
            DriverTaskDetailsAdapter adapter = new DriverTaskDetailsAdapter(context, listItems);
            driverList.setAdapter(adapter);
        } else {
            drivertextViewshow.setText(R.string.ondrivertaks);
            drivertextViewshow.setVisibility(View.VISIBLE);
        }

        // Both buttons simply close the dialog.
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                driverDialog.dismiss();
            }
        });

        dialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                driverDialog.dismiss();
            }
        });
    }
    
    /**
     * Returns new DriverModel copies that carry only id, name and image, in data order. For
     * example, mChecked [true, false, true] yields copies of items 0 and 2.
     */
    public List<DriverModel> selectResult(Context ctx)
    {
        listItemID.clear();
        
        for (int i = 0; i < mChecked.size(); i++)
        {
            if (mChecked.get(i))
            {
                DriverModel model = new DriverModel();
                model.setId(data.get(i).getId());
                model.setName(data.get(i).getName());
                model.setImg(data.get(i).getImg());
                listItemID.add(model);
            }
        }
        return listItemID;
    }
}
