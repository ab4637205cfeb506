/*
 * Supports updating in two steps: getUpdataInfo parses the version XML into an UpdataInfo, and
 * getFileFromServer downloads the package it points to while driving a ProgressDialog. Both
 * methods throw on any parse or network failure and leave the handling to the caller.
 */
package com.obvoto.careasy.utils;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Xml;

import com.obvoto.careasy.bean.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: 解析版本文件, 下载新版本安装包
 */
public class UpdateVersionUtil {

    /**
     * 解析版本文件, 形如 &lt;info&gt;&lt;version&gt;2&lt;/version&gt;&lt;url&gt;...&lt;/url&gt;&lt;updatelog&gt;...&lt;/updatelog&gt;&lt;/info&gt;
     */
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        // Walks every pull event; only version, url and updatelog start tags are read, other tags
        // are skipped, a missing tag leaves its field unset and a repeated tag keeps the last
        // value.
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("version".equals(name)) {
                    // nextText reads the element's text and moves to its end tag, so the next()
                    // below continues after the element.
                    info.setVersion(parser.nextText().trim());
                } else if ("url".equals(name)) {
                    info.setUrl(parser.nextText().trim());
                } else if ("updatelog".equals(name)) {
                    info.setUpdatelog(parser.nextText().trim());
                }
            }
            type = parser.next();
        }
        return info;
    }

    /**
     * 下载安装包到外部存储, 进度显示在对话框中
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        // The dialog maximum is the response length in bytes and progress is the running byte
        // total, so the bar is full when total reaches that length.
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        // The same file in the external storage root every time, so each download overwrites the
        // previous one.
        File file = new File(Environment.getExternalStorageDirectory(), "careasy_update.apk");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
        } finally {
            // The nested finally still closes the input stream and disconnects when closing the
            // file throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                is.close();
                conn.disconnect();
            }
        }
        return file;
    }
}
