/*
 * Shows the user's current tasks in a list fed from the server in pages of ten, with
 * pull-to-refresh and load-more. operation_type records which action started the pending request
 * (0 first load or retry, 1 load more, 2 refresh). postFormComplete uses it to decide whether to
 * replace or append to tempItems and which indicator to stop. page holds the offset that is sent.
 * A broadcast receiver, registered while the view exists, changes a task's status in place,
 * removes ended tasks, and refreshes on certain pushed messages. Empty-result and offline layouts
 * each carry a retry button that restarts a first load.
 */
package com.obvoto.careasy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CurrentTaskAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment serves as its own refresh, load-more, request-completion and click listener, so
 * every callback reads and writes the shared fields below.
 */
public class CurrentTaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener, View.OnClickListener
{
    // 异步求情的操作类型：0 首次加载，1 加载更多，2 刷新
    private int operation_type = -1;
    // 网络是否为可链接状态
    private boolean net_flag;
    // 当前任务列表适配器
    private CurrentTaskAdapter currentTaskAdapter;
    // 自定义的下拉、上拉刷新动画
    private RefreshLayout swipeLayout;
    // 分页加载的序号
    private int page = 0;
    // 临时集合对象
    private List<TaskBean> tempItems;
    // ListView对象
    private ExtendedListView listView;
    // 没有数据显示控件
    private LinearLayout linearLayout2;
    /**
     * Kept so that registerReceiver can drop an earlier registration and onDestroy can unregister
     * it.
     */
    private MyBroadcastReciver myBroadCastReceiver;
    private View view;
    /**
     * Inflated for each new view but attached to the list only when the list has no header yet.
     */
    private View header;
    // 重新加载按钮，无网时
    private Button loadagainnetBtn;
    // 重新加载按钮，服务返回空时
    private Button loadagainBtn;
    // 无网时线性布局
    private LinearLayout linearLayout3;
    // 显示"当前任务(10)" 中间的当前任务个数
    private TextView currenttaskview;

