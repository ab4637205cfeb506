/*
 * Binds CarTypeModel vehicles into selectable rows and keeps each model's isSelected flag in step
 * with the caller's selectModels list, which the activity reads back through getSelectedModel.
 * getView builds each row and wires its handlers. Two delete controls remove an unselected car
 * from the list and from CarSelectDao. The checkbox mirrors its state into the model and the
 * shared list. A row tap toggles selection and, when selecting, posts the car id to the
 * current-task endpoint. A non-empty task list from that response is then shown by showCarTask.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.bean.CarTaskBean;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.CarSelectDao;
import com.obvoto.careasy.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySelectCarSelfAdapter extends BaseAdapter{
	
	/**
	 * Backing rows, held by reference: the delete handlers remove entries from this same list, so
	 * the caller's list shrinks too.
	 */
	private List<CarTypeModel> carTypeModels;
	private Activity context;
	/**
	 * Selected cars, shared by reference with the caller and returned as-is by getSelectedModel;
	 * getView and the listeners add and remove entries here.
	 */
	private List<CarTypeModel> selectModels;
	/**
	 * Alias of this, so the anonymous listeners can call notifyDataSetChanged on the adapter.
	 */
	private MySelectCarSelfAdapter myAdapter;
	private CarSelectDao dao;
	private String userid;

	private ImageLoader imageLoad;
	private DisplayImageOptions options = null;
	private static final String TAG = null;
	/**
	 * Plate number of the car most recently selected by a row tap; showCarTask reads it for the
	 * dialog title when the task response arrives.
	 */
	private String carpaihao;

	public MySelectCarSelfAdapter(Activity context, List<CarTypeModel> carTypeModels, List<CarTypeModel> selectModels,String userid) {
		super();
		this.context = context;
		this.carTypeModels = carTypeModels;
		this.selectModels = selectModels;
		myAdapter=this;
		dao=new CarSelectDao(context);
		this.userid=userid;
		
		imageLoad = ImageLoader.getInstance();
		
		// Loading, empty-URI and failed images all fall back to the same car icon; results are
		// cached in memory and on disk, and a corner radius of 0 leaves the bitmap unrounded.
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
	 * Positions double as ids, so an id no longer points at the same car after a row above it is
	 * deleted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, hence the suppressed
	 * ViewHolder lint warning; it also means no state from a recycled row ever needs resetting.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		CarTypeModel model = carTypeModels.get(position);
		View view = View.inflate(context, R.layout.car_easy_listview_car_type_myselect_self, null);
		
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
		// A missing type name, or the literal text "null", shows the R.string.nullstr placeholder
		// instead.
		if(!TextUtils.isEmpty(carTypeName)&&!"null".equals(carTypeName)){
			tv_car_type.setText(model.getTypename());
		}else{
			tv_car_type.setText(context.getResources().getString(R.string.nullstr));
		}
		// Tags hold the row position so the checkbox and row-tap listeners can look up their model
		// by index.
		cb_select.setTag(position);
		ll_car_select.setTag(position);
		// Each bound model is stamped with this adapter's user id.
		model.setUserid(userid);

		// setChecked runs before the checkbox listener is attached, so restoring state here fires
		// no callback; a selected model missing from selectModels is added back only once.
		if (model.isSelected()) {
			cb_select.setChecked(true);
			if(!selectModels.contains(model)){
				selectModels.add(model);
			}
		} else {
			cb_select.setChecked(false);
		}
		
		// The law icon stays visible only when getLaw() is exactly 1.
		if(model.getLaw()!=1){
			iv_execute_law.setVisibility(View.INVISIBLE);
		}
		
		Log.d(TAG, "remoteImage = " + model.getImg());
		imageLoad.displayImage(model.getImg(), iv_car_image, options);
		
		
		// A selected car is refused with a toast. Otherwise it leaves the list and the DAO, and
		// the list refreshes. When the DAO has no car ids left, the activity's mHander gets
		// message 0, so context must be a MySelectCarSelfActivity.
		ll_delete_scheduled_bus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CarTypeModel model = carTypeModels.get(position);
				if(model.isSelected()){
					ActivityUtils.toast(context, context.getString(R.string.cannotdelete));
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
		
		// Same delete rule as the row-area handler, triggered from the image button.
		iv_delete_scheduled_bus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CarTypeModel model=carTypeModels.get(position);
				if (model.isSelected()) {
					ActivityUtils.toast(context, context.getString(R.string.cannotdelete));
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
		
		// Checking sets isSelected, adds the model and sets its count to 1; unchecking clears the
		// count and removes the model only if present. The refresh then rebinds every row from the
		// updated flags.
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
				// The toggle is driven by the model's own flag, not the checkbox state; the flag
				// itself is flipped only after the branch below.
				int index = Integer.parseInt(v.getTag().toString());
				CarTypeModel model = carTypeModels.get(index);
				boolean isChecked = model.isSelected();
				if(isChecked){
					model.setSelectedCount(0);
					selectModels.remove(model);
				}else{
					model.setSelectedCount(1);
					selectModels.add(model);
					
					// Only a newly selected car triggers the task lookup, and deselecting sends no
					// request. carpaihao is set now so the dialog title can use it later.
					String carpaihaoid = carTypeModels.get(position).getId();
					carpaihao = carTypeModels.get(position).getCarno();
					//访问所选车辆的当前任务的接口
					Map<String,String> reqParmMap=new HashMap<String,String>();
					reqParmMap.put("carid", "" + carpaihaoid);
					HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(context,null);
					commAsyncTask.setShowDialog(0);
					//后台返回成功后请求的方法
					commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
						@Override
						public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
							// The response's "model" entry is a JSON string whose "list" field
							// holds the task array; if "model" is absent, get returns null and
							// toString throws.
							Object success = resultMap.get("model");
							String reqResultStr = success.toString();
							
							Map json = StringUtils.transJsonToMap(reqResultStr);
							String listStr = json.get("list").toString();

							//把接口返回的列表json转换成车辆任务列表
							TypeToken<List<CarTaskBean>> typeToken = new TypeToken<List<CarTaskBean>>(){};
							// The TypeToken keeps the generic element type, so the JSON array
							// becomes CarTaskBean objects.
							List<CarTaskBean> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
							
							System.out.println("taskPOJOList: " + (taskPOJOList == null ? "null" : String.valueOf(taskPOJOList.size())));
							// A null or empty result shows the R.string.cartaskstring toast
							// instead of the dialog.
							if(taskPOJOList != null && taskPOJOList.size() != 0){
								//调用车辆任务详情的方法
								showCarTask(taskPOJOList);
							} else {
								ActivityUtils.toast(context, context.getString(R.string.cartaskstring));
							}
						}
					});
					//传值   路径   Constant.CURRENT_CAR_TASK_URL
					commAsyncTask.execute(Constant.CURRENT_CAR_TASK_URL, reqParmMap);
				}
				// Flipping after the branch keeps flag and list consistent: a selected car ends
				// removed and false, an unselected one ends added and true.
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
	/**
	 * The list gets a CarTaskDetailsAdapter when tasks exist; otherwise the placeholder text view
	 * is revealed. The submit button only dismisses the dialog, which is why carDialog is final
	 * for the listener.
	 */
	private void showCarTask(List<CarTaskBean> listItems) {
		View carSelectView = View.inflate(context, R.layout.car_easy_show_cartask_details_dialog, null);
		final Dialog carDialog = ActivityUtils.showDialogByView(context,carSelectView, "车辆"+ carpaihao + "当前任务状态",1.0f,0.5f);
		//车辆任务和控件
		ListView carList = (ListView) carSelectView.findViewById(R.id.driverlistView);
		TextView cartextViewshow = (TextView) carSelectView.findViewById(R.id.drivertextViewshow);
		Button dialogSubmit = (Button) carSelectView.findViewById(R.id.dialogSubmit);
		
		if(listItems != null && listItems.size() != 0) {
			CarTaskDetailsAdapter adapter = new CarTaskDetailsAdapter(context, listItems);
			carList.setAdapter(adapter);
		}else{
			cartextViewshow.setText(R.string.cartaskstring);
			cartextViewshow.setVisibility(View.VISIBLE);
		}
		
		dialogSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				carDialog.dismiss();
			}
		});
	}
}
