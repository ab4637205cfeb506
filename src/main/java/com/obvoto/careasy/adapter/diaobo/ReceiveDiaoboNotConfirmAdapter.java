/*
 * Shows a list of DiaoboBean entries as rows of the car_easy_diaobo_receive_notconfirm_item
 * layout, each with a jujue button and a diaobo button. The jujue button opens a confirmation
 * dialog. Confirming posts the row's diaobono to Constant.CANCEL_DIAOBO_URL through
 * HttpPostAsyncTask. A "success" result removes that entry from the list and refreshes the view
 * through mHandler, and every result shows the server's message as a toast. The diaobo button
 * opens DiaoboCarActivity with the row's entry. The list is held by reference, so removals made
 * here also change the caller's list.
 */
package com.obvoto.careasy.adapter.diaobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.diaobo.DiaoboCarActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DiaoboBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveDiaoboNotConfirmAdapter extends BaseAdapter {
	
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference. getCount and getItem treat null as empty, but getView
     * indexes it directly and relies on being called only for positions below getCount.
     */
    private List<DiaoboBean> listData;
    /**
     * Cast to Activity for the dialog and the toasts, so the adapter must be built with an
     * Activity context.
     */
    private Context mContext;
    /**
     * Index of the row whose cancel was last confirmed. The success callback removes the row
     * captured when its cancel was confirmed.
     */
    private int deleteposition = 0;

    public ReceiveDiaoboNotConfirmAdapter(Context context, List<DiaoboBean> listItems) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        listData = listItems;
    }
    
    
    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return listData != null ? listData.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated and are kept in a ViewHolder
        // set as the view's tag. A recycled row gets them back from its tag without any
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_diaobo_receive_notconfirm_item, null);
            holder.diaobonoView = (TextView)convertView.findViewById(R.id.diaobono);
            holder.rentcompanyView = (TextView)convertView.findViewById(R.id.rentcompany);
            holder.usecartimeView = (TextView)convertView.findViewById(R.id.usecartime);
            holder.didianlocationView = (TextView) convertView.findViewById(R.id.didianlocation);
            holder.cartypeView = (TextView)convertView.findViewById(R.id.cartype);
            holder.cartypenumView = (TextView) convertView.findViewById(R.id.cartypenum);
            holder.jujueBtn = (Button) convertView.findViewById(R.id.jujue);
            holder.diaoboBtn = (Button) convertView.findViewById(R.id.diaobo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.diaobonoView.setText(listData.get(position).getDiaobono());
        holder.rentcompanyView.setText(listData.get(position).getRentcompany());
        holder.usecartimeView.setText(listData.get(position).getTime());
        holder.didianlocationView.setText(listData.get(position).getLocation());
        holder.cartypeView.setText(listData.get(position).getCartype());
        // Shows the count in parentheses, then the R.string.liang text in parentheses. For
        // example, a count of 3 becomes "(3)(" plus that text plus ")".
        holder.cartypenumView.setText("(" + listData.get(position).getCartypenum()+ ")(" + mContext.getString(R.string.liang)+")");
        // Listeners are replaced on every bind, so a recycled row's buttons act on its current
        // position, not on the one it was first built for.
        holder.jujueBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message_tittle = ActivityUtils.getStringXmlValue(mContext, R.string.app_name_tip);
				String message_message = ActivityUtils.getStringXmlValue(mContext, R.string.diaobocancel);
				String message_sure = ActivityUtils.getStringXmlValue(mContext, R.string.dialog_ok);
				String message_cancel = ActivityUtils.getStringXmlValue(mContext, R.string.cancel);
				// The first listener runs when the user confirms and sends the cancel request. The
				// second listener only closes the dialog.
				ActivityUtils.getBuilderSubmit((Activity)mContext,  message_tittle, new SweetAlertDialog.OnSweetClickListener() {
                    
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                    	sweetAlertDialog.dismiss();
                    	// Overwritten by each confirm; each response removes its own captured row.
                    	deleteposition = position;
                    	// The entry object itself is kept so the success callback can remove it by
                    	// object rather than by index. It is still found if rows have shifted
                    	// while the request was in flight.
                    	final DiaoboBean deleteBean = listData.get(position);
                    	String  diaobono = listData.get(position).getDiaobono();
                    	Map<String, String> reqParmMap = new HashMap<String, String>();
                    	// String concatenation turns a null diaobono into the text "null" rather
                    	// than a null parameter.
                    	reqParmMap.put("diaobono", "" + diaobono);
                        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                        commAsyncTask.setShowDialog(0);

                        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                            @Override
                            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                                //返回信息
                                String result = resultMap.get("result").toString();
                                String message_tittle = resultMap.get("message").toString();
                                if ("success".equals(result)) {
                                	// sendMessage only queues the refresh. When this callback runs
                                	// on the handler's thread, the removal below is already done
                                	// by the time handleMessage redraws.
                                	Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
									listData.remove(deleteBean);
                                    ActivityUtils.toast((Activity)mContext, message_tittle);
                                } else {
                                    ActivityUtils.toast((Activity)mContext, message_tittle);
                                }
                            }
                        });
                        // Nothing here waits for the response, so the row stays visible until the
                        // success callback removes it.
                        commAsyncTask.execute(Constant.CANCEL_DIAOBO_URL, reqParmMap);
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                    	sweetAlertDialog.dismiss();
                    }
                }, message_sure, message_cancel, message_message, 3);
			}
        });
        
        holder.diaoboBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens DiaoboCarActivity for the tapped row's entry.
				Intent intent = new Intent(mContext, DiaoboCarActivity.class);
				Bundle bundle = new Bundle();
				// The entry is passed serialized under "diaoboBean", with "flag" set to true for
				// the opened screen.
				bundle.putSerializable("diaoboBean", listData.get(position));
				bundle.putBoolean("flag", true);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
        });
        return convertView;
    }
    
    /**
     * Holds the child views of one row so getView can rebind them without searching the view tree.
     */
    public final class ViewHolder{
		public TextView diaobonoView;
		public TextView cartypenumView;
		public TextView rentcompanyView;
		public TextView didianlocationView;
		public TextView usecartimeView;
		public TextView cartypeView;
		public Button jujueBtn;
		public Button diaoboBtn;
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the adapter. Message 1 invalidates the list and then reports the data changed, so it
     * redraws from the shortened list. Other what values are ignored.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ReceiveDiaoboNotConfirmAdapter.this.notifyDataSetInvalidated();
				notifyDataSetChanged();
			}
		}
	};
}
