/*
 * Feeds one page of category entries into a GridView. Each cell is inflated from
 * adapter_classify_item, cached through a ViewHolder tag, and shows the entry's subject plus an
 * icon loaded with Glide. Tapping a cell calls the ItemClickListener with ID_CLASSIFY_ITEM and the
 * entity, which DiscoveryFragment turns into a web page launch. updateList swaps the contents in
 * place and asks the grid to redraw.
 */
package com.lorsalia.sp.pages.fragments.discovery.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;

import java.util.List;

public class ClassifyGridAdapter extends BaseAdapter {

    /**
     * updateList clears and refills this very list object, so DiscoveryFragment hands each page
     * its own copy.
     */
    private List<ClassifyEntity> mList;
    private Context mContext;
    private LayoutInflater inflate;
    private ItemClickListener mListener;
    /**
     * Passed to the listener as the code, so a receiver that serves several click sources can tell
     * category taps apart.
     */
    public static int ID_CLASSIFY_ITEM = 887;

    ClassifyGridAdapter(List<ClassifyEntity> list, Context context, ItemClickListener listener){
        this.mList = list;
        mContext = context;
        inflate = LayoutInflater.from(mContext);
        this.mListener = listener;
    }

    /**
     * Clearing and then adding keeps the same list instance that getCount and getView read on
     * every pass.
     */
    void updateList(List<ClassifyEntity> notList){
        mList.clear();
        mList.addAll(notList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across updateList.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClassifyEntity classifyEntity = mList.get(i);
        // Only a newly inflated cell gets a holder; a recycled view already carries one in its
        // tag.
        if(view == null){
            view = inflate.inflate(R.layout.adapter_classify_item, null);
            ViewHolder vh = new ViewHolder(view);
            view.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        vh.title.setText(classifyEntity.getSubject());

        // The click listener is replaced on every bind, so a recycled cell reports the entity now
        // at position i rather than the one it showed before.
        vh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.itemClick(ID_CLASSIFY_ITEM, classifyEntity);
                }
            }
        });

        Glide.with(mContext).load(classifyEntity.getIcon()).into(vh.icon);

        return view;
    }

    /**
     * Holds the cell's three child views so findViewById runs once per inflated cell.
     */
    class ViewHolder{
        private ImageView icon;
        private TextView title;
        private RelativeLayout root;

        public ViewHolder(View view){
            icon = (ImageView) view.findViewById(R.id.grid_img);
            title = (TextView) view.findViewById(R.id.title);
            root = (RelativeLayout) view.findViewById(R.id.item_root);
        }

    }

}
