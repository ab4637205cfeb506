/*
 * Shows a pull-to-refresh, paged list of car records fetched by HTTP POST with status "8" from the
 * plain list URL, loading the first page as soon as the view is created. onRefresh, onLoad and
 * loadAgain set operation_type and the page offset before calling requestData. postFormComplete
 * then uses operation_type to replace or extend mList, to revert the offset after a failed
 * load-more, and to stop the right progress indicator. initView must run before initData and
 * initEvent, which use the views it finds.
 */
package com.obvoto.careasy.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.JiaoCarAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.JiaoCheCarBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitCheckFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaocarWaitVerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener,HttpPostAsyncTask.PostFormCompleteListener{
    public static String TAG = OrderStatusWaitCheckFragment.class.getName();



    private RefreshLayout swipeLayout;

    private ExtendedListView lv_orderCheck;

    /**
     * Shared with mAdapter and only changed in place, so notifyDataSetChanged is enough to redraw.
     */
    private List<JiaoCheCarBean> mList;

    /**
     * 1.加载更多数据 2.刷新数据
     */
    private int operation_type = -1;
    private JiaoCarAdapter mAdapter;

    private LinearLayout ll_emptyView;

    private LinearLayout linearLayout3;

    private Button loadagainnetBtn;

    /**
     * Offset sent with each request: 0 on refresh, plus 10 per load-more, and moved back by 10
     * when a load-more cannot be sent or fails.
     */
    private int page;

    private Button btn_loadagain;

    private View header;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_jiaoche_fragment_waitshenhe, container, false);

        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        initData();

        initEvent();
    }

    private void initView(View view){
        swipeLayout = (RefreshLayout)view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView)view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout)view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);
        loadagainnetBtn= (Button)view.findViewById(R.id.loadagainnet);
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button)view.findViewById(R.id.loadagain);
    }

    private void initData(){
        isFirst = true;
        ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");

        mList = new ArrayList<JiaoCheCarBean>();

        // Keeps a single header, added before setAdapter because older ListView versions reject
        // headers added after an adapter is set.
        int count = lv_orderCheck.getHeaderViewsCount();
        if(count == 0){
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }

        mAdapter = new JiaoCarAdapter(getActivity(),mList);

        lv_orderCheck.setAdapter(mAdapter);

        Log.e("gac", "initData");

        operation_type = 2;


        // Loads the first page right away; onRefresh posts the request, so it runs once the layout
        // is attached.
        onRefresh();

    }


    private void initEvent(){

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        //点击重新加载的时候
        btn_loadagain.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
               loadAgain();
            }
        });

        loadagainnetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain();
            }
        });
    }

    /**
     * Retry from the error views; does the same as onRefresh.
     */
    private void  loadAgain(){
        operation_type = 2;
        page = 0;
        // The Thread only serves as a Runnable: post runs it on the UI thread and no new thread
        // starts.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    private void requestData(){
        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if(net_flag){

            isShowNoDataView(false);

            ll_emptyView.setVisibility(View.GONE);

            linearLayout3.setVisibility(View.GONE);

            Map<String, String> reqParmMap = new HashMap<String, String>();

            reqParmMap.put("offset", ""+page);

            reqParmMap.put("status","8");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac","Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PAICHE_CAR_URL, reqParmMap);

        }else{
            linearLayout3.setVisibility(View.VISIBLE);
            // Undoes the step onLoad already took, e.g. 20 goes back to 10, so the next load asks
            // for the same offset again.
            if(operation_type == 1){
                page-=10;
            }
            hideRefreshAndLoad();
        }
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // E.g. offset 10 becomes 20 before the request is sent.
        page+=10;
        requestData();
    }

    @Override
    public void onRefresh() {


        operation_type = 2;
        page = 0;

        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));

    }

    private boolean isFirst = false;

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Responses arriving after the fragment is detached are dropped, since getActivity() would
        // return null.
        if(isAdded()){
            isFirst = false;
            Log.e(TAG,  "resultMAP:"+resultMap);
            // On failure a load-more undoes its offset, while a refresh shows the empty view; both
            // toast the message and stop their indicator.
            if(!resultMap.get("result").equals("success")){
                if(operation_type==1){
                    page-=10;
                }else{
                    isShowNoDataView(true);
                }
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                hideRefreshAndLoad();
            }else{

                // The "model" value is parsed as JSON again, and its "list" entry is turned into
                // beans through the TypeToken, which carries the element type to Gson.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();

                TypeToken<List<JiaoCheCarBean>> typeToken = new TypeToken<List<JiaoCheCarBean>>() {
                };

                List<JiaoCheCarBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                swipeLayout.setRefreshing(false);

                // An empty page on refresh clears the rows. On load-more the rows stay and a
                // no-data toast is shown.
                if(taskPOJOList == null || taskPOJOList.size()==0){
                    if(operation_type == 2){
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }else{
                        showCustomToast(getString(R.string.no_data));
                    }
                }else{
                    if(operation_type == 2){
                        mList.clear();
                        mList.addAll(taskPOJOList);
                    }else if(operation_type == 1){
                        mList.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // Shows the empty view whenever a successful response leaves no rows.
                if(mList == null || mList.size()==0){
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
            }
        }

    }
    /**
     * Makes the empty view and the list with its refresh layout mutually exclusive; true shows
     * only the empty view.
     */
    private void isShowNoDataView(boolean flag) {

        ll_emptyView.setVisibility(flag==true?View.VISIBLE:View.GONE);

        lv_orderCheck.setVisibility(flag == true?View.GONE:View.VISIBLE);

        swipeLayout.setVisibility((flag==false?View.VISIBLE:View.GONE));

    }
    /**
     * Stops only the indicator matching the current operation_type; with the initial -1 neither is
     * touched.
     */
    private void hideRefreshAndLoad(){
        if(operation_type == 2){
            swipeLayout.setRefreshing(false);
        }
        if(operation_type == 1){
            swipeLayout.setLoading(false);
        }
    }
}
