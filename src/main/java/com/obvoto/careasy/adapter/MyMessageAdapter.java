/*
 * Binds a list of MyMessage items to rows that show a date, a message whose bracketed title is
 * tinted by type, and a selection check box. The check box is visible only in edit mode, which is
 * set through setIsEditable. Each tick is written back onto the MyMessage itself, so the checked
 * state survives row recycling. After every tick the adapter recounts the checked items across the
 * whole list and passes the total to the registered CountLisntener, if one is set.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MyMessage;
import com.obvoto.careasy.constant.Constant;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter{

    /**
     * Controls check box visibility for all rows; it is changed only through setIsEditable, so the
     * list is redrawn at once.
     */
    private boolean isEditable = false;
    private Context mContext;

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<MyMessage> mList;

    /**
     * Receives the total number of checked messages after each check box click; it may stay null,
     * and then a click only logs.
     */
    public CountLisntener countListener;

    public interface CountLisntener{
        void getCheckedCount(int count);
    }

    public void setCountListener(CountLisntener countListener) {
        this.countListener = countListener;
    }

    public MyMessageAdapter(List<MyMessage> data , Context context){
        super();
        mList = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    public void setIsEditable(boolean isEditable){
        this.isEditable = isEditable;
        // Redraws the visible rows so every check box picks up the new visibility.
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and caches its three views in a ViewHolder only when no recycled row is
        // offered; a recycled row reuses the holder stored in its tag.
        if(null == convertView){
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_mymessage_item, null);
            holder.tv_time = (TextView)convertView.findViewById(R.id.date);
            holder.tv_msg = (TextView)convertView.findViewById(R.id.msg);
            holder.cb = (CheckBox)convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        }else{
            holder = (MyMessageAdapter.ViewHolder) convertView.getTag();
        }

        if(isEditable){
            holder.cb.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the box's space, so the row layout does not shift
            // when edit mode toggles.
            holder.cb.setVisibility(View.INVISIBLE);
        }

        // The state comes from the item, not the view, because a recycled check box still carries
        // the previous row's tick.
        holder.cb.setChecked(mList.get(position).isChecked());

        // The listener is replaced on every bind so that the captured position matches the row now
        // shown.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mList.get(position).setIsChecked(cb.isChecked());

                // Recounts over the whole list rather than adjusting a running total, so the value
                // is right whatever was ticked before. For example, three items with the first and
                // third ticked report 2.
                int count = 0;
                for(int i = 0; i< mList.size();i++){
                    if(mList.get(i).isChecked()){
                        count++;
                    }
                }

                if(null == countListener){
                    Log.e("gac", "countListener is null");
                }else{
                    Log.e("gac", "count:"+count);
                    countListener.getCheckedCount(count);
                }
            }
        });

        setContentSpan(holder.tv_msg , mList.get(position));
        holder.tv_time.setText(mList.get(position).getDateCreated());

        return convertView;
    }

    class ViewHolder{
        public TextView tv_time;
        public TextView tv_msg;
        public CheckBox cb;
    }

    /**
     * Shows the content alone when the title is empty or the literal text "null". Otherwise it
     * prefixes the title, wrapped in the zuozhongkuo and youzhongkuo string resources, and colors
     * only that prefix.
     */
    private void setContentSpan(TextView view , MyMessage msg){

        String typeString = msg.getTitle();
        if(TextUtils.isEmpty(typeString) || "null".equals(typeString)){
            view.setText(msg.getContent());
        }else{
            String start = mContext.getResources().getString(R.string.zuozhongkuo)+typeString+mContext.getResources().getString(R.string.youzhongkuo);
            String content = start+msg.getContent();

            SpannableStringBuilder style = new SpannableStringBuilder(content);

            // The span covers exactly the wrapped title. With one-character wrapper strings and
            // the title "AB", start has length 4, so characters 0 to 3 are colored and the content
            // after them keeps the default color.
            int length = start.length();
            ForegroundColorSpan color;

            // Color the bracketed title according to its message type
            if (typeString.equals(Constant.MSG_LIST[0])) {
                int colorValue = mContext.getResources().getColor(R.color.orangered);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[1])) {
                int colorValue = mContext.getResources().getColor(R.color.green);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[2])) {
                int colorValue = mContext.getResources().getColor(R.color.mediumvioletred);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[3])) {
                int colorValue = mContext.getResources().getColor(R.color.violet);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[4])) {
                int colorValue = mContext.getResources().getColor(R.color.mediumpurple);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[5])) {
                int colorValue = mContext.getResources().getColor(R.color.mediumaquamarine);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[6])) {
                int colorValue = mContext.getResources().getColor(R.color.forestgreen);
                color = new ForegroundColorSpan(colorValue);
            } else if (typeString.equals(Constant.MSG_LIST[7])) {
                color = new ForegroundColorSpan(Color.RED);
            } else {
                // Titles matching none of the eight MSG_LIST entries fall back to black.
                color = new ForegroundColorSpan(Color.BLACK);
            }

            // SPAN_EXCLUSIVE_INCLUSIVE would also color text inserted later right after the
            // prefix; here the text is set once, so only the prefix is tinted.
            style.setSpan(color , 0, length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            view.setText(style);
        }
    }

}
