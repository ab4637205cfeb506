/*
 * An IntentService that sets up the X5 web core from QbSdk on its worker thread. For each intent
 * it pre-initializes the core when QbSdk reports that the core is not yet initialized. It then
 * starts the full initialization with a callback whose hooks do nothing.
 */
package com.obvoto.careasy.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 优先初始化X5内核
 */
public class X5NetService extends IntentService {

    /**
     * The name argument is ignored, and both constructors give the worker thread the same name.
     */
    public X5NetService(String name) {
        super("X5NetService");
    }

    /**
     * The system creates services through a public no-argument constructor, so this one is
     * required.
     */
    public X5NetService() {
        super("X5NetService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        initX5Environment();
    }


    public void initX5Environment() {
        Log.d("zkml","===============111111111111");
        if (!QbSdk.isTbsCoreInited())
        {
            Log.d("zkml","===============2222222222");
            QbSdk.preInit(getApplicationContext(),null);
        }
        QbSdk.initX5Environment(getApplicationContext(),  preInitCallback);
    }
    /**
     * Both hooks are empty, so the end of initialization is not reported to any other code.
     */
    QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {

        @Override
        public void onViewInitFinished(boolean arg0) {
        }



        @Override
        public void onCoreInitFinished() {
        }

    };
}
