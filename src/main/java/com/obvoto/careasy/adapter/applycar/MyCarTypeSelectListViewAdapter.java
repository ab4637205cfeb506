/*
 * Binds the caller's list of chosen car types to ListView rows. Each row lets the user tick a type
 * and set how many cars of it to book, up to the type's available count. A row can also delete an
 * unticked type or open a price-breakdown dialog. Both the row list and the ticked list come from
 * the caller and are changed in place here. Every edit ends with notifyDataSetChanged, which
 * re-runs getView, and getView recomputes the total car count shown in the caller's label.
 * Deletions also go through CarTypeSelectDao, and once its id list is empty the hosting activity's
 * handler receives message 0.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.dao.CarTypeSelectDao;
import com.obvoto.careasy.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 已选车次
 * 
 */
@SuppressLint("ViewHolder")
public class MyCarTypeSelectListViewAdapter extends BaseAdapter {

	private static final String TAG = null;
	/**
	 * Rows in display order; this is the caller's own list object, so removals made by the delete
	 * handlers are visible to the caller too.
	 */
	private List<CarTypeModel> carTypeModels;
	/**
	 * Reference to this adapter so the anonymous listeners in getView can request a refresh.
	 */
	private MyCarTypeSelectListViewAdapter myAdapter;
	private CarTypeSelectDao dao;// 数据库类
	private Activity context;
	/**
	 * Caller's list of ticked models; getView adds any ticked model missing from it, and the tick
	 * handlers add or remove entries, so it is the source of the total count.
	 */
	private List<CarTypeModel> selectModels;
	/**
	 * Caller-owned labels for the totals; they are rewritten on every getView call.
	 */
	private TextView tvCount, tvTotalPrice;
	/**
	 * Running sum of selectedCount over selectModels, reset to 0 on each getView before summing.
	 */
	private int carCount = 0;
	private double totalPrice;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoad;

	/**
	 * 
	 * @param activity 所在类的对象
	 * @param carTypes 所有已选择的车辆
	 * @param selectModels　被选中的车辆
	 * @param tvCount　　已经选择车的数量
	 * @param tvTotalPrice　价格
	 */
	public MyCarTypeSelectListViewAdapter(final Activity activity,
			List<CarTypeModel> carTypes, List<CarTypeModel> selectModels,
			TextView tvCount, TextView tvTotalPrice) {
		this.context = activity;
		this.carTypeModels = carTypes;
		this.selectModels = selectModels;// 已选择车
		this.tvCount = tvCount;// 总共选中车辆的数量
		this.tvTotalPrice = tvTotalPrice;// 价格
		myAdapter = this;
		// DAO used only by the delete handlers, both to remove a type and to check whether any ids
		// remain.
		dao = new CarTypeSelectDao(activity);
		imageLoad = ImageLoader.getInstance();
		// The car icon is shown while loading, for an empty URI and on failure; images are cached
		// in memory and on disk, and the rounded displayer is given radius 0.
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
		// The position doubles as the id, so ids shift after a row is deleted.
		return position;
	}

	// 显示数据
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CarTypeModel model = carTypeModels.get(position);// 取出一项

		// A new row is inflated on every call and convertView is never reused, so the listeners
		// attached below always start on a fresh view; this is why the ViewHolder lint warning is
		// suppressed.
		View view = View.inflate(context,
				R.layout.car_easy_listview_car_type_myselect_item, null);
		final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		final ImageView iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
		final ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
		final ImageButton ib_plus = (ImageButton) view.findViewById(R.id.ib_plus);
		final EditText et_count = (EditText) view.findViewById(R.id.et_count);
		final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		final TextView tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
		final LinearLayout ll_car_select = (LinearLayout) view.findViewById(R.id.ll_select_car_type);
		final LinearLayout ll_delete_scheduled_bus = (LinearLayout) view.findViewById(R.id.ll_delete_scheduled_bus);
		final ImageButton iv_delete_scheduled_bus = (ImageButton) view.findViewById(R.id.iv_delete_scheduled_bus);

