/*
 * Read-only grid adapter over a list of image URL strings. Each cell is a square ImageView sized
 * by car_easy_refueling_pic_size and filled through Glide. A null list counts as empty, and
 * recycled cells are reused as they are.
 */
package com.obvoto.careasy.refueling.main.adapter.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvoto.careasy.R;

import java.util.List;

/**
 * 图片地址的九宫格预览（只读）
 */
public class ImagePreviewAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;

    public ImagePreviewAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A new cell is built only when there is no view to recycle; the size and crop settings
        // stay on reused cells.
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) context.getResources().getDimension(R.dimen.car_easy_refueling_pic_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String url = urls.get(position);
        // Any other URL loads with every "https" replaced by "http", showing a loading placeholder
        // meanwhile. A null URL or the text "null" loads a null model instead, so Glide clears
        // whatever a recycled cell showed before.
        if (url != null && !"null".equals(url)) {
            Glide.with(context).load(url.replace("https", "http")).placeholder(R.mipmap.car_easy_add_loading_icon).into(imageView);
        } else {
            Glide.with(context).load((String) null).into(imageView);
        }
        return imageView;
    }
}
