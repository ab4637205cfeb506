/*
 * Shows car types in a list where each row has a checkbox, an image, a name, a count field and
 * minus/plus buttons for choosing which types and how many of each. Selection state lives on each
 * CarTypeModel (its selected flag and selected count), and selected models are mirrored into a
 * list supplied by the caller. Every handler reads the row position from its view's tag, changes
 * the model, then calls notifyDataSetChanged so getView redraws the rows from model state. Each
 * getView call inflates a new row view.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class DiaobocarTypeAdapter extends BaseAdapter {

    private static final String TAG = null;
    private Activity context;
    private List<CarTypeModel> carTypeModels;
    /**
     * The caller's list, changed in place: the adapter adds and removes models here, so the caller
     * sees the current selection without copying.
     */
    private List<CarTypeModel> selectModels;
    /**
     * Holds this adapter so the anonymous listeners below can call notifyDataSetChanged on it.
     */
    private DiaobocarTypeAdapter myAdapter;
    private ImageLoader imageLoad;
    private DisplayImageOptions options = null;

    public DiaobocarTypeAdapter(Activity context, List<CarTypeModel> carTypeModels, List<CarTypeModel> _selectList) {
        this.context = context;
        this.carTypeModels = carTypeModels;
        imageLoad = ImageLoader.getInstance();
        this.selectModels = _selectList;
        myAdapter = this;
        // One placeholder icon covers loading, empty URI and failure; a corner radius of 0 means
        // images are drawn with square corners.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.car_easy_driver_caricon) // 图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon) // 图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.car_easy_driver_caricon) // 图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .displayer(new RoundedBitmapDisplayer(0)).build(); // 创建配置过得DisplayImageOption对象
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarTypeModel model = carTypeModels.get(position);
        View view = View.inflate(context, R.layout.car_easy_diaobo_cartype_item, null);
        final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        ImageView iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
        ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
        ImageButton ib_plus = (ImageButton) view.findViewById(R.id.ib_plus);
        EditText et_count = (EditText) view.findViewById(R.id.et_count);
        TextView tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
        LinearLayout ll_car_select = (LinearLayout) view.findViewById(R.id.ll_select_car_type);
        if (model.getSelectedCount() <= 0) {
            et_count.setText("1");
        }
        // A selected row shows its selected count. For an unselected row the next block replaces
        // it with 0 when no cars are available and 1 otherwise, so a type with count 3 that is not
        // selected shows 1.
        et_count.setText(model.getSelectedCount() + "");
        if (!model.isSelected()) {
            if (model.getCount() <= 0) {
                et_count.setText("0");
            } else {
                et_count.setText("1");
            }
        }
        // Registers a model that is already flagged selected in the shared list when its row is
        // drawn, with the contains check keeping repeated redraws from adding it twice.
        if (model.isSelected()) {
            if (!selectModels.contains(model)) {
                selectModels.add(model);
            }
            et_count.setTextColor(Color.BLACK);
        }
        tv_car_name.setText(model.getTypename());
        // Each control stores its row position as a tag; the handlers turn it back into an index
        // with Integer.parseInt(tag.toString()), so a tag of 4 becomes "4" and then 4.
        ib_delete.setTag(position);
        cb_select.setTag(position);
        ib_plus.setTag(position);
        ll_car_select.setTag(position);
        // The checked state is set before the change listener is attached further down, so
        // restoring it here does not run that handler.
        if (model.isSelected()) {
            cb_select.setChecked(true);
        } else {
            cb_select.setChecked(false);
        }
        String remoteImage = model.getImg();
        Log.d(TAG, "remoteImage = " + remoteImage);
        imageLoad.displayImage(remoteImage, iv_car_image, options);
        // Minus only acts on selected rows and never goes below 1: a count of 2 becomes 1, and at
        // 1 a toast is shown instead.
        ib_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                CarTypeModel model = carTypeModels.get(position);
                if (model.isSelected()) {
                    if (model.getSelectedCount() <= 1) {
                        ActivityUtils.toast(context, "已经是最小值");
                    } else {
                        model.setSelectedCount(model.getSelectedCount() - 1);
                    }
                } else {
                    ActivityUtils.toast(context, "请先选择车辆类型");
                }
                myAdapter.notifyDataSetChanged();
            }

        });
        // Plus caps the selected count at 100: 99 becomes 100, and at 100 a toast is shown and the
        // value stays.
        ib_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                CarTypeModel model = carTypeModels.get(position);
                if (model.isSelected()) {
                    if (model.getSelectedCount() >= 100) {
                        ActivityUtils.toast(context, "已经最大值");
                    } else {
                        model.setSelectedCount(model.getSelectedCount() + 1);
                    }
                } else {
                    ActivityUtils.toast(context, "请先选择车辆类型");
                }
                myAdapter.notifyDataSetChanged();
            }
        });

        // A type can only be selected when it has available cars. Checking sets its count to 1 and
        // adds it to the shared list, and unchecking sets the count to 0 and removes it. When none
        // are available, the model is forced unselected, and the refresh unchecks the box.
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = Integer.parseInt(buttonView.getTag().toString());
                CarTypeModel model = carTypeModels.get(position);
                if (model.getCount() > 0) {
                    model.setIsSelected(isChecked);
                    if (isChecked) {
                        model.setSelectedCount(1);
                        selectModels.add(model);
                    } else {
                        model.setSelectedCount(0);
                        selectModels.remove(model);
                    }
                } else {
                    model.setIsSelected(false);
                    model.setSelectedCount(0);
                    ActivityUtils.toast(context, "没有可用车辆");
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        // Tapping the row area toggles selection the same way as the checkbox. When no cars are
        // available the early return leaves the selected flag unchanged.
        ll_car_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                CarTypeModel model = carTypeModels.get(position);
                boolean isChecked = model.isSelected();
                if (isChecked) {
                    model.setSelectedCount(0);
                    selectModels.remove(model);
                } else if (model.getCount() > 0) {
                    model.setSelectedCount(1);
                    selectModels.add(model);
                } else {
                    model.setSelectedCount(0);
                    ActivityUtils.toast(context, "没有可用车辆");
                    myAdapter.notifyDataSetChanged();
                    return;
                }
                // The flag is flipped only after the count and the shared list have been updated
                // by one of the two branches above.
                model.setIsSelected(isChecked ? false : true);
                myAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Returns the list instance passed to the constructor, with the changes the handlers made to
     * it.
     */
    public List<CarTypeModel> getSelectModels() {
        return selectModels;
    }
}
