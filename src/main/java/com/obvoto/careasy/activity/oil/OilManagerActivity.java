/*
 * Runs the fuel screen, which has three tabs (fuel application, fuel messages and nearby
 * stations). Each tab is a fragment placed in fg_content, and tabs switch by hiding and showing
 * fragments rather than replacing them. The same activity runs the photo flow for a supplementary
 * order. A picked image (request 12) or a camera shot (request 11) is cropped (request 13), and
 * the cropped image is uploaded. Each returned picture path is added to imagePaths, and the paths
 * are joined into remark and submitted together with applyId. setApplyId must therefore be called
 * before an upload succeeds, because submitOilEnd reads applyId at that moment.
 */
package com.obvoto.careasy.activity.oil;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.oil.ApplyOilFragment;
import com.obvoto.careasy.fragment.oil.NearByOilFragment;
import com.obvoto.careasy.fragment.oil.OilMessageMainFragment;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.CustomRadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilManagerActivity extends BaseActivity {

    /**
     * The three tab buttons. showTab gives the selected one its pressed icon, highlight colour and
     * white background.
     */
    private CustomRadioButton rb_applyoil, rb_oilmessag, rb_nearbyoil;
    /**
     * Fragment fields stay null until their tab is first shown. After the activity is recreated,
     * onCreate fills them again by tag.
     */
    private ApplyOilFragment applyOilFragment;
    private OilMessageMainFragment oilMessageMainFragment;
    private NearByOilFragment nearByOilFragment;
    private TextView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActionBar must run before showTab, because showTab writes to titlebar and budanView,
        // which are assigned there. findviewbyid must also run first, because showTab uses the
        // radio buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_oilmanager);
        initActionBar();
        findviewbyid();
        // After recreation the FragmentManager has already restored the tagged fragments. Without
        // these lookups the fields would be null, and showTab(0) would add a second
        // ApplyOilFragment on top of the restored one.
        if (savedInstanceState != null) {
            applyOilFragment = (ApplyOilFragment) getSupportFragmentManager().findFragmentByTag("applyOil");
            oilMessageMainFragment = (OilMessageMainFragment) getSupportFragmentManager().findFragmentByTag("oilMessage");
            nearByOilFragment = (NearByOilFragment) getSupportFragmentManager().findFragmentByTag("nearByOil");
        }
        // Opens on the application tab every time, including after recreation.
        showTab(0);
    }

    private void findviewbyid() {
        rb_applyoil = (CustomRadioButton) findViewById(R.id.rb_applyoil);
        rb_oilmessag = (CustomRadioButton) findViewById(R.id.rb_oilmessage);
        rb_nearbyoil = (CustomRadioButton) findViewById(R.id.rb_nearbyoil);
    }

    /**
     * Puts a custom title bar in place: back closes the activity, and the supplementary-order text
     * opens OilBuDanActivity.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_oil_title);
        View titleview = actionBar.getCustomView();
        Button btn_back = (Button) titleview.findViewById(R.id.btn_title_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar = (TextView) titleview.findViewById(R.id.titlebar);
        titlebar.setText(R.string.applyoil);
        // Only the application tab leaves this view visible. showTab hides it on the other two
        // tabs.
        budanView = (TextView) titleview.findViewById(R.id.tv_budan);
        budanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OilBuDanActivity.class);
            }
        });
    }

    /**
     * 设置apply_id
     */
    public void setApplyId(String apply_id) {
        // submitOilEnd sends this value as the id parameter after each successful upload.
        this.applyId = apply_id;
    }

    /**
     * 补单用于提交的参数
     */
    private Uri imageUri;
    /**
     * The camera branch crops from tak_photo.jpg in the root of external storage.
     */
    private File photoFile;
    private List<TroubleBean> troubleBeans = new ArrayList<TroubleBean>();
    private List<Uri> imageUris = new ArrayList<Uri>(); // 图片对应的uri
    /**
     * Holds the cropped bitmap only from the moment it is read from the crop result until it is
     * recycled.
     */
    private Bitmap bitmap;
    /**
     * Each successful upload appends the server's pic value. The list is cleared only after a
     * submission succeeds, so after a failed submission the old paths are sent again along with
     * the next one.
     */
    private List<String> imagePaths = new ArrayList<String>(); // 备注图片上传路径
    /**
     * The upload paths joined with "|". For example, ["a.jpg", "b.jpg"] gives "a.jpg|b.jpg".
     */
    private String remark; // 备注信息
    private String applyId; // 申请id


    /**
     * Request codes: 12 is a picked image, 11 a camera shot and 13 the crop result. Branches 12
     * and 13 act without looking at resultCode; 11 acts only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked image: its content URI goes straight to the crop step, and a null intent is
        // ignored.
        if (requestCode == 12) {
            //图片选择
                if (data != null) {
                    imageUri = data.getData();
                    startCrop(imageUri);
                }
        }else if(requestCode == 11 && resultCode == RESULT_OK){
            System.out.println("Constant.PHOTO_REQUEST_CAMERA");
            //拍照
            if (FileUtils2.isSdCardMounted()) {
                photoFile = new File(Environment.getExternalStorageDirectory(),
                        "tak_photo.jpg");
                startCrop(Uri.fromFile(photoFile));
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }else if (requestCode == 13) {
            //剪切图片
            System.out.println("裁剪图片");
            // The crop result carries the bitmap in the "data" extra, because startCrop asks for
            // return-data. Any exception in this branch, including a null intent, is caught and
            // printed, and nothing is uploaded.
            try {
                bitmap = (Bitmap) data.getParcelableExtra("data");
                // The bitmap is written to a file first, since the upload parameters take a file
                // path and not image data.
                File saveBitmapToFile = FileUtils2.saveBitmapToFile(bitmap);
                Map<String, String> params = new HashMap<String, String>();
                params.put("oil", "oil");
                params.put("image", saveBitmapToFile.getAbsolutePath());
                HttpRequestTask task = new HttpRequestTask(OilManagerActivity.this, null);
                task.setMode(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headers) {
                        String status = (String) result.get("result");
                        String message = (String) result.get("message");
                        // On success the server's model JSON is parsed and its pic field is kept.
                        // On any other result the server's message is shown.
                        if (!TextUtils.isEmpty(status) && "success".equals(status)) {
                            String model = result.get("model").toString();
                            Map map = JsonUtils.parseMap(model);
                            String pic = map.get("pic").toString();
                            imagePaths.add(pic);   //将上传成功的图片保存下来

                            // Joins every path collected so far, putting "|" between entries but
                            // not after the last. With three paths p1, p2, p3 the loop yields
                            // "p1|p2|p3".
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < imagePaths.size(); i++) {
                                if (i == imagePaths.size() - 1) {
                                    builder.append(imagePaths.get(i));
                                } else {
                                    builder.append(imagePaths.get(i)).append("|");
                                }
                            }
                            remark = builder.toString();
                            System.out.println("备注信息：" + remark);
                            // Every successful upload starts a fresh submission carrying all paths
                            // collected so far.
                            submitOilEnd(applyId);

                        } else {
                            OilManagerActivity.this.showToast(message);
                        }
                    }
                });

                // The request parameters hold only the saved file's path, so the bitmap is
                // recycled as soon as the task is started.
                task.execute(ApiConstants.baseUrl + ApiConstants.uploadPicUrl, params);
                //回收bitmap
                FileUtils2.recycleBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //进行图片裁剪
    private void startCrop(Uri imageUri){
        // Asks the system crop activity for a 1:1 crop scaled to 250×250 JPEG, returned inline.
        // The result comes back to onActivityResult as request 13.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 13);
    }

    /**
     * 进行补单操作
     */
    private void submitOilEnd(final String id) {
        // Posts the apply id and the joined picture paths (remark) to the oil-end endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("beizhu", remark);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setMode(0);
        Log.e("gac", "Request Message");
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                String status = (String) result.get("result");
                if (status.equals("success")) {
                    //发送广播进行通知
                    Intent intent_broadcast = new Intent("change_oil_end_button");
                    intent_broadcast.putExtra("apply_id", id);
                    sendBroadcast(intent_broadcast);
                    OilManagerActivity.this.showToast(OilManagerActivity.this.getString(R.string.oil_end_success));
                    //清除上传的图片和数据
                    imagePaths.clear();
                    remark = "";
                } else {
                    OilManagerActivity.this.showToast(result.get("message").toString());
                }
            }
        });
        String url = ApiConstants.baseUrl + ApiConstants.oilEndUrl;
        task.execute(url, params);
    }

    private TextView budanView;
    /**
     * 底部切换栏处理
     *
     * @param i
     */
    @SuppressLint("NewApi")
    private void showTab(int i) {
        // Every tab switch first resets all three buttons to the normal state and hides every
        // existing fragment, in one transaction. It then highlights and shows only the chosen tab.
        // An index other than 0 to 2 leaves every fragment hidden and the title unchanged.
        resetTabIcons();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (i) {
            case 0:
                titlebar.setText(R.string.applyoil);
                budanView.setVisibility(View.VISIBLE);
                rb_applyoil.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.car_easy_applyoil_pressed, 0, 0, 0);
                rb_applyoil.setTextColor(rb_applyoil.getResources().getColor(R.color.selecttextcolor));
                rb_applyoil.setBackgroundResource(R.color.white);
                rb_oilmessag.setBackgroundResource(R.color.oilbg);
                rb_nearbyoil.setBackgroundResource(R.color.oilbg);
                // The first visit adds the fragment under a tag, which onCreate uses to find it
                // after recreation. Later visits just show the hidden instance.
                if (applyOilFragment == null) {
                    applyOilFragment = new ApplyOilFragment();
                    ft.add(R.id.fg_content, applyOilFragment, "applyOil");
                } else {
                    ft.show(applyOilFragment);
                }
                break;
            case 1:
                titlebar.setText(R.string.oilmessage);
                budanView.setVisibility(View.GONE);
                rb_oilmessag.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.car_easy_oilmessage_pressed, 0, 0, 0);
                rb_oilmessag.setTextColor(rb_oilmessag.getResources().getColor(R.color.selecttextcolor));
                rb_applyoil.setBackgroundResource(R.color.oilbg);
                rb_oilmessag.setBackgroundResource(R.color.white);
                rb_nearbyoil.setBackgroundResource(R.color.oilbg);
                if (oilMessageMainFragment == null) {
                    oilMessageMainFragment = new OilMessageMainFragment();
                    ft.add(R.id.fg_content, oilMessageMainFragment, "oilMessage");
                } else {
                    ft.show(oilMessageMainFragment);
                }
                break;
            case 2:
                titlebar.setText(R.string.nearbyoil);
                budanView.setVisibility(View.GONE);
                rb_nearbyoil.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.car_easy_oilnearby_pressed, 0, 0, 0);
                rb_nearbyoil.setTextColor(rb_nearbyoil.getResources().getColor(R.color.selecttextcolor));
                rb_applyoil.setBackgroundResource(R.color.oilbg);
                rb_oilmessag.setBackgroundResource(R.color.oilbg);
                rb_nearbyoil.setBackgroundResource(R.color.white);
                if (nearByOilFragment == null) {
                    nearByOilFragment = new NearByOilFragment();
                    ft.add(R.id.fg_content, nearByOilFragment, "nearByOil");
                } else {
                    ft.show(nearByOilFragment);
                }
                break;
        }
        // The hide, add and show steps take effect together when this transaction runs.
        ft.commit();
    }

    @SuppressLint("NewApi")
    private void resetTabIcons() {
        // Restores the normal icons and text colour. Backgrounds are set by each case in showTab
        // instead.
        rb_applyoil.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.car_easy_applyoil, 0, 0, 0);
        rb_applyoil.setTextColor(rb_applyoil.getResources().getColor(R.color.tabcolog));
        rb_oilmessag.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.car_easy_oilmessage, 0, 0, 0);
        rb_oilmessag.setTextColor(rb_oilmessag.getResources().getColor(R.color.tabcolog));
        rb_nearbyoil.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.car_easy_oilnearby, 0, 0, 0);
        rb_nearbyoil.setTextColor(rb_nearbyoil.getResources().getColor(R.color.tabcolog));
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // A null fragment has never been added, so there is nothing to hide.
        if (applyOilFragment != null) {
            fragmentTransaction.hide(applyOilFragment);
        }
        if (oilMessageMainFragment != null) {
            fragmentTransaction.hide(oilMessageMainFragment);
        }
        if (nearByOilFragment != null) {
            fragmentTransaction.hide(nearByOilFragment);
        }
    }


    /**
     * These three take a View, which lets them serve as click handlers. Each one maps to a tab
     * index.
     */
    public void onapplyoil(View view) {
        showTab(0);
    }

    public void onoilmessage(View view) {
        showTab(1);
    }

    public void onnearbyoil(View view) {
        showTab(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
