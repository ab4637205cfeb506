/*
 * Binds a list of TaskBean records to list rows that show a car, its use times, people, places,
 * points and mileage, each with a collapsible details footer. getView inflates a row only when no
 * recycled view is given and keeps its child views in a ViewHolder stored as the view's tag. On
 * every bind it collapses the footer, fills the views and attaches three click handlers: one
 * starts a ViewExpandAnimation on the footer, one opens the dialer for the user's phone, and one
 * opens TraceCarActivity for the car. The role, area and ismajor strings passed to the constructor
 * decide whether the trace button is shown.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.TraceCarActivity;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.ViewExpandAnimation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HistoryTaskAdapter extends BaseAdapter {


	/*
	 * 传递过来的数据源
	 */
	private List<TaskBean> listData;
	/*
	 * 设备信息
	 */
	private int mLcdWidth = 0;
	/**
	 * Read once from the display metrics in the constructor and used only to build the exact width
	 * used to measure the footer.
	 */
	private float mDensity = 0;
	private LayoutInflater mInflater;

	private Context context;

	/*
	 * 图片加载相关
	 */
	private DisplayImageOptions options = null;
	private ImageLoader imageLoad;

	/*
	 * 角色与区域信息
	 */
	private String role_type;
	private String ismajor;
	/**
	 * These role and area strings are read only by the trace-button visibility test in getView,
	 * which compares them as plain strings.
	 */
	private String areaid;
	private String servermodel;
	private String orgnaid;

	/**
	 * The list reference is stored directly, so every row, and every click handler, reads from the
	 * caller's list.
	 */
	public HistoryTaskAdapter(Context context, List<TaskBean> listData, String orgnaid, String servermodel, String areaid, String role_type, String ismajor) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;

		this.orgnaid = orgnaid;
		this.servermodel = servermodel;
		this.areaid = areaid;
		this.role_type = role_type;
		this.ismajor = ismajor;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mLcdWidth = dm.widthPixels;
		mDensity = dm.density;

		ImageLoader.getInstance();
		imageLoad = ImageLoader.getInstance();
		// The same car icon is used while loading, for an empty URI and on failure, and results
		// are cached in memory and on disk; a corner radius of 0 leaves the image corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.car_easy_driver_caricon)
				.showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
				.showImageOnFail(R.mipmap.car_easy_driver_caricon)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	@Override
	public int getCount() {

		// A null list reports zero rows, so getView is not reached in that case.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position is not checked here, so List.get throws for it.
		return listData != null ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Rows are inflated only once and their footer is collapsed on every bind. Recycled views
		// reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.car_easy_driver_history_task_item, null);


			holder.sn_nameView = (TextView) convertView.findViewById(R.id.sn_name);
			holder.gonglinum = (TextView) convertView.findViewById(R.id.gonglinum);
			holder.carimgView = (ImageView) convertView.findViewById(R.id.carimg);
			holder.carno_nameView = (TextView) convertView.findViewById(R.id.carno_name);
			holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
			holder.usercarpersonView = (TextView) convertView.findViewById(R.id.usercarperson);
			holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
			holder.telView = (ImageView) convertView.findViewById(R.id.tel);
			holder.upplaceView = (TextView) convertView.findViewById(R.id.upplace);
			holder.downplaceView = (TextView) convertView.findViewById(R.id.downplace);
			holder.userpersondeptView = (TextView) convertView.findViewById(R.id.userpersondept);
			holder.userpersonnumView = (TextView) convertView.findViewById(R.id.userpersonnum);
			holder.usercardayView = (TextView) convertView.findViewById(R.id.usercarday);
			holder.beizhuView = (TextView) convertView.findViewById(R.id.beizhu);
			holder.seedetails = (LinearLayout) convertView.findViewById(R.id.seedetails);
			holder.msgalertView = (TextView) convertView.findViewById(R.id.msgalert);
			holder.fenView = (TextView) convertView.findViewById(R.id.fen);
			holder.endtimeView = (TextView) convertView.findViewById(R.id.endtime);
			holder.guijicarView = (ImageView) convertView.findViewById(R.id.guijicar);


			// 测量 footer 高度并通过负的底边距将其收起
			RelativeLayout footer = (RelativeLayout) convertView.findViewById(R.id.footer);

			// Worked example: 1080 px wide at density 3 gives 1080 - 30 = 1050 px as an exact
			// width. The height spec 0 is UNSPECIFIED, so the footer measures at its full natural
			// height.
			int w = View.MeasureSpec.makeMeasureSpec(
					(int) (mLcdWidth - 10 * mDensity),
					View.MeasureSpec.EXACTLY);
			footer.measure(w, 0);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
					.getLayoutParams();
			// A negative bottom margin equal to the measured height, plus GONE, keeps the footer
			// hidden without taking space. A recycled row is collapsed the same way below.
			lp.bottomMargin = -(footer.getMeasuredHeight());
			footer.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			View footer = convertView.findViewById(R.id.footer);
			// Stops any expand animation still running from the row's earlier use, then collapses
			// the footer again using the height measured when the row was inflated.
			footer.clearAnimation();
			((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin = -(footer.getMeasuredHeight());
			footer.setVisibility(View.GONE);
		}

		// Reached only when getCount returned more than zero, so listData is non-null here.
		TaskBean taskBean = listData.get(position);

		String carpic = taskBean.getCarpic();

		holder.sn_nameView.setText(taskBean.getSn());
		//图片地址不为空时加载
		if (!TextUtils.isEmpty(carpic)) {
			imageLoad.displayImage(carpic, holder.carimgView, options);

		} else {
			// Cancelling matters for recycled rows: without it, a pending load from the row's
			// earlier item could overwrite the placeholder set on the next line.
			imageLoad.cancelDisplayTask(holder.carimgView);
			holder.carimgView.setImageResource(R.mipmap.car_easy_driver_caricon);
		}

		holder.carno_nameView.setText(taskBean.getCarno());
		holder.usercartimeView.setText(DateUtils.getFormatFromLong(taskBean.getStartusetime()));

		holder.usercarpersonView.setText(taskBean.getUseperson());
		holder.userpersonphoneView.setText(taskBean.getUsepersonphone());
		holder.upplaceView.setText(taskBean.getUpplace());
		holder.downplaceView.setText(taskBean.getDownplace());
		holder.userpersondeptView.setText(taskBean.getOrgan());
		holder.userpersonnumView.setText(taskBean.getRenshu());
		holder.usercardayView.setText(taskBean.getDays());

		holder.endtimeView.setText(taskBean.getEndtime());
		String jifen = taskBean.getJifen();

		// Both an empty value and the literal string "null" show "+0"; any other value is
		// prefixed, so "5" becomes "+5".
		if (TextUtils.isEmpty(jifen) || "null".equals(jifen)) {

			holder.fenView.setText("+0");
		} else {
			holder.fenView.setText("+" + jifen);
		}
		//  司机中里程数
		holder.gonglinum.setText(taskBean.getTotalmile() + "km");

		String beizu = taskBean.getBeizu();

		holder.beizhuView.setText(beizu);
		final ImageView icon_view = (ImageView) convertView.findViewById(R.id.detailsimg);
		// Resets the arrow so a recycled row's icon matches its freshly collapsed footer.
		icon_view.setRotation(0);

		// The final copy lets the click handler find this row's footer at click time.
		final View view = convertView;
		holder.seedetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View footer = view.findViewById(R.id.footer);
				// Passes both the footer and the arrow icon to ViewExpandAnimation.
				footer.startAnimation(new ViewExpandAnimation(footer, icon_view));
			}
		});

		holder.telView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The item is read at click time by the captured position, so the number dialed
				// comes from whatever item the list holds at that position then. ACTION_DIAL only
				// opens the dialer and places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listData.get(position).getUsepersonphone()));
				// The flag allows starting the dialer when the context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});



        /*
         * 根据角色、区域和 ismajor 决定是否显示轨迹按钮，以下情况隐藏：
         * 1. areaid 以 0100102106 开头且 role_type 为 "2"
         * 2. areaid 以 0100102106 开头、role_type 为 "1" 且 ismajor 为 "false"
         * 3. areaid 以 0100102114 开头且 ismajor 为 "false"
         */

		if (
				(!TextUtils.isEmpty(role_type) && "2".equals(role_type) && (!TextUtils.isEmpty(areaid)) && areaid.startsWith("0100102106"))
						|| (!TextUtils.isEmpty(role_type) && "1".equals(role_type) && (!TextUtils.isEmpty(areaid)) && areaid.startsWith("0100102106") && !TextUtils.isEmpty(ismajor) && "false".equals(ismajor))
						|| (!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102114") && !TextUtils.isEmpty(ismajor) && ("false".equals(ismajor))
				)) {
			// Worked example: with areaid starting "0100102106" and role_type "1", ismajor "true"
			// keeps the button visible and ismajor "false" hides it. With areaid starting
			// "0100102114" and ismajor "false", the button is hidden for any role. Visibility is
			// set in both branches, so a recycled row never keeps an earlier row's state.
			holder.guijicarView.setVisibility(View.GONE);
		} else {
			holder.guijicarView.setVisibility(View.VISIBLE);
		}

		holder.guijicarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Like the phone handler, this reads the item at click time and passes its carno
				// and id under those keys.
				TaskBean carInfor = listData.get(position);

				Intent intent = new Intent(context, TraceCarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("carno", carInfor.getCarno());
				bundle.putString("id", carInfor.getId());

				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}


	/**
	 * One holder is made per inflated row and reused through the view tag. msgalertView is looked
	 * up when the row is inflated but is not set during binding.
	 */
	public final class ViewHolder {

		TextView sn_nameView;
		TextView gonglinum;

		ImageView carimgView;


		TextView carno_nameView;
		TextView usercartimeView;

		TextView usercarpersonView;
		TextView userpersonphoneView;
		ImageView telView;

		TextView upplaceView;
		TextView downplaceView;

		TextView userpersondeptView;
		TextView userpersonnumView;

		TextView usercardayView;

		TextView beizhuView;


		TextView msgalertView;
		TextView fenView;
		TextView endtimeView;

		ImageView guijicarView;

		LinearLayout seedetails;


	}

}
