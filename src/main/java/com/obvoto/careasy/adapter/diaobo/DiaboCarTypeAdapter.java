/*
 * Backs a vehicle list grouped under car-type headers, where each row's checkbox is mirrored both
 * in the model's selected flag and in a caller-supplied selection list. getView builds each row
 * from scratch, binds its text and image, and installs two listeners. Each listener flips the
 * flag, updates the selection list and calls notifyDataSetChanged so every row is redrawn from the
 * flags. A lazily created Filter matches the query against the type name and plate number of a
 * snapshot taken in the constructor. It then rewrites the displayed list in place, so the caller's
 * list object always holds what is on screen.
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
import com.obvoto.careasy.bean.DiaoboCarType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class DiaboCarTypeAdapter extends BaseAdapter{
    private Activity context;
    private List<DiaoboCarType> carTypeModels;
    private ImageLoader imageLoad;
    private DisplayImageOptions options = null;
    private List<DiaoboCarType> selectModels;
    private MyFilter myFilter;
    /**
     * Same object as this; the anonymous listeners use it to request a full redraw after a
     * selection change.
     */
    private DiaboCarTypeAdapter myAdapter;
    /**
     * Separate copy of the rows taken once in the constructor, so the filter can restore rows that
     * an earlier query removed from carTypeModels.
     */
    private List<DiaoboCarType> copyUserList;

    /**
     * carTypeModels and selectModels are kept by reference and mutated later; the snapshot is
     * taken here, so rows added to carTypeModels afterwards are invisible to the filter.
     */
    public DiaboCarTypeAdapter(Activity context, List<DiaoboCarType> carTypeModels, List<DiaoboCarType> selectModels){
        this.context = context;
        this.carTypeModels = carTypeModels;
        this.selectModels = selectModels;
        myAdapter = this;
        copyUserList = new ArrayList<>();
        copyUserList.addAll(carTypeModels);

        ImageLoader.getInstance();
        imageLoad = ImageLoader.getInstance();
        // The same car icon stands in while loading, for an empty URI and on failure; results are
        // cached in memory and on disk, and a corner radius of 0 leaves images square.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_driver_caricon) // resource
                // or
                // drawable
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
                // resource or
                // drawable
                .showImageOnFail(R.mipmap.car_easy_driver_caricon)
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
    public DiaoboCarType getItem(int position) {
        return carTypeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the current position, so it changes when a filter reorders or removes
        // rows.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiaoboCarType model = carTypeModels.get(position);
        // convertView is ignored and a new row is inflated on every call, so tags and listeners
        // are always bound to a fresh view.
        View view = View.inflate(context, R.layout.car_easy_diaobo_cartype_adapter_item, null);
        CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        ImageView iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
        ImageView iv_execute_law = (ImageView) view.findViewById(R.id.iv_execute_law);
        TextView tv_car_no = (TextView) view.findViewById(R.id.tv_car_no);
        TextView tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
        TextView tvHeader = (TextView) view.findViewById(R.id.header);
        LinearLayout ll_car_select = (LinearLayout) view.findViewById(R.id.ll_select_car_type);

        String header = carTypeModels.get(position).getCartypename();
        // A header shows only on the first row or where the type name differs from the previous
        // row, so the list must already be grouped by type; for types A, A, B the headers appear
        // at rows 0 and 2.
        if (position == 0 || (header != null && !header.equals(getItem(position - 1).getCartypename()))) {
            // A group whose type name is empty gets no header at all.
            if ("".equals(header)) {
                tvHeader.setVisibility(View.GONE);
            } else {
                tvHeader.setVisibility(View.VISIBLE);
                tvHeader.setText(header);
            }
        } else {
            // 如果和上一项的车型相同，隐藏掉当前的title;
            tvHeader.setVisibility(View.GONE);
        }
        tv_car_no.setText(model.getCarno());
        String carTypeName = model.getCartypename();
        // The literal text "null" is treated like a missing name and replaced by the nullstr
        // resource.
        if(!TextUtils.isEmpty(carTypeName) && !"null".equals(carTypeName)){
            tv_car_type.setText(model.getCartypename());
        }else {
            tv_car_type.setText(context.getResources().getString(R.string.nullstr));
        }
        // Both tags carry the row position, which the listeners use to look the model up in
        // carTypeModels at click time.
        cb_select.setTag(position);
        ll_car_select.setTag(position);
        // Drawing a row whose model is already flagged adds it to selectModels when absent, so
        // preselected models reach the selection list once shown.
        if (model.isSelected()) {
            cb_select.setChecked(true);
            if (!selectModels.contains(model)){
                selectModels.add(model);
            }
        } else {
            cb_select.setChecked(false);
        }
        // This image view is always hidden in this list.
        iv_execute_law.setVisibility(View.GONE);

        String carpic = model.getImg();

        // With no image URL nothing is loaded and the freshly inflated view keeps its layout
        // default.
        if (!TextUtils.isEmpty(carpic)) {
            imageLoad.displayImage( model.getImg(),
                    iv_car_image, options);
        }

        // Attached after setChecked above, so the initial binding does not fire it.
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position comes from the tag, not from the enclosing position variable.
                int index = Integer.parseInt(buttonView.getTag().toString());
                DiaoboCarType model = carTypeModels.get(index);
                model.setSelected(isChecked);
                if (isChecked){
                    selectModels.add(model);
                }else{
                    if (selectModels.contains(model)){
                        selectModels.remove(model);
                    }
                }
                // Redraws every row so checkboxes and headers reflect the new flags.
                myAdapter.notifyDataSetChanged();
            }
        });
        // Tapping anywhere on the row toggles selection: it reads the current flag, adds or
        // removes the model, inverts the flag, then redraws so the checkbox follows.
        ll_car_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                DiaoboCarType model = carTypeModels.get(index);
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
     * Returns the list passed to the constructor itself, so the caller sees the same object it
     * supplied.
     */
    public List<DiaoboCarType> getSelectedModel(){
        return selectModels;
    }


    /**
     * Created once. It holds the construction-time snapshot, which publishResults never changes,
     * so a non-empty query searches all rows of that snapshot.
     */
    public Filter getFilter(){
        if(myFilter == null){
            myFilter =new MyFilter(copyUserList);
        }
        return myFilter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class MyFilter extends Filter{
        List<DiaoboCarType> mOriginalList = null;
        public MyFilter (List<DiaoboCarType> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // With no list, an empty one is used, so non-empty queries then match nothing.
            if (mOriginalList == null) {
                mOriginalList =new ArrayList<>();
            }
            ArrayList<DiaoboCarType> newValues = new ArrayList<>();
            // An empty or null query returns the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();

            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                for (int i = 0; i < count; i++) {
                    final DiaoboCarType model = mOriginalList.get(i);
                    String typename =  model.getCartypename();
                    String carnos =  model.getCarno();
                    // Case-sensitive substring match on either field; for example "A1" matches
                    // plate "XA12" whatever its type name.
                    if ( (typename != null && typename.contains(prefixString)) || (carnos != null && carnos.contains(prefixString)) )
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
            // carTypeModels is cleared and refilled in place; the snapshot is a separate list, so
            // clearing here does not empty it.
            carTypeModels.addAll((List<DiaoboCarType>)results.values);
            // Zero matches invalidate the data set instead of only signalling a change.
            if(results.count>0) {
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }

}
