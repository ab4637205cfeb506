/*
 * Shows the rental companies of one city and stores the user's choice through CompanyService.
 * onCreateView inflates a fresh layout, binds the views, and reads the city model plus user and
 * organization ids from the arguments. It then queries the stored companies and, if the network
 * was available at bind time, starts a background task for the city's company list. The submit
 * button replaces the previously saved companies with those from the selection object and closes
 * the city selection screen.
 */
package com.obvoto.careasy.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CityRentSelectActivity;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CityRentModel;
import com.obvoto.careasy.provider.CompanyService;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 租车公司列表
 */
public class RentCompanyFragment extends Fragment implements View.OnClickListener {

    /**
     * Read once in bindViews; checkNetworkAndLoad decides on this value without checking the
     * network again.
     */
    private boolean hasNetwork;
    private CityRentModel cityModel;

    private String cityName;
    private String cityId;
    private Bundle arguments;

    private TextView cityNameText;
    TextView companyCountText;

    ListView listView;
    TextView emptyText;
    ProgressBar progressBar;
    Button addButton;
    List companies;
    String organId;
    String userId;

    private CompanyService companyDao;
    /**
     * Companies already stored for this city, organization and user when the view was created;
     * onClick deletes exactly this list.
     */
    private List savedCompanies;

    List companyItems = new ArrayList();
    private List pendingItems = new ArrayList();

    /**
     * Supplies the chosen companies on submit; while it is null, the submit button does nothing.
     */
    RentCompanySelection selection;
    private int pageCount = 0;
    int loadState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so each view creation gets its own
        // view tree.
        View view = inflater.inflate(R.layout.car_easy_apply_in_car_rentcompany_list, container, false);
        // Views must be bound first, because loadArguments writes to cityNameText and addButton.
        bindViews(view);
        loadArguments();
        checkNetworkAndLoad();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void loadArguments() {
        arguments = getArguments();
        if (arguments != null) {
            // cityName and cityId both come from this model, and cityName also keys the
            // CompanyService queries.
            cityModel = (CityRentModel) arguments.getSerializable("model");
            cityName = cityModel.getCityName();
            userId = arguments.getString("userid");
            organId = arguments.getString("organid");
            cityId = cityModel.getCityId();
            cityNameText.setText(cityName);
            companyDao = new CompanyService(getActivity());
            // queryCompanies and querySavedCompanies take the same city, organization and user
            // keys; only the first result's size is shown on the button.
            companies = companyDao.queryCompanies(cityName, organId, userId);
            savedCompanies = companyDao.querySavedCompanies(cityName, organId, userId);
            // The label is the submit text with a count; for example, 3 stored companies give
            // submit(3).
            addButton.setText(getResources().getString(R.string.submit) + "(" + companies.size() + ")");
        }
    }

    private void bindViews(View view) {
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (ListView) view.findViewById(R.id.listView);
        emptyText = (TextView) view.findViewById(R.id.textViewshow);
        cityNameText = (TextView) view.findViewById(R.id.tv_cityname);
        companyCountText = (TextView) view.findViewById(R.id.tv_leacomp_num);
        addButton = (Button) view.findViewById(R.id.btn_add);
        progressBar = (ProgressBar) view.findViewById(R.id.leaprogress);
        loadState = 0;
        addButton.setOnClickListener(this);
    }

    private void checkNetworkAndLoad() {
        if (hasNetwork) {
            emptyText.setVisibility(View.GONE);
            loadRentCompanies();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            // Offline, this overwrites the count set in loadArguments, so submit(3) becomes
            // submit(0).
            addButton.setText(getResources().getString(R.string.submit) + "(0)");
            Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadRentCompanies() {
        // Task parameters are the city id, the city name and the rental company endpoint; the task
        // is also given this fragment.
        new LoadRentCompaniesTask(this).execute(cityId, cityName, AppConstants.RENT_COMPANY_LIST_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add://提交
                if (selection != null) {
                    List selectedCompany = selection.getSelectedCompanies();
                    // Prints the selection size, or null when there is no list, to standard
                    // output.
                    System.out.println("size---> " + (selectedCompany == null ? null : selectedCompany.size()));
                    if (selectedCompany != null) {
                        // Delete runs before add, so the saved set for this city is replaced
                        // rather than merged with the new choice.
                        companyDao.deleteCompanies(savedCompanies);    //清除已保存的数据
                        companyDao.addCompanies(selectedCompany);   //增加当前选择公司
                        // CityRentSelectActivity exposes a static instance; finishing it, when it
                        // is set, closes that screen after saving.
                        if (CityRentSelectActivity.instance != null) {
                            CityRentSelectActivity.instance.finish();
                        }
                    }
                }
                break;
        }
    }
}
