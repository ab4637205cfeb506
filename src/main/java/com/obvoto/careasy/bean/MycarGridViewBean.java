/*
 * Describes one tile of the my-vehicle grid: an int id, an int image id, a label, a badge number
 * as text and a flag.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** “我的用车”宫格的一项（图标、角标数字）。 */
public class MycarGridViewBean implements Serializable {
    private int id;
    private int imgid;
    private String name;
    /**
     * The badge number is text, so callers must parse it before doing any arithmetic on it.
     */
    private String num;
    private String flag;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getImgid() { return imgid; }
    public void setImgid(int imgid) { this.imgid = imgid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public void setFlag(String flag) { this.flag = flag; }
}
