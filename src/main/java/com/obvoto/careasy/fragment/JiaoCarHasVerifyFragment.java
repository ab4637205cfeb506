/*
 * Shows a pull-to-refresh, paged list of car records fetched by HTTP POST with status "5",
 * optionally filtered by a key typed into an auto-complete box whose suggestions come from a saved
 * search history. Refresh, load-more, retry and search each set operation_type and the page offset
 * before sending a request. postFormComplete then reads operation_type to decide whether the
 * returned rows replace or extend list_order, and whether to revert the offset after a failure.
 * The flag field, set by saveAutoComplete, chooses between the search URL and the plain list URL
 * for later refreshes and loads. initView must run before initValues and initEvent, which use the
 * views it finds.
 */
package com.obvoto.careasy.fragment;

import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.JiaoCarHasVerifyAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.JiaoCheCarBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaoCarHasVerifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener,View.OnClickListener {

    private RefreshLayout swipeLayout;

    private ExtendedListView lv_orderCheck;

    /**
     * Shared with mAdapter and only changed in place, never reassigned after initValues, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<JiaoCheCarBean> list_order;

    /**
     * 1.加载更多数据 2.刷新数据
     */
    private int operation_type = -1;
    private JiaoCarHasVerifyAdapter mAdapter;

    private LinearLayout ll_emptyView;

    private LinearLayout linearLayout3;

    private Button loadagainnetBtn;

    /**
     * Sent as "offset": 0 on refresh or search, advanced by 10 per load-more, and moved back by 10
     * when a load-more cannot be sent or fails.
     */
    private int page;

    private Button btn_loadagain;

    private View header;
    private AutoCompleteTextView queryView;
    private ImageButton search_clearBtn;
    private Button searchBtn;
    /**
     * Holds the search history under "historykey" as one comma-terminated string.
     */
    private SharedPreferences keysearchsp;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_hasjiaoche, container, false);
        
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        initValues();

        initEvent();

    }

    private void initView(View view){
        swipeLayout = (RefreshLayout)view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView)view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout)view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);
        loadagainnetBtn= (Button)view.findViewById(R.id.loadagainnet);
        // Inflated without a parent so that initValues can add it to the list as a header.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button)view.findViewById(R.id.loadagain);
        queryView = (AutoCompleteTextView)view.findViewById(R.id.query);
        search_clearBtn = (ImageButton)view.findViewById(R.id.search_clear);
        searchBtn = (Button)view.findViewById(R.id.search);
        search_clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        queryView.addTextChangedListener(new  TextQueryWatch());

    }

    private void initValues(){
        // Arms setUserVisibleHint so the first time this page becomes visible it refreshes;
        // postFormComplete clears it after the first response arrives.
        isFirst = true;

        keysearchsp = getActivity().getSharedPreferences("key_search_history.xml", getActivity().MODE_PRIVATE);
        String historykey = keysearchsp.getString("historykey", "");
        initAutoCompleteTextView(historykey);

        list_order = new ArrayList<JiaoCheCarBean>();

        // The guard keeps a single header, and it is added before setAdapter because older
        // ListView versions reject headers added after an adapter is set.
        int count = lv_orderCheck.getHeaderViewsCount();
        if(count == 0){
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }

        mAdapter = new JiaoCarHasVerifyAdapter(getActivity(),list_order);

        lv_orderCheck.setAdapter(mAdapter);

        Log.e("gac", "initData");
    }

    /**
     * Starts false, so a visibility hint that arrives before initValues runs cannot trigger a
     * refresh on views that are not found yet.
     */
    private boolean isFirst = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //判断要显示时加载数据
        if (isVisibleToUser&&isFirst){
            // onRefresh goes through executeBySearch, so a refresh that follows a search keeps the
            // search filter.
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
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
     * Retry from the error views; it calls requestData directly, so it fetches the unfiltered list
     * even while a search key is active.
     */
    private void  loadAgain(){
        operation_type = 2;
        page = 0;
        // The Thread object only serves as a Runnable: post runs its run() on the UI thread, which
        // invokes the wrapped runnable, and no new thread starts. Posting also defers
        // setRefreshing until the layout is attached.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }
    /**
     * Same as requestData but posts to the search URL with the key as "searchContent". Both
     * search() and, while flag is set, refresh and load-more call it.
     */
    private void searchRequestData(String key){
        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if(net_flag){

            isShowNoDataView(false);

            ll_emptyView.setVisibility(View.GONE);

            linearLayout3.setVisibility(View.GONE);

            Map<String, String> reqParmMap = new HashMap<String, String>();

            reqParmMap.put("offset", ""+page);

            reqParmMap.put("status","5");

            reqParmMap.put("searchContent", key);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac","Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.SEARCH_PAICHE_CAR_URL, reqParmMap);

        }else{
            linearLayout3.setVisibility(View.VISIBLE);
            // A load-more has already advanced page by 10, so the step is undone when nothing was
            // sent; e.g. 10 goes back to 0 and the next load asks for 10 again.
            if(operation_type == 1){
                page-=10;
            }
            hideRefreshAndLoad();
        }
    }
    private void requestData(){
        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if(net_flag){

            isShowNoDataView(false);

            ll_emptyView.setVisibility(View.GONE);

            linearLayout3.setVisibility(View.GONE);

            Map<String, String> reqParmMap = new HashMap<String, String>();

            reqParmMap.put("offset", ""+page);

            reqParmMap.put("status","5");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac","Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PAICHE_CAR_URL, reqParmMap);

        }else{
            linearLayout3.setVisibility(View.VISIBLE);
            if(operation_type == 1){
                page-=10;
            }
            hideRefreshAndLoad();
        }
    }

    @Override
    public void onLoad() {
        // Moves the offset forward before sending, e.g. 20 becomes 30, and keeps any active search
        // filter through executeBySearch.
        operation_type = 1;
        page+=10;
        executeBySearch();
    }

    @Override
    public void onRefresh() {


        operation_type = 2;
        page = 0;

        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));

    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Responses arriving after the fragment is detached are dropped, since getActivity() would
        // return null.
        if(isAdded()){
            isFirst = false;
            // On failure a load-more reverts its offset and toasts the message at once. Any other
            // operation swaps in the empty view, then toasts.
            if(!resultMap.get("result").equals("success")){
                if(operation_type==1){
                    page-=10;
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                }else{
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
                if(operation_type!=1){
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                }
            }else{

                // The "model" value is itself parsed as JSON, and its "list" entry is turned into
                // beans through the TypeToken, which carries the generic element type to Gson.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();

                TypeToken<List<JiaoCheCarBean>> typeToken = new TypeToken<List<JiaoCheCarBean>>() {
                };

                List<JiaoCheCarBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                swipeLayout.setRefreshing(false);

                // An empty page on refresh empties the list. On load-more the current rows stay
                // and a no-data toast is shown.
                if(taskPOJOList == null || taskPOJOList.size()==0){
                    if(operation_type == 2){
                        list_order.clear();
                        mAdapter.notifyDataSetChanged();
                    }else{
                        showCustomToast(getString(R.string.no_data));
                    }
                }else{
                    if(operation_type == 2){
                        list_order.clear();
                        list_order.addAll(taskPOJOList);
                    }else if(operation_type == 1){
                        list_order.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // list_order is never null here; the check shows the empty view whenever a
                // successful response leaves no rows.
                if(list_order == null || list_order.size()==0){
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
     * Stops only the indicator that matches the current operation_type; with the initial -1
     * neither is touched.
     */
    private void hideRefreshAndLoad(){
        if(operation_type == 2){
            swipeLayout.setRefreshing(false);
        }
        if(operation_type == 1){
            swipeLayout.setLoading(false);
        }
    }
    String searchkey="";
    /**
     * True after a search with a non-empty key and false after one with an empty key;
     * executeBySearch reads it so refresh and load-more keep the same filter as searchkey.
     */
    private boolean flag = false;
    private void executeBySearch(){
        if(flag){
            searchRequestData(searchkey);
        }else{
            requestData();
        }
    }
    private void initAutoCompleteTextView( String historykey) {
        // History is stored as "a,b,c," in the order searched. Only the last 10 entries are
        // offered as suggestions.
        String[] history_arr = historykey.split(",");
        // String.split drops trailing empty strings, so "a,b," gives two entries, not three.
        ArrayAdapter arr_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, history_arr);
        // For example, 12 stored entries give a copy starting at index 2, so entries 3 to 12 are
        // offered, oldest first.
        if (history_arr.length > 10) {
            String[] newArrays = new String[10];
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
            arr_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        queryView.setAdapter(arr_adapter);

        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // AutoCompleteTextView puts the chosen suggestion into the box before this runs,
                // so the search uses it.
                search();
            }


        });
    }
    /**
     * Besides recording history, this sets flag from whether the trimmed query is empty, and that
     * switches later refreshes between search and the plain list.
     */
    private void saveAutoComplete() {

        String text = queryView.getText().toString().trim();
        String old_text = keysearchsp.getString("historykey", "");
        StringBuilder builder = new StringBuilder(old_text);

        if (!TextUtils.isEmpty(text)) {
            flag = true;
            builder.append(text + ",");
            // A key is stored only if it is not already a whole entry in the history text, so
            // repeating a search adds no entry.
            if (!("," + old_text).contains("," + text + ",")) {
                SharedPreferences.Editor myeditor = keysearchsp.edit();
                myeditor.putString("historykey", builder.toString());
                // commit writes synchronously on the calling thread.
                myeditor.commit();
            }
        }else{
            flag = false;
        }
    }
    /**
     * Always starts as a refresh from offset 0, and clears the rows before the request so old
     * results vanish while it is pending. It always uses the search URL, even with an empty key.
     */
    private void search(){
        searchkey = queryView.getText().toString().trim();
        operation_type = 2;
        saveAutoComplete();
        page = 0;
        if(list_order!=null){
            list_order.clear();
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();

        searchRequestData(searchkey);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_clear:
                // Setting empty text fires TextQueryWatch, which hides this button and reruns the
                // search.
                queryView.setText("");
                break;
            case R.id.search:
                search();
                break;
            default:
                break;
        }
    }
    private class TextQueryWatch implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            // 输入字符为空不显示清空键
            if (s.length() == 0) {
                // Emptying the box hides the clear button and runs search with an empty key, which
                // also resets flag so later refreshes use the plain list URL.
                search_clearBtn.setVisibility(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ? View.GONE:View.GONE);
                search();
            } else {
                search_clearBtn.setVisibility(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ? View.VISIBLE :View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
