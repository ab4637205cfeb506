/*
 * Fragment that fetches a city list from the server once, shows the city names, and reports the
 * chosen city to its hosting activity. onCreate starts the request, and the reply comes back
 * through postFormComplete. That method parses the model's "list" into CityModel objects, builds a
 * TextAdapter from their names, marks the first row, and reports the first city at once. Later
 * taps report the city at the tapped position. onAttach requires the host to implement Callbacks,
 * and onDetach clears it, so selections only flow while the fragment is attached.
 */
package com.obvoto.careasy.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.TextAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySelectListFragment extends ListFragment implements HttpPostAsyncTask.PostFormCompleteListener
{
	// 城市对象
	private List<CityModel> list_cityMode = new ArrayList<>();
	/**
	 * Stays null until a non-empty city list arrives; before then list_cityMode is empty, so the
	 * bounds check in onListItemClick keeps this from being used.
	 */
	private TextAdapter adapter;

	/**
	 * Contract the hosting activity must fulfil; onAttach refuses any other host.
	 */
	public interface Callbacks
	{
		public void OnItemSelected(CityModel cityModel);
	}

	private Callbacks mCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initCity();
	}

	// 发起获取城市列表信息
	private void executeCity()
	{
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
		Log.e("gac", "Request Message");
		commAsyncTask.setShowDialog(2);
		commAsyncTask.setPostCompleteListener(this);
		// No parameter map is sent; the reply is delivered to postFormComplete because this
		// fragment registered itself as the listener.
		commAsyncTask.execute(Constant.GET_CITYLIST_URL, null);
	}

	private void initCity()
	{
		executeCity();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)
	{
		Log.e("gac", "getCity:" + resultMap);
		// A reply that arrives after onDetach finds no screen to fill, so it is dropped.
		if (mCallbacks == null)
		{
			return;
		}
		String result = (String) resultMap.get("result");
		// Any result other than "success" shows the server's "message" text and leaves the list
		// unchanged.
		if (!result.equals("success"))
		{
			ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
		} else
		{
			Map<String, Object> obj_model = StringUtils.transJsonToMap(resultMap.get("model").toString());
			// A model without a "list" entry is treated like an empty list: a failure toast is
			// shown and nothing is displayed.
			String listStr = obj_model.get("list") == null ? null : obj_model.get("list").toString();
			if (listStr == null)
			{
				ActivityUtils.toast(getActivity(), getString(R.string.getareafailed));
			} else
			{
				// 将JSON字符串变成列表对象
				TypeToken<List<CityModel>> typeToken = new TypeToken<List<CityModel>>()
				{
				};
				List<CityModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
				if (null != taskPOJOList && taskPOJOList.size() > 0)
				{
					// Replaced before the adapter is built, so click handlers index into the same
					// list the names came from.
					list_cityMode = taskPOJOList;
					// 设置自定义适配器
					adapter = new TextAdapter(getActivity(), getCityNames(list_cityMode), R.mipmap.choose_item_selected, R.drawable.choose_eara_item_selector);
					adapter.setTextSize(17);
					// 设置列表适配器
					setListAdapter(adapter);
					// 默认选中第一个条目
					adapter.setSelectedPosition(0);
					// Reporting city 0 here gives the host a selection without waiting for a tap;
					// for example, with cities [A, B, C] the host receives A straight away.
					mCallbacks.OnItemSelected(list_cityMode.get(0));
					// 设置条目点击事件
					adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener()
					{

						public void onItemClick(View view, int position)
						{
							// Position indexes list_cityMode directly, because getCityNames keeps
							// the same order as the list.
							mCallbacks.OnItemSelected(list_cityMode.get(position));
						}
					});
				} else
				{
					ActivityUtils.toast(getActivity(), getString(R.string.getareafailed));
				}
			}
		}
	}

	// 从对象列表中获取名称字符串数组
	private String[] getCityNames(List<CityModel> listItems)
	{
		// Parallel array: entry i is the name of city i, so adapter positions and list positions
		// agree.
		String[] temps = new String[listItems.size()];
		for (int i = 0; i < listItems.size(); i++)
		{
			CityModel tempBean = listItems.get(i);
			String areName = tempBean.getName();
			temps[i] = areName;
		}
		return temps;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// 如果上下文非“Callbacks”回调函数则抛出异常
		if (!(activity instanceof Callbacks))
		{
			throw new IllegalStateException("DemoListFragment \ufffd\ufffd\ufffd\u06b5\ufffdActivity\ufffd\ufffd\ufffd\ufffd\u02b5\ufffd\ufffdCallbacks\ufffd\u04ff\ufffd ");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// 当离开活动时不再接受回调
		mCallbacks = null;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		super.onListItemClick(listView, view, position, id);
		// Only positions inside the loaded list are reported; anything else is ignored.
		if (position >= 0 && position < list_cityMode.size())
		{
			adapter.setSelectedPosition(position);
			mCallbacks.OnItemSelected(list_cityMode.get(position));
		}
	}

	/**
	 * 设置被选中的Item是否高亮显示
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick)
	{
		// Goes through getListView, so it can only be called after the fragment's content view
		// exists.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
}