		if (model.getSelectedCount() <= 0) {//被选中车辆的数量　<=0
			et_count.setText("1");
		}
		// Net count shown: a ticked model shows its selectedCount, while an unticked one shows 1
		// if cars are available and 0 otherwise, e.g. an unticked type with count 4 shows 1.
		et_count.setText("" + model.getSelectedCount());

		if (!model.isSelected()) {//车辆没有被选中
			if (model.getCount() <= 0) {
				et_count.setText("0");
			} else {
				et_count.setText("1");
			}
		}

		// Keeps selectModels in step with the model flags, so a model that arrived already ticked
		// still counts toward the total; contains relies on CarTypeModel's equals.
		if (model.isSelected()) {
			if (!selectModels.contains(model)) {//没有包含
				selectModels.add(model);
			}
			et_count.setTextColor(Color.BLACK);
		}

		tv_car_name.setText(model.getTypename());
		// The row index is stored as a tag; the minus, plus, tick, row-select and price handlers
		// read it back with Integer.parseInt to find their model, so these tags must stay plain
		// ints.
		ib_delete.setTag(position);
		cb_select.setTag(position);
		ib_plus.setTag(position);
		tv_price.setTag(position);
		ll_car_select.setTag(position);

		// The checked state is set before the change listener is attached further down, so binding
		// the state here never fires onCheckedChanged.
		if (model.isSelected()) {
			cb_select.setChecked(true);
		} else {
			cb_select.setChecked(false);
		}
		Log.d(TAG, "remoteImage = " + model.getImg());
		imageLoad.displayImage(model.getImg(), iv_car_image, options);

		// This handler uses the captured position rather than a tag. Only an unticked type may be
		// removed, which also keeps deleted models out of selectModels. The cast below requires
		// that the activity passed to the constructor is a MySelectCarTypePagerActivity, otherwise
		// it throws ClassCastException.
		ll_delete_scheduled_bus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CarTypeModel model = carTypeModels.get(position);

