/*
 * Links an IndexView to a ListView. bind registers a listener on the index view. When a letter is
 * picked, it scans the list from the top for the first row whose name starts with that letter and
 * scrolls to it. Subclasses supply row names by overriding getItemText or getSectionName.
 */
package com.obvoto.careasy.view.indexview;

import android.widget.ListView;

import com.obvoto.careasy.utils.FirstLetterUtils;

/**
 * 把字母索引条与列表连起来: 按下字母时列表跳到首字母相同的第一行; 子类给出每行的名称
 * (getItemText 或 getSectionName)
 */
public abstract class IndexSectionBinder {

    private final ListView listView;
    private final IndexView indexView;

    public IndexSectionBinder(ListView listView, IndexView indexView) {
        this.listView = listView;
        this.indexView = indexView;
    }

    public String getItemText(int position) {
        return null;
    }

    public String getSectionName(int position) {
        return getItemText(position);
    }

    public void bind() {
        indexView.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int index, char letter) {
                // With no adapter the count is zero, so nothing happens. If no row matches the
                // letter, the list stays where it is and no highlight is set here.
                int count = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if (FirstLetterUtils.getFirstLetter(getSectionName(i)) == letter) {
                        listView.setSelection(i);
                        indexView.setIndex(String.valueOf(letter));
                        return;
                    }
                }
            }
        });
    }
}
