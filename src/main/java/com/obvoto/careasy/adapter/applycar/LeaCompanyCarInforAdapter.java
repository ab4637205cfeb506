/*
 * Binds a list of car-type records to list rows, each showing a name, a count with a unit string
 * and an image loaded through Universal Image Loader, and opens a price-details dialog when the
 * row's price view is tapped. The constructor sets the shared state: the inflater, the data list,
 * the activity, the image loader singleton and one set of display options. getView reuses rows
 * through a ViewHolder kept in the view tag and attaches a click listener that captures the row
 * position. showPriceDetails parses the record's pricing JSON and builds nested LinearLayouts into
 * the dialog, choosing between tiered rows and a flat day-rate row for each billing entry.
 */
package com.obvoto.careasy.adapter.applycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter whose rows and price dialogs are all built against the Activity passed in, so both
 * inflation and dialog creation depend on that activity's resources and window.
 */
public class LeaCompanyCarInforAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference to the caller's list, so later changes to that list reach the rows once
     * the adapter is told the data changed.
     */
    private List<CarTypeModel> listData;
    private Activity context;
    private ImageLoader  imageLoad;
    /**
     * Built once in the constructor and passed to every displayImage call, so all rows share the
     * same placeholders and caching.
     */
    private DisplayImageOptions options = null;
    /**
     * 构造方法
     * @param context
     * @param mData : 数据源
     */
    public LeaCompanyCarInforAdapter(Activity context, List<CarTypeModel> mData) {
        mInflater = LayoutInflater.from(context);
        this.listData = mData;
        this.context = context;
        imageLoad = ImageLoader.getInstance();
        imageLoad = ImageLoader.getInstance();
        // The same driver icon stands in while loading, for an empty URI and on failure; images
        // are cached in memory and on disk, and a corner radius of 0 leaves the bitmaps square.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_driver_caricon)
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
                .showImageOnFail(R.mipmap.car_easy_driver_caricon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        Log.e("gac", "listDatasize:"+listData.size());
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view draws nothing instead of calling into the
        // list.
        return listData != null? listData.size(): 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null only for a null list; an index outside the list's range still throws from
        // List.get.
        return listData != null? listData.get(arg0): null;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so it does not follow a record when the list is reordered.
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available: inflate a new one and cache its
        // child lookups in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, which is why the InflateParams lint warning is
            // suppressed; the root's own layout params from XML are not applied.
            convertView = mInflater.inflate(R.layout.car_easy_leacompany_carinfor_item, null);
            holder.carinforView = (TextView) convertView.findViewById(R.id.tv_car_name);
            holder.carnumView = (TextView) convertView.findViewById(R.id.tv_car_num);
            holder.detailpriceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.carimgView = (ImageView) convertView.findViewById(R.id.iv_car_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.carinforView.setText(listData.get(position).getTypename());
        // The count is concatenated directly with the unit string, for example a count of 3 gives
        // "3" followed by the unit text.
        holder.carnumView.setText(listData.get(position).getCount() + context.getResources().getString(R.string.cardanweistr));
        // A fresh listener is set on every bind, replacing the one left by the row's previous
        // position, so a recycled row opens the dialog for the record it now shows.
        holder.detailpriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is fetched from the list when the tap happens, using the position
                // captured at bind time.
                CarTypeModel model = listData.get(position);
                showPriceDetails(model);
            }
        });

        // With an empty or null URL no load is started and the ImageView is left with whatever it
        // already shows.
        if(!TextUtils.isEmpty(listData.get(position).getImg())){
            imageLoad.displayImage(listData.get(position).getImg(), holder.carimgView,options);
        }
        return convertView;
    }


    private void showPriceDetails(CarTypeModel model){

        View showtaskdetailsView = View.inflate(context, R.layout.car_easy_pricetype, null);
        // The dialog title is the type name followed by the price-details label in parentheses;
        // the dialog is created before any content is parsed.
        final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView(context, showtaskdetailsView, model.getTypename() + "(" + context.getString(R.string.pricedetails) + ")", 1f, 0.5f);
        // Pricing comes as a JSON array string in which each element is one billing entry.
        String pricetypes = model.getJglb();

        // Each billing entry adds one vertical block to this container.
        LinearLayout contInfoLinearLayout = (LinearLayout) showtaskdetailsDialog.findViewById(R.id.contInfoLinearLayout);

        Button closeBtn = (Button) showtaskdetailsView.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtaskdetailsDialog.dismiss();
            }
        });
        // Parsing is skipped for an empty value, the literal text "null" or an empty array "[]",
        // leaving the dialog with only its layout and close button.
        if(!TextUtils.isEmpty(pricetypes) && !"null".equals(pricetypes) && !"[]".equals(pricetypes)){
            try{
                // getString throws JSONException when a key is absent, which ends the loop at the
                // catch below; blocks already added stay in the dialog.
                JSONArray jsonArray = new JSONArray(pricetypes);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String billingtype = jsonObj.getString("billingtype");
                    String jietiprice = jsonObj.getString("jietiprice");
                    String type = jsonObj.getString("type");
                    // Vertical block per entry: a red fee-type line, a price-class line, then one
                    // horizontal row per tier or a single flat row.
                    LinearLayout infolinearLayout = new LinearLayout(context);
                    infolinearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    infolinearLayout.setOrientation(LinearLayout.VERTICAL);
                    infolinearLayout.setPadding(5, 5, 5, 5);

                    TextView feetype = new TextView(context);
                    feetype.setTextSize(16);
                    feetype.setTextColor(Color.RED);
                    feetype.setPadding(5, 5, 5, 5);
                    feetype.setText(context.getString(R.string.feetypename)+":"+billingtype);
                    infolinearLayout.addView(feetype);
                    TextView pricetype = new TextView(context);
                    pricetype.setTextSize(15);
                    pricetype.setPadding(5, 5, 5, 5);
                    pricetype.setText(context.getString(R.string.pricelei)+":"+billingtype);
                    infolinearLayout.addView(pricetype);
                    // A non-empty jietiprice is parsed as an array of tiers with keys s, p and e;
                    // otherwise the entry is read as a flat day rate from canmile, dayfee and
                    // outmilefee.
                    if(!TextUtils.isEmpty(jietiprice) && !"null".equals(jietiprice)){
                        JSONArray jsonchild = new JSONArray(jietiprice);

                        for(int j=0;j<jsonchild.length();j++){
                            JSONObject jsonobjchild = jsonchild.getJSONObject(j);
                            // Each tier must carry all three keys s, p and e, or the tier loop and
                            // the rest of the dialog stop at the catch.
                            String s =jsonobjchild.getString("s");
                            String p = jsonobjchild.getString("p");
                            String e = jsonobjchild.getString("e");

                            LinearLayout childinfolinearLayout = new LinearLayout(context);
                            childinfolinearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                            childinfolinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            childinfolinearLayout.setPadding(5,5,5,5);
                            // When the entry's type text contains the hour string, tiers are
                            // labeled as start and end hours; any other type is labeled as start
                            // and end distance with a unit price.
                            if(type.contains(context.getString(R.string.xiaoshi))){
                                // Every tier but the last labels p with the hourly standard; the
                                // last labels p as the over-time fee. With three tiers, j = 0 and
                                // 1 take the standard label and j = 2 takes the over-time label.
                                if(j != jsonchild.length()-1){
                                    TextView startdetailstype = new TextView(context);
                                    startdetailstype.setTextSize(14);
                                    startdetailstype.setPadding(5, 5, 5, 5);
                                    startdetailstype.setText(context.getString(R.string.starthour)+s);
                                    childinfolinearLayout.addView(startdetailstype);

                                    TextView enddetailstype = new TextView(context);
                                    enddetailstype.setTextSize(14);
                                    enddetailstype.setPadding(5, 5, 5, 5);
                                    enddetailstype.setText(context.getString(R.string.endhour)+e);
                                    childinfolinearLayout.addView(enddetailstype);

                                    TextView danweidetailstype = new TextView(context);
                                    danweidetailstype.setTextSize(14);
                                    danweidetailstype.setPadding(5, 5, 5, 5);
                                    danweidetailstype.setText(context.getString(R.string.hourbiaozhun)+p);
                                    childinfolinearLayout.addView(danweidetailstype);

                                    infolinearLayout.addView(childinfolinearLayout);
                                }else{
                                    TextView startdetailstype = new TextView(context);
                                    startdetailstype.setTextSize(14);
                                    startdetailstype.setPadding(5, 5, 5, 5);
                                    startdetailstype.setText(context.getString(R.string.starthour)+s);
                                    childinfolinearLayout.addView(startdetailstype);

                                    TextView enddetailstype = new TextView(context);
                                    enddetailstype.setTextSize(14);
                                    enddetailstype.setPadding(5, 5, 5, 5);
                                    enddetailstype.setText(context.getString(R.string.endhour)+e);
                                    childinfolinearLayout.addView(enddetailstype);

                                    TextView danweidetailstype = new TextView(context);
                                    danweidetailstype.setTextSize(14);
                                    danweidetailstype.setPadding(5, 5, 5, 5);
                                    danweidetailstype.setText(context.getString(R.string.outhourfee)+p);
                                    childinfolinearLayout.addView(danweidetailstype);

                                    infolinearLayout.addView(childinfolinearLayout);
                                }
                            }else{
                                TextView startdetailstype = new TextView(context);
                                startdetailstype.setTextSize(14);
                                startdetailstype.setPadding(5, 5, 5, 5);
                                startdetailstype.setText(context.getString(R.string.startgongli)+s);
                                childinfolinearLayout.addView(startdetailstype);

                                TextView enddetailstype = new TextView(context);
                                enddetailstype.setTextSize(14);
                                enddetailstype.setPadding(5, 5, 5, 5);
                                enddetailstype.setText(context.getString(R.string.endgongli)+e);
                                childinfolinearLayout.addView(enddetailstype);

                                TextView danweidetailstype = new TextView(context);
                                danweidetailstype.setTextSize(14);
                                danweidetailstype.setPadding(5, 5, 5, 5);
                                danweidetailstype.setText(context.getString(R.string.danjias) + p);
                                childinfolinearLayout.addView(danweidetailstype);

                                infolinearLayout.addView(childinfolinearLayout);
                            }

                        }
                        // The entry block is added to the container only after all its tier rows
                        // have been appended.
                        contInfoLinearLayout.addView(infolinearLayout);
                    } else{
                        // Flat pricing gives one horizontal row: included distance with the
                        // distance unit, base price with the currency unit, and the over-distance
                        // fee with its unit.
                        String canmile = jsonObj.getString("canmile");
                        String dayfee = jsonObj.getString("dayfee");
                        String outmilefee = jsonObj.getString("outmilefee");

                        LinearLayout childinfolinearLayout = new LinearLayout(context);
                        childinfolinearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                        childinfolinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        childinfolinearLayout.setPadding(5,5,5,5);
                        TextView startdetailstype = new TextView(context);
                        startdetailstype.setTextSize(14);
                        startdetailstype.setPadding(5, 5, 5, 5);
                        startdetailstype.setText(context.getString(R.string.canmiles)+canmile+context.getString(R.string.gonglistr));
                        childinfolinearLayout.addView(startdetailstype);

                        TextView enddetailstype = new TextView(context);
                        enddetailstype.setTextSize(14);
                        enddetailstype.setPadding(5, 5, 5, 5);
                        enddetailstype.setText(context.getString(R.string.baseprice)+dayfee+context.getString(R.string.yuan));
                        childinfolinearLayout.addView(enddetailstype);

                        TextView danweidetailstype = new TextView(context);
                        danweidetailstype.setTextSize(14);
                        danweidetailstype.setPadding(5, 5, 5, 5);
                        danweidetailstype.setText(context.getString(R.string.outmiles) + outmilefee+context.getString(R.string.outmileunit));
                        childinfolinearLayout.addView(danweidetailstype);

                        infolinearLayout.addView(childinfolinearLayout);

                        // Added here for the flat case, mirroring the add after the tier loop.
                        contInfoLinearLayout.addView(infolinearLayout);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Caches the four child views of a row so that a recycled row does not repeat its findViewById
     * calls.
     */
    public final class ViewHolder {
        public TextView carinforView;
        public TextView carnumView;
        public TextView detailpriceView;
        public ImageView carimgView;
    }
}
