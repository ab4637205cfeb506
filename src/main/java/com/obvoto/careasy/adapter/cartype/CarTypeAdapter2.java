/*
 * Lets the user pick car types with quantities, in one of two modes. The read-only constructor
 * shows the selected list itself, one centred "name × count" cell per model. The editable
 * constructors show every type with minus and plus buttons. These change the model's own selected
 * count and add it to or remove it from the selected list. They then write totals into the given
 * views or signal the hosting page's handler.
 */
package com.obvoto.careasy.adapter.cartype;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.bean.CarTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型选择（带数量）。(context, selected, tag)：只显示已选车型和数量的格子；
 * (context, types, selected, ...)：每行可加减数量，selected 随之增删；给了两个 TextView 时
 * 写入合计数量和合计价格（单价取 getPrice），否则通知页面的 public Handler handler。
 */
public class CarTypeAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<CarTypeModel> types;
    private final List<CarTypeModel> selected;
    private final boolean editable;
    private TextView countView, priceView;

    public CarTypeAdapter2(Context context, List<CarTypeModel> selected, String sourceTag) {
        this.context = context;
        this.types = selected != null ? selected : new ArrayList<CarTypeModel>();
        // In read-only mode the rows and the selection are the same list object.
        this.selected = this.types;
        this.editable = false;
    }

    public CarTypeAdapter2(Context context, List<CarTypeModel> types, List<CarTypeModel> selected, String orgId, String userId) {
        this.context = context;
        this.types = types != null ? types : new ArrayList<CarTypeModel>();
        this.selected = selected != null ? selected : new ArrayList<CarTypeModel>();
        this.editable = true;
    }

    public CarTypeAdapter2(Context context, List<CarTypeModel> types, List<CarTypeModel> selected, TextView countView,
                           TextView priceView, String tag, String flag) {
        this(context, types, selected, tag, flag);
        this.countView = countView;
        this.priceView = priceView;
    }

    public List<CarTypeModel> getSelectedModels() { return selected; }

    public int getCount() { return types.size(); }
    public Object getItem(int i) { return types.get(i); }
    public long getItemId(int i) { return i; }

    private static String name(CarTypeModel m) {
        // Returns the first non-null, non-empty of four name fields in this order, or "" when none
        // has a value.
        for (String s : new String[]{m.getTypename(), m.getCartypename(), m.getCarTypeName(), m.getName()})
            if (s != null && !s.isEmpty()) return s;
        return "";
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final CarTypeModel m = types.get(position);
        if (!editable) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 12, 8, 12);
            tv.setText(name(m) + " × " + m.getSelectedCount());
            return tv;
        }
        // Editable rows are built fresh on every call and convertView is ignored, so each row's
        // buttons capture the current model.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 12, 24, 12);
        TextView title = new TextView(context);
        title.setText(name(m));
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(step("-", m, -1));
        TextView count = new TextView(context);
        count.setText(String.valueOf(m.getSelectedCount()));
        count.setPadding(16, 0, 16, 0);
        row.addView(count);
        row.addView(step("+", m, 1));
        return row;
    }

    private Button step(String label, final CarTypeModel m, final int delta) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts never drop below zero. At 1, minus gives 0 and the model leaves the
                // selected list; at 0, minus stays at 0.
                int n = Math.max(0, m.getSelectedCount() + delta);
                m.setSelectedCount(n);
                // The contains check keeps a model that is already selected from being added again
                // on later plus taps.
                if (n > 0 && !selected.contains(m)) selected.add(m);
                if (n == 0) selected.remove(m);
                notifyDataSetChanged();
                showTotals();
            }
        });
        return b;
    }

    private void showTotals() {
        // Without a count view, the page is signalled through its handler instead.
        if (countView == null) {
            notifyHostHandler();
            return;
        }
        int count = 0;
        double price = 0;
        for (CarTypeModel m : selected) {
            count += m.getSelectedCount();
            // A price that fails to parse adds nothing, but its count still counts. E.g. counts 2
            // and 1 at "100" and "50.5" give a count of 3 and a price of 250.50.
            try { price += m.getSelectedCount() * Double.parseDouble(m.getPrice()); } catch (Exception ignored) { }
        }
        countView.setText(String.valueOf(count));
        // Locale.CHINA keeps a dot as the decimal separator whatever the device's default locale
        // is.
        if (priceView != null) priceView.setText(String.format(java.util.Locale.CHINA, "%.2f", price));
    }

    private void notifyHostHandler() {
        try {
            // Reflection finds only a public field named handler on the context's class. If that
            // field is missing or is not a Handler, nothing is sent and the error is swallowed.
            Object h = context.getClass().getField("handler").get(context);
            if (h instanceof android.os.Handler) ((android.os.Handler) h).sendEmptyMessage(0);
        } catch (Exception ignored) {
        }
    }
}
