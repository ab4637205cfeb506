/*
 * Shows an order evaluation web page for one driver at a time, chosen from a drop-down list.
 * initData splits the "driverinfo", "carinfo" and "applyCarIdStr" intent extras into lists that
 * are read by position, so picking the n-th driver also picks the n-th car and the n-th evaluation
 * id. Each pick reloads the WebView through loadEvaluateWebPage, which builds the URL from those
 * ids and the stored token. Before each load it copies a saved cookie into the WebView. Cookies
 * seen during navigation are written back to "user_info_car", where syncWebCookie reads them on
 * the next load.
 */
package com.obvoto.careasy.activity.myorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.EvalauteWebView;
import com.obvoto.careasy.view.DropDownPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单-订单评价
 */
public class MyOrderEvaluateActivity extends BaseActivity {
    /**
     * driverLayout is the tap target that opens the drop-down, and its width sets the popup width.
     */
    private LinearLayout driverLayout, emptyView, contentLayout;
    private EvalauteWebView webView;

    /**
     * These are parallel lists: index i of each describes the same evaluation entry, so they must
     * stay aligned in order and length. driverExtras holds the optional third field, or "" when it
     * is absent.
     */
    private List<String> driverNames, driverIds, carNames, carIds, applyCarIds, driverExtras;

    /**
     * Flipped on each tap of driverLayout.
     */
    private boolean dropdownCollapsed = true;
    private ImageView arrowView;

    private TextView driverNameView;

