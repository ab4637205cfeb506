/*
 * Runs in two modes chosen by the constructor: when selected is null it shows read-only centered
 * text cells, and when a selected list is given it builds editable rows. The car flag chooses
 * between plates and type names. In type mode each row has minus and plus buttons that change the
 * model's selectedCount; in car mode a single button toggles membership. Edits change the
 * passed-in models and the selected list, then changed() refreshes the list and signals the host
 * through a public handler field found by reflection. getFilter narrows shown from all by plate or
 * name and leaves selected alone.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.bean.CarTypeInfor;
import com.obvoto.careasy.bean.CarTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型/车辆。
 * (context, list, car)：申请页里已选的格子，car 为 false 时显示“车型 × 数量”，true 时显示车牌。
 * (context, types, selected[, userId])：选择列表，每行可加减数量（或勾选车辆），selected 随之增删；
 * 数量变化后给页面的 public Handler handler 发一条消息。可按名称/车牌过滤。
 */
public class CarTypeAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * all is the unfiltered source. shown starts as the same list and is replaced by each filter
     * result.
     */
    private final List<?> all;
    private List<?> shown;
    private final boolean car;
    /**
     * A null value marks read-only mode; getView tests this field, not car, to choose its layout.
     */
    private final List<CarTypeModel> selected;

    public CarTypeAdapter(Context context, List<?> list, boolean car) {
        this.context = context;
        this.all = list != null ? list : new ArrayList<Object>();
        this.shown = this.all;
        this.car = car;
        this.selected = null;
    }

    /**
     * Delegates with car set to false, so CarTypeInfor items show their type name.
     */
    public CarTypeAdapter(Context context, List<CarTypeInfor> list) {
        this(context, list, false);
    }

    public CarTypeAdapter(Context context, List<CarTypeModel> types, List<CarTypeModel> selected) {
        this.context = context;
        this.all = types != null ? types : new ArrayList<CarTypeModel>();
        this.shown = this.all;
        this.car = false;
        // A null selected is replaced by a new list so edit mode still applies; in that case
        // getSelectedTypes returns this internal list.
        this.selected = selected != null ? selected : new ArrayList<CarTypeModel>();
    }

    public CarTypeAdapter(Context context, List<CarTypeModel> cars, List<CarTypeModel> selected, String userId) {
        this.context = context;
        this.all = cars != null ? cars : new ArrayList<CarTypeModel>();
        this.shown = this.all;
        // Setting car to true switches the rows to a plate-and-name label with a single pick
        // button.
        this.car = true;
        this.selected = selected != null ? selected : new ArrayList<CarTypeModel>();
    }

    public List<CarTypeModel> getSelectedTypes() { return selected; }

    public int getCount() { return shown.size(); }
    public Object getItem(int i) { return shown.get(i); }
    public long getItemId(int i) { return i; }

    /**
     * Returns the first non-empty of four name getters, so a model whose typename is null and
     * whose cartypename is "SUV" gives "SUV", and a model with all four empty gives "".
     * CarTypeInfor uses its typename, and any other object uses String.valueOf.
     */
    static String name(Object o) {
        if (o instanceof CarTypeModel) {
            CarTypeModel m = (CarTypeModel) o;
            for (String s : new String[]{m.getTypename(), m.getCartypename(), m.getCarTypeName(), m.getName()})
                if (s != null && !s.isEmpty()) return s;
            return "";
        }
        if (o instanceof CarTypeInfor) return ((CarTypeInfor) o).getTypename();
        return String.valueOf(o);
    }

    /**
     * Uses getCarno first, then getCarNo, and falls back to the name; objects that are not
     * CarTypeModel use name directly.
     */
    static String plate(Object o) {
        if (!(o instanceof CarTypeModel)) return name(o);
        CarTypeModel m = (CarTypeModel) o;
        return m.getCarno() != null ? m.getCarno() : m.getCarNo() != null ? m.getCarNo() : name(o);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = shown.get(position);
        // Read-only mode: reuses TextViews and shows the plate for cars, "name × count" for type
        // models (for example "Sedan × 2"), or the plain name otherwise.
        if (selected == null) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 12, 8, 12);
            tv.setText(car ? plate(item) : item instanceof CarTypeModel
                    ? name(item) + " × " + ((CarTypeModel) item).getSelectedCount() : name(item));
            return tv;
        }
        final CarTypeModel m = (CarTypeModel) item;
        // Edit rows are built fresh on every call and convertView is ignored, so each listener
        // captures the current model.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 12, 24, 12);
        TextView title = new TextView(context);
        title.setText(car ? plate(m) + "  " + name(m) : name(m));
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (car) {
            Button pick = new Button(context);
            pick.setText(selected.contains(m) ? "已选" : "选择");
            pick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggles the selected list and the model's flag together so the two stay in
                    // step; contains and remove rely on CarTypeModel's equals.
                    if (selected.contains(m)) { selected.remove(m); m.setIsSelected(false); }
                    else { selected.add(m); m.setIsSelected(true); }
                    changed();
                }
            });
            row.addView(pick);
        } else {
            row.addView(step("-", m, -1));
            TextView count = new TextView(context);
            count.setText(String.valueOf(m.getSelectedCount()));
            count.setPadding(16, 0, 16, 0);
            row.addView(count);
            row.addView(step("+", m, 1));
        }
        return row;
    }

    private Button step(String label, final CarTypeModel m, final int delta) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clamps the count at zero. At 0, "-" keeps it at 0 and removes the model from
                // selected; from 0, "+" gives 1 and adds the model once.
                int n = Math.max(0, m.getSelectedCount() + delta);
                m.setSelectedCount(n);
                if (n > 0 && !selected.contains(m)) selected.add(m);
                if (n == 0) selected.remove(m);
                changed();
            }
        });
        return b;
    }

    private void changed() {
        // Redraws the list first so the new count shows, then notifies the host.
        notifyDataSetChanged();
        notifyHost(context);
    }

    /** 页面有 public Handler handler 时发一条空消息，让它重算合计。 */
    static void notifyHost(Context context) {
        // getField finds a public field named handler, including an inherited one, on the
        // context's class. A missing field or a value that is not a Handler is silently skipped.
        try {
            Object h = context.getClass().getField("handler").get(context);
            if (h instanceof Handler) ((Handler) h).sendEmptyMessage(0);
        } catch (Exception ignored) {
        }
    }

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence s) {
                List<Object> out = new ArrayList<Object>();
                String key = s == null ? "" : s.toString().trim();
                // A blank key passes every item; otherwise an item passes on a case-sensitive
                // substring match of its plate or name. For a type model without a car number,
                // plate falls back to name.
                for (Object o : all) if (key.isEmpty() || plate(o).contains(key) || name(o).contains(key)) out.add(o);
                FilterResults r = new FilterResults();
                r.values = out;
                r.count = out.size();
                return r;
            }

            protected void publishResults(CharSequence s, FilterResults r) {
                // Replaces only shown; all and selected are left unchanged, so picks survive
                // filtering.
                shown = (List<?>) r.values;
                notifyDataSetChanged();
            }
        };
    }
}
