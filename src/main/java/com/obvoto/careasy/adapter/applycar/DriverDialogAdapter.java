/*
 * Drives a list of drivers from which the user picks several, drawing each row with an avatar, a
 * name and a check icon. Check state lives in mChecked, a Boolean list parallel to data and seeded
 * from the ids passed in selectId. Tapping a row flips its entry, swaps the icon in place, adds or
 * removes the driver in the caller's selectData, rebuilds listItemID through selectResult and
 * sends an empty message 0 to the SelectDriverActivity handler.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.SelectDriverActivity;
import com.obvoto.careasy.model.DriverModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverDialogAdapter extends BaseAdapter {

    private Context context;
    private List<DriverModel> data;
    /**
     * One flag per driver, index-aligned with data; it is sized once in the constructor, so data
     * must keep its length while this adapter is used.
     */
    private List<Boolean> mChecked;
    private List<DriverModel> selectData;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View> viewMap = new HashMap<Integer, View>();
    private String userid;
    /**
     * Holds the copies built by selectResult, cleared and refilled on each call.
     */
    private List<DriverModel> listItemID;
    private ImageLoader imageLoad;
    private DisplayImageOptions options = null;

    public DriverDialogAdapter(Context context, List<DriverModel> data, List<String> selectId, List<DriverModel> selectData, String userid) {
        this.context = context;
        this.data = data;
        mChecked = new ArrayList<Boolean>();
        this.selectData = selectData;
        this.userid = userid;

        // Every driver starts unchecked, so mChecked has exactly data.size() entries before any
        // preselection is applied.
        for (int i = 0; i < data.size(); i++) {
            mChecked.add(false);
        }
        // mark the drivers whose id is among the preselected ids
        if (selectId != null && selectId.size() != 0) {
            // A driver ends up checked only if its id equals some entry in selectId: each mismatch
            // writes false, and a match writes true and breaks. For example, data ids a and b with
            // selectId [b] yield [false, true]. Each driver id must be non-null here, since equals
            // is called on it.
            for (int i = 0; i < data.size(); i++) {
                String driverid = data.get(i).getId();
                for (int j = 0; j < selectId.size(); j++) {
                    if (driverid.equals(selectId.get(j))) {
                        mChecked.set(i, true);
                        break;
                    }
                    mChecked.set(i, false);
                }
            }
        }

        listItemID = new ArrayList<>();
        imageLoad = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_tophead)
                .showImageForEmptyUri(R.mipmap.car_easy_tophead)
                .showImageOnFail(R.mipmap.car_easy_tophead).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {

        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return data != null ? data.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final DriverModel dmodel = data.get(position);
        // Each call inflates a new row and ignores convertView, so the click listener below always
        // closes over this row's position, model and icon.
        View rowView = View.inflate(context,R.layout.car_easy_select_driver_item, null);
        // 加载图片
        ImageView iv_driver_image = (ImageView) rowView
                .findViewById(R.id.iv_driver_image);
        TextView tv_driver_name = (TextView) rowView
                .findViewById(R.id.tv_driver_name);
        final ImageView iv_check = (ImageView) rowView.findViewById(R.id.iv_check);
        LinearLayout select_tv = (LinearLayout) rowView.findViewById(R.id.selectdriver);
        String pic = dmodel.getImg();
        Log.e("dev_tag", "pic: " + pic);

        // No image request is made for an empty path or the literal text "null", and the avatar
        // then shows whatever the layout sets.
        if (!TextUtils.isEmpty(pic)&&!"null".equals(pic)) {
            Log.e("dev_tag", "process: " + pic);
            // 从服务器加载图片
            ImageLoader.getInstance().displayImage(pic,
                    iv_driver_image, options);
        }
        tv_driver_name.setText(dmodel.getName());
        final boolean flag = mChecked.get(position);
        // The userid given to the constructor is set on each model as it renders.
        dmodel.setUserid(userid);
        if (flag) {
            iv_check.setImageResource(R.mipmap.car_easy_no_select_selected);
        } else if (!flag) {
            iv_check.setImageResource(R.mipmap.car_easy_no_select);
        }

        // The icon is swapped directly and the adapter is not notified, so only this row redraws;
        // the context must be a SelectDriverActivity for the cast below to succeed.
        select_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean m = mChecked.get(position);
                if (m) {
                    iv_check.setImageResource(R.mipmap.car_easy_no_select);
                    mChecked.set(position, false);
                    selectData.remove(dmodel);
                } else {
                    iv_check
                            .setImageResource(R.mipmap.car_easy_no_select_selected);
                    mChecked.set(position, true);
                    selectData.add(dmodel);
                }

                selectResult(context);
                ((SelectDriverActivity) context).mHander.sendEmptyMessage(0);

            }
        });

        return rowView;
    }

    /**
     * Returns the caller's selectData list itself, ordered by when drivers were tapped rather than
     * by their place in the list.
     */
    public List<DriverModel> getSelectedModel() {
        return selectData;
    }

    /**
     * Walks mChecked in list order and builds a new DriverModel for each checked index. Each copy
     * takes the id, name and image, the adapter's userid, and an empty string when the organ id is
     * empty. Returns listItemID itself, so a later call overwrites what earlier callers received.
     */
    public List<DriverModel> selectResult(Context context) {
        listItemID.clear();
        for(int j = 0;j < mChecked.size();j++) {
            if(mChecked.get(j)) {
                DriverModel driver = new DriverModel();
                driver.setId(data.get(j).getId());

                driver.setUserid(userid);
                if (TextUtils.isEmpty(data.get(j).getOrganid()))
                    driver.setOrganid("");
                else
                    driver.setOrganid(data.get(j).getOrganid());
                driver.setName(data.get(j).getName());
                driver.setImg(data.get(j).getImg());
                listItemID.add(driver);
            }
        }
        return listItemID;
    }
}
