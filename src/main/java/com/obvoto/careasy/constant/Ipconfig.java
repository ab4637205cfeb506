/*
 * Holds shared static server and version-file addresses, set by setFlag, and moves fixed URLs onto
 * IpAddress through local.
 */
package com.obvoto.careasy.constant;

public class Ipconfig {

    public static String IPCONFIG;
    public static String XMLURL;

    // 根据标志切换服务器地址与版本文件地址
    public static boolean setFlag(boolean offLine) {
        boolean flag = false;
        if(!offLine){

            IPCONFIG = "http://192.168.16.9:8787/logistics";
            XMLURL = IPCONFIG + "/resource/app/careasyversion.xml";
            flag = false;
        }else{
            IPCONFIG = "http://203.0.113.1:90";
            XMLURL = "http://203.0.113.2:88/apk/shanghaigongwu/careasyversion.xml";
            flag = true;
        }

        return flag;
    }

    public static String IpAddress;

    /**
     * 代码中写定的其他服务器地址: 设置了服务器地址 (IpAddress, 由 CarEasyApplication 设置) 时,
     * 协议、主机和端口换成它, 路径不变
     */
    public static String local(String url) {
        if (IpAddress == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return IpAddress + (path < 0 ? "" : url.substring(path));
    }



}
