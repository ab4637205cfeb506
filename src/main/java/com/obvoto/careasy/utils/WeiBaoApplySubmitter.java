/*
 * Builds the form map for a new maintenance application and sends it with HttpRequestTask; callers
 * pass every field and this method only maps them to request keys. The server message is shown as
 * a toast, and only a "success" result posts WeiBaoApplyEvent on the default EventBus. If the JSON
 * parts cannot be built, a system error toast is shown and nothing is sent.
 */
package com.obvoto.careasy.utils;

import android.app.Activity;

import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoArriveTypeBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交维保申请: 与修改维保单同一接口(submitOrderUrl, 不带 applyId 即新建), 字段同 WeiBaoModifyOrderActivity;
 * 成功后发 WeiBaoApplyEvent 清空申请页
 */
public class WeiBaoApplySubmitter {

    public static void submit(final Activity activity, String applyerName, String applyerPhone, String carNo, String brand, String model,
                       String buyTime, String mile, boolean isWeixiu, List<String> weixiuNames, boolean isBaoyang,
                       List<String> baoyangNames, List<WeiBaoFactoryBean> factories, WeiBaoArriveTypeBean arriveType,
                       boolean isQuote, String remark, List<String> imagePaths, Map<String, Object> carInfo,
                       Map<String, Object> lastRepair, String applyerIdcard, String sendUserName, String sendUserPhone,
                       String sendUserIdcard, String deptId, String lastBaoyangTime, String lastBaoyangMile) {
        Map<String, Object> map = new HashMap<>();
        map.put("applyRealName", applyerName);
        map.put("applyUserPhone", applyerPhone);
        map.put("applyUserId", applyerIdcard);
        map.put("applyDeptId", deptId);
        map.put("sendRealName", sendUserName);
        map.put("sendUserPhone", sendUserPhone);
        map.put("sendUserId", sendUserIdcard);
        map.put("isQuote", isQuote ? "YES" : "NO");
        map.put("isHistory", "NO");
        // Both flags give REPAIRANDMAINTAIN, only repair gives REPAIR, and every other case,
        // including neither flag, gives MAINTAIN.
        map.put("type", isWeixiu && isBaoyang ? "REPAIRANDMAINTAIN" : isWeixiu ? "REPAIR" : "MAINTAIN");
        // A content list is sent as a JSON array only for a chosen service; an unchosen one is
        // sent as an empty string.
        map.put("repairContent", isWeixiu ? DialogUtils.toJsonArray(weixiuNames) : "");
        map.put("maintainContent", isBaoyang ? DialogUtils.toJsonArray(baoyangNames) : "");
        map.put("arriveType", arriveType.getValue());
        map.put("repairNote", remark);
        try {
            JSONArray orders = new JSONArray();
            // One object per factory in list order, so two factories give a two-element orderJson
            // array.
            for (WeiBaoFactoryBean f : factories) {
                orders.put(new JSONObject().put("repairOrganId", f.getOrganId()).put("repairOrganName", f.getOrganName()).put("areaId", f.getAreaId()));
            }
            map.put("orderJson", orders.toString());
            JSONArray images = new JSONArray();
            for (String path : imagePaths) {
                images.put(new JSONObject().put("imgUrl", path));
            }
            map.put("imgUrlStr", images.toString());
        } catch (org.json.JSONException e) {
            // Returning here skips the request, so no partial application reaches the server.
            DialogUtils.showToast(activity, activity.getString(R.string.system_error));
            return;
        }
        map.put("carNo", carNo);
        map.put("brand", brand);
        map.put("model", model);
        map.put("buyTime", buyTime);
        map.put("mile", mile);
        if (carInfo != null) {
            // String.valueOf turns a missing id into the text "null" rather than failing.
            map.put("carId", String.valueOf(carInfo.get("id")));
        }
        // The last maintenance time and mileage are sent under the lastRepair keys.
        map.put("lastRepairTime", lastBaoyangTime);
        map.put("lastRepairMile", lastBaoyangMile);
        HttpRequestTask task = new HttpRequestTask(activity, null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> reqMap) {
                // The message is shown for failures as well as successes.
                DialogUtils.showToast(activity, String.valueOf(result.get("message")));
                if ("success".equals(result.get("result"))) {
                    EventBus.getDefault().post(new WeiBaoApplyEvent());
                }
            }
        });
        task.execute(ApiConstants.submitOrderUrl, map);
    }
}
