/*
 * Loads each item's image into its grid cell with Glide. When preview is true, tapping a cell
 * opens a dialog that loads the same image into a new ImageView.
 */
package com.obvoto.careasy.weibao.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.ImageDetailBean;

import java.util.List;

/**
 * 维保单图片九宫格; preview 为真时点图放大查看
 */
public class ImageGridAdapter extends SimpleListAdapter<ImageDetailBean> {

    private final boolean preview;

    public ImageGridAdapter(Context context, List<ImageDetailBean> list, boolean preview) {
        super(context, list, R.layout.car_easy_weibao_image_item);
        this.preview = preview;
    }

    @Override
    void bind(View row, final ImageDetailBean item, int position) {
        // The row layout's root must itself be an ImageView, because the row is cast directly.
        Glide.with(context).load(item.getImgUrl()).into((ImageView) row);
        // Passing null when preview is off clears any listener left on a recycled row.
        row.setOnClickListener(!preview ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and ImageView are created on every tap.
                Dialog dialog = new Dialog(context);
                ImageView big = new ImageView(context);
                dialog.setContentView(big);
                Glide.with(context).load(item.getImgUrl()).into(big);
                dialog.show();
            }
        });
    }
}
