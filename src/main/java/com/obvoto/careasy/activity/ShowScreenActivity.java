/*
 * Shows one received message, stamped with the current hour and minute, in a list above the lock
 * screen. onCreate sets window flags that turn the screen on and show it over the keyguard.
 * initView wires the close button and close row to finish and any list tap to open
 * MainTabActivity. initData reads the "receiceMessage" extra into a MyMessage at the head of the
 * list, and pause and resume are reported to StatService.
 */
package com.obvoto.careasy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MessageAdapter;
import com.obvoto.careasy.bean.MyMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowScreenActivity extends BaseActivity {
    private ListView messageList;
    private ImageButton icClose;
    private LinearLayout closeLayout;
    private MessageAdapter messageAdapter;
    private List<MyMessage> messagelist = new ArrayList<MyMessage>();
    private String message;
    /**
     * 24-hour pattern, e.g. 14:05.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
    private Intent intent;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //点亮屏幕并显示在锁屏的最上面
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.car_easy_show_message_dialog);

        initView();
        initData();
    }

    private void initView() {
        messageList = (ListView) findViewById(R.id.listView);
        icClose = (ImageButton) findViewById(R.id.iv_close);
        closeLayout = (LinearLayout)findViewById(R.id.close);
        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row opens the main tab screen and closes this one, so this screen is not
                // returned to on back.
                Intent intent = new Intent(ShowScreenActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showMessage(List<MyMessage> messagelist) {
        messageAdapter = new MessageAdapter(this, messagelist);
        messageList.setAdapter(messageAdapter);
    }

    private void initData() {
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            // Without extras nothing is added and the list gets no adapter.
            if (bundle != null) {
                message = bundle.getString("receiceMessage");
                System.out.println("message: " + message);

                MyMessage myMessage = new MyMessage();
                myMessage.setMessage(message);
                myMessage.setDate(simpleDateFormat.format(new Date()));
                // Inserting at 0 puts the newest message first; the list starts empty, so after
                // onCreate it holds one item.
                messagelist.add(0, myMessage);
                showMessage(messagelist);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
