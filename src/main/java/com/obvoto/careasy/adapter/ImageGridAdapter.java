/*
 * Turns a list of image addresses into square grid cells and loads each one into an ImageView
 * through Glide.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片九宫格: 按地址加载附件图片
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> urls;

    public ImageGridAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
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
        // A recycled view is reused as is, and only a new one gets its size and crop set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 80 dp is converted to pixels, e.g. 160 px at density 2.0.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Glide ties the request to the view, so a recycled cell's earlier load is replaced by
        // this one.
        Glide.with(context).load(urls.get(position)).into(imageView);
        return imageView;
    }
}
