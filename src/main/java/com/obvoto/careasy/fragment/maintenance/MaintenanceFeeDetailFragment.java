/*
 * Shows the fee breakdown for one maintenance application. onCreateView inflates the layout, reads
 * the application id from the arguments and binds the views. lazyLoad then sends one request, with
 * this fragment as the callback. onResult parses the server's model into a total, a list of extra
 * orders, repair and parts fee lists and the applicant's details, writes each into its TextView
 * and reveals the detail layout.
 */
package com.obvoto.careasy.fragment.maintenance;

import com.obvoto.careasy.utils.TextFormatUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.weibaobean.ApplyBean;
import com.obvoto.careasy.bean.weibaobean.AttachmentsBean;
import com.obvoto.careasy.bean.weibaobean.CostBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费用清单详情页面
 *
 */
public class MaintenanceFeeDetailFragment extends BaseFragment implements HttpRequestTask.ResultCallback {

    /**
     * Sent as the apply_id request parameter; it stays null until onCreateView has run.
     */
    private String applyId;
    private View rootView;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.tv_brand)
    TextView tvBrand;
    @Bind(R.id.tv_fee)
    TextView tvFee;
    @Bind(R.id.tv_budan)
    TextView tvBudan;
    @Bind(R.id.tv_sumfee)
    TextView tvSumfee;
    @Bind(R.id.ll_detail)
    LinearLayout llDetail;
    /**
     * Set only when the server returns a non-empty list of that kind, so an empty later result
     * leaves the earlier list in place.
     */
    private List<CostBean> categoryCosts;
    private List<CostBean> autopartCosts;
    private List<CostBean> otherCosts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_feedetail_item, null);
        // The arguments must hold "apply_id" before the view is created. newInstance sets no
        // arguments, so callers supply them with setArguments.
        applyId = getArguments().getString("apply_id");
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Each lazy load sends a fresh request; no earlier result is reused here.
        requestFeeDetail();
    }

    public static MaintenanceFeeDetailFragment newInstance() {
        return new MaintenanceFeeDetailFragment();
    }

    private void requestFeeDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("apply_id", applyId);
        map.put("type", "all");
        // The parameters are apply_id and type "all". The response arrives in onResult because
        // this fragment is set as the callback.
        HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
        requestTask.setRequestMode(2);
        requestTask.setCallback(this);
        requestTask.execute(ApiConstants.BASE_URL + ApiConstants.FEE_DETAIL_URL, map);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. onResult checks llDetail, so a response that arrives after this
        // point is dropped rather than written into released views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResult(Map<String, Object> rstMap, Map<String, String> headMap) {
        // isAdded also guards the getResources calls below, which need the fragment to be
        // attached.
        if (isAdded() && llDetail != null) {
            llDetail.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            // "model" must be present. allCost, otherCost, categoryCost, autopartCost, apply and
            // attachments are each read with toString, so a missing key throws.
            Map<String, Object> map = JsonUtils.jsonToMap(rstMap.get("model").toString());
            String allCost = map.get("allCost").toString();
            // An empty total shows "0" plus the yuan unit, and the text "null" shows the
            // R.string.wu placeholder. Any other value must parse as a number and is shown with
            // two decimals: "128.5" becomes "128.50" followed by the yuan unit.
            if (!TextUtils.isEmpty(allCost) && !TextUtils.equals(allCost, null)) {
                if ("null".equals(allCost)) {
                    tvSumfee.setText(getResources().getString(R.string.wu));
                } else {
                    Double sumfee = Double.parseDouble(allCost);
                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                    String s = df.format(sumfee);//返回的是String类型
                    tvSumfee.setText(s + getResources().getString(R.string.yuan));
                }
            } else {
                tvSumfee.setText("0" + getResources().getString(R.string.yuan));
            }

            // Each value is JSON text that is parsed below into beans or lists; a null or empty
            // list selects the placeholder branch.
            String otherCostString = map.get("otherCost").toString();//补单
            String categoryCostString = map.get("categoryCost").toString();//维修费
            String autopartCostString = map.get("autopartCost").toString();//配件费
            String applyString = map.get("apply").toString();//信息
            String attachmentsString = map.get("attachments").toString();//附件
            TypeToken<List<CostBean>> costListType = new TypeToken<List<CostBean>>() {
            };//消费的列表
            TypeToken<List<AttachmentsBean>> attachmentListType = new TypeToken<List<AttachmentsBean>>() {
            };//附件列表
            ApplyBean applyBean = gson.fromJson(applyString, ApplyBean.class);//申请数据
            List<CostBean> otherCostList = JsonUtils.fromJson(otherCostString, costListType);//其他金额列表化
            List<CostBean> categoryCostList = JsonUtils.fromJson(categoryCostString, costListType);
            List<CostBean> autopartCostList = JsonUtils.fromJson(autopartCostString, costListType);
            List<AttachmentsBean> attachmentList = JsonUtils.fromJson(attachmentsString, attachmentListType);

            // Extra orders are numbered from 1. Each line holds the number, content, shuliang
            // label, quantity, shuliang1 label, cost and yuan unit. Lines are joined with "\n" and
            // the last one has none, so two entries give "1.…\n2.…".
            if (otherCostList == null || otherCostList.size() == 0) {
                tvBudan.setText(getResources().getString(R.string.wu));
            } else {
                otherCosts = otherCostList;
                String budan = "";
                for (int i = 0; i < otherCosts.size(); i++) {
                    if (i == otherCosts.size() - 1) {
                        budan = budan + (i + 1) + "." + otherCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + otherCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + otherCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                    } else {
                        budan = budan + (i + 1) + "." + otherCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + otherCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + otherCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                    }
                }
                tvBudan.setText(budan);
            }
            // With no repair and no parts fees, the placeholder is shown. Parts only gives the
            // parts heading and list, and repair only gives the repair heading and list. When both
            // exist, the repair block is followed by the parts block.
            if (categoryCostList == null || categoryCostList.size() == 0) {//维修费
                if (autopartCostList == null || autopartCostList.size() == 0) {
                    tvFee.setText(getResources().getString(R.string.wu));
                } else {//配件费
                    String peijianfee = getResources().getString(R.string.peijianfee) + "\n";
                    autopartCosts = autopartCostList;
                    for (int i = 0; i < autopartCosts.size(); i++) {
                        if (i == autopartCosts.size() - 1) {
                            peijianfee = peijianfee + (i + 1) + "." + autopartCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + autopartCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + autopartCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                        } else {
                            peijianfee = peijianfee + (i + 1) + "." + autopartCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + autopartCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + autopartCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                        }
                    }
                    tvFee.setText(peijianfee);
                }
            } else {
                String fee = getResources().getString(R.string.weibaofee) + "\n";
                categoryCosts = categoryCostList;
                for (int i = 0; i < categoryCosts.size(); i++) {
                    if (i == categoryCosts.size() - 1) {
                        fee = fee + (i + 1) + "." + categoryCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + categoryCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + categoryCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                    } else {
                        fee = fee + (i + 1) + "." + categoryCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + categoryCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + categoryCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                    }
                }
                if (autopartCostList == null || autopartCostList.size() == 0) {
                } else {//配件费
                    // This "\n" ends the last repair line, which carries none of its own, so the
                    // parts heading starts on a new line.
                    fee = fee + "\n" + getResources().getString(R.string.peijianfee) + "\n";
                    autopartCosts = autopartCostList;
                    for (int i = 0; i < autopartCosts.size(); i++) {
                        if (i == autopartCosts.size() - 1) {
                            fee = fee + (i + 1) + "." + autopartCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + autopartCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + autopartCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                        } else {
                            fee = fee + (i + 1) + "." + autopartCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + autopartCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + autopartCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                        }
                    }
                }
                tvFee.setText(fee);
            }
            // When the apply text parses to null, these three views keep whatever text they
            // already had.
            if (applyBean != null) {
                tvName.setText(applyBean.getUsername());
                tvPhone.setText(applyBean.getUserphone());
                // Brand and model each pass through TextFormatUtils.format and are joined with no
                // separator.
                tvBrand.setText(TextFormatUtils.format(applyBean.getBrand()) + TextFormatUtils.format(applyBean.getModels()));
            }
        }
    }
}