    /**
     * 初始化界面
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.car_easy_current_task, null);
        initViewLogin(view);
        // Posting defers the first load until swipeLayout is attached, so the refreshing indicator
        // can show. The Thread object is only used as a Runnable: its run executes on the UI
        // thread and no thread is started.
        swipeLayout.post(new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                swipeLayout.setRefreshing(true);
                // Runs with operation_type 0, set in initViewLogin, and with the current page.
                execute();
            }
        }));
        return view;
    }

    private void initViewLogin(View view)
    {
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);

        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        listView = (ExtendedListView) view.findViewById(R.id.list);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainBtn = (Button) view.findViewById(R.id.loadagain);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        currenttaskview = (TextView) view.findViewById(R.id.currenttaskview);

        // 消除滑动时背景的颜色
        listView.setCacheColorHint(Color.TRANSPARENT);
        // 设置下拉刷新样式和滑动取色器
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        // 操作类型：获取nmp列表
        operation_type = 0;
        setListener();
        // Registered when the view is built, replacing any earlier registration, and unregistered
        // in onDestroy, so every broadcast in between reaches this fragment.
        registerReceiver();

        loadagainBtn.setOnClickListener(this);
        loadagainnetBtn.setOnClickListener(this);
    }

    private void setListener()
    {
        // 设置下拉、上啦刷新的监听器
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    // 数据刷新入口
    private void execute()
    {
        // 网络是否连接
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        Log.d("lyyo", "net: " + net_flag);
        if (net_flag)
        {
            // 隐藏
            linearLayout2.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // The offset is the page field, which moves in steps of ten; for example, after two
            // load-mores from a fresh list it is sent as "20".
            reqParmMap.put("offset", "" + page);
            // 发起请求
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(this);
            // The reply arrives in postFormComplete, which reads operation_type to know what to do
            // with it.
            commAsyncTask.execute(Constant.CURRENT_TASK_URL, reqParmMap);
        } else
        {
            // With no network, only the offline layout with its retry button is shown, and no
            // request is sent: the indicators stop and a load-more offset is stepped back.
            linearLayout3.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            if (operation_type == 1)
            {
                // Undoes onLoad's increment, so the next load-more asks for the same offset again;
                // for example, page 0 becomes 10 in onLoad and drops back to 0 here.
                page -= 10;
            }
        }

    }

    private void registerReceiver()
    {
        // 过滤器
        IntentFilter filter = new IntentFilter();
        // 已经开始的任务
        filter.addAction("com.obvoto.careasy.taskstart.action");
        // 已经结束的任务
        filter.addAction("com.obvoto.careasy.taskend.action");
        // 消息广播
        filter.addAction("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION");
        // 注册广播
        if (myBroadCastReceiver != null)
        {
            getActivity().unregisterReceiver(myBroadCastReceiver);
        }
        myBroadCastReceiver = new MyBroadcastReciver();
        getActivity().registerReceiver(myBroadCastReceiver, filter);

    }

    // 从对象列表中查找对象
    private int getLocationExecuteTask(String id, List<TaskBean> listItems)
    {
        // Returns the index of the first task whose id matches, or -1 when the list is null, empty
        // or has no match.
        int location = -1;
        if (listItems != null && listItems.size() != 0)
        {
            int count = listItems.size();
            for (int i = 0; i < count; i++)
            {
                String tempIds = listItems.get(i).getId();
                if (id.equals(tempIds))
                {
                    location = i;
                    break;
                }
            }
        }
        return location;
    }

    private void unregisterReceiver()
    {
        // Relies on registerReceiver having run in initViewLogin, which sets this field.
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }

    @Override
    public void onLoad()
    {
        // 操作类型
        operation_type = 1;
        // Advances before the request is sent; execute steps it back if there is no network.
        page += 10;
        execute();
    }

    // 刷新操作
    @Override
    public void onRefresh()
    {
        // 操作类型
        operation_type = 2;
        // Refresh starts again from offset 0, and postFormComplete replaces tempItems with the
        // reply.
        page = 0;
        execute();
    }

    private void loadAgain()
    {
        operation_type = 0;
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        // 是否需要对网络进行判断？
        execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    // 点击事件处理
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // 点击事件的处理
        switch (id)
        {
            case R.id.loadagain:
                // Both retry buttons restart a first load; page keeps whatever value it had when
                // the retry was pressed.
                loadAgain();
                break;
            case R.id.loadagainnet:
                loadAgain();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // 取消注册广播
        unregisterReceiver();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)
    {
        // Replies that arrive after the fragment has left its activity are dropped, since the code
        // below needs views, strings and the activity.
        if (!this.isAdded())
        {
            return;
        }
        // 获取服务端返回的消息
        String reqResultStr = resultMap.get("model").toString();
        Map<String, Object> obj_model = StringUtils.transJsonToMap(reqResultStr);
        String listStr = obj_model.get("list").toString();

        // 将JSON字符串变成列表对象

        TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>()
        {
        };
        List<TaskBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
        if (taskPOJOList == null || taskPOJOList.size() == 0)
        {
            // An empty page leaves tempItems untouched. For load-more or refresh it stops both
            // indicators and tells the user there is no more data; for a first load it shows the
            // empty layout.
            if (operation_type == 1 || operation_type == 2)
            {
                // 停止加载效果
                swipeLayout.setLoading(false);
                swipeLayout.setRefreshing(false);
                showCustomToast(getString(R.string.notdatemore));
            } else
            {
                linearLayout2.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
            }
            return;
        }
        // First load and refresh replace the list; load-more appends to the one already shown.
        if (operation_type == 0 || operation_type == 2)
        {
            tempItems = taskPOJOList;
        } else if (operation_type == 1)
        {
            if (tempItems != null)
            {
                tempItems.addAll(tempItems.size(), taskPOJOList);
                // A page shorter than ten rows means the server has no more; for example, 4 new
                // rows stop the loader and show the no-more-data toast.
                if (taskPOJOList.size() < 10)
                {
                    swipeLayout.setLoading(false);
                    showCustomToast(getString(R.string.notdatemore));
                }
            }
        }

        // A new adapter is built over the whole list each time; the header check keeps a second
        // header from being added.
        if (tempItems != null && tempItems.size() != 0)
        {
            int count = listView.getHeaderViewsCount();
            if (count == 0)
            {
                System.out.println("------------------");
                listView.addHeaderView(header);
            }
            currentTaskAdapter = new CurrentTaskAdapter(getActivity(), tempItems);
            listView.setAdapter(currentTaskAdapter);
            // Scrolls to where the new rows begin; for example, 10 old plus 10 new tasks gives
            // position 10, and list positions count the header row.
            listView.setSelection(tempItems.size() - taskPOJOList.size());
            currenttaskview.setText("" + tempItems.size());
        }
        // Stops whichever indicator matches the action that started the request.
        if (operation_type == 0 || operation_type == 2)
        {
            currentTaskAdapter.notifyDataSetChanged();
            swipeLayout.setRefreshing(false);
        } else if (operation_type == 1)
        {
            // 停止加载效果
            swipeLayout.setLoading(false);
            currentTaskAdapter.notifyDataSetChanged();
        }
    }

    // 自定义广播接收器
    private class MyBroadcastReciver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 获取action
            String action = intent.getAction();
            Log.d("lyyo", "action: " + action);
            // 已经开始的任务
            if (action.equals("com.obvoto.careasy.taskstart.action"))
            {
                // 获取id和status
                String id = intent.getStringExtra("id");
                // 状态变化
                String status = intent.getStringExtra("status");
                // tempItems may still be null if no list has loaded; the lookup then returns -1
                // and nothing changes.
                int location = getLocationExecuteTask(id, tempItems);
                if (location != -1)
                {
                    TaskBean tempBean = tempItems.get(location);
                    if (tempBean != null)
                    {
                        tempBean.setStatus(status);
                        tempItems.set(location, tempBean);
                        currentTaskAdapter.notifyDataSetChanged();
                    }
                }
            }
            // 执行已结束的任务
            else if (action.equals("com.obvoto.careasy.taskend.action"))
            {
                String id = intent.getStringExtra("id");
                int location = getLocationExecuteTask(id, tempItems);
                Log.e("lyyo", "id: " + id + " location: " + location);
                if (location != -1)
                {
                    // The ended task is removed and the count is updated; if that empties the
                    // list, the empty layout is shown instead.
                    tempItems.remove(location);
                    currentTaskAdapter.notifyDataSetChanged();
                    currenttaskview.setText("" + tempItems.size());
                    if (tempItems != null && tempItems.size() == 0)
                    {
                        linearLayout2.setVisibility(View.VISIBLE);
                        swipeLayout.setRefreshing(false);
                        showCustomToast(getString(R.string.notdatemore));
                    } else
                    {
                        linearLayout2.setVisibility(View.GONE);
                    }
                }
            }
            // 有消息被推送过来
            else if (action.equals("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION"))
            {
                // Defaults to -1 when the extra is absent, which matches neither value below, so
                // such messages are ignored.
                int msgType = intent.getIntExtra("msgType", -1);
                // 如果是公车信息则刷新列表
                if (msgType == 2 || msgType == 4)
                {
                    // Goes through onRefresh, which resets page to 0 and sets operation_type to 2,
                    // so the reply replaces the list.
                    onRefresh();
                }
            }
        }

    }
}
