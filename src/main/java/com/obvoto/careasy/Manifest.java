/*
 * Holds the app's custom permission name as a constant for code references.
 */
package com.obvoto.careasy;

/**
 * 表示在线程序所使用的配置参数包
 */
public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.obvoto.careasy.permission.JPUSH_MESSAGE";
    }

}
