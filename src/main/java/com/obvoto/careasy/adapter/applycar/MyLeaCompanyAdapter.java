/*
 * Backs the list of rental companies selected inside AppCarRentCompanyFragment, grouped under city
 * headers. Each row lets the user delete the company from the local store, open its car details,
 * dial its phone, or open an application screen whose activity is chosen by servermodel. Rows are
 * recycled through ViewHolder tags, and the listeners are rebound on every getView call so that
 * they capture the current position. When a deletion leaves no stored companies for the
 * organization and user, the fragment's handler receives message 0.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarHuangShanToCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherCityCompanyActivity;
import com.obvoto.careasy.activity.applycar.LeaCompanyCarInforActivity;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.dao.LeaCompanySelectDao;
import com.obvoto.careasy.fragment.applycarfragment.AppCarRentCompanyFragment;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.List;

/**
 * @Description: 外部服务公司适配器
 */
public class MyLeaCompanyAdapter extends BaseAdapter
{
    /**
     * This is the caller's list, shared with the caller. A city gets a single header only if
     * companies from the same city sit next to each other.
     */
    private List<LeaCompanyModel> listData;
    
    private LayoutInflater mInflater;
        
    private LeaCompanySelectDao dao;
    
    private String userid;
    
    private String organid;
    
    /**
     * Actually a fragment; startActivity, getString and the handler are all reached through it.
     */
    private AppCarRentCompanyFragment context;
    
    /**
     * Chooses which application activity jumpApplyOut opens.
     */
    private String servermodel;
    
    public MyLeaCompanyAdapter(AppCarRentCompanyFragment context, List<LeaCompanyModel> mData, String userid,
        String organid, String servermodel)
    {
        // The fragment must already be attached when the adapter is built, because its activity
        // supplies the inflater and the DAO context.
        this.mInflater = LayoutInflater.from(context.getActivity());
        this.listData = mData;
        this.context = context;
        this.userid = userid;
        this.organid = organid;
        this.servermodel = servermodel;
        dao = new LeaCompanySelectDao(context.getActivity());
    }
    
    @Override
    public int getCount()
    {
        // listData must be non-null.
        return listData.size();
    }
    
    @Override
    public LeaCompanyModel getItem(int position)
    {
        return listData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Finds the child views only when a new row is inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_my_leacompany_item, null);
            holder.tvHeader = (TextView)convertView.findViewById(R.id.header);
            holder.companynameview = (TextView)convertView.findViewById(R.id.leacompanyname);
            holder.iv_delete_leacompany = (ImageButton)convertView.findViewById(R.id.iv_delete_leacompany);//删除
            holder.rl_leacompany = (RelativeLayout)convertView.findViewById(R.id.rl_leacompany);
            holder.phoneView = (LinearLayout)convertView.findViewById(R.id.ll_telphone);
            holder.carinfoView = (LinearLayout)convertView.findViewById(R.id.ll_carinfo);
            holder.tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        String header = listData.get(position).getCity();
        Log.e("gac", "header:" + header);
        // 与上一项同城时不显示城市标题
        if (position != 0 && (header == null || header.equals(getItem(position - 1).getCity())))
        {
            holder.tvHeader.setVisibility(View.GONE);
        }
        else if ("".equals(header))
        {
            holder.tvHeader.setVisibility(View.GONE);
        }
        else
        {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(header);
        }
        
        holder.companynameview.setText(listData.get(position).getCompanyname());
        
        // 删除
        holder.iv_delete_leacompany.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletes at once without asking, first from the list and then from the local
                // store by company id.
                LeaCompanyModel model = listData.get(position);
                
                listData.remove(model);
                dao.deleteLeaCompany(model.getId());
                
                notifyDataSetChanged();
                // Message 0 is sent only when no stored companies remain for this organization and
                // user pair.
                List<LeaCompanyModel> companylist = dao.getMySelectLeaCompanyList(organid, userid);
                if (companylist.size() <= 0)
                    context.mHander.sendEmptyMessage(0);
                
            }
        });
        
        // 跳转报单界面
        holder.rl_leacompany.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                jumpApplyOut(position);
            }
        });
        holder.carinfoView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                LeaCompanyModel leacompmodel = listData.get(position);
                Intent intent = new Intent(context.getActivity(), LeaCompanyCarInforActivity.class);
                // 将获取的值封装成bundle
                Bundle data = new Bundle();
                // The company's own id is passed under the key "organid".
                data.putString("organid", leacompmodel.getId());
                
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });
        holder.phoneView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A company with no phone gets a toast; otherwise ACTION_DIAL opens the dialer
                // with the number filled in and does not place the call.
                if (TextUtils.isEmpty(listData.get(position).getPhone()))
                {
                    ActivityUtils.toast(context.getActivity(), context.getString(R.string.nophone));
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listData.get(position).getPhone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * Cached child views of one row, stored as the row's tag.
     */
    public final class ViewHolder
    {
        public TextView tvHeader;
        
        public TextView companynameview;
        
        public ImageButton iv_delete_leacompany;//删除按钮
        
        public RelativeLayout rl_leacompany; // 每个item
        
        public LinearLayout carinfoView;//车辆详情
        
        public LinearLayout phoneView;//电话
        
        public TextView tv_phone;
        
    }
    
    /**
     * A servermodel of "3" opens the HuangShan screen, "0" or "13" opens
     * ApplyCarToCompanyActivity, and any other value, including null or empty, opens the
     * other-city screen. Each target receives the same three extras.
     */
    private void jumpApplyOut(int position)
    {
        Log.e("gac", "serverModel:" + servermodel);
        if (!TextUtils.isEmpty(servermodel) && "3".equals(servermodel))
        {
            LeaCompanyModel leamodel = listData.get(position);
            Intent intent = new Intent(context.getActivity(), ApplyCarHuangShanToCompanyActivity.class);
            // 将获取的值封装成bundle
            Bundle data = new Bundle();
            data.putString("rentorganid", leamodel.getId());
            data.putString("organname", leamodel.getCompanyname());
            data.putString("userid", userid);
            intent.putExtras(data);
            context.startActivity(intent);
        }
        else if (!TextUtils.isEmpty(servermodel) && ("0".equals(servermodel) || "13".equals(servermodel)))
        {
            Log.e("gac", "省级外部租赁公司");
            LeaCompanyModel leamodel = listData.get(position);
            Intent intent = new Intent(context.getActivity(), ApplyCarToCompanyActivity.class);
            // 将获取的值封装成bundle
            Bundle data = new Bundle();
            data.putString("rentorganid", leamodel.getId());
            data.putString("organname", leamodel.getCompanyname());
            data.putString("userid", userid);
            intent.putExtras(data);
            context.startActivity(intent);
        }
        else
        {
            Log.e("gac", "其它租赁公司");
            LeaCompanyModel leamodel = listData.get(position);
            Intent intent = new Intent(context.getActivity(), ApplyCarToOtherCityCompanyActivity.class);
            // 将获取的值封装成bundle
            Bundle data = new Bundle();
            data.putString("rentorganid", leamodel.getId());
            data.putString("organname", leamodel.getCompanyname());
            data.putString("userid", userid);
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }
    
}
