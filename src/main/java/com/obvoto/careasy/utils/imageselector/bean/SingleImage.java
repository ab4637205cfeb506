/*
 * Describes one grid image and is Serializable, so it can be put in an Intent or Bundle.
 * uploadedPath stays null until an upload reply sets it, so a local image with no uploadedPath has
 * not been uploaded.
 */
package com.obvoto.careasy.utils.imageselector.bean;

import java.io.Serializable;

/** 选图格子里的一张图：显示路径（本地文件或网址）、是否本机新选（需上传）、上传后的服务器路径。 */
public class SingleImage implements Serializable {
    private String path;
    private boolean local;
    /**
     * Defaults to false; only setModify changes it.
     */
    private boolean modify;
    private String uploadedPath;

    public SingleImage(String path, boolean local) {
        this.path = path;
        this.local = local;
    }

    public String getPath() { return path; }
    public boolean isLocal() { return local; }
    /** 来自被修改的单据（已在服务器上）。 */
    public boolean isModify() { return modify; }
    public void setModify(boolean modify) { this.modify = modify; }
    public String getUploadedPath() { return uploadedPath; }
    public void setUploadedPath(String uploadedPath) { this.uploadedPath = uploadedPath; }
}
