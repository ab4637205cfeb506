/*
 * Drives a list for choosing car types. Each row has a checkbox, an image, a name and a price
 * label, and tapping the price label opens a dialog built from the model's JSON price data. The
 * adapter keeps the caller's selectModels list in step with each model's selected flag. After
 * every toggle it refreshes itself and sends empty message 0 to the mHander of the hosting
 * SelectCarTypeActivity, so the context passed in must be that activity or the cast in the
 * listeners fails. Rows are inflated fresh on every getView call, with no recycling, which is why
 * the ViewHolder lint warning is suppressed.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.SelectCarTypeActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CarTypeSelectListViewAdapter extends BaseAdapter{

	private static final String TAG = null;
	private Activity context;
	private List<CarTypeModel> carTypeModels;
	private List<CarTypeModel> selectModels;
	private ImageLoader imageLoad;
	private DisplayImageOptions options = null;
	/**
	 * Self reference that lets the anonymous listeners in getView call notifyDataSetChanged.
	 */
	private CarTypeSelectListViewAdapter myAdapter;
	private String organid;
	private String userid;
	
	/**
	 * selectModels belongs to the caller and is changed in place by this adapter; organid and
	 * userid are stamped onto each model whenever its row is bound.
	 */
	public CarTypeSelectListViewAdapter(Activity context,
			List<CarTypeModel> carTypeModels,List<CarTypeModel> selectModels,String organid,String userid) {
		this.context = context;
		this.carTypeModels = carTypeModels;
		this.selectModels = selectModels;	
		this.myAdapter = this;
		this.organid = organid;
		this.userid = userid;
		
		imageLoad = ImageLoader.getInstance();
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		CarTypeModel model = carTypeModels.get(position);
		// convertView is ignored, so every call creates new child views and new listeners; none of
		// them carry state from a previous bind.
		View view = View.inflate(context, R.layout.car_easy_listview_car_type_select, null);
		// 选中的车型
		CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		// 车辆图片
		ImageView iv_car_image = (ImageView) view
				.findViewById(R.id.iv_car_image);
		// 车辆数量--
		ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
		// 车辆数量++
		ImageButton ib_plus = (ImageButton) view.findViewById(R.id.ib_plus);
		// 车辆数量
		EditText et_count = (EditText) view.findViewById(R.id.et_count);
		// 车辆费用
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		// 车辆名称
		TextView tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
		
		LinearLayout ll_car_select = (LinearLayout) view.findViewById(R.id.ll_select_car_type);
		
		// Models already flagged as selected before display are pulled into selectModels while
		// binding. The contains check, which relies on CarTypeModel's equals, keeps a model that
		// is bound again from being added twice.
		if (model.isSelected()) {
			if(!selectModels.contains(model)){
				selectModels.add(model);
			}			
			  et_count.setTextColor(Color.BLACK);
		}
		
		tv_car_name.setText(model.getTypename());
		
		// Each clickable view stores its row position as a tag, and the listeners read it back
		// with Integer.parseInt(getTag().toString()) to find the model when clicked, not when
		// bound.
		ib_delete.setTag(position);
		cb_select.setTag(position);
		ib_plus.setTag(position);
		tv_price.setTag(position);
		ll_car_select.setTag(position);
		
		model.setOrganid(organid);
		model.setUserid(userid);

		// The checkbox is set before its listener is attached below, so restoring the state here
		// does not fire onCheckedChanged on this fresh view.
		if (model.isSelected()) {
			cb_select.setChecked(true);
		} else {
			cb_select.setChecked(false);	
		}
		
		String remoteImage = model.getImg();
		Log.d(TAG, "remoteImage = " + remoteImage);
		// Per the options, a null or empty URL shows the default car icon rather than leaving the
		// image blank.
		imageLoad.displayImage(remoteImage, iv_car_image, options);
		cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The model is looked up from the tagged position at click time, which is why the
				// tags above must be set before the row is shown.
				int index = Integer.parseInt(buttonView.getTag().toString());
				CarTypeModel model = carTypeModels.get(index);
				// Checking adds the model once and unchecking removes it, so the list mirrors the
				// flag set just below.
				if (isChecked) {
					if (!selectModels.contains(model)) {
						selectModels.add(model);
					}
				} else {
					selectModels.remove(model);
				}
				model.setIsSelected(isChecked);
				// Refreshing rebuilds all rows from the model flags. After that the handler
				// message lets the activity react to the changed selection.
				myAdapter.notifyDataSetChanged();
				((SelectCarTypeActivity)context).mHander.sendEmptyMessage(0);
			}
		});

		// Tapping anywhere on the row toggles the selection from the model's own flag: a selected
		// model is removed, an unselected one is appended.
		ll_car_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				CarTypeModel model = carTypeModels.get(index);
				boolean isChecked = model.isSelected();
				if (isChecked) {
					selectModels.remove(model);
				} else {
					selectModels.add(model);
				}
				// The flag is flipped after the list change, and the refresh redraws the checkbox
				// to match it.
				model.setIsSelected(!isChecked);
				myAdapter.notifyDataSetChanged();
				((SelectCarTypeActivity)context).mHander.sendEmptyMessage(0);
			}
		});

		tv_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				CarTypeModel model = carTypeModels.get(index);
				showPriceDetails(model);
			}
		});

		return view;
	}
		
	/**
	 * Builds and shows a dialog titled with the type name and a "price details" string, then fills
	 * it from the model's JSON price list. Each array element becomes a vertical block that starts
	 * with a red billing-type line and a price-type line. Next comes either one row of flat rates,
	 * or one row per tier when the element holds a tier list.
	 */
	private void showPriceDetails(CarTypeModel model){
		View showtaskdetailsView = View.inflate(context, R.layout.car_easy_pricetype, null);
		final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView(context, showtaskdetailsView, model.getTypename()+"("+context.getString(R.string.pricedetails)+")", 0.5f, 1.0f);
		String pricetypes = model.getJglb();
		// The content container is found through the dialog, while the close button is found on
		// the inflated view itself; both belong to the same layout shown inside the dialog.
		LinearLayout contInfoLinearLayout = (LinearLayout)showtaskdetailsDialog.findViewById(R.id.contInfoLinearLayout);
		Button closeBtn = (Button)showtaskdetailsView.findViewById(R.id.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showtaskdetailsDialog.dismiss();
			}
		});
		// Null, empty, the literal "null" and an empty array "[]" all skip parsing, leaving the
		// dialog open with only its close button.
		if (!TextUtils.isEmpty(pricetypes) && !"null".equals(pricetypes) && !"[]".equals(pricetypes)) {
			JSONArray jsonArray;
			// Any JSON failure, such as a missing key for getString, stops the loop and is only
			// printed. Blocks already added stay visible and later elements are dropped.
			try {
				jsonArray = new JSONArray(pricetypes);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String billingtype = jsonObj.getString("billingtype");
				String jietiprice = jsonObj.getString("jietiprice");
				String type = jsonObj.getString("type");
				LinearLayout infolinearLayout = new LinearLayout(context);
				// TableRow.LayoutParams extends LinearLayout.LayoutParams, so a LinearLayout
				// parent accepts these parameters.
				infolinearLayout.setLayoutParams(new TableRow.LayoutParams(
					    TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
				infolinearLayout.setOrientation(LinearLayout.VERTICAL);
				infolinearLayout.setPadding(5, 5, 5, 5);
				
				TextView feetype = new TextView(context);
				feetype.setTextSize(16);
				// 0xffff0000 is ARGB for opaque red.
				feetype.setTextColor(0xffff0000);
				feetype.setPadding(5, 5, 5, 5);
				feetype.setText(context.getString(R.string.feetypename)+":"+billingtype);
				infolinearLayout.addView(feetype);
				
				TextView pricetype = new TextView(context);
				pricetype.setTextSize(15);
				pricetype.setPadding(5, 5, 5, 5);
				pricetype.setText(context.getString(R.string.pricelei)+":"+type);
				infolinearLayout.addView(pricetype);
				
				// With no tier list (empty or the literal "null"), the element is read as flat
				// pricing: included mileage, base fee and the fee beyond that mileage in one
				// horizontal row.
				if(TextUtils.isEmpty(jietiprice)||"null".equals(jietiprice)){
					String canmile = jsonObj.getString("canmile");
					String dayfee = jsonObj.getString("dayfee");
					String outmilefee = jsonObj.getString("outmilefee");
					LinearLayout childinfolinearLayout = new LinearLayout(context);
					childinfolinearLayout.setLayoutParams(new TableRow.LayoutParams(
						    TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT,1f));
					childinfolinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					childinfolinearLayout.setPadding(5, 5, 5, 5);
					
					TextView startdetailstype = new TextView(context);
					startdetailstype.setTextSize(14);
					startdetailstype.setPadding(5, 5, 5, 5);
					startdetailstype.setText(context.getString(R.string.canmiles)+canmile+context.getString(R.string.gonglistr));
					childinfolinearLayout.addView(startdetailstype);
					
					TextView enddetailstype = new TextView(context);
					enddetailstype.setTextSize(14);
					enddetailstype.setPadding(5, 5, 5, 5);
					enddetailstype.setText(context.getString(R.string.baseprice)+dayfee+context.getString(R.string.yuan));
					childinfolinearLayout.addView(enddetailstype);
					
					TextView danweidetailstype = new TextView(context);
					danweidetailstype.setTextSize(14);
					danweidetailstype.setPadding(5, 5, 5, 5);
					danweidetailstype.setText(context.getString(R.string.outmiles)+outmilefee+context.getString(R.string.outmileunit));
					childinfolinearLayout.addView(danweidetailstype);
					
					infolinearLayout.addView(childinfolinearLayout);
					// In the flat branch the block is added to the dialog here, while the tiered
					// branch adds it after its inner loop.
					contInfoLinearLayout.addView(infolinearLayout);
				}
				else{					
					// The tier field is itself a JSON array string. Each tier object has keys s
					// and e for the range start and end and p for the rate, and each tier becomes
					// one horizontal row.
					JSONArray jsonchild = new JSONArray(jietiprice);
					for (int j = 0; j < jsonchild.length(); j++) {
						JSONObject jsonobjchild = jsonchild.getJSONObject(j);
						String s = jsonobjchild.getString("s");
						String p = jsonobjchild.getString("p");
						String e = jsonobjchild.getString("e");
						
						LinearLayout childinfolinearLayout = new LinearLayout(context);
						childinfolinearLayout.setLayoutParams(new TableRow.LayoutParams(
							    TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT,1f));
						childinfolinearLayout.setOrientation(LinearLayout.HORIZONTAL);
						childinfolinearLayout.setPadding(5, 5, 5, 5);
						// A price type containing the localized "hour" string is shown as hourly
						// tiers, and anything else as mileage tiers.
						if(type.contains(context.getString(R.string.xiaoshi))){ //小时计费
							// Only the last tier changes its rate label, from the standard hourly
							// rate to the overtime fee. With three tiers, j = 0 and 1 use the
							// standard label and j = 2 uses the overtime label.
							if(j!=jsonchild.length()-1){
								TextView startdetailstype = new TextView(context);
								startdetailstype.setTextSize(14);
								startdetailstype.setPadding(5, 5, 5, 5);
								startdetailstype.setText(context.getString(R.string.starthour)+s);
								childinfolinearLayout.addView(startdetailstype);
								
								TextView enddetailstype = new TextView(context);
								enddetailstype.setTextSize(14);
								enddetailstype.setPadding(5, 5, 5, 5);
								enddetailstype.setText(context.getString(R.string.endhour)+e);
								childinfolinearLayout.addView(enddetailstype);
								
								TextView danweidetailstype = new TextView(context);
								danweidetailstype.setTextSize(14);
								danweidetailstype.setPadding(5, 5, 5, 5);
								danweidetailstype.setText(context.getString(R.string.hourbiaozhun)+p);
								childinfolinearLayout.addView(danweidetailstype);
								
								infolinearLayout.addView(childinfolinearLayout);
							}
							else{
								TextView startdetailstype = new TextView(context);
								startdetailstype.setTextSize(14);
								startdetailstype.setPadding(5, 5, 5, 5);
								startdetailstype.setText(context.getString(R.string.starthour)+s);
								childinfolinearLayout.addView(startdetailstype);
								
								TextView enddetailstype = new TextView(context);
								enddetailstype.setTextSize(14);
								enddetailstype.setPadding(5, 5, 5, 5);
								enddetailstype.setText(context.getString(R.string.endhour)+e);
								childinfolinearLayout.addView(enddetailstype);
								
								TextView danweidetailstype = new TextView(context);
								danweidetailstype.setTextSize(14);
								danweidetailstype.setPadding(5, 5, 5, 5);
								danweidetailstype.setText(context.getString(R.string.outhourfee)+p);
								childinfolinearLayout.addView(danweidetailstype);
								
								infolinearLayout.addView(childinfolinearLayout);
							}
						}
						
						else{ //里程计费
							// Mileage tiers all use the same start, end and unit-price labels,
							// with no special last tier.
							TextView startdetailstype = new TextView(context);
							startdetailstype.setTextSize(14);
							startdetailstype.setPadding(5, 5, 5, 5);
							startdetailstype.setText(context.getString(R.string.startgongli)+s);
							childinfolinearLayout.addView(startdetailstype);
							
							TextView enddetailstype = new TextView(context);
							enddetailstype.setTextSize(14);
							enddetailstype.setPadding(5, 5, 5, 5);
							enddetailstype.setText(context.getString(R.string.endgongli)+e);
							childinfolinearLayout.addView(enddetailstype);
							
							TextView danweidetailstype = new TextView(context);
							danweidetailstype.setTextSize(14);
							danweidetailstype.setPadding(5, 5, 5, 5);
							danweidetailstype.setText(context.getString(R.string.danjias)+p);
							childinfolinearLayout.addView(danweidetailstype);
							
							infolinearLayout.addView(childinfolinearLayout);
						}					
					}
					// Added once after every tier row has been appended, so the block appears with
					// all its tiers together.
					contInfoLinearLayout.addView(infolinearLayout);
				}	
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Returns the same list object given to the constructor, not a copy, so it reflects every
	 * later toggle.
	 */
	public List<CarTypeModel> getSelectedModel() {
		return selectModels;
	}

}
