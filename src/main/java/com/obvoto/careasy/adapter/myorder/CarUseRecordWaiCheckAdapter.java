/*
 * Shows a list of pending car-use applications (CheckOrderBean) and turns each row's buttons into
 * delete, detail, dial and edit actions. getView recycles rows through ViewHolder, and setViewData
 * fills the row text and sets four click handlers on it. A delete asks for confirmation, then
 * posts the id to Constant.DELETEAPPLYURL; only a "success" result removes the bean from the
 * shared list and sends message 1 to mHandler, which refreshes the list and tells the DelListener
 * whether it is now empty. An edit goes through updateOrder, which picks an edit screen from the
 * numeric prefix of the sn, or else from the organ ids and servermodel.
 */
package com.obvoto.careasy.adapter.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarProvinceInnerActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityBbCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityChuzhouCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityMaanshanCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityOtherCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityTonglingCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityWuhuCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToHuangshanZhifaActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToMaanshanQuActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToWuhuBaoliuActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToXuanchengZhifaActivity;
import com.obvoto.careasy.activity.changeorder.ApplyProviceInnerUpdateActivity;
import com.obvoto.careasy.activity.myorder.CarStatusActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请记录列表,待审核状态
 */
public class CarUseRecordWaiCheckAdapter extends BaseAdapter {

    /**
     * Used as a Context and also cast to Activity for every toast and for the confirm dialog, so
     * the adapter has to be built with an Activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference rather than copied, so a successful delete in deleteOrder also shrinks the
     * caller's list. Each click handler reads it again at click time.
     */
    private List<CheckOrderBean> listData;
    
    /**
     * The signed-in side's organ id. It is compared with .equals against each order's organ id in
     * setViewData and updateOrder, so it must not be null when those paths run.
     */
    private String organid;
    private String userid;
    private String areaid;
    private String centerOrganid;
    /**
     * A string code compared against fixed values. In setViewData it helps decide whether the
     * update button shows, and in updateOrder it chooses the edit screen and is passed on as an
     * extra.
     */
    private String servermodel;
    private String law;



