/*
 * Hosts the vehicle maintenance screen: a bar of six tabs whose pages are fragments swapped inside
 * one container, fg_content. On creation it reuses fragments the fragment manager restored by tag,
 * prepares the title arrows and views, then requests the menu configuration. The reply stores a
 * server url and address for other code, labels and reveals the tabs the user may use, and opens
 * the first permitted page; an empty list closes the screen instead. showTab is the single switch
 * for pages 0–12: it resets every tab's style, hides every created fragment, then highlights one
 * tab, sets the title bar and adds or shows the chosen fragment in one transaction. Pages 4–11 are
 * order states under the order tab; their title bar carries a drop-down list whose item i opens
 * page i+4, while the other pages use a plain back-and-title bar.
 */
package com.obvoto.careasy.activity.maintenance;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.weibaobean.MenuBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.maintenance.MaintenanceAcceptFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceApplyFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceBidFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceCheckFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderAcceptedFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderAllFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderJiaoCheFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderNewApplyFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderNoTradedFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderQuotoedFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderTradedFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceMyOrderWeiXiuFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceShenPiFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.chatutils.AppConfig;
import com.obvoto.careasy.view.SelectorAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *     功能描述：车辆保养
 * </p>
 */
public class MaintenanceActivity extends BaseActivity {

    /**
     * Six tab buttons. loadMenuConfig replaces their text with menu names, resetTabStyles returns
     * all of them to the normal icon and colour, and each showTab case for 0–12 then marks one as
     * pressed; the order tab stays marked for every order-state page 4–11.
     */
    private RadioButton applyTab, checkTab, approvalTab, acceptTab, orderTab, bidTab;

    /**
     * One field per page. Each is null until onCreate finds it by tag after recreation or showTab
     * creates it; a non-null field means the fragment is already in the container, so showTab
     * shows it instead of adding it again, and hideAllFragments skips the null ones.
     */
    private MaintenanceApplyFragment applyFragment;
    private MaintenanceCheckFragment checkFragment;
    private MaintenanceShenPiFragment approvalFragment;
    private MaintenanceAcceptFragment acceptFragment;
    private MaintenanceMyOrderAllFragment allOrdersFragment;
    private MaintenanceMyOrderNewApplyFragment newApplyFragment;
    private MaintenanceMyOrderQuotoedFragment quotedFragment;
    private MaintenanceMyOrderWeiXiuFragment repairFragment;
    private MaintenanceMyOrderJiaoCheFragment deliveryFragment;
    private MaintenanceMyOrderAcceptedFragment acceptedFragment;
    private MaintenanceMyOrderTradedFragment tradedFragment;
    private MaintenanceMyOrderNoTradedFragment untradedFragment;
    private MaintenanceBidFragment bidFragment;
    /**
     * Containers of the six tabs, numbered like the menu index: a menu entry with index n makes
     * layoutTabn visible. Entries with any other index leave every container as the layout file
     * set it.
     */
    private RelativeLayout layoutTab0;
    private RelativeLayout layoutTab1;
    private RelativeLayout layoutTab2;
    private RelativeLayout layoutTab3;
    private RelativeLayout layoutTab4;
    private RelativeLayout layoutTab5;

    // arrow drawables of the order title
    private Drawable arrowUpDrawable;
    /**
     * Swapped on the order title: the up arrow while the state list is open, the down arrow
     * otherwise.
     */
    private Drawable arrowDownDrawable;

