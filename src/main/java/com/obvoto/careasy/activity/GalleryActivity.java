/*
 * Full-screen black ViewPager over the path or address strings in PHOTO_SOURCE_ID, loading each
 * page's image with Glide; a tap on any image finishes the page.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 查看已选/已上传的图片：PHOTO_SOURCE_ID 为全部图片的路径或地址，PHOTO_SELECT_POSITION 为先显示的一张。
 * 左右滑动切换，点击图片关闭。
 */
public class GalleryActivity extends Activity {

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("PHOTO_SOURCE_ID");
		// A missing extra becomes an empty array, so the adapter reports zero pages instead of
		// failing on null.
		if (urls == null) {
			urls = new String[0];
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(GalleryActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each page creates its own ImageView and returns it as the page key. That is why
				// isViewFromObject compares identity and destroyItem removes that same view.
				Glide.with(GalleryActivity.this).load(urls[position]).into(iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// Set after the adapter exists. Position 3 with five urls opens on the fourth image;
		// without the extra, it opens on the first.
		pager.setCurrentItem(getIntent().getIntExtra("PHOTO_SELECT_POSITION", 0));
	}
}
