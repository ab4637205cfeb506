/*
 * Manages an image grid in which each picked photo is uploaded at once. A click on the last cell,
 * present while there are fewer than max images, opens the gallery through a headless PickFragment
 * that hands the result back to onPicked; onPicked adds the image, counts it as uploading and runs
 * the upload on an AsyncTask. A click on any other cell removes that image, but only while nothing
 * is uploading. The images list is the single state shared by the click handler, the adapter and
 * callers.
 */
package com.obvoto.careasy.utils.imageselector;

import android.app.Activity;
import android.content.Intent;
import com.obvoto.careasy.utils.BitmapUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;
import com.obvoto.careasy.view.NoScrollGridView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 选图格子：显示已选图片和一个“添加”格（最多 max 张）。点“添加”从相册选图，选中后马上上传到
 * ApiConstants.UPLOAD_URL（回复 JSON 的 "result" 为服务器路径）；点已选图片将其移除。
 * 相册结果由挂在页面上的一个无界面 Fragment 接收。
 */
public class ImageSelectorHelper {
    private static final String TAG = "image_selector";
    private final FragmentActivity activity;
    private final int max, addIcon;
    private final ArrayList<SingleImage> images = new ArrayList<SingleImage>();
    private final GridAdapter adapter = new GridAdapter();
    /**
     * Number of uploads still running; raised in onPicked and lowered in onPostExecute whatever
     * the outcome.
     */
    private int uploading;

    public static ImageSelectorHelper create(Activity activity, NoScrollGridView grid, int max, int addIcon) {
        return new ImageSelectorHelper((FragmentActivity) activity, grid, max, addIcon);
    }

    private ImageSelectorHelper(FragmentActivity activity, NoScrollGridView grid, int max, int addIcon) {
        this.activity = activity;
        this.max = max;
        this.addIcon = addIcon;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An index equal to the list size can only be the add cell, because the adapter
                // places it after the last image.
                if (position == images.size()) pick();
                else if (!isUploading()) { images.remove(position); adapter.notifyDataSetChanged(); }
            }
        });
    }

    public boolean isUploading() { return uploading > 0; }
    public ArrayList<SingleImage> getImages() { return images; }
    /**
     * Both getters return the same live list, so callers see later additions and removals.
     */
    public ArrayList<SingleImage> getSelectedImages() { return images; }

    public void setImages(ArrayList<SingleImage> list) {
        images.clear();
        // Entries are copied into the internal list, so later changes to the passed list leave the
        // grid alone.
        images.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void pick() {
        // Reuses the fragment added on an earlier pick, so repeated picks do not stack fragments.
        PickFragment f = (PickFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (f == null) {
            f = new PickFragment();
            // Committed at once so the fragment is attached before startActivityForResult is
            // called on it.
            activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        // Set on every pick because a recreated fragment starts with a null helper, and a null
        // helper makes the result be ignored.
        f.helper = this;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        f.startActivityForResult(intent, 1);
    }

    void onPicked(Uri uri) {
        File file = FileUtils2.uriToFile(uri, activity);
        // A Uri that cannot be turned into a file is dropped without any message.
        if (file == null) return;
        // Marked local so the adapter decodes it from disk and callers know it still needs a
        // server path.
        final SingleImage image = new SingleImage(file.getAbsolutePath(), true);
        images.add(image);
        adapter.notifyDataSetChanged();
        uploading++;
        new AsyncTask<String, Void, String>() {
            // Runs off the main thread with the local path and the upload address; the returned
            // text is treated as the server reply.
            protected String doInBackground(String... p) { return FileUtils2.compress(p[0], p[1]); }

            protected void onPostExecute(String reply) {
                uploading--;
                try {
                    // Any failure, including a null or non-JSON reply or a missing "result" key,
                    // removes the image from the grid.
                    image.setUploadedPath(new JSONObject(reply).getString("result"));
                } catch (Exception e) {
                    images.remove(image);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute(image.getPath(), ApiConstants.UPLOAD_URL);
    }

    /** 接收相册结果。 */
    public static class PickFragment extends Fragment {
        ImageSelectorHelper helper;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The request code is not checked; a cancelled pick or a result without a Uri does
            // nothing.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && helper != null) helper.onPicked(data.getData());
        }
    }

    private class GridAdapter extends BaseAdapter {
        /**
         * With max 3, two images give three cells, the last being the add cell, and three images
         * give three cells with no add cell.
         */
        public int getCount() { return images.size() < max ? images.size() + 1 : images.size(); }
        public Object getItem(int i) { return i < images.size() ? images.get(i) : null; }
        public long getItemId(int i) { return i; }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
            // Each cell is a fixed 72 dp square, with the image center-cropped to fill it.
            int size = (int) (72 * activity.getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position == images.size()) {
                iv.setImageResource(addIcon);
            } else {
                String path = images.get(position).getPath();
                // Newly picked images are decoded from the local file; others are loaded by Glide,
                // which also accepts web addresses.
                if (images.get(position).isLocal()) iv.setImageBitmap(BitmapUtils.decodeFactory(path));
                else Glide.with(activity).load(path).into(iv);
            }
            return iv;
        }
    }
}