    /**
     * Order matters here: views must be bound before loadMenuConfig, whose reply writes to the
     * tabs and containers, and the arrows must exist before any order page builds its title bar
     * with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the keyboard opens, so the tab bar and page
        // container keep their size while a page's input field has focus.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.car_easy_maintenance);
        // After recreation the fragment manager restores the pages, so reuse them instead of adding new ones.
        applyFragment = (MaintenanceApplyFragment) getSupportFragmentManager().findFragmentByTag("apply");
        // Each tag looked up here must match the tag showTab passes to add; with a mismatch the
        // field would stay null and showTab would add a second copy of that page next to the
        // restored one.
        checkFragment = (MaintenanceCheckFragment) getSupportFragmentManager().findFragmentByTag("check");
        approvalFragment = (MaintenanceShenPiFragment) getSupportFragmentManager().findFragmentByTag("approval");
        acceptFragment = (MaintenanceAcceptFragment) getSupportFragmentManager().findFragmentByTag("accept");
        allOrdersFragment = (MaintenanceMyOrderAllFragment) getSupportFragmentManager().findFragmentByTag("allOrders");
        newApplyFragment = (MaintenanceMyOrderNewApplyFragment) getSupportFragmentManager().findFragmentByTag("newApply");
        quotedFragment = (MaintenanceMyOrderQuotoedFragment) getSupportFragmentManager().findFragmentByTag("quoted");
        tradedFragment = (MaintenanceMyOrderTradedFragment) getSupportFragmentManager().findFragmentByTag("traded");
        untradedFragment = (MaintenanceMyOrderNoTradedFragment) getSupportFragmentManager().findFragmentByTag("untraded");
        repairFragment = (MaintenanceMyOrderWeiXiuFragment) getSupportFragmentManager().findFragmentByTag("repair");
        deliveryFragment = (MaintenanceMyOrderJiaoCheFragment) getSupportFragmentManager().findFragmentByTag("delivery");
        acceptedFragment = (MaintenanceMyOrderAcceptedFragment) getSupportFragmentManager().findFragmentByTag("accepted");
        bidFragment = (MaintenanceBidFragment) getSupportFragmentManager().findFragmentByTag("bid");

        // Bounds are set on the arrows once here and reused by every order title bar built later.
        initArrowDrawables();
        bindViews();
        // The apply title is set at once so the bar has a title before the menu reply arrives;
        // showTab rebuilds the bar for whichever page finally opens.
        setupTitleBar(getString(R.string.applymaintance));
        // The request is started last, once every view its reply touches has been bound.
        loadMenuConfig();
    }

    /**
     * 向服务器发送请求，获得菜单权限
     */
    private void loadMenuConfig() {
        // Fetches the menu list from ApiConstants.menuUrl; all work on the reply happens in the
        // callback below.
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> baseInfo, Map<String, String> param) {
                // The reply's model entry is itself JSON text, read into a map holding url,
                // address and newMapList.
                Map<String, Object> map = JsonUtils.toMap(baseInfo.get("model").toString());
                String url = map.get("url").toString();
                // The url goes into the object returned by AppConfig.getInstance and the address
                // into the static field ApiConstants.address, where code outside this activity can
                // read them after this reply.
                AppConfig.getInstance().setUrl(url);
                // Prints the address with a "hb" suffix to standard output.
                System.out.println(map.get("address").toString() + "hb");
                ApiConstants.address =map.get("address").toString();
                // newMapList is JSON text as well; the anonymous TypeToken subclass carries the
                // full List<MenuBean> type at runtime, so the items are built as MenuBean objects.
                List<MenuBean> systems = JsonUtils.fromJson(map.get("newMapList").toString(), new TypeToken<List<MenuBean>>() {
                });
                Log.d("lyyo", "size: " + systems.size());
                // With no entries the no_auth_tip message is shown and the activity finishes
                // without opening any page.
                if(systems.size() == 0){

                    showMessage(getResources().getString(R.string.no_auth_tip));
                    finish();
                } else {
                    // Each entry's index picks the tab it reveals and renames; for example an
                    // entry with index 3 and menu text X makes layoutTab3 visible and sets
                    // acceptTab's text to X. When the list holds exactly one entry, no container
                    // or text is changed, yet a page still opens below.
                    for (int i = 0; i < systems.size(); i++) {
                        Log.d("lyyo", "size index: " + systems.get(i).getIndex());

                        if(systems.size() == 1) {

                        }else {
                            if (systems.get(i).getIndex() == 0) {
                                layoutTab0.setVisibility(View.VISIBLE);
                                applyTab.setText(systems.get(i).getMenu());
                            } else if (systems.get(i).getIndex() == 1) {
                                layoutTab1.setVisibility(View.VISIBLE);
                                checkTab.setText(systems.get(i).getMenu());
                            } else if (systems.get(i).getIndex() == 2) {
                                layoutTab2.setVisibility(View.VISIBLE);
                                approvalTab.setText(systems.get(i).getMenu());
                            }else if (systems.get(i).getIndex() == 3) {
                                layoutTab3.setVisibility(View.VISIBLE);
                                acceptTab.setText(systems.get(i).getMenu());
                            }else if (systems.get(i).getIndex() == 4) {
                                layoutTab4.setVisibility(View.VISIBLE);
                                orderTab.setText(systems.get(i).getMenu());
                            } else if (systems.get(i).getIndex() == 5) {
                                layoutTab5.setVisibility(View.VISIBLE);
                                bidTab.setText(systems.get(i).getMenu());
                            }
                        }
                    }
                    // The first call always creates the apply fragment; the second hides it and
                    // shows the first entry's page. For example, a first index of 2 leaves apply
                    // added but hidden and approval shown. Indexes 0–4 reach the same pages as
                    // their tab handlers; index 5 opens bid, page 12, as the bid tab's handler
                    // does.
                    showTab(0);
                    showTab(systems.get(0).getIndex() == 5 ? 12 : systems.get(0).getIndex());
                }
            }
        }
        );
        task.setMode(0);
        task.execute(ApiConstants.menuUrl);
    }

    /**
     * bind views from layout
     */
    private void bindViews() {
        applyTab = (RadioButton) findViewById(R.id.rb_applymaintenance);
        checkTab = (RadioButton) findViewById(R.id.rb_maintenanceshenhe);
        approvalTab = (RadioButton) findViewById(R.id.rb_maintenanceshenpi);
        acceptTab = (RadioButton) findViewById(R.id.rb_maintenanceyanshou);
        orderTab = (RadioButton) findViewById(R.id.rb_maintanenceorder);
        bidTab = (RadioButton) findViewById(R.id.rb_bid);
        layoutTab0 = (RelativeLayout) findViewById(R.id.rb_0);
        layoutTab1 = (RelativeLayout) findViewById(R.id.rb_1);
        layoutTab2 = (RelativeLayout) findViewById(R.id.rb_2);
        layoutTab3 = (RelativeLayout) findViewById(R.id.rb_3);
        layoutTab4 = (RelativeLayout) findViewById(R.id.rb_4);
        layoutTab5 = (RelativeLayout) findViewById(R.id.rb_5);
    }

    /**
     * init arrow drawables of the order title
     */
    private void initArrowDrawables() {
        // arrow up drawable
        arrowUpDrawable = getResources().getDrawable(R.mipmap.car_easy_rent_common_filter_arrow_up);
        // setCompoundDrawables draws with the drawable's own bounds, which start at zero size, so
        // the bounds are set to the minimum size here; without this the arrow would not appear
        // beside the title.
        int intrinsicWidth = arrowUpDrawable.getMinimumWidth();
        int intrinsicHeight = arrowUpDrawable.getMinimumHeight();
        arrowUpDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

        // arrow down drawable
        arrowDownDrawable = getResources().getDrawable(R.mipmap.car_easy_rent_common_filter_arrow_down);
        intrinsicWidth = arrowDownDrawable.getMinimumWidth();
        intrinsicHeight = arrowDownDrawable.getMinimumHeight();
        arrowDownDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
    }

    /**
     *  @description 初始化标题
     */
    private void setupTitleBar(String title) {
        // Each call sets a fresh custom view, so the title and back button are bound again every
        // time a plain page opens; the back button finishes the activity.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView center = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        center.setText(title);
        Button left = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setDisplayOptions with a single flag replaces all display options, so only the custom
        // view shows and the default title and home items are hidden.
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 我的订单的状态标题
     * @param title
     */
    private void setupOrderTitleBar(String title) {
        // Builds the order-state title bar: a title with an arrow that opens a full-screen popup
        // list of order states. It runs on every showTab call for pages 4–11, and each time
        // creates a new custom view, popup and set of listeners.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_maintenance_order);
        final TextView center = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        RelativeLayout forItem = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.titlbtn);
        center.setText(title);

        // The popup list comes from the order_list string array. Its positions, not its text,
        // decide the page that opens, so position i always leads to page i+4.
        String[] llll = getResources().getStringArray(R.array.order_list);
        for(int i = 0;i<llll.length;i++){
            if(TextUtils.equals(title,llll[i])){

            }
        }
        // Arrays.asList gives a fixed-size list backed by the array, which is enough for the
        // adapter because the list is never changed.
        final List<String> timeList = Arrays.asList(llll);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View searchWindow = inflater.inflate(R.layout.car_easy_pop_maintenance, null);
        // A focusable popup that fills the screen, so it takes touches and the back key while
        // open.
        final PopupWindow popupWindow = new PopupWindow(searchWindow,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);

        center.setCompoundDrawables(null, null, arrowDownDrawable, null);
        popupWindow.setBackgroundDrawable(new ColorDrawable());//要为popwindow设置一个背景才有效
        //设置弹出窗体以外可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // However the popup closes (item tap, outside tap or back key), the title arrow returns to
        // pointing down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                center.setCompoundDrawables(null,null,arrowDownDrawable,null);
            }
        });

        final ListView lvSelector = (ListView) searchWindow.findViewById(R.id.lv_selector);
        // llMain is the popup's outer layout; a tap on it outside the list closes the popup.
        LinearLayout llMain = (LinearLayout) searchWindow.findViewById(R.id.ll_main);

        SelectorAdapter selectorAdapter = new SelectorAdapter(this,timeList);
        lvSelector.setAdapter(selectorAdapter);
        lvSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example item 0 opens page 4 (all orders), item 3 opens page 7 (traded) and
                // item 7 opens page 11 (accepted). showTab then rebuilds this bar with that page's
                // own title string, replacing the text set here.
                if(i >= 0 && i <= timeList.size()) {
                    center.setText(timeList.get(i));
                    // order states start at tab 4
                    showTab(i + 4);
                }
                popupWindow.dismiss();
            }
        });
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        forItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title area opens and closes the popup and flips the arrow with it: when
                // closed, the arrow points up and the list drops below the tapped view; a second
                // tap closes it again.
                if (popupWindow.isShowing()) {
                    center.setCompoundDrawables(null,null,arrowDownDrawable,null);
                    popupWindow.dismiss();
                } else {
                    center.setCompoundDrawables(null,null,arrowUpDrawable,null);
                    popupWindow.showAsDropDown(view);
                }
            }
        });

        // The back button on the order bar finishes the activity, the same as on the plain bar.
        Button left = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // As in setupTitleBar, only the custom view is kept on the action bar.
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Single entry point for switching pages, used by the tab handlers, the menu reply and the
     * order popup. Values 0–3 and 12 are the plain tabs and 4–11 the order states; any other value
     * only resets tab styles and hides every page, leaving the title bar unchanged and no page
     * visible. The NewApi suppression covers the relative compound-drawable setter, which needs
     * API 17.
     */
    @SuppressLint("NewApi")
    private void showTab(int tab) {

        //reset styles of tab
        resetTabStyles();

        //hide all fragments
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding first leaves the chosen page as the only visible one whatever was shown before;
        // the hides and the add or show go into one transaction, so the switch appears in one
        // step.
        hideAllFragments(transaction);

        //make tab checked, init the tabFragment if first use;
        switch (tab) {
            case 0:
                //起始界面
                setupTitleBar(getString(R.string.applymaintance));
                applyTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_tab_applyweibao_pressed, 0, 0);
                applyTab.setTextColor(applyTab.getResources().getColor(R.color.selecttextcolor));
                // The first visit creates and adds the page under the same tag onCreate looks up;
                // later visits only show the hidden instance, which keeps its state.
                if (applyFragment == null) {
                    applyFragment = new MaintenanceApplyFragment();
                    transaction.add(R.id.fg_content, applyFragment, "apply");
                } else {
                    transaction.show(applyFragment);
                }
                break;
            case 1:
                //车辆审核
                setupTitleBar(getString(R.string.maintanceshenhe));
                checkTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_check_pressed, 0, 0);
                checkTab.setTextColor(checkTab.getResources().getColor(R.color.selecttextcolor));
                if (checkFragment == null) {
                    checkFragment = new MaintenanceCheckFragment();
                    transaction.add(R.id.fg_content, checkFragment, "check");
                } else {
                    transaction.show(checkFragment);
                }
                break;
            case 2:
                //签批列表
                setupTitleBar(getString(R.string.shenpi));
                approvalTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_qianpi_pressed, 0, 0);
                approvalTab.setTextColor(approvalTab.getResources().getColor(R.color.selecttextcolor));
                if (approvalFragment == null) {
                    approvalFragment = new MaintenanceShenPiFragment();
                    transaction.add(R.id.fg_content, approvalFragment, "approval");
                } else {
                    transaction.show(approvalFragment);
                }
                break;
            case 3:
                //完工验收
                setupTitleBar(getString(R.string.maintancesyanshou));
                acceptTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_accept_pressed, 0, 0);
                acceptTab.setTextColor(acceptTab.getResources().getColor(R.color.selecttextcolor));
                if (acceptFragment == null) {
                    acceptFragment = new MaintenanceAcceptFragment();
                    transaction.add(R.id.fg_content, acceptFragment, "accept");
                } else {
                    transaction.show(acceptFragment);
                }
                break;
            case 4:
                //所有订单
                setupOrderTitleBar(getString(R.string.maintanceorder));
                System.out.println(getString(R.string.maintanceorder)+"hbhb");
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_myorder_pressed, 0, 0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (allOrdersFragment == null) {
                    allOrdersFragment = new MaintenanceMyOrderAllFragment();
                    transaction.add(R.id.fg_content, allOrdersFragment, "allOrders");
                } else {
                    transaction.show(allOrdersFragment);
                }
                break;
            // Cases 5 to 11 differ only in title string, tag and fragment; all of them highlight
            // the order tab, because they are states of the same order list.
            case 5:
                //新申请
                setupOrderTitleBar(getString(R.string.statetype0));
                System.out.println(getString(R.string.statetype0)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_myorder_pressed, 0, 0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (newApplyFragment == null) {
                    newApplyFragment = new MaintenanceMyOrderNewApplyFragment();
                    transaction.add(R.id.fg_content, newApplyFragment, "newApply");
                }else {
                    transaction.show(newApplyFragment);
                }
                break;
            case 6:
                //已报价
                setupOrderTitleBar(getString(R.string.statetype1));
                System.out.println(getString(R.string.statetype1)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder_pressed,0,0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (quotedFragment == null){
                    quotedFragment = new MaintenanceMyOrderQuotoedFragment();
                    transaction.add(R.id.fg_content,quotedFragment, "quoted");
                }else {
                    transaction.show(quotedFragment);
                }
                break;
            case 7:
                //已交易
                setupOrderTitleBar(getString(R.string.statetype5));
                System.out.println(getString(R.string.statetype5)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder_pressed,0,0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (tradedFragment == null){
                    tradedFragment = new MaintenanceMyOrderTradedFragment();
                    transaction.add(R.id.fg_content,tradedFragment, "traded");
                }else {
                    transaction.show(tradedFragment);
                }
                break;
            case 8:
                //未交易
                setupOrderTitleBar(getString(R.string.statetype6));
                System.out.println(getString(R.string.statetype6)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder_pressed,0,0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (untradedFragment == null){
                    untradedFragment = new MaintenanceMyOrderNoTradedFragment();
                    transaction.add(R.id.fg_content,untradedFragment, "untraded");
                }else {
                    transaction.show(untradedFragment);
                }
                break;
            case 9:
                //维修中
                setupOrderTitleBar(getString(R.string.statetype2));
                System.out.println(getString(R.string.statetype2)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder_pressed,0,0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (repairFragment == null){
                    repairFragment = new MaintenanceMyOrderWeiXiuFragment();
                    transaction.add(R.id.fg_content,repairFragment, "repair");
                }else {
                    transaction.show(repairFragment);
                }
                break;
            case 10:
                //交车
                setupOrderTitleBar(getString(R.string.statetype3));
                System.out.println(getString(R.string.statetype3)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder_pressed,0,0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (deliveryFragment == null){
                    deliveryFragment = new MaintenanceMyOrderJiaoCheFragment();
                    transaction.add(R.id.fg_content,deliveryFragment, "delivery");
                }else {
                    transaction.show(deliveryFragment);
                }
                break;
            case 11:
                //已验收
                setupOrderTitleBar(getString(R.string.statetype4));
                System.out.println(getString(R.string.statetype4)+"hbhb");
                //我的订单
                orderTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder_pressed,0,0);
                orderTab.setTextColor(orderTab.getResources().getColor(R.color.selecttextcolor));
                if (acceptedFragment == null){
                    acceptedFragment = new MaintenanceMyOrderAcceptedFragment();
                    transaction.add(R.id.fg_content,acceptedFragment, "accepted");
                }else {
                    transaction.show(acceptedFragment);
                }
                break;
            // Bid is page 12 rather than 5 because 5–11 belong to order states; the menu reply
            // maps menu index 5 to this page.
            case 12:
                //竞价
                setupTitleBar(getString(R.string.bid_management));
                this.bidTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tabbar_jj_press, 0, 0);
                this.bidTab.setTextColor(bidTab.getResources().getColor(R.color.selecttextcolor));
                if (bidFragment == null) {
                    bidFragment = new MaintenanceBidFragment();
                    transaction.add(R.id.fg_content, bidFragment, "bid");
                } else {
                    transaction.show(bidFragment);
                }
                break;

            // An unknown value adds and shows nothing, so the commit below only applies the hides.
            default:
                break;
        }
        // Nothing reaches the screen until this commit; the menu reply may come after the state
        // was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * reset styles of tab when checked
     */
    @SuppressLint("NewApi")
    private void resetTabStyles() {
        // Puts all six tabs back to the normal icon and colour; showTab calls this first so that
        // at most one tab ends up pressed.
        applyTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_applyweibao, 0, 0);
        applyTab.setTextColor(applyTab.getResources().getColor(R.color.tabcolog));
        checkTab.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_check,0,0);
        checkTab.setTextColor(checkTab.getResources().getColor(R.color.tabcolog));
        approvalTab.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_qianpi,0,0);
        approvalTab.setTextColor(approvalTab.getResources().getColor(R.color.tabcolog));
        acceptTab.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_accept,0,0);
        acceptTab.setTextColor(acceptTab.getResources().getColor(R.color.tabcolog));
        orderTab.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_myorder,0,0);
        orderTab.setTextColor(orderTab.getResources().getColor(R.color.tabcolog));
        bidTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_tabbar_jj_normal, 0, 0);
        bidTab.setTextColor(bidTab.getResources().getColor(R.color.tabcolog));
    }

    /**
     * hide all fragments
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Hides every page created so far; a null field is a page never opened, which is not in
        // the container and needs no hiding.
        if (applyFragment != null) {
            transaction.hide(applyFragment);
        }
        if (checkFragment != null) {
            transaction.hide(checkFragment);
        }
        if (approvalFragment != null)
        {
            transaction.hide(approvalFragment);
        }
        if (acceptFragment != null)
        {
            transaction.hide(acceptFragment);
        }
        if (allOrdersFragment != null)
        {
            transaction.hide(allOrdersFragment);
        }
        if (newApplyFragment != null){
            transaction.hide(newApplyFragment);
        }
        if (quotedFragment != null){
            transaction.hide(quotedFragment);
        }
        if (repairFragment != null){
            transaction.hide(repairFragment);
        }
        if (deliveryFragment != null){
            transaction.hide(deliveryFragment);
        }
        if (acceptedFragment != null){
            transaction.hide(acceptedFragment);
        }
        if (tradedFragment != null){
            transaction.hide(tradedFragment);
        }
        if (untradedFragment != null){
            transaction.hide(untradedFragment);
        }
        if (bidFragment != null)
        {
            transaction.hide(bidFragment);
        }
    }

    /**
     * 起始界面-车辆保养
     * @param view
     */
    public void onApplyMaintenance(View view) {
        // Click handler for the apply tab, opening page 0; the View argument is not used and only
        // fits the click-handler signature.
        showTab(0);
    }

            /**
             * 当前界面-车辆审核
             * @param view
             */
            public void onShenhe(View view) {
                    // Opens the check page, 1.
                    showTab(1);
                }

            /**
             * 当前界面-审批列表
             * @param view
             */
            public void onShenpi(View view) {
                    // Opens the approval page, 2.
                    showTab(2);
                }

           /**
            * 当前界面-完工验收
            * @param view
            */
            public void onMaintenanceyanshou(View view) {
                    // Opens the acceptance page, 3.
                    showTab(3);
                }

                /**
                 * 当前界面-竞价
                 * @param view
                 */
                public void onMaintanencebid(View view) {
                        // Opens the bid page, 12, the same page that menu index 5 leads to.
                        showTab(12);
                    }

                    /**
                     * 当前界面-我的订单
                     * @param view
                     */
                    public void onMaintanenceorder(View view) {
                            // Always opens page 4, all orders, whatever state was last chosen in
                            // the popup.
                            showTab(4);
                        }

                /**
                 * The lifecycle overrides only call the superclass; no cleanup, refresh or saving
                 * happens in them.
                 */
                @Override
    protected void onDestroy() {
                    super.onDestroy();
                }

                @Override
    protected void onPause() {
                    super.onPause();
                }

                @Override
    protected void onResume() {
                    super.onResume();
                }
            }
