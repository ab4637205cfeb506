/*
 * Binds CarTypeModel vehicles into selectable rows and keeps each model's isSelected flag in step
 * with the caller's selectModels list, read back through getSelectedModel. getView rebuilds each
 * row from scratch and wires two delete controls, a checkbox and a row tap. Deletes remove an
 * unselected car from the list and from CarSelectDao. The checkbox and the row tap both toggle
 * selection locally, with no network request.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.dao.CarSelectDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MySelectCarTypeZhuanCarAdapter extends BaseAdapter{
	
	/**
	 * Backing rows, held by reference: deletions remove entries from the caller's own list.
	 */
	private List<CarTypeModel> carTypeModels;
	private Activity context;
	/**
	 * Selected cars, shared with the caller; getView and the listeners add and remove entries
	 * here.
	 */
	private List<CarTypeModel> selectModels;
	/**
	 * Alias of this, so the anonymous listeners can refresh the adapter.
	 */
	private MySelectCarTypeZhuanCarAdapter myAdapter;
	private CarSelectDao dao;
	private String userid;

	private ImageLoader imageLoad;
	private DisplayImageOptions options = null;
	private static final String TAG = null;
	private String carpaihao;

	public MySelectCarTypeZhuanCarAdapter(Activity context, List<CarTypeModel> carTypeModels, List<CarTypeModel> selectModels,String userid) {
		super();
		this.context = context;
		this.carTypeModels = carTypeModels;
		this.selectModels = selectModels;
		myAdapter=this;
		dao=new CarSelectDao(context);
		this.userid=userid;
		
		imageLoad = ImageLoader.getInstance();
		
		// All three placeholder states use the same car icon; images are cached in memory and on
		// disk, and a radius of 0 leaves corners square.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.car_easy_driver_caricon) // resource or drawable
		.showImageForEmptyUri(R.mipmap.car_easy_driver_caricon) // resource or                drawable
		.showImageOnFail(R.mipmap.car_easy_driver_caricon) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true)// 加载本地缓存
		.displayer(new RoundedBitmapDisplayer(0)) // bitmap
		.build();
		
	}
	
	@Override
	public int getCount() {
		return carTypeModels.size();
	}

	@Override
	public Object getItem(int position) {
		return carTypeModels.get(position);
	}

	/**
	 * Positions double as ids, so they shift after a deletion.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call, ignoring convertView, so nothing from a recycled row
	 * needs resetting.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		CarTypeModel model = carTypeModels.get(position);
		View view = View.inflate(context, R.layout.car_easy_listview_myselect_zhuanche_item, null);
		
		final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		ImageView iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
		ImageView iv_execute_law = (ImageView) view.findViewById(R.id.iv_execute_law);
		TextView tv_car_no = (TextView) view.findViewById(R.id.tv_car_no);
		TextView tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
		LinearLayout ll_delete_scheduled_bus = (LinearLayout) view.findViewById(R.id.ll_delete_scheduled_bus);
		ImageButton iv_delete_scheduled_bus = (ImageButton) view.findViewById(R.id.iv_delete_scheduled_bus);
		RelativeLayout ll_car_select = (RelativeLayout) view.findViewById(R.id.ll_select_car_type);
		
		tv_car_no.setText(model.getCarno());
		String carTypeName = model.getTypename();
		// An empty type name, or the literal "null", falls back to R.string.nullstr.
		if(!TextUtils.isEmpty(carTypeName)&&!"null".equals(carTypeName)){
			tv_car_type.setText(model.getTypename());
		}else{
			tv_car_type.setText(context.getResources().getString(R.string.nullstr));
		}
		// Row positions stored as tags let the listeners find their model by index.
		cb_select.setTag(position);
		ll_car_select.setTag(position);
		model.setUserid(userid);

		// Restoring checked state happens before the listener is attached, so no callback fires; a
		// selected model absent from selectModels is re-added once.
		if (model.isSelected()) {
			cb_select.setChecked(true);
			if(!selectModels.contains(model)){
				selectModels.add(model);
			}
		} else {
			cb_select.setChecked(false);
		}
		
		// The law icon is shown only when getLaw() equals 1.
		if(model.getLaw()!=1){
			iv_execute_law.setVisibility(View.INVISIBLE);
		}
		
		Log.d(TAG, "remoteImage = " + model.getImg());
		imageLoad.displayImage(model.getImg(), iv_car_image, options);
		
		
		// A selected car cannot be deleted and gets a toast. Otherwise it is removed from the list
		// and the DAO, and the list refreshes. When no car ids remain in the DAO, message 0 goes
		// to the activity's mHander, which needs context to be a MySelectCarSelfActivity.
		ll_delete_scheduled_bus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CarTypeModel model = carTypeModels.get(position);
				if(model.isSelected()){
					Toast.makeText(context, R.string.cannotdelete, Toast.LENGTH_SHORT).show();
				}else{
					carTypeModels.remove(model);
					dao.deleteBus(model.getId());
					notifyDataSetChanged();
					if(dao.getCaridList().size()<=0){
						((MySelectCarSelfActivity)context).mHander.sendEmptyMessage(0);
					}
				}
			}
		});
		
		// Same delete rule as the row-area handler, from the image button.
		iv_delete_scheduled_bus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CarTypeModel model=carTypeModels.get(position);
				if (model.isSelected()) {
					Toast.makeText(context, R.string.cannotdelete, Toast.LENGTH_SHORT).show();
				}else{
					carTypeModels.remove(model);
					dao.deleteBus(model.getId());
					notifyDataSetChanged();
					if(dao.getCaridList().size()<=0){
						((MySelectCarSelfActivity)context).mHander.sendEmptyMessage(0);
					}
				}
			}
		});
		
		// The checked state is copied into the model; checking adds it with count 1, and
		// unchecking clears the count and removes it only if present.
		cb_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int index=Integer.parseInt(buttonView.getTag().toString());
				CarTypeModel model=carTypeModels.get(index);
				model.setIsSelected(isChecked);
				if(isChecked){
					selectModels.add(model);	
					model.setSelectedCount(1);
				}else{
					if (selectModels.contains(model)){
						model.setSelectedCount(0);
						selectModels.remove(model);
					}
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		
		//选择车辆
		ll_car_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle reads the model's flag rather than the checkbox, so both controls act
				// on one shared state.
				int index = Integer.parseInt(v.getTag().toString());
				CarTypeModel model = carTypeModels.get(index);
				boolean isChecked = model.isSelected();
				if(isChecked){
					model.setSelectedCount(0);
					selectModels.remove(model);
				}else{
					model.setSelectedCount(1);
					selectModels.add(model);
					
				}
				// Flipping the flag last leaves it matching the list change just made.
				model.setIsSelected(!isChecked);
				myAdapter.notifyDataSetChanged();
			}
		});
		
		return view;
	}

	/**
	 * Returns the live shared list, not a copy.
	 */
	public List<CarTypeModel> getSelectedModel() {
		return selectModels;
	}
}
