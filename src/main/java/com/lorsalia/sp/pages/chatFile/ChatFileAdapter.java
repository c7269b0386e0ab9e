/*
 * Outer list adapter for chat files grouped under a title string: each row shows one map key as
 * its heading and a grid of that key's messages below it. Row order follows the LinkedHashMap's
 * insertion order, copied into keys once at construction. Each bound row gets a fresh
 * ChatFileGridAdapter, which passes cell taps to the shared ItemClickListener.
 */
package com.lorsalia.sp.pages.chatFile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.views.MyGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ChatFileAdapter extends BaseAdapter {
    private LinkedHashMap<String, List<DTMessage>> mList;
    /**
     * Snapshot of the map's key order, so row i shows keys.get(i); since getCount reads the live
     * map size, the map must keep the same entries after construction.
     */
    private List<String> keys;
    private Context context;
    private ItemClickListener itemClickListener;


    public ChatFileAdapter(Context context, LinkedHashMap<String, List<DTMessage>> list,ItemClickListener itemClickListener) {
        this.context = context;
        this.mList = list;
        Set<String> key = mList.keySet();
        keys = new ArrayList<String>();
        keys.addAll(key);
        this.itemClickListener=itemClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's title key, not its message list.
        return keys.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //显示数据
        String titleDate=keys.get(position);
        viewHolder.titleText.setText(titleDate);

        List<DTMessage> gridItem=mList.get(titleDate);
        if (gridItem==null){
            return null;
        }
        // A new grid adapter is built on every bind, including for recycled rows, so each row
        // shows its own group's messages.
        ChatFileGridAdapter adapter =
                new ChatFileGridAdapter(context, itemClickListener, gridItem);
        viewHolder.oneDayItems.setAdapter(adapter);

        return convertView;
    }

    class ViewHolder {
        TextView titleText;
        MyGridView oneDayItems;

        ViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.adapter_text);
            oneDayItems = (MyGridView) view.findViewById(R.id.myMyGridView);
        }
    }
}
