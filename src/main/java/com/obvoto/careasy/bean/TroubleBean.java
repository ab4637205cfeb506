/*
 * One photo slot, holding an add-button marker, a local Bitmap or the address of an uploaded
 * image.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;
import android.graphics.Bitmap;

/** 故障/照片项：flag 为 true 时是“添加”按钮，否则是本地图片或已上传的地址。 */
public class TroubleBean implements Serializable {
    private boolean flag;
    /**
     * Marked transient, so serializing the bean drops the Bitmap and it comes back null, while
     * flag and url survive.
     */
    private transient Bitmap bitmap;
    private String url;
    public boolean isFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
    public Bitmap getBitmap() { return bitmap; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public TroubleBean() {}
    /**
     * A call such as new TroubleBean(true, null) does not compile, because both two-argument
     * constructors match; cast the null to Bitmap or String.
     */
    public TroubleBean(boolean flag, Bitmap bitmap) { this.flag = flag; this.bitmap = bitmap; }
    public TroubleBean(boolean flag, String url) { this.flag = flag; this.url = url; }
}
