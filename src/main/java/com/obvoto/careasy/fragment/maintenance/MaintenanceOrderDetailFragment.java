/*
 * Shows one maintenance application in detail: onCreateView binds the views and reads the apply_id
 * argument, lazyLoad sends that id to the detail endpoint, and onResult fills the screen from the
 * reply. The reply's model holds an apply object plus two attachment lists, shenpi and fujian;
 * each non-empty list becomes an image grid and each empty one hides its section. The detail
 * container stays hidden from the moment of the request until a result arrives, and onResult
 * returns early once onDestroyView has unbound the views.
 */
package com.obvoto.careasy.fragment.maintenance;

import com.obvoto.careasy.utils.TextFormatUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.ImageGridAdapter;
import com.obvoto.careasy.adapter.maintenance.CompanyNameAdapter;
import com.obvoto.careasy.bean.weibaobean.ApplyBean;
import com.obvoto.careasy.bean.weibaobean.ApplyOrderDTOListBean;
import com.obvoto.careasy.bean.weibaobean.AttachmentsBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维保订单详情页
 */
public class MaintenanceOrderDetailFragment extends BaseFragment implements HttpRequestTask.ResultCallback {

    private View rootView;
    /**
     * Read from the "apply_id" argument in onCreateView and sent as the only request parameter, so
     * the fragment expects its arguments Bundle to carry that key.
     */
    private String applyId;
    @Bind(R.id.tv_applyer) TextView tvApplyer;
    @Bind(R.id.tv_phone) TextView tvPhone;
    @Bind(R.id.tv_car_brand) TextView tvCarBrand;
    @Bind(R.id.tv_buytime)
    TextView tvBuytime;
    @Bind(R.id.tv_fuwu_type) TextView tvFuwuType;
    @Bind(R.id.tv_weihu_danwei) TextView tvWeihuDanwei;
    @Bind(R.id.tv_weihu_type)
    TextView tvWeihuType;
    @Bind(R.id.tv_baoyang) TextView tvBaoyang;
    @Bind(R.id.tv_weixiu_project) TextView tvWeixiuProject;
    @Bind(R.id.tv_watchmile) TextView tvWatchmile;
    @Bind(R.id.ll_detail) LinearLayout llDetail;
    @Bind(R.id.divide1) View divide1;
    @Bind(R.id.picgridview1) NoScrollGridView picgridview1;
    @Bind(R.id.rl_img1) RelativeLayout rlImg1;
    @Bind(R.id.divide2) View divide2;
    @Bind(R.id.picgridview2) NoScrollGridView picgridview2;
    @Bind(R.id.rl_img2) RelativeLayout rlImg2;
    @Bind(R.id.rl_company_only) RelativeLayout rlCompanyOnly;
    @Bind(R.id.listview_company_name) NoScrollListView listviewCompanyName;
    /**
     * Assigned only when the parsed list is non-empty; inside onResult, local variables of the
     * same names shadow these fields until the assignment.
     */
    private List<AttachmentsBean> shenpiAttachments;
    private List<AttachmentsBean> fujianAttachments;
    @Bind(R.id.rl_company_more) RelativeLayout rlCompanyMore;
    /**
     * Kept as fields so the adapters outlive onResult; shenpiAdapter backs picgridview2 and
     * fujianAdapter backs picgridview1.
     */
    ImageGridAdapter shenpiAdapter;
    ImageGridAdapter fujianAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // the container here.
        rootView = inflater.inflate(R.layout.car_easy_dingdan_detail, null);
        ButterKnife.bind(this, rootView);
        applyId = getArguments().getString("apply_id");
        return rootView;
    }

    public static MaintenanceOrderDetailFragment newInstance() {
        return new MaintenanceOrderDetailFragment();
    }


    /**
     * Starts the detail request; when lazyLoad is invoked is decided by BaseFragment.
     */
    @Override
    protected void lazyLoad() {
        requestDetail();
    }

    /**
     * 请求详情页
     */
    private void requestDetail() {
        //请求服务
        llDetail.setVisibility(View.GONE);
        // Only apply_id is sent; the reply comes back through this fragment's onResult because it
        // is registered as the callback below.
        Map<String,String> params = new HashMap<>();
        params.put("apply_id", applyId);

        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestType(2);
        task.setResultCallback(this);
        String url = ApiConstants.SERVER_URL + ApiConstants.MAINTENANCE_DETAIL_URL;
        task.execute(url,params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the view fields to null, which is exactly what the check at the top of
        // onResult tests.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResult(Map<String, Object> dataMap, Map<String, String> headers) {
        // A response can arrive after onDestroyView; llDetail is then null because unbind cleared
        // it, so the method exits before touching any view.
        if (llDetail == null) {
            return;
        }

        llDetail.setVisibility(View.VISIBLE);

        Gson gson = new Gson();
        // The model value is itself JSON text, turned into a map whose apply, shenpi and fujian
        // entries are each turned back into text and parsed again into beans.
        Map<String, Object> map = JsonUtils.toMap(dataMap.get("model").toString());
        String apply = map.get("apply").toString();
        String shenpi = map.get("shenpi").toString();
        String fujian = map.get("fujian").toString();
        ApplyBean applyBean = gson.fromJson(apply, ApplyBean.class);
        // One TypeToken serves both attachment lists because they share the element type.
        TypeToken<List<AttachmentsBean>> typeToken = new TypeToken<List<AttachmentsBean>>(){};
        List<AttachmentsBean> shenpiAttachments = JsonUtils.fromJson(shenpi, typeToken);
        List<AttachmentsBean> fujianAttachments = JsonUtils.fromJson(fujian, typeToken);

        // Example: two approval attachments give a two-URL list shown in picgridview2; a null or
        // empty list hides divide2 and rlImg2 instead.
        if(shenpiAttachments != null && shenpiAttachments.size() != 0) {
            this.shenpiAttachments = shenpiAttachments;
            List<String> shenpiUrlList = new ArrayList<>();
            for(int i= 0; i < this.shenpiAttachments.size(); i++) {
                AttachmentsBean bean = this.shenpiAttachments.get(i);
                shenpiUrlList.add(bean.getUrl());
            }
            shenpiAdapter = new ImageGridAdapter(getActivity(), shenpiUrlList);
            picgridview2.setAdapter(shenpiAdapter);
        } else {
            divide2.setVisibility(View.GONE);
            rlImg2.setVisibility(View.GONE);
        }

        // Attachments from fujian go to the first grid, picgridview1, and when there are none
        // divide1 and rlImg1 are hidden.
        if(fujianAttachments != null && fujianAttachments.size() != 0) {
            this.fujianAttachments = fujianAttachments;
            List<String> fujianUrlList = new ArrayList<>();
            for(int i= 0; i < this.fujianAttachments.size(); i++) {
                AttachmentsBean bean = this.fujianAttachments.get(i);
                fujianUrlList.add(bean.getUrl());
            }
            fujianAdapter = new ImageGridAdapter(getActivity(), fujianUrlList);
            picgridview1.setAdapter(fujianAdapter);
        } else {
            divide1.setVisibility(View.GONE);
            rlImg1.setVisibility(View.GONE);
        }

        if(applyBean != null) {
            tvApplyer.setText(applyBean.getUsername());
            tvPhone.setText(applyBean.getUserphone());
            // Brand and model are concatenated with nothing between them, each first passed
            // through TextFormatUtils.format.
            tvCarBrand.setText(TextFormatUtils.format(applyBean.getBrand()) + TextFormatUtils.format(applyBean.getModels()));
            tvBuytime.setText(applyBean.getBuytime());
            // Only "0", "1" and "2" set a service type text; any other value or null leaves the
            // text the layout already had.
            if(applyBean.getArrive() != null) {
                switch (applyBean.getArrive()) {
                    case "0":
                        tvFuwuType.setText(getResources().getString(R.string.arrive0));
                        break;
                    case "1":
                        tvFuwuType.setText(getResources().getString(R.string.arrive1));
                        break;
                    case "2":
                        tvFuwuType.setText(getResources().getString(R.string.arrive2));
                        break;
                }
            }
            tvWeihuDanwei.setText(applyBean.getOrganname());
            // Type "0" hides the tvBaoyang row and "1" hides the tvWeihuType row; any other value
            // keeps both rows visible.
            if(applyBean.getType().equals("0")) {
                tvBaoyang.setVisibility(View.GONE);
            } else if (applyBean.getType().equals("1")) {
                tvWeihuType.setVisibility(View.GONE);
            }
            tvWeixiuProject.setText(applyBean.getContent());
            // A blank mileage is shown as "0" followed by the kilometre unit string; otherwise the
            // raw value gets the unit appended, so "12000" is shown as 12000 plus the unit.
            if(!TextUtils.isEmpty(applyBean.getMile()) && applyBean.getMile() != null) {
                tvWatchmile.setText(applyBean.getMile() + getResources().getString(R.string.tv_km));
            } else {
                tvWatchmile.setText("0" + getResources().getString(R.string.tv_km));
            }

            // bid "1": show the list of companies instead of a single one
            if(!TextUtils.isEmpty(applyBean.getBid()) && !TextUtils.equals("null", applyBean.getBid()) && TextUtils.equals("1", applyBean.getBid())) {
                // Only the exact text "1" reaches this branch; empty, the literal "null" and every
                // other value fall through to the single-company row.
                rlCompanyOnly.setVisibility(View.GONE);
                rlCompanyMore.setVisibility(View.VISIBLE);
                List<ApplyOrderDTOListBean> applyOrderDTOListBeens = applyBean.getApplyOrderDTOList();
                CompanyNameAdapter adapter = new CompanyNameAdapter(getActivity(), applyOrderDTOListBeens, false);
                // The list is filled from the bean's applyOrderDTOList, one row per entry.
                listviewCompanyName.setAdapter(adapter);
            } else {
                rlCompanyOnly.setVisibility(View.VISIBLE);
                rlCompanyMore.setVisibility(View.GONE);
            }
        }

    }
}
