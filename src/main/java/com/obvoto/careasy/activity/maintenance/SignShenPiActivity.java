/*
 * Sign-off screen: the user reviews pictures in a grid, may draw on a signature pad, enters a
 * comment, and then sends the item back or passes it. onCreate reads the picture paths and both
 * ids from the launching intent, then builds the grid adapter from those paths. Passing turns the
 * selected pictures into a reversed, pipe-separated order string. It then posts that string with
 * passType "signpass" to the check-pass endpoint; when the pad's flag is set, it first uploads the
 * drawing and includes the returned picture reference. Send-back and pass both finish with result
 * code 0, distinguished by their extra.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.PicGridAdapter;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.WritePaintView1;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignShenPiActivity extends BaseActivity {


    /**
     * Filled from the "arr" extra and handed unchanged to the adapter; null when that extra is
     * missing.
     */
    private String[] picPaths;
    @Bind(R.id.wv)
    WritePaintView1 wv;
    @Bind(R.id.picgridview)
    NoScrollGridView picgridview;
    @Bind(R.id.et_reason)
    EditText etReason;
    @Bind(R.id.bt_sendback)
    Button btSendback;
    @Bind(R.id.bt_pass)
    Button btPass;
    private TextView titleText;
    private TextView clearText;
    /**
     * Built in initAdapter; getSelectedList on it supplies the pictures that make up signOrder.
     */
    PicGridAdapter adapter;
    private List<String> checkedList;
    /**
     * Held as a field so the upload callback can still read it after onClick returns.
     */
    private String signOrder;
    /**
     * Read from the intent and included in every pass request; null if the caller did not supply
     * them.
     */
    private String taskId;
    private String applyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before ButterKnife.bind, and readIntent must run
        // before initAdapter uses picPaths.
        setContentView(R.layout.activity_sign);
        ButterKnife.bind(this);
        readIntent();
        initActionBar();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new PicGridAdapter(this, picPaths);
        picgridview.setAdapter(adapter);
    }

    private void initActionBar() {
        // Assumes the theme supplies an action bar, since getActionBar returns null otherwise.
        // Showing only the custom view replaces the default title.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_weibao_title);
        View view = actionBar.getCustomView();
        Button backBtn = (Button) view.findViewById(R.id.btn_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignShenPiActivity.this.finish();
            }
        });
        titleText = (TextView) view.findViewById(R.id.titlebar);
        titleText.setText(R.string.sign);
        // The select-all slot of the shared title layout is relabelled as a clear control for the
        // pad.
        clearText = (TextView) view.findViewById(R.id.tv_choose_all);
        clearText.setText(R.string.clear);
        clearText.setVisibility(View.VISIBLE);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the pad and broadcasts the clear action, so any receiver listening for it
                // can reset as well.
                wv.clear();
                Intent clearIntent = new Intent("com.zkml.careasyapp.clear");
                SignShenPiActivity.this.sendBroadcast(clearIntent);
            }
        });
    }

    /**
     * 读取intent携带的数据
     */
    private void readIntent() {
        Intent intent = getIntent();
        picPaths = intent.getStringArrayExtra("arr");
        taskId = intent.getStringExtra("taskid");
        applyId = intent.getStringExtra("apply_id");
    }

    @OnClick({R.id.bt_sendback, R.id.bt_pass})
    public void onClick(View view) {
        // Both buttons reach this method through the view binder, so the view id picks the branch.
        switch (view.getId()) {
            case R.id.bt_sendback:
                Intent intent = new Intent();
                intent.putExtra("back", "back");
                // 0 equals Activity.RESULT_CANCELED. The "back" extra, rather than the code, tells
                // the caller the item was sent back.
                SignShenPiActivity.this.setResult(0, intent);
                SignShenPiActivity.this.finish();
                break;

            case R.id.bt_pass:
                checkedList = adapter.getSelectedList();
                // 倒序拼接所选项，以“|”分隔
                StringBuilder sb = new StringBuilder();
                // Walks the selection from last to first, ending with item 0 without a trailing
                // pipe. For example, [x, y] gives "y|x", [x] gives "x", and an empty list gives
                // "".
                for (int i = 0; i < checkedList.size(); i++) {
                    if (i == checkedList.size() - 1) {
                        sb.append(checkedList.get(0));
                    } else {
                        sb.append(checkedList.get(checkedList.size() - 1 - i)).append("|");
                    }
                }
                signOrder = sb.toString();
                System.out.println("hb" + signOrder);
                // A set flag on wv means the drawing is uploaded first and its returned reference
                // goes into the pass request. Otherwise the pass request is sent without a picture
                // field.
                if (wv.getFlag()) {
                    Bitmap cache = wv.getCachebBitmap();
                    // The copy keeps the cache's own pixel config and is immutable. saveBitmap
                    // writes it to a file, and the upload receives only that file's path.
                    Bitmap bitmap = cache.copy(cache.getConfig(), false);
                    File file = FileUtils2.saveBitmap(bitmap);
                    Map<String, String> params = new HashMap<>();
                    params.put("oil", "oil");
                    params.put("image", file.getAbsolutePath());
                    HttpRequestTask task = new HttpRequestTask(SignShenPiActivity.this, null);
                    // Type 2 is used for the picture upload; type 0 is used for the pass requests.
                    task.setRequestType(2);
                    task.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> report) {

                            // Despite its name, message holds the "result" status, and resultStr
                            // holds the server's "message" text.
                            String message = (String) result.get("result");
                            String resultStr = (String) result.get("message");
                            if (!TextUtils.isEmpty(message) && "success".equals(message)) {

                                // "model" is parsed as JSON and its "pic" value is sent as
                                // qianpibase64. If model or pic is null, toString throws a
                                // NullPointerException.
                                Map resultString = JsonUtils.jsonToMap(result.get("model").toString());
                                Map<String, String> params = new HashMap<>();

                                params.put("applyId", applyId);
                                params.put("passType", "signpass");

                                params.put("taskId", taskId);
                                params.put("comment", etReason.getText().toString());
                                //签批图片
                                params.put("qianpibase64", resultString.get("pic").toString());
                                params.put("sign_zhang", signOrder);

                                // Started only from the upload callback, so the pass request
                                // always follows a successful upload.
                                HttpRequestTask task = new HttpRequestTask(SignShenPiActivity.this, null);
                                task.setRequestType(0);
                                task.setCallback(new HttpRequestTask.ResultCallback() {
                                    @Override
                                    public void onResult(Map<String, Object> result, Map<String, String> report) {
                                        String message = (String) result.get("result");
                                        String resultStr = (String) result.get("message");
                                        // Success shows the server text and finishes with the
                                        // "pass" extra. Failure shows a fixed failure string and
                                        // leaves the screen open.
                                        if (!TextUtils.isEmpty(message) && "success".equals(message)) {
                                            showMessage("" + resultStr);
                                            Intent intent = new Intent();
                                            intent.putExtra("pass", "pass");
                                            SignShenPiActivity.this.setResult(0, intent);
                                            SignShenPiActivity.this.finish();
                                        } else {
                                            showMessage(getResources().getString(R.string.pifufailedstr));
                                        }
                                    }
                                });

                                // The signed and unsigned paths both post to the same check-pass
                                // endpoint.
                                task.execute(ApiConstants.baseUrl + ApiConstants.checkPassUrl, params);
                            } else {
                                // When the upload does not report success, nothing further is
                                // sent.
                                showMessage(getResources().getString(R.string.pifufailedstr));
                            }

                        }
                    });
                    task.execute(ApiConstants.baseUrl + ApiConstants.uploadPicUrl, params);
                    // The request reads the saved file's path, not the bitmap, so the copy can
                    // be released once saveBitmap has written it.
                    FileUtils2.releaseBitmap(bitmap);
                } else {
                    // Unsigned path: the same fields as the signed request, without the
                    // qianpibase64 entry.
                    Map<String, String> params = new HashMap<>();

                    params.put("applyId", applyId);
                    params.put("passType", "signpass");

                    params.put("taskId", taskId);
                    params.put("sign_zhang", signOrder);
                    params.put("comment", etReason.getText().toString());


                    HttpRequestTask task = new HttpRequestTask(SignShenPiActivity.this, null);
                    task.setRequestType(0);
                    task.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> report) {
                            String message = (String) result.get("result");
                            String resultStr = (String) result.get("message");
                            // Only a "result" value of exactly "success" counts as success; a
                            // missing result falls to the failure branch.
                            if (!TextUtils.isEmpty(message) && "success".equals(message)) {
                                showMessage("" + resultStr);
                                Intent intent = new Intent();
                                intent.putExtra("pass", "pass");
                                SignShenPiActivity.this.setResult(0, intent);
                                SignShenPiActivity.this.finish();
                            } else {//通过失败
                                showMessage(getResources().getString(R.string.pifufailedstr));
                            }
                        }
                    });

                    task.execute(ApiConstants.baseUrl + ApiConstants.checkPassUrl, params);
                }
                break;
        }
    }
}
