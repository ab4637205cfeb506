/*
 * Shows a read-only list of drivers, each row holding an avatar loaded from the driver's image URL
 * and the driver's name. Rows are recycled through ViewHolder: when a row is first inflated its
 * views are looked up once and stored as the row's tag, and a reused row skips both inflation and
 * lookup.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.model.DriverModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class DriverShowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DriverModel> listData;
    private ImageLoader imageLoad;
    private DisplayImageOptions options = null;

    public DriverShowAdapter(Context context, List<DriverModel> mData) {
        this.mInflater = LayoutInflater.from(context);
        listData = mData;
        imageLoad = ImageLoader.getInstance();
        // The head placeholder covers loading, an empty URI and a failed load, and a corner radius
        // of 0 leaves images square.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_tophead)
                .showImageForEmptyUri(R.mipmap.car_easy_tophead)
                .showImageOnFail(R.mipmap.car_easy_tophead).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return listData != null ? listData.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.car_easy_select_driver_show_item, null);
            holder.headdriverView = (ImageView) convertView
                    .findViewById(R.id.headdriver);
            holder.drivernameView = (TextView) convertView
                    .findViewById(R.id.drivername);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Image and name are set on every call, reused rows included, so a recycled row never
        // keeps the previous driver's data.
        imageLoad.displayImage(listData.get(position).getImg(),
                holder.headdriverView, options);
        holder.drivernameView.setText(listData.get(position).getName());

        return convertView;
    }

    /**
     * Caches a row's two child views so getView avoids findViewById when a row is reused.
     */
    public final class ViewHolder {
        public ImageView headdriverView;
        public TextView drivernameView;
    }

}
