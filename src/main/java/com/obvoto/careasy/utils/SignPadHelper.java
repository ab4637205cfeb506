package com.obvoto.careasy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.obvoto.careasy.adapter.PicGridAdapter;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.WritePaintView1;
import com.obvoto.careasy.weibao.bean.WeiBaoSealBean;
import com.obvoto.careasy.utils.imageselector.ImageSelectorHelper;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 审核/签批/验收对话框的签字区: 手写签名、可加盖的签章(seals)、附加图片与"重新报价"勾选
 */
public class SignPadHelper {

    private final List<WeiBaoSealBean> seals;
    private WritePaintView1 pad;
    private PicGridAdapter sealAdapter;
    private ImageSelectorHelper images;
    private CheckBox reQuote;

    public SignPadHelper(List<WeiBaoSealBean> seals) {
        this.seals = seals;
    }

    public void init(View dialogView, Activity activity) {
        pad = (WritePaintView1) dialogView.findViewById(com.obvoto.careasy.R.id.wv);
        reQuote = (CheckBox) dialogView.findViewById(com.obvoto.careasy.R.id.cb_requote);
        GridView sealGrid = (GridView) dialogView.findViewById(com.obvoto.careasy.R.id.seal_grid);
        String[] names = new String[seals == null ? 0 : seals.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = seals.get(i).getName();
        }
        sealAdapter = new PicGridAdapter(activity, names);
        sealGrid.setAdapter(sealAdapter);
        sealGrid.setVisibility(names.length == 0 ? View.GONE : View.VISIBLE);
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            images = ImageSelectorHelper.create(activity, (NoScrollGridView) dialogView.findViewById(com.obvoto.careasy.R.id.no_scroll_grid_view), 3,
                    com.obvoto.careasy.R.mipmap.car_easy_photo_add_normal);
        }
    }

    public boolean isUploading() {
        return images != null && images.isUploading();
    }

    /** 附加图片上传后的地址, 以"|"分隔 */
    public String getImgUrlStr() {
        StringBuilder sb = new StringBuilder();
        for (SingleImage image : images == null ? new java.util.ArrayList<SingleImage>() : images.getSelectedImages()) {
            if (image.getUploadedPath() != null) {
                sb.append(sb.length() == 0 ? "" : "|").append(image.getUploadedPath());
            }
        }
        return sb.toString();
    }

    /** 手写签名的 PNG(Base64); 没签字时为空 */
    public String getSignImg() {
        if (pad == null || !pad.getFlag()) {
            return "";
        }
        Bitmap bitmap = pad.getCachebBitmap();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 验收签名同上 */
    public String getSignImageUrl() {
        return getSignImg();
    }

    /** 所选签章的图片地址, 以"|"分隔 */
    public String getImages() {
        StringBuilder sb = new StringBuilder();
        for (String name : sealAdapter == null ? new java.util.ArrayList<String>() : sealAdapter.getSelectedList()) {
            for (WeiBaoSealBean seal : seals) {
                if (name.equals(seal.getName())) {
                    sb.append(sb.length() == 0 ? "" : "|").append(seal.getUrl());
                }
            }
        }
        return sb.toString();
    }

    public boolean isReQuoteChecked() {
        return reQuote != null && reQuote.isChecked();
    }

    /** 清掉签名 */
    public void clear() {
        if (pad != null) {
            pad.clear();
        }
    }
}
