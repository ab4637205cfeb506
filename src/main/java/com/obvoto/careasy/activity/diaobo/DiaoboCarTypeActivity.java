/*
 * Runs the car picker for the dispatch screen. It loads the car list from the server, shows it in
 * a filterable list, and returns the user's selection. The caller's selected entries are marked
 * selected and kept in tipModels. When the list loads, each loaded entry with the same car id is
 * swapped for the kept object, so the adapter sees them as selected. Confirm returns the adapter's
 * selection and the loaded list as a result; cancel and back close without one.
 */
package com.obvoto.careasy.activity.diaobo;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.diaobo.DiaboCarTypeAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DiaoboCarType;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaoboCarTypeActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = null;
	private EditText queryView;
    private ImageButton search_clearBtn;
    private RefreshLayout swipeLayout;
    private ExtendedListView listView;
    private Button btn_confrim;
    private Button dialogCancel;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    private Button loadagainBtn;
    private Button loadagainnetBtn;
	private DiaboCarTypeAdapter adapter;
	private List<DiaoboCarType> carTypeModels;
	/**
	 * Selected entries waiting to be merged into the loaded list; cleared after the merge.
	 */
	private List<DiaoboCarType> tipModels;
	private List<DiaoboCarType> selectModels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_diaobo_cartype);
		initTitle();
		initVaules();
		initView();
		// Runs after initView because its callback sets the adapter on listView. initSearch's
		// listener ignores input until that adapter exists.
		execute();
		initSearch();
    }


    private void initTitle() {
		 ActionBar actionBar = getActionBar();
		 actionBar.setCustomView(R.layout.action_bar_message_title);
		 Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_message_back);
		 TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.vboxcar);
		 bt_back.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 DiaoboCarTypeActivity.this.finish();
			 }
		 });
		 titleView.setText(R.string.selectcarnos);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}


	private void initVaules() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			selectModels = (List<DiaoboCarType>) bundle.getSerializable("selectModels");
			carTypeModels = (List<DiaoboCarType>) bundle.getSerializable("carTypeModels");
			tipModels = new ArrayList<>();
			// Expects a non-null "selectModels" list whenever extras exist. setSelected changes
			// the same objects that selectModels holds.
			for(int i =0; i < selectModels.size() ;i++){
				DiaoboCarType model = selectModels.get(i);
				model.setSelected(true);
				tipModels.add(model);
			}
		}
	}


	private void initView() {
		queryView = (EditText) findViewById(R.id.query);
		search_clearBtn  = (ImageButton) findViewById(R.id.search_clear);
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ExtendedListView) findViewById(R.id.list);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        linearLayout3 =  (LinearLayout) findViewById(R.id.linearLayout3);
        loadagainBtn =  (Button) findViewById(R.id.loadagain);
        loadagainnetBtn =  (Button) findViewById(R.id.loadagainnet);
        listView.setCacheColorHint(Color.TRANSPARENT);
		dialogCancel = (Button) findViewById(R.id.dialogCancel);
		dialogCancel.setOnClickListener(this);
		btn_confrim =  (Button) findViewById(R.id.btn_confrim);
		btn_confrim.setOnClickListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
		search_clearBtn.setOnClickListener(this);
    }

    private void execute() {
		Map<String,String> reqParmMap = new HashMap<>();
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap,Map<String,String> reqMap) {
                // The response must hold a "model" JSON string whose map has a "list" entry. It is
                // parsed into DiaoboCarType objects with Gson's TypeToken.
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<DiaoboCarType>> typeToken = new TypeToken<List<DiaoboCarType>>() {
                };
                List<DiaoboCarType> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
				// The list loaded from the server replaces whatever carTypeModels the caller
				// passed in.
				carTypeModels = taskPOJOList;
				// Replace loaded entries with the previously selected ones so their selection state is kept
				if(tipModels != null){
					for(int i = 0; i < tipModels.size(); i ++){
						String id = tipModels.get(i).getCarid();
						for(int j = 0;j < carTypeModels.size(); j ++){
							String carid = carTypeModels.get(j).getCarid();
							// Matches on car id, and the kept entry's id must be non-null. For
							// example, a kept entry with id "5" and a loaded row 2 with id "5"
							// puts the kept, selected object into slot 2. break stops at the first
							// match.
							if(id.equals(carid)){
								carTypeModels.set(j,tipModels.get(i));
								break;
							}
						}
					}
					tipModels.clear();
				}
				adapter = new DiaboCarTypeAdapter(DiaoboCarTypeActivity.this, carTypeModels, selectModels);
				listView.setAdapter(adapter);
            }
        });
        commAsyncTask.execute(Constant.GET_DIAOBO_CARTYPE_URL, reqParmMap);
    }

	private void initSearch() {
		 queryView.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Typing before the list has loaded does nothing, because the adapter is still
					// null.
					if(adapter == null || adapter.getFilter() == null){
						return;
					}
					adapter.getFilter().filter(s);
			        // The clear button is visible only while the query is non-empty.
			        if(s.length() > 0){
			        	search_clearBtn.setVisibility(View.VISIBLE);
			        }else{ 
			        	search_clearBtn.setVisibility(View.INVISIBLE); 
			        }
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {}

		        @Override
		        public void afterTextChanged(Editable s) {
					if(adapter == null || adapter.getFilter() == null){
						return;
					}
		            adapter.getFilter().filter(s.toString());
		            if(s.toString().length() > 0){
			        	search_clearBtn.setVisibility(View.VISIBLE); 
			        }else{
			        	search_clearBtn.setVisibility(View.INVISIBLE);
			        }
		        }
		    });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();       
        // Paired with StatService.onResume so the Baidu Mobile Stats SDK can time this page.
        StatService.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
		StatService.onResume(this);
    }
    private void confirm(){
		// Before the list loads there is nothing to return, so confirm does nothing and the screen
		// stays open.
		if(adapter == null){
			return;
		}
		List<DiaoboCarType> models = adapter.getSelectedModel();
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels",(Serializable) models);
		bundle.putSerializable("carTypeModels",(Serializable) carTypeModels);
		resultIntent.putExtras(bundle);
		// Sends RESULT_OK; DiaoboCarActivity reads the two extras under the same keys it sent.
		setResult(RESULT_OK,resultIntent);
	    finish();
    }
	@Override
	public void onClick(View v) {
		int id = v.getId();
        switch (id) {
		case R.id.btn_confrim:
			confirm();
			break;
		case R.id.dialogCancel:
			finish();
			break;
		case R.id.search_clear:
            // Clearing the text fires the watcher, which refilters with an empty query and hides
            // this button once the adapter exists.
            queryView.setText("");
            break;
        default:
            break;
        }
	}
}
