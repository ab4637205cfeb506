/*
 * Adds nothing to ServiceItemAdapter; it shows the same icon-and-name cells under its own type.
 */
package com.obvoto.careasy.adapter.service;

import android.content.Context;

import com.obvoto.careasy.bean.BaseServiceBean;

import java.util.List;

/**
 * 私务出行首页第一行的服务(接送机、接站、专车接待)
 */
public class ServiceGridAdapter extends ServiceItemAdapter {

    public ServiceGridAdapter(Context context, List<BaseServiceBean> list) {
        super(context, list);
    }
}
