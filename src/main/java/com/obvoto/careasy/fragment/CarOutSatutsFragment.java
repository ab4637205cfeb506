/*
 * Lists vehicles in the out-on-use state, with pull-to-refresh and load-more. Each run of
 * onCreateView inflates a fresh view, then wires the views, reads the user's role, area and
 * primary/backup flag from the rempsw.xml preferences, starts a load and sets the row click
 * listener, in that order. Each load sends the current offset, the status "use" and the status URL
 * to CarOutStatusTask. onRefresh resets the offset to 0 and onLoadMore adds 10. onHiddenChanged
 * reloads on both hide and show.
 */
package com.obvoto.careasy.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CarInforAdapter;
import com.obvoto.careasy.adapter.CarWaitStatusAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.DialogUtil;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 描述：车辆出车状态列表
 */
public class CarOutSatutsFragment extends BaseFragment implements XListViewListener {
    /**
     * 显示列表的view
     */
    XListView listView;
    /**
     * ListView的adapter
     */
    CarWaitStatusAdapter adapter;

    TextView infoText;

    /**
     * Made visible in initViews as the first load begins.
     */
    ProgressBar progressBar;
    /**
     * 网络是否可用
     */
    private boolean netAvailable;
    /**
     * 用户角色,每一种角色SharedPreferences存储文件中都会存，如果没有，默认为空字符串
     */
    String roleType;
    /**
     * 用户信息文件
     */
    private SharedPreferences prefs;
    /**
     * 车辆信息的列表内容对象
     */
    List dataList;
    /**
     * 指示更新的方式
     * <li> {@code refreshModeCount == 0} 表示进入页面时的初次加载 </li>
     * <li> {@code refreshModeCount == 1} 表示加载更多数据 </li>
     * <li> {@code refreshModeCount == 2} 表示下拉刷新数据 </li>
     */
    int refreshModeCount = -1;
    /**
     * 初始第一次加载的数据是从0开始获取的，加载更多时每次增加10条。
     */
    private int dataOffset = 0;
    /**
     * 用户的地域范围
     **/
    String areaId;
    /**
     * 用户主备身份
     */
    String isMajor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container attaches the view. Each new view
        // repeats the whole setup and load; initViews resets refreshModeCount to 0, but dataOffset
        // keeps its last value.
        View view = inflater.inflate(R.layout.common_listview, container, false);
        AppManager.getInstance().addActivity(getActivity());

        initViews(view);
        // Preferences are read before loadData, so these fields are set before the request starts.
        loadPrefs();
        loadData();
        setItemClickListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initViews(View view) {
        refreshModeCount = 0;
        // Checked here first, and again on every later load or refresh.
        netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (XListView) view.findViewById(R.id.lv_common);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        infoText = (TextView) view.findViewById(R.id.textViewshow);
        setupListView();
    }

    private void loadPrefs() {
        // Keys that are missing read as empty strings. MODE_PRIVATE is the static Context
        // constant, reached here through the activity.
        prefs = getActivity().getSharedPreferences("rempsw.xml", getActivity().MODE_PRIVATE);
        roleType = prefs.getString("role_type", "");
        areaId = prefs.getString("areaid", "");
        isMajor = prefs.getString("ismajor","");
    }

    private void loadData() {
        netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        // Offline, only a toast is shown. dataOffset keeps any +10 from onLoadMore, so the next
        // load-more asks for the page after it.
        if (netAvailable) {
            new CarOutStatusTask(this).execute(dataOffset + "", "use", AppConstants.CAR_STATUS_URL);
        } else {
            Toast.makeText(getActivity(), R.string.netexceptione, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // hidden is not checked, so showing and hiding both start a request with the current
        // offset and mode.
        loadData();
    }

    @Override
    public void onPause() {

        super.onPause();

        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        StatService.onResume(this);
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new TaskItemClickListener(this));
    }

    private void showTaskDialog(List taskList) {
        final View view = View.inflate(getActivity(),
                R.layout.car_easy_show_cartask_dialog, null);
        // The dialog title uses the car number of the first task in the list.
        final Dialog taskDialog = DialogUtil.createDialog(getActivity(), view, "车辆" + ((CarInfor) taskList.get(0)).getCarNo() + "当前任务状态", 1f, 0.5f);

        EditText gongliEt = (EditText) view.findViewById(R.id.et_gongli);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout);
        ListView driverListView = (ListView) view.findViewById(R.id.driverlistView);
        TextView driverInfoText = (TextView) view.findViewById(R.id.drivertextViewshow);

        Button cancelBtn = (Button) view.findViewById(R.id.dialogCancel);
        Button submitBtn = (Button) view.findViewById(R.id.dialogSubmit);
        // The mileage field and its layout start hidden. The field is still filled from the first
        // task's passenger count when tasks exist.
        gongliEt.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);


        // With no tasks, the no-task text shows in place of the driver list.
        if (null == taskList || taskList.size() == 0) {
            driverInfoText.setText(R.string.oncartaks);
            driverInfoText.setVisibility(View.VISIBLE);
        } else {
            gongliEt.setText(((CarInfor)taskList.get(0)).getPassengerCount());
            CarInforAdapter adapter = new CarInforAdapter(getActivity(), taskList);
            driverListView.setAdapter(adapter);
        }
        // Puts the cursor at the length of the trimmed text, which is the end unless the text has
        // surrounding whitespace.
        gongliEt.setSelection(gongliEt.getText().toString().trim().length());
        // Both button listeners receive the dialog created above, together with this fragment.
        cancelBtn.setOnClickListener(new TaskDialogCancelListener(this, taskDialog));
        submitBtn.setOnClickListener(new TaskDialogSubmitListener(this, taskDialog));
    }

    /**
     * 初始化列表，添加下拉刷新/加载更多动作监听器
     */
    private void setupListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // Offset 0 with mode 2 marks a pull-down reload from the first page.
        dataOffset = 0;
        refreshModeCount = 2;
        loadData();
        stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Pages are 10 rows, so the offset runs 0, 10, 20 and so on.
        dataOffset += 10;
        refreshModeCount = 1;
        loadData();
        stopRefresh();
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The getActivity check covers only the label text. Stopping the header and footer needs
        // no context.
        if (null != getActivity()) {
            listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
        }
    }
}