    /**
     * Stores the session values used for routing. The inflater is created once here and reused by
     * getView for every new row.
     */
    public CarUseRecordWaiCheckAdapter(Context mContext, List<CheckOrderBean> listData, String organid, String userid, String areaid, String centerOrganid, String servermodel, String law) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.listData = listData;
        this.organid = organid;
        this.userid = userid;
        this.areaid = areaid;
        this.centerOrganid = centerOrganid;
        this.servermodel = servermodel;
        this.law = law;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return listData != null? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData != null? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when deleteOrder removes an earlier
        // item.
        return position;
    }
    
    /**
     * Looks up each child view once per inflated row and keeps it in the holder, so a recycled row
     * is rebound without new findViewById calls. The holder is stored as the view's tag so getView
     * can get it back.
     */
    private void initView(ViewHolder holder, View view) {
		holder.idNoView = (TextView) view.findViewById(R.id.idNo);
		holder.startDateView = (TextView) view.findViewById(R.id.startDate1);
		holder.userpersonView = (TextView) view.findViewById(R.id.userperson);
		holder.userpersonphoneView = (TextView) view.findViewById(R.id.userpersonphone);
		
		holder.userpersondanweiView = (TextView) view.findViewById(R.id.userpersondanwei);
		
		holder.uplocationView = (TextView) view.findViewById(R.id.uplocation);
		holder.downlocationView = (TextView) view.findViewById(R.id.downlocation);
		holder.reasonView = (TextView) view.findViewById(R.id.reason);
		holder.userdaysView = (TextView) view.findViewById(R.id.userdays);
		holder.userphoneView = (TextView) view.findViewById(R.id.userphone);
		holder.usercarpersonView = (TextView) view.findViewById(R.id.usercarperson);
		holder.updatelayout = (LinearLayout) view.findViewById(R.id.update);
		holder.deleteyout = (LinearLayout) view.findViewById(R.id.delete);
		holder.detailsLayout = (LinearLayout) view.findViewById(R.id.detailes);
		holder.phoneLayout = (LinearLayout) view.findViewById(R.id.phone);
		holder.statuesView = (TextView) view.findViewById(R.id.statues);
		
		holder.divider = view.findViewById(R.id.divider);
		view.setTag(holder);
	}
	
	/**
	 * Rebinds every field and every click listener, because a recycled row may still hold another
	 * position's values. status and carorganid are captured when the row is bound, while the
	 * handlers below read the bean from listData again when clicked.
	 */
	private void setViewData(final int position, ViewHolder holder) {
        final String status = listData.get(position).getStatus();
        String isconfirm = listData.get(position).getIsconfirm();
        final String carorganid = listData.get(position).getOrganId();
        
        // If either isconfirm or status equals "2", the label shows R.string.statusback in red and
        // the update button is hidden. Any other value, including null or empty, shows
        // R.string.statusright in greyblue.
        if ((!TextUtils.isEmpty(isconfirm) && "2".equals(isconfirm)) || (!TextUtils.isEmpty(status) && "2".equals(status))) {
        	holder.statuesView.setText(R.string.statusback);
        	holder.statuesView.setTextColor(0xffff0000);
        	holder.updatelayout.setVisibility(View.GONE);
        } else {
        	holder.statuesView.setText(R.string.statusright);
        	holder.statuesView.setTextColor(mContext.getResources().getColor(R.color.greyblue));
        	holder.updatelayout.setVisibility(View.VISIBLE);
        }
        
        // Overrides the update visibility set just above and also toggles the divider. The button
        // is hidden in three cases: the "2" case above; servermodel "2" or "3" with an order organ
        // id that differs from organid; or servermodel "2" or "3" with a non-empty law other than
        // "2". Example: servermodel "3", organid "A", carorganid "A", law "1" hides the button
        // through the third case, while the same row with an empty law shows it.
        if (((!TextUtils.isEmpty(isconfirm) && "2".equals(isconfirm)) || (!TextUtils.isEmpty(status) && "2".equals(status))) || (!TextUtils.isEmpty(servermodel) && ("3".equals(servermodel) || "2".equals(servermodel)) && !organid.equals(carorganid)) || (!TextUtils.isEmpty(servermodel) && ("2".equals(servermodel) || "3".equals(servermodel)) && !TextUtils.isEmpty(law) && !"2".equals(law))) {
        	holder.updatelayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
        } else {
        	holder.updatelayout.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
        }
        
        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        // The start time comes as a long-in-text value. An empty value or the literal text "null"
        // leaves startdate null, so the row falls back to R.string.nullstr.
        String longdate = listData.get(position).getStartusetime();
        String startdate = null;
        if (!TextUtils.isEmpty(longdate) && !"null".equals(longdate)) {
			startdate = DateUtils.getFormatFromLong(longdate);
		}
        holder.idNoView.setText(listData.get(position).getSn());
		// The formatted result is checked again, so a formatter that returns empty or "null" also
		// gets the placeholder. The view is null-checked before each write.
		if (!TextUtils.isEmpty(startdate) && !"null".equals(startdate)) {
			if (holder.startDateView != null){
	        	holder.startDateView.setText("" + startdate);
	        }
		} else {
			if (holder.startDateView != null){
			    holder.startDateView.setText(mContext.getResources().getString(R.string.nullstr));
			}
		}
		
		// Up and down places get the same treatment: empty or the literal "null" shows
		// R.string.nullstr instead of the raw value.
		if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
			holder.uplocationView.setText(listData.get(position).getUpplace());
		} else {
			holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
		}
		if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
			holder.downlocationView.setText(listData.get(position).getDownplace());
		} else {
			holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
		}
		
		// This is the phone number shown in the row. The dial button below uses getUsepersonphone
		// instead, so the number shown and the number dialled can differ.
		final String myphone = listData.get(position).getPhone();
		if (!TextUtils.isEmpty(myphone) && !"null".equals(myphone)) {
			holder.userphoneView.setText(myphone);
		} else {
			holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
		}
		// A missing day count shows as an empty string, not the R.string.nullstr placeholder used
		// for the other fields.
		String days = listData.get(position).getDays();
		if (!TextUtils.isEmpty(days) && !"null".equals(days)) {
			holder.userdaysView.setText(days);
		} else {
			holder.userdaysView.setText("");
		}
		
		// Reason and user name are set with no empty or "null" check, so a literal "null" value is
		// shown as it is.
		holder.reasonView.setText(listData.get(position).getReason());
		
		holder.usercarpersonView.setText(listData.get(position).getUsername());
		
		// Delete is allowed only when the bound status is "1" or "2"; any other value, including
		// empty, only shows R.string.failesdelete. The id is read from the list at click time, not
		// at bind time.
		holder.deleteyout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(status) || !( "1".equals(status) || "2".equals(status))) {
					ActivityUtils.toast((Activity) mContext, mContext.getString(R.string.failesdelete));
			    	return;
			    }
				deleteOrder(listData.get(position).getId(), position);
			}
		});
		
		// Opens CarStatusActivity with the whole bean serialized under "carStatus", plus the sn,
		// the id, a false "flag" and the total cost, under the keys that screen reads.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckOrderBean carStatus = listData.get(position);
	            // 跳转到状态详情界面
	            Intent intent = new Intent(mContext, CarStatusActivity.class);
	            Bundle b = new Bundle();
				b.putSerializable("carStatus", carStatus);
				b.putString("idenNo", carStatus.getSn());
	            b.putString("applyId", carStatus.getId());
	            b.putBoolean("flag", false);
	            b.putString("feemoney", carStatus.getTotalcost());
				intent.putExtras(b);
	            mContext.startActivity(intent);
			}
		});
		
		// ACTION_DIAL only opens the dialer with the number filled in and places no call.
		// FLAG_ACTIVITY_NEW_TASK lets the start work from any Context. A null phone gives the text
		// "tel:null".
		holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String usephones = listData.get(position).getUsepersonphone();
			    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + usephones));
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    mContext.startActivity(intent);
			}
		});
		
		
		// Same status gate as delete. updateOrder checks it again against the list's current bean,
		// so a bean replaced after binding is still checked.
		holder.updatelayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(status) || !( "1".equals(status) || "2".equals(status))) {
					ActivityUtils.toast((Activity) mContext, mContext.getString(R.string.updatefailstr));
			    	return;
			    }
				updateOrder(position);
			}
		});
	}
	
	/**
	 * The bean is captured as an object before the dialog opens, and listData.remove(Object) later
	 * removes the first element equal to it. Removing by object rather than by index keeps the
	 * right row even if positions shift while the request runs.
	 */
	private void deleteOrder(final String id, final int postion) {
		final CheckOrderBean order = listData.get(postion);
		ActivityUtils.getBuilderSubmit((Activity) mContext, mContext.getString(R.string.cancleapply), new SweetAlertDialog.OnSweetClickListener() {
    		@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
    			// One async task is created per confirmation. The request carries only the
    			// application id under "id".
    			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
    			//封装请求参数
    			Map<String,String> reqParmMap = new HashMap<String,String>();
    	        reqParmMap.put("id", id);
    	        
    	        commAsyncTask.setShowDialog(2);
    	        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
    	            @Override
    	            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
    	    			// Shows the server's message as soon as the response arrives, and then
    	    			// again in whichever branch below runs.
    	    			ActivityUtils.toast((Activity) mContext, resultMap.get("message").toString());
    	    			
    	            	String res = (String) resultMap.get("result");
    	            	String message = (String)resultMap.get("message");
    	    			// The order that was at the row's position when delete was clicked is
    	    			// removed. This only happens after the server reports "success", so a
    	    			// failed delete leaves the list unchanged.
    	    			if (res.equals("success")) {
    	    				listData.remove(order);
    	    				//刷新列表显示 
    	    				Message msg = new Message();
    	    				// What value 1 is the only case mHandler acts on. Going through the
    	    				// handler runs the refresh on the looper of the thread that built the
    	    				// adapter.
    	    				msg.what = 1;
    	    				ActivityUtils.toast((Activity) mContext, message);
			    			mHandler.sendMessage(msg);
			    			
	    	            } else {
	    	            	ActivityUtils.toast((Activity) mContext, message);
	    	            }
    	            }
    	        });
    	        
    	        
    			// The request goes to Constant.DELETEAPPLYURL, and the confirm dialog is dismissed
    			// right after the task starts, not when the response arrives.
    			commAsyncTask.execute(Constant.DELETEAPPLYURL, reqParmMap);
			    sweetAlertDialog.dismiss();
    			
    		}
        }, new SweetAlertDialog.OnSweetClickListener() {
    		@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
    			// Cancel only closes the dialog. Nothing is sent and the list stays as it is.
    			sweetAlertDialog.dismiss();
    		}
        }, mContext.getString(R.string.ok), mContext.getString(R.string.cancel), mContext.getString(R.string.submitcancel), 3);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter. On
	 * message 1 it refreshes the rows and then calls listener.isEmpty with true when the list is
	 * null or has no items, so setDelListener has to have been called before any delete succeeds.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case 1:
		        notifyDataSetChanged();
		        Log.e("gac", "listDatasize:" + listData.size());
		        if (listData != null && listData.size() != 0) {
		        	listener.isEmpty(false);
		        } else {
		        	listener.isEmpty(true);
		        }
		        break;
		    
		    default:
		        break;
		    }
		}
    };
	
	private int cancelPosition = 0;
    private boolean flag = false;

    /**
     * Routes an editable application to its edit screen. A sn containing "M" or "W" is routed by
     * the number before that letter. Any other sn is routed by whether organid equals the order's
     * organ id, then by servermodel, and for other organs by whether the order's organ id equals
     * centerOrganid.
     */
    private void updateOrder(final int position) {

        // The status is read again from the list at call time and gated like the click handler:
        // only "1" or "2" may be edited.
        String carstatus = listData.get(position).getStatus();
        if (TextUtils.isEmpty(carstatus) || !("1".equals(carstatus) || "2".equals(carstatus))){
            ActivityUtils.toast((Activity) mContext, mContext.getString(R.string.updatefailstr));
            return;
        }
        
        String carorganid = listData.get(position).getOrganId();
        System.out.println("organid: " + organid + " carorganid: " + carorganid);
        String sn = listData.get(position).getSn();
        String[] indexs;
        // 编号中含有M或W时，按编号前缀选择修改界面
        if (!TextUtils.isEmpty(sn) && (sn.contains("M") || sn.contains("W"))) {
        	indexs = null;
        	if (sn.contains("M")) {
        		// split takes a regex, but "M" and "W" are plain letters here. When a sn contains
        		// both, "M" wins, because "W" is tried only while indexs is still null.
        		indexs = sn.split("M");
        	}
        	if (indexs == null && sn.contains("W")) {
        		indexs = sn.split("W");
        	}
        	
        	if (indexs != null) {
        		// The text before the first letter is parsed as an int. Example: sn "14M0005"
        		// splits into ["14", "0005"], so index is 14 and the ApplyCarProvinceInnerActivity
        		// branch runs; "08W12" parses to 8.
        		int index = Integer.parseInt(indexs[0]);
        		Log.e("gac", "index::::" + index);
        		// Prefix 10 splits again on servermodel: "0" or "13" opens
        		// ApplyCarToCompanyActivity, and any other value, including empty, opens
        		// ApplyCarToOtherCityCompanyActivity. Both get the same four extras.
        		if (index == 10) {
                    System.out.println("servermodel: " + servermodel);
        			if (!TextUtils.isEmpty(servermodel) && ("0".equals(servermodel) || "13".equals(servermodel))) {
        				//省直、合肥的租赁公司申请
                        Log.e("gac", "省直和合肥的租赁公司");
        				Intent intent = new Intent(mContext, ApplyCarToCompanyActivity.class);
                        Bundle data = new Bundle();
                        data.putString("rentorganid", listData.get(position).getOrganId());
                        data.putString("userid", userid);
                        data.putString("organname", listData.get(position).getPaicheorganname());
                        data.putString("sn", listData.get(position).getSn());
                        intent.putExtras(data);
                        mContext.startActivity(intent);
        			} else {
        				//其它市级租赁公司申请
                        Log.e("gac", "其它市级租赁公司");
    					Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                        Bundle data = new Bundle();
                        data.putString("rentorganid", listData.get(position).getOrganId());
                        data.putString("userid", userid);
                        data.putString("organname", listData.get(position).getPaicheorganname());
                        data.putString("sn", listData.get(position).getSn());
                        intent.putExtras(data);
                        mContext.startActivity(intent);
        			}
        			
        		} else if (index == 14) {
                    Log.e("gac", "省直内部申请");
        			Intent intent = new Intent(mContext, ApplyCarProvinceInnerActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
        		} else {
        			// Any other prefix indexes Constant.UPDATE_APPLYCAR_MODEULE directly, so the
        			// array's entries have to line up with the numeric prefixes. Example: sn
        			// "5M..." opens element 5. This branch also passes centerOrganid, areaid,
        			// servermodel and an update title.
        			Intent intent = new Intent(mContext, Constant.UPDATE_APPLYCAR_MODEULE[index]);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                    intent.putExtras(data);
                    mContext.startActivity(intent);
        		}
        	} else {
                Log.e("gac", "其它市级租赁公司1");
				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                Bundle data = new Bundle();
                data.putString("rentorganid", listData.get(position).getOrganId());
                data.putString("userid", userid);
                data.putString("organname", listData.get(position).getPaicheorganname());
                data.putString("sn", listData.get(position).getSn());
                intent.putExtras(data);
                mContext.startActivity(intent);
        	}
    	} else {
    		//机构id相同则进入内部申请
    		if (organid.equals(carorganid)) {
    			// These internal screens get only sn, userid and an update title. The "13" branch
    			// instead passes rentorganid and organname with no title.
    			if (!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)) {
					//宣城执法车辆申请
                    Log.e("gac", "宣城执法车辆申请---内部申请");
					Intent intent = new Intent(mContext, ApplyCarToXuanchengZhifaActivity.class);
					Bundle data = new Bundle();
					data.putString("sn", listData.get(position).getSn());
					data.putString("userid", userid);
					data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                    intent.putExtras(data);
					mContext.startActivity(intent);
				} else if (!TextUtils.isEmpty(servermodel) && "3".equals(servermodel) ) {
					//执法车辆申请
					Intent intent = new Intent(mContext, ApplyCarToHuangshanZhifaActivity.class);
					Bundle data = new Bundle();
					data.putString("sn", listData.get(position).getSn());
					data.putString("userid", userid);
					data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
					intent.putExtras(data);
					mContext.startActivity(intent);
    			} else if (!TextUtils.isEmpty(servermodel) && ("4".equals(servermodel) || "5".equals(servermodel))) {
					Intent intent = new Intent(mContext, ApplyCarToWuhuBaoliuActivity.class);
					Bundle data = new Bundle();
					data.putString("sn", listData.get(position).getSn());
					data.putString("userid", userid);
					data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
					intent.putExtras(data);
					mContext.startActivity(intent);
    			} else if (!TextUtils.isEmpty(servermodel) && ("11".equals(servermodel) || "12".equals(servermodel))) {
					Intent intent = new Intent(mContext, ApplyCarToMaanshanQuActivity.class);
					Bundle data = new Bundle();
					data.putString("sn", listData.get(position).getSn());
					data.putString("userid", userid);
					data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
					intent.putExtras(data);
					mContext.startActivity(intent);
    			} else if (!TextUtils.isEmpty(servermodel) && "13".equals(servermodel)) {
                    Log.e("gac", "省直内部申请");
                    Intent intent = new Intent(mContext, ApplyCarProvinceInnerActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }else {
					//内部车辆申请
					Intent intent = new Intent(mContext, ApplyProviceInnerUpdateActivity.class);
					Bundle data = new Bundle();
					data.putString("sn", listData.get(position).getSn());
					data.putString("userid", userid);
					data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
					intent.putExtras(data);
					mContext.startActivity(intent);
				}
    				
    		} else {
    			// For another organ's order, each servermodel group compares the order's organ id
    			// with centerOrganid. A match opens that group's city screen; otherwise it falls
    			// back to ApplyCarToOtherCityCompanyActivity with the same extras.
    			if (!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)) {
    				if (carorganid.equals(centerOrganid)) {
    	    			//“市级”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		// The organ id's extra key differs by branch: both "1" branches and the
    		    		// fallbacks for "2", "4"/"5" and "6"/"7" use "organid", while the rest use
    		    		// "rentorganid". The target activity must read the key this branch sends.
    		    		data.putString("organid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("organid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && "2".equals(servermodel)) {
    				if (carorganid.equals(centerOrganid)) {
    	    			//“蚌埠”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToCityBbCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("organid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && ("4".equals(servermodel) || "5".equals(servermodel))) {
    				if (carorganid.equals(centerOrganid)) {
    	    			//“芜湖”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToCityWuhuCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("organid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && ("6".equals(servermodel) || "7".equals(servermodel))) {
    				if (carorganid.equals(centerOrganid)) {
    	    			//“铜陵”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToCityTonglingCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("organid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && "8".equals(servermodel)) {
    				if (carorganid.equals(centerOrganid)) {
    	    			//“滁州”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToCityChuzhouCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && "9".equals(servermodel)) {
    				if (carorganid.equals(centerOrganid)) {
    	    			//“马鞍山”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToCityMaanshanCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && ("10".equals(servermodel) || "12".equals(servermodel))) {
    				if (carorganid.equals(centerOrganid)) {
        				Intent intent = new Intent(mContext, ApplyCarToCityOtherCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			} else {
        				//“其他市”租赁公司申请
        				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
    		    		Bundle data = new Bundle();
    		    		data.putString("rentorganid", listData.get(position).getOrganId());
    		    		data.putString("userid", userid);
    		    		data.putString("organname", listData.get(position).getPaicheorganname());
    		    		data.putString("centerOrganid", centerOrganid);
    	    			data.putString("areaid", areaid);
    	    			data.putString("servermodel", servermodel);
    		    		data.putString("sn", listData.get(position).getSn());
    		    		intent.putExtras(data);
    		            mContext.startActivity(intent);
        			}
    			} else if (!TextUtils.isEmpty(servermodel) && "0".equals(servermodel)) {
    				Intent intent = new Intent(mContext, ApplyCarToCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
    			} else {
    				Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
		    		Bundle data = new Bundle();
		    		data.putString("rentorganid", listData.get(position).getOrganId());
		    		data.putString("userid", userid);
		    		data.putString("organname", listData.get(position).getPaicheorganname());
		    		data.putString("sn", listData.get(position).getSn());
					intent.putExtras(data);
		            mContext.startActivity(intent);;
    			}
    		}
    	}
        
    }

    /**
     * Inflating with a null parent, which the SuppressLint allows, means the root layout params of
     * car_easy_driver_check_item are not applied. A recycled view gets its holder back from the
     * tag, and setViewData then replaces every listener so old positions are not kept.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.car_easy_driver_check_item, null);
            initView(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setViewData(position, holder);
        return view;
    }

    /**
     * Inner, non-static holder whose fields are filled once by initView and then reused each time
     * the row is recycled.
     */
    class ViewHolder {
		public TextView idNoView, startDateView, userpersonView,userpersonphoneView,
		userpersondanweiView, uplocationView, downlocationView,
		reasonView, userdaysView, userphoneView, usercarpersonView;
		public LinearLayout updatelayout,deleteyout, detailsLayout, phoneLayout;
		public TextView statuesView;
		public View divider;
    }

    /**
     * Callback used after a successful delete: isEmpty(true) means no applications are left in the
     * list.
     */
    public interface DelListener {
        void isEmpty(boolean isEmpty);
    }

    public DelListener listener;

    /**
     * Replaces any earlier listener. Only one listener is kept, and mHandler calls it directly
     * with no null check.
     */
    public void setDelListener(DelListener l) {
        listener = l;
    }
    
}
