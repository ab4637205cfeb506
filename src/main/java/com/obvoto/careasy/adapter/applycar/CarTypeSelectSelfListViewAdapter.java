/*
 * Backs a list of the user's vehicles in which each row shows a plate number, a type name, a law
 * icon and an image, with a checkbox for picking vehicles. Each CarTypeModel's isSelected flag
 * decides a row's check state. selectModels, a list shared with the caller, is kept in step with
 * those flags as rows render and as the user toggles them. Every toggle flips the flag, updates
 * selectModels and selectedCount, redraws all rows and sends an empty message 0 to the hosting
 * SelectCarTypeSelfActivity's handler.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.SelectCarTypeSelfActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CarTypeSelectSelfListViewAdapter extends BaseAdapter {

    /**
     * Rows find their model by position through view tags, so those tags stay valid only while
     * this list keeps its order and length.
     */
    private List<CarTypeModel> carTypeModels;
    private Activity context;
    /**
     * Self reference so the anonymous listeners in getView can call notifyDataSetChanged on this
     * adapter.
     */
    private CarTypeSelectSelfListViewAdapter myAdapter;
    /**
     * The caller's list of chosen vehicles, kept by reference; the adapter appends and removes
     * entries in place.
     */
    private List<CarTypeModel> selectModels;
    private static final String TAG = null;
    private ImageLoader imageLoad;
    private DisplayImageOptions options = null;
    private String userid;

    public CarTypeSelectSelfListViewAdapter(Activity context, List<CarTypeModel> carTypeModels, List<CarTypeModel> selectModels, String userid) {
        this.context = context;
        this.carTypeModels = carTypeModels;
        this.selectModels = selectModels;
        myAdapter = this;
        this.userid = userid;
        imageLoad = ImageLoader.getInstance();
        // Loading, empty-URI and failure states all show the car icon, results are cached in
        // memory and on disk, and a corner radius of 0 leaves images unrounded.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_driver_caricon)
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
                .showImageOnFail(R.mipmap.car_easy_driver_caricon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        return carTypeModels.size();
    }

    @Override
    public Object getItem(int position) {
        return carTypeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        final CarTypeModel carTypeModel = carTypeModels.get(position);
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // previously shown row carries over and the listeners attached below are always fresh.
        View view = View.inflate(context, R.layout.car_easy_listview_car_type_select_self, null);
        final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        final ImageView iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
        final ImageView iv_execute_law = (ImageView) view.findViewById(R.id.iv_execute_law);
        final TextView tv_car_no = (TextView) view.findViewById(R.id.tv_car_no);
        final TextView tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
        LinearLayout ll_car_select = (LinearLayout) view.findViewById(R.id.ll_select_car_type);

        tv_car_no.setText(carTypeModel.getCarno());
        String carTypeName = carTypeModel.getTypename();
        // The literal text "null" is treated like an empty type name, and both are replaced by the
        // nullstr string resource.
        if (TextUtils.isEmpty(carTypeName) || "null".equals(carTypeName)) {
            tv_car_type.setText(context.getResources().getString(R.string.nullstr));
        } else {
            tv_car_type.setText(carTypeModel.getTypename());
        }
        // Positions are stored as tags so the listeners can look the model up again by index.
        cb_select.setTag(position);
        ll_car_select.setTag(position);
        // A model already flagged as selected is added to selectModels on render if it is absent,
        // so selections made before this adapter existed still reach the shared list; contains
        // relies on CarTypeModel's equals.
        if (carTypeModel.isSelected()) {
            cb_select.setChecked(true);
            if (!selectModels.contains(carTypeModel)) {
                selectModels.add(carTypeModel);
            }
        } else {
            cb_select.setChecked(false);
        }

        // Only a law value of 1 leaves the icon as the layout declares it; any other value, 0
        // included, hides it while keeping its space in the row.
        if (carTypeModel.getLaw() != 1) {
            iv_execute_law.setVisibility(View.INVISIBLE);
        }

        Log.d(TAG, "remoteImage = " + carTypeModel.getImg());
        // This sets userid on the list item itself.
        carTypeModel.setUserid(userid);
        imageLoad.displayImage(carTypeModel.getImg(), iv_car_image, options);

        // Attached after setChecked above, so the initial check state does not fire this listener.
        // Checking appends the model and sets its count to 1; unchecking sets the count to 0 and
        // removes the model, but only if selectModels contains it.
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = Integer.parseInt(buttonView.getTag().toString());
                CarTypeModel carTypeModel = carTypeModels.get(index);
                carTypeModel.setIsSelected(isChecked);
                if (isChecked) {
                    selectModels.add(carTypeModel);
                    carTypeModel.setSelectedCount(1);
                } else {
                    if (selectModels.contains(carTypeModel)) {
                        carTypeModel.setSelectedCount(0);
                        selectModels.remove(carTypeModel);
                    }
                }
                // notifyDataSetChanged rebuilds every row from the isSelected flags, and the cast
                // that follows requires the context to be a SelectCarTypeSelfActivity or it throws
                // ClassCastException.
                myAdapter.notifyDataSetChanged();
                ((SelectCarTypeSelfActivity) context).mHander.sendEmptyMessage(0);
            }
        });
        // Tapping the row area inverts the model's stored flag rather than reading the checkbox;
        // for example, a selected model gets count 0, is removed from selectModels and is flagged
        // false.
        ll_car_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                CarTypeModel carTypeModel = carTypeModels.get(index);
                boolean select = carTypeModel.isSelected();
                if (select) {
                    carTypeModel.setSelectedCount(0);
                    selectModels.remove(carTypeModel);
                } else {
                    carTypeModel.setSelectedCount(1);
                    selectModels.add(carTypeModel);
                }
                carTypeModel.setIsSelected(select ? false : true);
                myAdapter.notifyDataSetChanged();
                ((SelectCarTypeSelfActivity) context).mHander.sendEmptyMessage(0);
            }
        });

        return view;
    }

    /**
     * Returns the same list passed to the constructor, not a copy.
     */
    public List<CarTypeModel> getSelectedModel() {
        return selectModels;
    }
}
