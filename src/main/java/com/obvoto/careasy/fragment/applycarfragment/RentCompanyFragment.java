/*
 * Shows the leasing companies of one city, fetched from the server, and lets the user tick some
 * and store that choice locally. onCreateView inflates the layout, reads the city, user and organ
 * from the arguments, and loads the company names and ids already stored for them through the DAO.
 * It then posts the city id to the server. postFormComplete parses the reply into models and hands
 * them, with the stored names, to an inner adapter that tracks which rows are ticked. Pressing
 * submit replaces the stored rows with the ticked models and finishes the city selection activity.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.CityRentSelectActivity;
import com.obvoto.careasy.activity.applycar.LeaCompanyCarInforActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.LeaCompanySelectDao;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the submit button and as the completion listener of the company
 * request, so postFormComplete runs once for each request made in excuteRentCompany.
 */
public class RentCompanyFragment extends Fragment implements View.OnClickListener,
        HttpPostAsyncTask.PostFormCompleteListener {

    private ListView lv_common = null;
    private TextView tv_noDataView = null;
    private TextView tv_cityName;
    private TextView tv_companynum;
    private CityRentCompanyAdapter adapter;
    private Button btn_add;

    private String cityid;
    private String userid;
    private String cityname;
    private String organid;
    /**
     * Replaced wholesale by the parsed server list when a non-empty reply arrives; the adapter
     * works on that same list object.
     */
    private List<LeaCompanyModel> list_companyMode = new ArrayList<LeaCompanyModel>();
    private Bundle bundle;
    private CityModel model;

    private ProgressBar progressBar;
    private int dataIndex = 0;
    private int operation_type = -1;
    private boolean networkState;
    private LeaCompanySelectDao dao;
    /**
     * Company names already stored for this city, organ and user; the adapter receives this same
     * list and adds or removes names in it as rows are toggled.
     */
    private List<String> companynameList;
    /**
     * Ids of the stored rows, captured once when the arguments are read; submit deletes exactly
     * these before saving the new selection.
     */
    private List<String> companyIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_easy_apply_in_car_rentcompany_list, container, false);
        // The order matters: getDataArguments writes into tv_cityName and btn_add, so the views
        // must be bound first, and it sets cityid, which excuteRentCompany sends.
        initView(rootView);
        getDataArguments();
        excuteRentCompany();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the city model, user id and organ id from the arguments. If arguments are present the
     * "model" entry must also be present, since its name and id are read without a check. Without
     * arguments cityid, dao and the stored lists stay null.
     */
    private void getDataArguments() {
        bundle = getArguments();
        if (bundle != null) {
            model = (CityModel) bundle.getSerializable("model");
            cityname = model.getName();
            userid = bundle.getString("userid");
            organid = bundle.getString("organid");
            cityid = model.getId();

            tv_cityName.setText(cityname);
            dao = new LeaCompanySelectDao(getActivity());
            companynameList = dao.getLeaCompanynameBycityList(cityname, organid, userid);
            companyIds = dao.getLeaCompanyIdBycityList(cityname, organid, userid);
            // The button label carries the count of stored companies, e.g. three stored names give
            // "submit(3)" with the string resource in place of "submit".
            btn_add.setText(getResources().getString(R.string.submit) + "(" + companynameList.size() + ")");
        }

    }

    private void initView(View view) {
        lv_common = (ListView) view.findViewById(R.id.listView);
        tv_noDataView = (TextView) view.findViewById(R.id.textViewshow);
        tv_cityName = (TextView) view.findViewById(R.id.tv_cityname);//城市名称
        tv_companynum = (TextView) view.findViewById(R.id.tv_leacomp_num);//租赁公司数量
        btn_add = (Button) view.findViewById(R.id.btn_add);
        progressBar = (ProgressBar) view.findViewById(R.id.leaprogress);

        btn_add.setOnClickListener(this);
    }

    /**
     * Sends the city id under the key "areaid" and registers this fragment to receive the parsed
     * reply.
     */
    private void excuteRentCompany() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("areaid", cityid);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.LEA_COMPANY_BY_CITYID_URL, reqParmMap);
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        Log.e("gac", "RentCompanyFragment resMap:" + resultMap);
        if (!((String) resultMap.get("result")).equals("success")) {
            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
        } else {
            String reqResultStr = resultMap.get("model").toString();//成功后，返回的json串
            Log.e("gac", "ren company fragment reqResultStr:" + reqResultStr);
            Object listObj = StringUtils.transJsonToMap(reqResultStr).get("list");
            String listStr = listObj == null ? null : listObj.toString();
            // A reply without a "list" field is treated as a failed load rather than as an empty
            // city.
            if (listStr == null) {
                ActivityUtils.toast(getActivity(), getString(R.string.getrentfailed));
            } else {
                // The anonymous TypeToken subclass keeps the generic element type, so the JSON
                // array is converted into LeaCompanyModel objects rather than untyped maps.
                TypeToken<List<LeaCompanyModel>> typeToken = new TypeToken<List<LeaCompanyModel>>() {};
                List<LeaCompanyModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                if (taskPOJOList != null && taskPOJOList.size() > 0) {
                    list_companyMode = taskPOJOList;
                    Log.e("gac", "cityName:" + cityname);
                    // The server rows do not carry the city name, so each one is stamped with the
                    // city from the arguments before it is shown or saved.
                    for (int i = 0; i < list_companyMode.size(); i++) {
                        list_companyMode.get(i).setCity(cityname);
                    }
                    // companynameList decides which rows start ticked; it is null if the fragment
                    // had no arguments.
                    adapter = new CityRentCompanyAdapter(getActivity(),
                            list_companyMode, companynameList, userid, organid);
                    lv_common.setAdapter(adapter);
                    String companynum = String.valueOf(list_companyMode.size());
                    tv_companynum.setText(companynum);
                } else {
                    tv_noDataView.setVisibility(View.VISIBLE);
                    tv_companynum.setText("0");
                    btn_add.setText(getResources().getString(R.string.submit) + "(" + 0 + ")");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_add:
                // Nothing happens before a non-empty reply has built the adapter.
                if (adapter != null) {
                    List<LeaCompanyModel> models = adapter.getSelectedModel();
                    System.out.println("size---> " + models.size());
                    if (models != null) {
                        // Deleting first removes every row stored for this city before the current
                        // selection is written, so unticked companies disappear from storage and
                        // ticked ones are not stored twice.
                        dao.deleteOrgans(companyIds);
                        dao.saveLeaCompanyList(models);
                        // The static instance reference lets this fragment close the city
                        // selection screen once the choice is saved.
                        if (CityRentSelectActivity.instance != null){
                            CityRentSelectActivity.instance.finish();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Keeps two views of the selection in step: mChecked holds one flag per row position, and
     * selectedModel holds the ticked models themselves. Both are filled in the constructor from
     * the stored names and changed only by the row checkbox.
     */
    public class CityRentCompanyAdapter extends BaseAdapter {
        private List<LeaCompanyModel> listData;
        private LayoutInflater mInflater;
        private Context mContext;
        private List<Boolean> mChecked; //存放cb选中状态的list
        private List<LeaCompanyModel> selectedModel;
        private List<String> hasSelectedCompanyname;
        private String userid;
        private String phone;
        private LeaCompanySelectDao dao;
        private String organid;
        private String cityname;

        public CityRentCompanyAdapter(Context context, List<LeaCompanyModel> listData,
                                      List<String> hasSelectedCompanyname, String userid, String organid) {
            this.mInflater = LayoutInflater.from(context);
            this.listData = listData;
            this.mContext = context;
            this.hasSelectedCompanyname = hasSelectedCompanyname;
            this.userid = userid;
            this.organid = organid;
            selectedModel = new ArrayList<LeaCompanyModel>();
            dao = new LeaCompanySelectDao(context);
            mChecked = new ArrayList<Boolean>();
            // mChecked must have one entry per row before any flag is set by index below.
            for (int i = 0; i < listData.size(); i++) {
                mChecked.add(false);
            }
            // Also stamps every model with the user and organ ids so that saved models carry them.
            // Example: stored names ["A","C"] and rows [A,B,C] give mChecked [true,false,true] and
            // selectedModel [A,C]; the inner loop stops at the first matching name.
            for (int i = 0; i < listData.size(); i++) {
                LeaCompanyModel model = listData.get(i);
                model.setUserid(userid);
                model.setOrganid(organid);
                for (int j = 0; j < hasSelectedCompanyname.size(); j++) {
                    // A row starts checked when a stored name equals its company name.
                    if (hasSelectedCompanyname.get(j).equals(model.getCompanyname())) {
                        selectedModel.add(model);
                        mChecked.set(i, true);
                        break;
                    }
                }
            }
        }

        public int getCount() {
            return listData != null ? listData.size() : 0;
        }

        public Object getItem(int arg0) {
            return listData != null ? listData.get(arg0) : null;
        }

        /**
         * Every row reports id 0.
         */
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = null;
            itemView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.car_easy_apply_in_car_leacompany_item, null, false);
            TextView companyView = (TextView) itemView.findViewById(R.id.tv_leacompany_name);
            CheckBox cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);

            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rl_selectleacompany);
            LinearLayout phoneView = (LinearLayout) itemView.findViewById(R.id.ll_telphone);
            LinearLayout carinfoView = (LinearLayout) itemView.findViewById(R.id.ll_carinfo);
            final LeaCompanyModel model = listData.get(position);
            model.setUserid(userid);
            model.setOrganid(organid);
            companyView.setText(listData.get(position).getCompanyname());

            boolean flag = mChecked.get(position);
            if (flag) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(false);
            }

            // Toggling flips the flag at this position and keeps selectedModel and the shared name
            // list in step. contains and remove on selectedModel rely on LeaCompanyModel's equals,
            // and the name check prevents duplicate names.
            cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeaCompanyModel model = listData.get(position);
                    if (model != null) {
                        if (mChecked.get(position)) {
                            mChecked.set(position, false);

                            if (selectedModel.contains(model)) {
                                selectedModel.remove(model);
                                hasSelectedCompanyname.remove(model.getCompanyname());
                            }
                        } else {
                            mChecked.set(position, true);
                            if (!selectedModel.contains(model)) {
                                selectedModel.add(model);
                                if (!hasSelectedCompanyname.contains(model.getCompanyname())) {
                                    hasSelectedCompanyname.add(model.getCompanyname());
                                }
                            }
                        }
                        // Refreshes the submit label with the new number of ticked models, e.g.
                        // ticking a fourth company shows "submit(4)".
                        btn_add.setText(getResources().getString(R.string.submit) + "(" + adapter.getSelectedModel().size() + ")");
                    }
                }
            });

            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null phone shows a toast; otherwise ACTION_DIAL opens the dialer
                    // with the number filled in, without placing the call.
                    phone = listData.get(position).getPhone();
                    if (TextUtils.isEmpty(phone)) {
                        ActivityUtils.toast(getActivity(), getString(R.string.nophone));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        // NEW_TASK is set on the intent before it is started from the host
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                }
            });

            carinfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The extra named "organid" carries the company's own id, not the organ id
                    // held by this adapter.
                    LeaCompanyModel leacompmodel = listData.get(position);
                    intent = new Intent(mContext, LeaCompanyCarInforActivity.class);
                    Bundle data = new Bundle();
                    data.putString("organid", leacompmodel.getId());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            });
            return itemView;
        }

        /**
         * Returns the live list, not a copy, so submit saves exactly what the checkboxes built up.
         */
        public List<LeaCompanyModel> getSelectedModel() {
            return selectedModel;
        }

        public void setSelectedModel(List<LeaCompanyModel> selectedModel) {
            this.selectedModel = selectedModel;
        }

        public final class ViewHolder {
            public CheckBox cb_select;
            public RelativeLayout selectLayout;
            public TextView companyView;
            public LinearLayout phoneView;
            public LinearLayout carinfoView;
        }

    }


}
