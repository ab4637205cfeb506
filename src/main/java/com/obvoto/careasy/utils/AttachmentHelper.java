/*
 * Builds the attachment area of a detail page. Five JSON lists of files (check, sign and accept
 * files, plus check and sign seals) are each turned into a title and a four-column image grid, and
 * categories with no files are left out. init must find the container before showAttachments fills
 * it, and each fill first clears what an earlier call added. When no category has files, the whole
 * area is hidden.
 */
package com.obvoto.careasy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.weibao.adapter.ImageGridAdapter;
import com.obvoto.careasy.weibao.bean.ImageDetailBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFuJianBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页的审核、签批、验收附件与审核、签批签章(ll_attachment): 每类一个标题加一格图片, 没有的不显示
 */
public class AttachmentHelper {

    /**
     * Positions line up with the order of lists in showAttachments. Reordering one array without
     * the other puts the wrong title over a grid.
     */
    private static final int[] TITLES = {R.string.weibao_check_file, R.string.weibao_sign_file, R.string.weibao_accept_file,
            R.string.weibao_check_seal, R.string.weibao_sign_seal};
    private LinearLayout container;

    public void init(Activity activity) {
        container = (LinearLayout) activity.findViewById(R.id.ll_attachment);
    }

    public void showAttachments(String checkFiles, String signFiles, String acceptFiles, String checkSeals, String signSeals, Context context) {
        // Clearing first means repeated calls replace the content instead of stacking it.
        container.removeAllViews();
        String[] lists = {checkFiles, signFiles, acceptFiles, checkSeals, signSeals};
        for (int i = 0; i < lists.length; i++) {
            List<WeiBaoFuJianBean> files = JsonUtils.fromJson(lists[i], new TypeToken<List<WeiBaoFuJianBean>>() {
            });
            // A JSON string that yields null or an empty list adds nothing for that category, not
            // even its title.
            if (files == null || files.isEmpty()) {
                continue;
            }
            TextView title = new TextView(context);
            title.setText(TITLES[i]);
            container.addView(title);
            List<ImageDetailBean> images = new ArrayList<>();
            for (WeiBaoFuJianBean file : files) {
                ImageDetailBean image = new ImageDetailBean();
                // Only the URL of each file is carried over into the grid item.
                image.setImgUrl(file.getUrl());
                images.add(image);
            }
            NoScrollGridView grid = new NoScrollGridView(context);
            grid.setNumColumns(4);
            grid.setAdapter(new ImageGridAdapter(context, images, true));
            container.addView(grid);
        }
        // For example, if only the sign seals have files, the container holds two children and is
        // shown. With no files at all it is GONE.
        container.setVisibility(container.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
