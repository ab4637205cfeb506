/*
 * Feeds a grid with one cell per CarTypeModel, each showing a label, a badge with the model's
 * selected count and a remote car image. The isShowCarNo flag is fixed at construction and decides
 * whether the label is the car number or the type name. Cells are recycled through a ViewHolder
 * kept in the view tag, and images go through the shared Universal Image Loader instance with one
 * options object built in the constructor and reused for every cell.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.view.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CarTypeSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CarTypeModel> carTypeModels;
	private boolean isShowCarNo;
	private Context context;
	private ImageLoader imageLoad;
	private DisplayImageOptions options = null;

	public CarTypeSelectAdapter(Context context,
			List<CarTypeModel> carTypeModels, boolean isShowCarNo) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.carTypeModels = carTypeModels;
		this.isShowCarNo = isShowCarNo;
		
		imageLoad = ImageLoader.getInstance();
		// The same local car icon stands in while loading, for an empty URI and on failure; images
		// are cached in memory and on disk, and a corner radius of 0 keeps the bitmaps
		// square-cornered.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.car_easy_driver_caricon)
				.showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
				.showImageOnFail(R.mipmap.car_easy_driver_caricon)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		return carTypeModels.size();
	}

	@Override
	public Object getItem(int position) {
		return carTypeModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id, so ids are only stable while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.car_easy_gridview_car_type_select, null);

			holder.iv_car_image = (ImageView) convertView
					.findViewById(R.id.iv_car_image);

			holder.tvCatTypeName = (TextView) convertView
					.findViewById(R.id.tvCatTypeName);
			holder.bvCarCount = (BadgeView) convertView
					.findViewById(R.id.bvCarCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		CarTypeModel model = carTypeModels.get(position);
		if (isShowCarNo) {
			holder.tvCatTypeName.setText(model.getCarno());
		} else {
			holder.tvCatTypeName.setText(model.getTypename());
		}
		// Prefixing with an empty string turns the count into text, e.g. 3 becomes "3"; if the
		// count is an int, passing it straight to setText would make Android treat it as a
		// resource ID.
		holder.bvCarCount.setText("" + model.getSelectedCount());
		String pic = model.getImg();
		Log.e("lyyo", "pic-->" + pic);
		// An empty value or the literal text "null" skips the loader and sets the default icon
		// directly. This is also needed because a recycled cell would otherwise keep the previous
		// model's image.
		if (!TextUtils.isEmpty(pic) && !"null".equals(pic)) {
			Log.e("lyyo", "pic-->" + pic);
			imageLoad.displayImage(pic, holder.iv_car_image, options);
		} else {
			holder.iv_car_image.setImageResource(R.mipmap.car_easy_driver_caricon);
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView iv_car_image;
		public TextView tvCatTypeName;
		public BadgeView bvCarCount;
	}

}
