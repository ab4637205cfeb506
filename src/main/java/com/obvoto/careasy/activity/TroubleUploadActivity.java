/*
 * Lets a driver report a vehicle fault with a plate number, a location, a reason and up to four
 * photos, which are previewed in a confirmation dialog and then posted to the server as one form.
 * Photos come from the camera or the gallery and both paths go through the system crop activity.
 * onActivityResult then puts each cropped photo into imgList, the grid's backing list, which ends
 * with an add tile while fewer than four photos are chosen; imagFile keeps each photo's Uri at the
 * same index. TroubleAdapter draws that list in two modes: editable in the page grid (add, delete,
 * open the full-size gallery) and read-only in the submit dialog. The location field is filled by
 * a background task that polls BDLoacationsingle until it answers.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.BitmapUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 司机故障上报
 */

public class TroubleUploadActivity extends BaseActivity implements View.OnClickListener{

    public static String TAG = TroubleUploadActivity.class.getName();

    private GridView picgridviewView;
    /**
     * Chosen photos in pick order (flag true), followed by one add tile (flag false) while fewer
     * than four photos exist; the list never holds more than four entries, and the page adapter
     * shares this same list object.
     */
    private List<TroubleBean> imgList = new ArrayList<>();
    private EditText txt_usecarnoView;
    private TroubleAdapter troubleAdapter;
    private Button submitBtn;
    private Bitmap bitmap;
    /**
     * The camera is asked to write to this file in external storage, and the camera result branch
     * reads the same file back, so the two names must match.
     */
    private static final String PHOTO_FILE_NAME = "tak_photo.jpg";
    private File tempFile;
    private Uri picUril;
    private String picturePath;//图片本地地址
    /**
     * Photo Uris kept parallel to the flagged entries of imgList: index i here belongs to the
     * photo at index i there, because photos always come before the add tile.
     */
    private List<Uri> imagFile = new ArrayList<>();
    private EditText locationView;
    private LinearLayout dingweilocationicon;
    private ProgressBar progreeelocation;
    private BDLoacationsingle bdLoacationsingle;
    private EditText reasonView;
    /**
     * The activity itself, used as the Context for dialogs, adapters and the upload request.
     */
    private Context mContext = this;
    private DisplayImageOptions options = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_trouble_upload);
        // initData runs before setAdapter, so the grid's first draw already shows one add tile.
        initTitle();
        initView();
        initData();
        setAdapter();
    }

    private void initView(){
        txt_usecarnoView = (EditText) findViewById(R.id.txt_usecarno);
        locationView = (EditText) findViewById(R.id.location);
        reasonView = (EditText) findViewById(R.id.reason);
        dingweilocationicon = (LinearLayout) findViewById(R.id.dingweilocationicon);//定位
        picgridviewView = (GridView) findViewById(R.id.picgridview);
        progreeelocation = (ProgressBar) findViewById(R.id.progreeelocation);
        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(this);
        dingweilocationicon.setOnClickListener(this);
    }

    private void initData(){
        // Seeds the add tile; getView draws it from the mipmap resource whenever the bean's flag
        // is false.
        imgList.add(new TroubleBean(false,BitmapFactory.decodeResource(getResources(),R.mipmap.cxz_sos_accident_button_add_image)));
    }

    private void setAdapter(){
        troubleAdapter = new TroubleAdapter(imgList,mContext,false);
        picgridviewView.setAdapter(troubleAdapter);
    }

    //初始化标题
    private void initTitle(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_kaoqinjilu = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

        tv_kaoqinjilu.setText(R.string.troubleupload);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the custom view is shown, so the inflated back button and title take the place of
        // the default title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findLocatoin() {
        // Each tap on the locate icon builds a new locator and starts a new polling task.
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;

                // Polls getCity, pausing between calls, until it returns something other than null
                // or the activity is finishing.
                while (location == null){
                    location = bdLoacationsingle.getCity();
                    Log.e(TAG,"location:" + location);
                    if (location == null) {
                        if (isFinishing()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                return location;
            }

            @Override
            protected void onPreExecute() {
                // The spinner stays visible until onPostExecute, which covers both a found city
                // and the finishing case.
                progreeelocation.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocation.setVisibility(View.GONE);
                // A finishing activity gets no UI update. Otherwise the "error" value set in
                // doInBackground becomes a failure toast, and any other string is written into the
                // location field.
                if (isFinishing()) {
                    return;
                }
                if (s.equals("error")){
                    showCustomToast(getString(R.string.currentloactionfailed));
                }else {
                    locationView.setText(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.dingweilocationicon://定位
                findLocatoin();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    //上传
    private void submit(){
        // All three fields are trimmed, so input made only of spaces counts as empty.
        String carno = txt_usecarnoView.getText().toString().trim();
        String location = locationView.getText().toString().trim();
        String reason = reasonView.getText().toString().trim();

        // The plate number is checked first, then the reason; the location may be empty and is
        // still passed on to the dialog.
        if (TextUtils.isEmpty(carno)){
            showCustomToast(getString(R.string.carnoplse));
        }else if (TextUtils.isEmpty(reason)){
            showCustomToast(getString(R.string.inputreasontrouble));
        }else {
            showDialog(carno,location,reason);
        }
    }

    //显示提交对话框
    private void showDialog(String carno,String location,String reason){
        View submitDialogView = View.inflate(mContext, R.layout.car_easy_driver_trouble_dialog, null);
        final Dialog submitDialog = ActivityUtils.showDialogByView2(mContext, submitDialogView, getString(R.string.troubleupload));
        TextView txt_usecarno_dialog = (TextView) submitDialogView.findViewById(R.id.txt_usecarno_dialog);
        TextView location_dialog = (TextView) submitDialogView.findViewById(R.id.location_dialog);
        GridView picgridview_dialog = (GridView)submitDialogView.findViewById(R.id.picgridview_dialog);
        TextView reason_dialog = (TextView)submitDialogView.findViewById(R.id.reason_dialog);
        Button cancel_button = (Button)submitDialogView.findViewById(R.id.cancel_button);
        Button submit_dialog = (Button)submitDialogView.findViewById(R.id.submit_dialog);

        txt_usecarno_dialog.setText(carno);
        location_dialog.setText(location);
        reason_dialog.setText(reason);
        // The preview gets a filtered copy holding only the chosen photos. With show_dialog true
        // it draws them read-only, with no delete icon and no click handlers.
        TroubleAdapter adapter = new TroubleAdapter(getNewList(imgList),mContext,true);
        picgridview_dialog.setAdapter(adapter);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.dismiss();
            }
        });

        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first; the loading dialog shown in onPreExecute is closed
                // when the reply comes; only a success reply shows the toast and finishes.
                submitDialog.dismiss();
                new AsyncTask<Void,Void,Map<String, Object>>(){

                    @Override
                    protected Map<String, Object> doInBackground(Void... params) {
                        // 车牌、地点、原因和所选图片(每张 JPEG 的 Base64，逗号分隔)一起提交
                        Map<String, String> map = new HashMap<>();
                        map.put("carno", carno);
                        map.put("location", location);
                        map.put("reason", reason);
                        StringBuilder pics = new StringBuilder();
                        // The list is filtered again when the task runs, so the upload includes
                        // whatever photos are in imgList at that moment.
                        for (TroubleBean troubleBean : getNewList(imgList)) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            troubleBean.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                            pics.append(pics.length() > 0 ? "," : "").append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                        }
                        map.put("pics", pics.toString());
                        return HttpClientUtils.commPostReqToServer(ApiConstants.TROUBLE_UPLOAD_URL, map, mContext);
                    }

                    @Override
                    protected void onPreExecute() {
                        ActivityUtils.showDialog(mContext, getString(R.string.loadingnow));
                    }

                    @Override
                    protected void onPostExecute(Map<String, Object> result) {
                        ActivityUtils.cancelDiaolg();
                        // Success requires a non-null map whose "result" entry equals "success".
                        // Any other reply shows the server's "message" if there is one, or the
                        // default failure text.
                        if (result != null && "success".equals(result.get("result"))) {
                            Toast.makeText(mContext,"上传成功",Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showCustomToast(result != null && result.get("message") != null ? result.get("message").toString() : getString(R.string.shangchuanfail));
                        }
                    }
                }.execute();
            }
        });
    }

    // 只保留已选择的图片，去掉添加按钮
    private List<TroubleBean> getNewList(List<TroubleBean> listItems){
        // Returns a new list in the original order. Example: [p1, p2, add] gives [p1, p2], and a
        // list holding only the add tile gives an empty list.
        List<TroubleBean> listnewItems = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            TroubleBean troubleBean = listItems.get(i);
            boolean flag = troubleBean.isFlag();
            if (flag) {
                listnewItems.add(troubleBean);
            }
        }
       return listnewItems;
    }

    /**
     * Opens a two-choice dialog: the first listener starts the camera and the second opens the
     * gallery, and each one dismisses the dialog after starting its intent.
     */
    private void updateHeadImg(){
        String app_name_tip = ActivityUtils.getStringXmlValue(mContext, R.string.upload_pic2);
        String cancel = ActivityUtils.getStringXmlValue(mContext, R.string.cancel);
        String dialog_sure = "";
        ActivityUtils.getBuilderUploadHead((Activity) mContext, app_name_tip, null, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                camera();
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                gallery();
                sweetAlertDialog.dismiss();
            }
        }, cancel, dialog_sure, 5);

    }

    private void gallery() {
        // ACTION_PICK with an image MIME type; the result comes back to the PHOTO_REQUEST_GALLERY
        // branch of onActivityResult.
        Intent intent =new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
    }

    private void camera() {
        Intent cameraI = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without external storage no output file is requested, and the camera result branch then
        // shows the no-SD-card toast instead of cropping.
        if(BitmapUtils.hasSdcard()){
            cameraI.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(cameraI, Constant.PHOTO_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.PHOTO_REQUEST_GALLERY) {
            // The gallery branch does not check resultCode; a cancelled pick arrives with null
            // data and does nothing.
            if(data != null) {
                picUril = data.getData();
                crop(picUril);
            }
        } else if (requestCode == Constant.PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The camera branch runs only on RESULT_OK and crops the full-size file written to
            // PHOTO_FILE_NAME, not a thumbnail.
            if (BitmapUtils.hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            } else {
                showCustomToast(getString(R.string.nosdcard));
            }
        } else if (requestCode == Constant.PHOTO_REQUEST_CUT) {
            // 裁剪完毕，保存图片
            try {
                // Because crop sets return-data, the cropped bitmap comes back in the "data"
                // extra. A cancelled crop with null data ends in the catch block and adds nothing.
                bitmap = data.getParcelableExtra("data");
                if(data.getData() != null ) {
                    picUril = data.getData();
                }else {
                    // When the crop result carries no Uri, the bitmap is inserted into the
                    // MediaStore so that imagFile still gets an entry that uriToRealPath can
                    // resolve later.
                    picUril = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
                }
                Log.d("lyyo", "picUril: " + picUril + " ");
                imagFile.add(picUril);
                // The new photo goes in just before the add tile. Example: [p1, add] (size 2)
                // becomes [p1, p2, add]. At size 4, [p1, p2, p3, add] becomes [p1, p2, p3, p4,
                // add], and remove(4) then drops the add tile, which leaves four photos.
                if (imgList.size() < 4){
                    // Bitmap.copy gives the list its own bitmap, separate from the one that is
                    // handed to recyleBitmap1 below.
                    imgList.add(imgList.size() - 1,new TroubleBean(true,bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                    troubleAdapter.notifyDataSetChanged();
                }else if (imgList.size() == 4) {
                    imgList.add(imgList.size() - 1,new TroubleBean(true,bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                    imgList.remove(4);
                    troubleAdapter.notifyDataSetChanged();
                }
                BitmapUtils.recyleBitmap1(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**  裁剪图片 */
    private void crop(Uri uri) {
        // Asks for a square 1:1 crop scaled to 250 by 250 and returned in the result intent, which
        // the PHOTO_REQUEST_CUT branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        // 去除人脸识别
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
    }

    /**
     * Counts only the real photos (flag true), skipping the add tile. Example: [p1, p2, add] gives
     * 2.
     */
    private int getImgListSize(List<TroubleBean> listItems) {
        int size = 0;
        for (TroubleBean troubleBean : listItems) {
            boolean flag = troubleBean.isFlag();
            if (flag) {
                size++;
            }
        }
        return size;
    }

    public String uriToRealPath(Context context, Uri uri) {
        // Looks up the file path in the MediaStore DATA column, reading the first row of the
        // result.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }


    /**
     * Maps each Uri to its file path in the same order, so the gallery's index lines up with the
     * grid position. An empty or null list gives null instead of an empty array.
     */
    private String[] getImageUrls(List<Uri> listItemstemp) {
        String[] ss = null;
        if (listItemstemp != null && listItemstemp.size() != 0) {
            ss = new String[listItemstemp.size()];
            for (int i = 0; i < listItemstemp.size(); i++) {
                ss[i] = uriToRealPath(mContext, listItemstemp.get(i));
            }
        }
        return ss;
    }

    /**
     * Grid adapter over a TroubleBean list. The page instance holds imgList itself, so changes
     * made through imgList show up after notifyDataSetChanged.
     */
    public class TroubleAdapter  extends BaseAdapter{

        /**
         * True for the read-only preview in the submit dialog; false for the editable grid on the
         * page.
         */
        private boolean show_dialog = false;
        private List<TroubleBean> mList;
        private  Context mContext;

        public TroubleAdapter(List<TroubleBean> list,Context context,boolean show_dialog){
            mList = list;
            mContext = context;
            this.show_dialog = show_dialog;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the recycled row and its ViewHolder, so the image, the delete visibility and
            // both listeners are set again on every bind.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_driver_trouble_item,null);
                holder.pic_item = (ImageView) convertView.findViewById(R.id.pic_item);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final TroubleBean troubleBean = mList.get(position);
            // The flag and position are captured when the row is bound; the click handlers below
            // act on those values, not on the list as it is at click time.
            final boolean flag = troubleBean.isFlag();
            // Editable mode: a photo shows its bitmap and the delete icon, while the add tile
            // shows the add image and hides the delete icon.
            if (!show_dialog){
                if (flag){
                    holder.pic_item.setImageBitmap(mList.get(position).getBitmap());
                    holder.delete.setVisibility(View.VISIBLE);
                }else{
                    holder.pic_item.setImageResource(R.mipmap.cxz_sos_accident_button_add_image);
                    holder.delete.setVisibility(View.GONE);
                }

                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag){
                            // A full list gets its add tile back. Example: [p1, p2, p3, p4],
                            // deleting p2 gives [p1, p3, p4], which has 3 photos, so an add tile
                            // is appended. But [p1, p2, p3, add], deleting p2 gives [p1, p3, add],
                            // which has 2 photos, so no tile is added.
                            if (imgList.size() == 4){
                                imgList.remove(position);
                                // The Uri at the same index is removed too, which keeps imagFile
                                // aligned with the photos in imgList.
                                imagFile.remove(position);
                                if (getImgListSize(imgList) == 3) {
                                    imgList.add(imgList.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.cxz_sos_accident_button_add_image)));
                                }
                            }else if (imgList.size() < 4){
                                imgList.remove(position);
                                imagFile.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                holder.pic_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the add tile opens the camera or gallery chooser; tapping a
                        // photo opens GalleryActivity at that photo's index.
                        if (!flag){
                            updateHeadImg();
                        }else{
                            int[] location = new int[2];
                            // On KITKAT and later, the top of the window's visible frame is added
                            // to the view's on-screen y coordinate before it is passed on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            {
                                Rect frame = new Rect();
                                ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(location);
                                location[1] += statusBarHeight;
                            }
                            else
                            {
                                v.getLocationOnScreen(location);
                            }

                            v.invalidate();

                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(mContext, GalleryActivity.class);
                            Bundle b = new Bundle();
                            // GalleryActivity receives every photo's file path plus the tapped
                            // index and the tapped view's on-screen position and size; the
                            // starting transition is then turned off with
                            // overridePendingTransition(0, 0).
                            b.putStringArray("PHOTO_SOURCE_ID",getImageUrls(imagFile));
                            intent.putExtras(b);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG",width);
                            intent.putExtra("PHOTO_SELECT_H_TAG",height);
                            mContext.startActivity(intent);
                            ((Activity)mContext).overridePendingTransition(0, 0);
                        }

                    }
                });
            }else{
                // Preview mode: only the photo is drawn, with no delete icon and no click
                // handlers.
                holder.pic_item.setImageBitmap(mList.get(position).getBitmap());
                holder.delete.setVisibility(View.GONE);
            }
            return convertView;
        }


        class ViewHolder{
            public ImageView pic_item;
            public ImageView delete;
        }

    }

}