				if (model.isSelected()) {
					Toast.makeText(context, R.string.cannotdelete,
							Toast.LENGTH_SHORT).show();
				} else {
					carTypeModels.remove(model);
					dao.deleteBus(model.getId());
					notifyDataSetChanged();
					// Message 0 tells the activity that the DAO holds no more car ids after this
					// removal.
					if (dao.getCaridList().size() <= 0) {
						((MySelectCarTypePagerActivity) context).mHander
								.sendEmptyMessage(0);
					}
				}
			}
		});

		// Same delete behaviour as the row's delete area, attached to the delete button itself.
		iv_delete_scheduled_bus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CarTypeModel model = carTypeModels.get(position);

				if (model.isSelected()) {
					Toast.makeText(context, R.string.cannotdelete,
							Toast.LENGTH_SHORT).show();
				} else {
					carTypeModels.remove(model);
					dao.deleteBus(model.getId());
					notifyDataSetChanged();
					if (dao.getCaridList().size() <= 0) {
						((MySelectCarTypePagerActivity) context).mHander
								.sendEmptyMessage(0);
					}
				}
			}
		});

		ib_delete.setOnClickListener(new OnClickListener() {// 用户点击车次编辑的减号键

					@Override
					public void onClick(View v) {
						// Lowers selectedCount by one for a ticked model, with a floor of 1; e.g.
						// 2 becomes 1, and a further tap only shows a toast. Only unticking brings
						// the count to 0.
						int tag = Integer.parseInt(v.getTag().toString());//获取
						CarTypeModel model = carTypeModels.get(tag);
						if (model.isSelected()) {//车辆被选中
							if (model.getSelectedCount() <= 1) {//已经选中数量为1
								Toast.makeText(context, "已经是最小值",
										Toast.LENGTH_SHORT).show();
							} else {
								model.setSelectedCount(model.getSelectedCount() - 1);
							}
						} else {
							Toast.makeText(context, "请先选择车辆类型",
									Toast.LENGTH_SHORT).show();
						}
						// The refresh re-runs getView, which redraws et_count and recomputes the
						// total label.
						myAdapter.notifyDataSetChanged();
					}
				});

		ib_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = Integer.parseInt(v.getTag().toString());
				CarTypeModel model = carTypeModels.get(tag);

				if (model.isSelected()) {
					// The ceiling is the type's available count: with getCount 3 and selectedCount
					// 3, a tap only shows a toast.
					if (model.getSelectedCount() >= model.getCount()) {
						Toast.makeText(context, "已经最大值", Toast.LENGTH_SHORT).show();
					} else {
						model.setSelectedCount(model.getSelectedCount() + 1);
					}
				} else {
					Toast.makeText(context, "请先选择车辆类型", Toast.LENGTH_SHORT).show();
				}
				myAdapter.notifyDataSetChanged();
			}
		});

		// 选中checkbox
		cb_select
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int tag = Integer.parseInt(buttonView.getTag()
								.toString());
						CarTypeModel model = carTypeModels.get(tag);
						// Ticking resets selectedCount to 1 and adds the model; unticking sets it
						// to 0 and removes the model. A type with no available cars is forced to
						// unticked, and the refresh then redraws the box as unchecked.
						if (model.getCount() > 0) {//可用车数量>0
							model.setIsSelected(isChecked);//设置车是否被选择
							if (isChecked) {//如果选中
								model.setSelectedCount(1);//设置被选中车的数量
								selectModels.add(model);
							} else {
								model.setSelectedCount(0);
								selectModels.remove(model);
							}
						} else {
							model.setIsSelected(false);//没有可选择的车
							model.setSelectedCount(0);
							Toast.makeText(context, "没有可用车辆",
									Toast.LENGTH_SHORT).show();
						}
						myAdapter.notifyDataSetChanged();
					}
				});
		// 选车按钮
		ll_car_select.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int tag = Integer.parseInt(v.getTag().toString());
						CarTypeModel model = carTypeModels.get(tag);
						// Toggles from the model's own flag rather than from a checkbox state,
						// making the same count and selectModels changes as the checkbox, so
						// tapping the row area matches tapping the box.
						boolean isChecked = model.isSelected();
						if (model.getCount() > 0) {
							if (isChecked) {
								model.setSelectedCount(0);
								selectModels.remove(model);
							} else {
								model.setSelectedCount(1);
								selectModels.add(model);
							}
							model.setIsSelected(!isChecked);
						} else {
							model.setIsSelected(false);
							model.setSelectedCount(0);
							Toast.makeText(context, "没有可用车辆",
									Toast.LENGTH_SHORT).show();
						}
						myAdapter.notifyDataSetChanged();
					}
				});

		// 显示价格
		tv_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the price dialog for the model at the tagged row.
				int tag = Integer.parseInt(v.getTag().toString());
				CarTypeModel model = carTypeModels.get(tag);
				showPriceDetails(model);
			}
		});

		// 用户每次进入页面是执行(用户启动页面和点击数量加或减是都会调用)
		if (selectModels != null && selectModels.size() <= 0) {
			tvCount.setText("0");
			tvTotalPrice.setText("0");
		} else {
			carCount = 0;
			totalPrice = 0;
			for (CarTypeModel m : selectModels) {
				carCount += m.getSelectedCount();//被选中车选的数量
			}
			tvCount.setText("" + carCount);//车辆总数量
		}
		return view;
	}

	/**
	 * Opens a dialog titled with the type name and the price-details label. It builds one block
	 * per element of the model's JSON price list: a red billing-type line, a price-type line, then
	 * either a single flat-pricing row or one row per tier.
	 */
	private void showPriceDetails(CarTypeModel model) {
		View showtaskdetailsView = View.inflate(context,
				R.layout.car_easy_pricetype, null);
		final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView(
				context, showtaskdetailsView, model.getTypename() + "("
						+ context.getString(R.string.pricedetails) + ")",
				0.5f, 1f);
		String pricetypes = model.getJglb();
		LinearLayout contInfoLinearLayout = (LinearLayout) showtaskdetailsDialog
				.findViewById(R.id.contInfoLinearLayout);
		final Button closeBtn = (Button) showtaskdetailsView
				.findViewById(R.id.close);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showtaskdetailsDialog.dismiss();
			}
		});
		try {
			// An empty value, the text "null" or "[]" skips parsing entirely, leaving the dialog
			// without any price blocks.
			if (!TextUtils.isEmpty(pricetypes) && !"null".equals(pricetypes)
					&& !"[]".equals(pricetypes)) {
				JSONArray jsonArray = new JSONArray(pricetypes);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// getString throws when a key is missing; the catch below then stops building,
					// and any blocks already added stay visible.
					String billingtype = jsonObj.getString("billingtype");//计费类型
					String jietiprice = jsonObj.getString("jietiprice");
					String type = jsonObj.getString("type");
					LinearLayout infolinearLayout = new LinearLayout(context);
					infolinearLayout.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT));
					infolinearLayout.setOrientation(LinearLayout.VERTICAL);
					infolinearLayout.setPadding(5, 5, 5, 5);
					TextView feetype = new TextView(context);
					feetype.setTextSize(16);
					feetype.setTextColor(Color.RED);
					feetype.setPadding(5, 5, 5, 5);
					feetype.setText(context.getString(R.string.feetypename)
							+ ":" + billingtype);
					infolinearLayout.addView(feetype);
					TextView pricetype = new TextView(context);
					pricetype.setTextSize(15);
					pricetype.setPadding(5, 5, 5, 5);
					pricetype.setText(context.getString(R.string.pricelei) + ":"
							+ type);
					infolinearLayout.addView(pricetype);
					// No tier data (empty or the text "null"): one horizontal row shows canmile,
					// dayfee and outmilefee, and the block is added to the container inside this
					// branch.
					if (TextUtils.isEmpty(jietiprice)
							|| "null".equals(jietiprice)) {
						String canmile = jsonObj.getString("canmile");
						String dayfee = jsonObj.getString("dayfee");
						String outmilefee = jsonObj.getString("outmilefee");
						LinearLayout childinfolinearLayout = new LinearLayout(
								context);
						childinfolinearLayout.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.WRAP_CONTENT, 1));
						childinfolinearLayout
								.setOrientation(LinearLayout.HORIZONTAL);
						childinfolinearLayout.setPadding(5, 5, 5, 5);
						TextView startdetailstype = new TextView(context);
						startdetailstype.setTextSize(14);
						startdetailstype.setPadding(5, 5, 5, 5);
						startdetailstype
								.setText(context
										.getString(R.string.canmiles)
										+ canmile
										+ context
												.getString(R.string.gonglistr));
						childinfolinearLayout.addView(startdetailstype);
						TextView enddetailstype = new TextView(context);
						enddetailstype.setTextSize(14);
						enddetailstype.setPadding(5, 5, 5, 5);
						enddetailstype.setText(context
								.getString(R.string.baseprice)
								+ dayfee
								+ context.getString(R.string.yuan));
						childinfolinearLayout.addView(enddetailstype);
						TextView danweidetailstype = new TextView(context);
						danweidetailstype.setTextSize(14);
						danweidetailstype.setPadding(5, 5, 5, 5);
						danweidetailstype.setText(context
								.getString(R.string.outmiles)
								+ outmilefee
								+ context.getString(R.string.outmileunit));
						childinfolinearLayout.addView(danweidetailstype);
						infolinearLayout.addView(childinfolinearLayout);
						contInfoLinearLayout.addView(infolinearLayout);
					} else {
						// Here jietiprice is itself a JSON array of tiers with keys s, e and p,
						// and each tier becomes one horizontal row inside the block.
						JSONArray jsonchild = new JSONArray(jietiprice);
						for (int j = 0; j < jsonchild.length(); j++) {
							JSONObject jsonobjchild = jsonchild.getJSONObject(j);
							String s = jsonobjchild.getString("s");
							String p = jsonobjchild.getString("p");
							String e = jsonobjchild.getString("e");
							LinearLayout childinfolinearLayout = new LinearLayout(
									context);
							childinfolinearLayout
									.setLayoutParams(new TableRow.LayoutParams(
											TableRow.LayoutParams.MATCH_PARENT,
											TableRow.LayoutParams.WRAP_CONTENT,
											1));
							childinfolinearLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							childinfolinearLayout.setPadding(5, 5, 5, 5);
							// Types whose text contains R.string.xiaoshi use the hour labels.
							// Every tier except the last labels p with R.string.hourbiaozhun, and
							// the last tier uses R.string.outhourfee. For example, three tiers
							// give two hourbiaozhun rows followed by one outhourfee row.
							if (type.contains(context
									.getString(R.string.xiaoshi))) {
								if (j != jsonchild.length() - 1) {
									TextView startdetailstype = new TextView(
											context);
									startdetailstype.setTextSize(14);
									startdetailstype.setPadding(5, 5, 5, 5);
									startdetailstype
											.setText(context
													.getString(R.string.starthour)
													+ s);
									childinfolinearLayout
											.addView(startdetailstype);
									TextView enddetailstype = new TextView(
											context);
									enddetailstype.setTextSize(14);
									enddetailstype.setPadding(5, 5, 5, 5);
									enddetailstype
											.setText(context
													.getString(R.string.endhour)
													+ e);
									childinfolinearLayout
											.addView(enddetailstype);
									TextView danweidetailstype = new TextView(
											context);
									danweidetailstype.setTextSize(14);
									danweidetailstype.setPadding(5, 5, 5, 5);
									danweidetailstype.setText(context
											.getString(R.string.hourbiaozhun)
											+ p);
									childinfolinearLayout
											.addView(danweidetailstype);
									infolinearLayout
											.addView(childinfolinearLayout);
								} else {
									TextView startdetailstype = new TextView(
											context);
									startdetailstype.setTextSize(14);
									startdetailstype.setPadding(5, 5, 5, 5);
									startdetailstype
											.setText(context
													.getString(R.string.starthour)
													+ s);
									childinfolinearLayout
											.addView(startdetailstype);
									TextView enddetailstype = new TextView(
											context);
									enddetailstype.setTextSize(14);
									enddetailstype.setPadding(5, 5, 5, 5);
									enddetailstype
											.setText(context
													.getString(R.string.endhour)
													+ e);
									childinfolinearLayout
											.addView(enddetailstype);
									TextView danweidetailstype = new TextView(
											context);
									danweidetailstype.setTextSize(14);
									danweidetailstype.setPadding(5, 5, 5, 5);
									danweidetailstype
											.setText(context
													.getString(R.string.outhourfee)
													+ p);
									childinfolinearLayout
											.addView(danweidetailstype);
									infolinearLayout
											.addView(childinfolinearLayout);
								}
							} else {
								// Other types use the gongli start and end labels, with
								// R.string.danjias for p on every tier, including the last.
								TextView startdetailstype = new TextView(
										context);
								startdetailstype.setTextSize(14);
								startdetailstype.setPadding(5, 5, 5, 5);
								startdetailstype
										.setText(context
												.getString(R.string.startgongli)
												+ s);
								childinfolinearLayout.addView(startdetailstype);
								TextView enddetailstype = new TextView(context);
								enddetailstype.setTextSize(14);
								enddetailstype.setPadding(5, 5, 5, 5);
								enddetailstype.setText(context
										.getString(R.string.endgongli) + e);
								childinfolinearLayout.addView(enddetailstype);
								TextView danweidetailstype = new TextView(
										context);
								danweidetailstype.setTextSize(14);
								danweidetailstype.setPadding(5, 5, 5, 5);
								danweidetailstype.setText(context
										.getString(R.string.danjias) + p);
								childinfolinearLayout.addView(danweidetailstype);
								infolinearLayout.addView(childinfolinearLayout);
							}
						}
						// The block is added only after the tier loop, so an empty tier array
						// still shows its billing-type and price-type lines.
						contInfoLinearLayout.addView(infolinearLayout);
					}
				}
			}
		} catch (Exception e2) {
			// Any parse failure is only printed; the dialog stays open with whatever blocks were
			// built before it.
			e2.printStackTrace();
		}
	}

}
