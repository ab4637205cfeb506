/*
 * Connects the user-person name field of an apply page to ApplyCarUserPersonActivity. with or bind
 * creates a fresh picker holding that page's context and root view, and setPersons records the
 * pre-selection. setCallback must come last because it needs rootView to find R.id.usepersonName.
 * Each pick replaces the stored persons, so reopening the selection page starts from the latest
 * choice.
 */
package com.obvoto.careasy.activity.applycar.userperson;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.UseCarPersonBean;

import java.util.List;

/**
 * 选用车人：绑定到申请页（点用车人姓名栏 usepersonName 打开选用车人页），选好后把选中的人和用逗号连起来的姓名交给回调。
 * 用法：UserPersonPicker.getInstance().with(页面).setPersons(已选).setCallback(回调)。
 */
public class UserPersonPicker {

    /** 选用车人的结果。 */
    public interface UsePersonCallback {
        void onSelected(List<UseCarPersonBean> persons, String names);
    }

    /**
     * The shared instance is only an entry point. It holds no context or root view, so setCallback
     * has to run on a picker returned by with or bind.
     */
    private static final UserPersonPicker instance = new UserPersonPicker();
    private Context context;
    private View rootView;
    private List<UseCarPersonBean> persons;

    public static UserPersonPicker getInstance() {
        return instance;
    }

    /** 绑定一个页面（每个页面一个选择器，互不影响）。 */
    public UserPersonPicker with(Activity activity) {
        // A new object per call keeps pages from sharing context, views or selections.
        UserPersonPicker picker = new UserPersonPicker();
        picker.context = activity;
        picker.rootView = activity.getWindow().getDecorView();
        return picker;
    }

    public UserPersonPicker withContext(Activity activity) { return with(activity); }

    public UserPersonPicker bind(Activity activity) { return with(activity); }

    /** 绑定碎片页面（rootView 为其根视图）。 */
    public UserPersonPicker bind(Fragment fragment, View rootView) {
        UserPersonPicker picker = new UserPersonPicker();
        // The context is the fragment's host activity at bind time; rootView must already contain
        // the usepersonName field.
        picker.context = fragment.getActivity();
        picker.rootView = rootView;
        return picker;
    }

    public UserPersonPicker init(Fragment fragment, View rootView) { return bind(fragment, rootView); }

    /** 已选的用车人（选择页打开时勾选）。 */
    public UserPersonPicker setPersons(List<UseCarPersonBean> persons) {
        this.persons = persons;
        return this;
    }

    public UserPersonPicker setSelected(List<UseCarPersonBean> persons) { return setPersons(persons); }

    public UserPersonPicker withSelected(List<UseCarPersonBean> persons) { return setPersons(persons); }

    public UserPersonPicker setSelectedPersons(List<UseCarPersonBean> persons) { return setPersons(persons); }

    /** 点用车人姓名栏时打开选用车人页，选好后记下新的选择再交给回调。 */
    public void setCallback(final UsePersonCallback callback) {
        rootView.findViewById(R.id.usepersonName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyCarUserPersonActivity.start(context, persons, new UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> selected, String names) {
                        // Stored before the caller's callback runs, so a callback that reopens the
                        // picker sees the new choice.
                        persons = selected;
                        callback.onSelected(selected, names);
                    }
                });
            }
        });
    }
}
