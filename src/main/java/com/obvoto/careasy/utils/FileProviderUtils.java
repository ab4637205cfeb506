package com.obvoto.careasy.utils;

import android.content.Context;
import android.os.StrictMode;

/** FileProvider 的 authority（清单里登记为 包名 + ".fileprovider"）。 */
public class FileProviderUtils {
    public static String getAuthority(Context context) { return context.getPackageName() + ".fileprovider"; }

    /** 允许把 file:// Uri 交给相机等外部应用（Android 7 起默认禁止）。 */
    public static void init() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
