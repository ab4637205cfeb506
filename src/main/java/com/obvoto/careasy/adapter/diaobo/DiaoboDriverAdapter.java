/*
 * Backs a driver picker where each row shows a name and photo with a checkbox, and selection is
 * kept both in each model's selected flag and in a caller-supplied list. getView rebuilds each row
 * and wires a checkbox listener and a row-tap listener. Both listeners update the flag and the
 * list, then redraw all rows. A lazily built Filter matches the query against driver names in a
 * constructor-time snapshot and replaces the displayed list's contents in place.
 */
package com.obvoto.careasy.adapter.diaobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.DiaoboDriverModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class DiaoboDriverAdapter extends BaseAdapter{
    private Activity context;
    private List<DiaoboDriverModel> carTypeModels;
    private ImageLoader imageLoad;
    private DisplayImageOptions options = null;
    private List<DiaoboDriverModel> selectModels;
    private MyFilter myFilter;
    private DiaoboDriverAdapter myAdapter;
    /**
     * Copy of the drivers made in the constructor; the filter reads from it so rows dropped by one
     * query return on the next.
     */
    private List<DiaoboDriverModel> copyUserList;

    /**
     * Both lists are stored by reference and later mutated, so the caller observes filtering and
     * selection changes in its own objects.
     */
    public DiaoboDriverAdapter(Activity context, List<DiaoboDriverModel> carTypeModels, List<DiaoboDriverModel> selectModels){
        this.context = context;
        this.carTypeModels = carTypeModels;
        this.selectModels = selectModels;
        myAdapter = this;
        copyUserList = new ArrayList<>();
        copyUserList.addAll(carTypeModels);

        ImageLoader.getInstance();
        imageLoad = ImageLoader.getInstance();
        // The same status icon stands in while loading, for an empty URI and on failure; caching
        // is on for memory and disk, and radius 0 means no visible rounding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_driver_status_dialog) // resource
                // or
                // drawable
                .showImageForEmptyUri(R.mipmap.car_easy_driver_status_dialog)
                // resource or
                // drawable
                .showImageOnFail(R.mipmap.car_easy_driver_status_dialog)
                // resource or
                // drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();

    }

    @Override
    public int getCount() {
        return carTypeModels.size();
    }

    @Override
    public DiaoboDriverModel getItem(int position) {
        return carTypeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift after filtering.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiaoboDriverModel model = carTypeModels.get(position);
        // A new row is inflated on every call; convertView is not reused.
        View view = View.inflate(context, R.layout.car_easy_select_driver_item_new, null);
        CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        ImageView iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
        TextView tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
        LinearLayout ll_car_select = (LinearLayout) view.findViewById(R.id.ll_select_car_type);

        String carTypeName = model.getDrivername();
        // Empty names and the literal text "null" both fall back to the nullstr resource.
        if(!TextUtils.isEmpty(carTypeName) && !"null".equals(carTypeName)){
            tv_car_type.setText(carTypeName);
        }else {
            tv_car_type.setText(context.getResources().getString(R.string.nullstr));
        }
        // Both tags hold the row position so the listeners can find the model in carTypeModels
        // when clicked.
        cb_select.setTag(position);
        ll_car_select.setTag(position);
        // A flagged model is added to selectModels when drawn, if not already there.
        if (model.isSelected()) {
            cb_select.setChecked(true);
            if (!selectModels.contains(model)){
                selectModels.add(model);
            }
        } else {
            cb_select.setChecked(false);
        }
        String carpic = model.getImg();

        if (!TextUtils.isEmpty(carpic)) {
            imageLoad.displayImage( model.getImg(),
                    iv_car_image, options);
        }else{
            // Set explicitly so a row without a photo still shows the status icon.
            iv_car_image.setImageResource(R.mipmap.car_easy_driver_status_dialog);
        }
        // Registered after the initial setChecked, so binding does not trigger a selection change.
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = Integer.parseInt(buttonView.getTag().toString());
                DiaoboDriverModel model = carTypeModels.get(index);
                model.setSelected(isChecked);
                if (isChecked){
                    selectModels.add(model);
                }else{
                    if (selectModels.contains(model)){
                        selectModels.remove(model);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        // Row tap inverts the stored flag and mirrors it in selectModels, then redraws so the
        // checkbox shows the new state.
        ll_car_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                DiaoboDriverModel model = carTypeModels.get(index);
                boolean isChecked = model.isSelected();
                if (isChecked){
                    selectModels.remove(model);
                }else {
                    selectModels.add(model);
                }
                model.setSelected(!isChecked);
                myAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Hands back the constructor's list instance, not a copy.
     */
    public List<DiaoboDriverModel> getSelectedModel(){
        return selectModels;
    }


    public Filter getFilter(){
        if(myFilter == null){
            // Created once around the construction-time snapshot. Non-empty queries search all
            // drivers in it, not only the rows currently displayed.
            myFilter =new MyFilter(copyUserList);
        }
        return myFilter;
    }

    /**
     * performFiltering runs off the UI thread and publishResults on it, as Android's Filter
     * defines.
     */
    private class MyFilter extends Filter{
        List<DiaoboDriverModel> mOriginalList = null;
        public MyFilter (List<DiaoboDriverModel> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalList == null) {
                mOriginalList =new ArrayList<>();
            }
            ArrayList<DiaoboDriverModel> newValues = new ArrayList<>();
            // Empty or null query yields the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();

            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                for (int i = 0; i < count; i++) {
                    final DiaoboDriverModel model = mOriginalList.get(i);
                    String typename =  model.getDrivername();
                    // Case-sensitive substring match on the driver name only; for "Li", "Li Ming"
                    // matches and "li" does not.
                    if ( (typename != null && typename.contains(prefixString)) )
                        newValues.add(model);
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //此处根据prefix获取到的数据result进行设置UI
            carTypeModels.clear();
            // Refills the shared displayed list in place; the snapshot is a different list and
            // survives the clear.
            carTypeModels.addAll((List<DiaoboDriverModel>)results.values);
            // An empty result invalidates the list rather than reporting a change.
            if(results.count>0) {
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }

}