    /**
     * The current selection starts at index 0 of each list and is replaced when an option is
     * picked.
     */
    private String selectedDriverName;
    private String selectedDriverId;
    private String selectedDriverExtra;
    private String selectedCarName;
    private String selectedCarId;
    private String selectedApplyCarId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_myorder_evaluate);

        bindTitleViews();
        bindContentViews();

        initData();
    }

    /**
     * 绑定title布局控件id
     */
    private void bindTitleViews() {
        Button backBtn = (Button) findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        driverLayout = (LinearLayout) findViewById(R.id.linear_driver);
        arrowView = (ImageView) findViewById(R.id.arrow);//箭头
    }

    /**
     * 绑定内容布局控件id
     */
    private void bindContentViews() {
        driverNameView = (TextView) findViewById(R.id.evaluate_driver_names);
        webView = (EvalauteWebView) findViewById(R.id.webView1);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout3);
    }

    /**
     * Expected formats are comma-separated "id|name|extra" entries for driverinfo (extra is
     * optional), "id|name" entries for carinfo, and plain ids for applyCarIdStr. Example:
     * driverinfo "d1|Driver A|x,d2|Driver B" gives driverIds [d1, d2], driverNames [Driver A,
     * Driver B] and driverExtras [x, ""].
     */
    private void initData() {
        driverNames = new ArrayList<String>();
        driverIds = new ArrayList<String>();
        driverExtras = new ArrayList<String>();
        carNames = new ArrayList<String>();
        carIds = new ArrayList<String>();
        applyCarIds = new ArrayList<String>();

        SharedPreferences sharedPreferences = DialogUtils.getPrefs(this,"user_info_car");
        final String token = sharedPreferences.getString("token","");

        Intent it = getIntent();
        if (it != null) {
            String driverInfo = it.getStringExtra("driverinfo");
            // The literal text "null" is rejected along with empty or missing values, and both
            // cases show the no-evaluation toast.
            if (!TextUtils.isEmpty(driverInfo) && !"null".equals(driverInfo)) {
                String[] drivers = driverInfo.split(",");
                if (drivers != null && drivers.length != 0) {
                    // With a single driver there is nothing to choose, so the arrow is hidden.
                    if (drivers.length == 1) {
                        driverNameView.setText(getString(R.string.service_evaluate));//服务点评
                        arrowView.setVisibility(View.GONE);
                    }
                    for (String driver : drivers) {
                        // The pipe is escaped because split takes a regular expression, in which a
                        // bare | means alternation. Entries with fewer than two parts are skipped.
                        String[] info = driver.split("\\|");
                        if (info.length >= 2) {
                            driverIds.add(info[0]);
                            driverNames.add(info[1]);
                            driverExtras.add(info.length > 2 ? info[2] : "");
                            // Reassigned on every added entry but always from index 0, so the
                            // first valid entry stays selected.
                            selectedDriverId = driverIds.get(0);
                            selectedDriverName = driverNames.get(0);
                            selectedDriverExtra = driverExtras.get(0);
                        }
                    }
                }
            } else {
                showToast(getString(R.string.noevel));
                finish();
            }

            String carInfo = it.getStringExtra("carinfo");
            if (!TextUtils.isEmpty(carInfo) && !"null".equals(carInfo)) {
                String[] carInfos = carInfo.split(",");
                if (carInfos != null && carInfos.length != 0) {
                    for (String c : carInfos) {
                        // Uses the same id|name format as drivers; only the id and the name are
                        // kept.
                        String[] CarInfo = c.split("\\|");
                        if (CarInfo.length >= 2) {
                            carIds.add(CarInfo[0]);
                            carNames.add(CarInfo[1]);
                            selectedCarId = carIds.get(0);
                            selectedCarName = carNames.get(0);
                        }
                    }
                }
            } else {
                showToast(getString(R.string.noevel));
                finish();
            }
        }
        //点评id
        String applyCarIdStr = it.getStringExtra("applyCarIdStr");
        if (!TextUtils.isEmpty(applyCarIdStr) && !"null".equals(applyCarIdStr)) {
            // Pieces are added as they are, with no trimming or empty check.
            String[] applyCarIdsStr = applyCarIdStr.split(",");
            if (applyCarIdsStr != null && applyCarIdsStr.length != 0) {
                for (String apply : applyCarIdsStr) {
                    applyCarIds.add(apply);
                    selectedApplyCarId = applyCarIds.get(0);
                }
            }
        } else {
            showToast(getString(R.string.noevel));
            finish();
        }

        // Example output: "applyCarId=a1 driver_id=d1 car_id=c1" for the first entries.
        Log.d("appdebug", "applyCarId=" + selectedApplyCarId + " driver_id=" + selectedDriverId + " car_id=" + selectedCarId);

        // The first load uses the index-0 ids gathered above.
        loadEvaluateWebPage(selectedApplyCarId, selectedDriverId, selectedCarId, token);

        if (driverNames != null && driverNames.size() != 0) {
            driverNameView.setText(driverNames.get(0));
        } else {
            showToast(getString(R.string.noevel));
            finish();
        }

        OptionListAdapter adapter = new OptionListAdapter(this, driverNames);
        // Position 0 is marked as chosen, matching the initial selection.
        adapter.setData(driverNames, 0);
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        // The chosen position indexes every parallel list, and then the page reloads for that
        // entry. Example: picking position 1 loads applyCarIds[1], driverIds[1] and carIds[1].
        popup.setOnItemSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position >= 0 && position <= driverNames.size()) {
                    driverNameView.setText(driverNames.get(position));
                    selectedDriverId = driverIds.get(position);
                    selectedDriverName = driverNames.get(position);
                    selectedDriverExtra = driverExtras.get(position);
                    selectedCarId = carIds.get(position);
                    selectedApplyCarId = applyCarIds.get(position);

                    arrowView.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                    loadEvaluateWebPage(selectedApplyCarId, selectedDriverId, selectedCarId, token);
                }
            }
        });

        // Each tap shows the popup under driverLayout at its current width and flips
        // dropdownCollapsed.
        driverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dropdownCollapsed) {
                    arrowView.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                    popup.setWidth(driverLayout.getWidth());
                    popup.showAsDropDown(driverLayout);
                    dropdownCollapsed = false;
                } else {
                    arrowView.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                    popup.setWidth(driverLayout.getWidth());
                    popup.showAsDropDown(driverLayout);
                    dropdownCollapsed = true;
                }
            }
        });
    }

    /**
     * Load评价页面
     */
    private void loadEvaluateWebPage(String applyCarId, String driverId, String carId, String token) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {  //拨打电话
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                // The cookie header string for this URL is stored under "webviewcookie" so that
                // syncWebCookie can restore it before the next load.
                String cookies = CookieManager.getInstance().getCookie(url);
                Map<String, String> cookieMap = new HashMap<String, String>();
                cookieMap.put("webviewcookie", cookies);
                DialogUtils.saveMapToPrefs(MyOrderEvaluateActivity.this, cookieMap, "user_info_car");
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to another app through ACTION_VIEW, and only for http or
                // https URLs.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        Log.d("appdebug", "url=" + ApiConstants.evaluateUrl + "?id1=" + applyCarId + "&id2=" + driverId + "&id3=" + carId);
        // Example URL: evaluateUrl?id1=a1&id2=d1&id3=c1&token=t. The cookie is set before loadUrl
        // so the first request already carries it.
        syncWebCookie(this, ApiConstants.evaluateUrl + "?id1=" + applyCarId + "&id2=" + driverId + "&id3=" + carId + "&token=" + token);
        webView.loadUrl(ApiConstants.evaluateUrl + "?id1=" + applyCarId + "&id2=" + driverId + "&id3=" + carId + "&token=" + token);
    }

    /**
     * 在访问Url前同步cookie
     *
     * @param context
     * @param url
     */
    public void syncWebCookie(Context context, String url) {
        // createInstance has to run before CookieSyncManager.getInstance, which throws otherwise.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        SharedPreferences cookieSp = DialogUtils.getPrefs(this, "user_info_car");
        String cookie = cookieSp.getString("webviewcookie","");
        // Applies the cookie saved by shouldOverrideUrlLoading to the evaluation URL.
        cookieManager.setCookie(url,cookie);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first; the key reaches the activity only when
        // there is no page to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the field is cleared so the destroyed
        // WebView is no longer referenced.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
