/*
 * RecyclerView adapter that shows PoiItems as title and snippet rows with a single-choice check
 * mark tracked by checkedIndex. It keeps a reference to the caller's list rather than a copy, so
 * the caller's changes show once it notifies. Clicking a row moves the check, redraws the old and
 * new rows, and reports the chosen item to the listener. In single mode no check mark is ever
 * shown.
 */
package com.lorsalia.sp.pages.loaction.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    private List<PoiItem> mList;
    private ItemClickListener mListener;
    /**
     * -1 means nothing chosen yet; outside single mode the first bind turns it into 0, making row
     * 0 the default choice.
     */
    private int checkedIndex = -1;
    /**
     * When true, every row's check mark is hidden, whatever checkedIndex holds.
     */
    private boolean single;

    public LocationAdapter(List<PoiItem> list, ItemClickListener listener) {
        this.mList = list;
        mListener = listener;
        single = false;
    }

    public LocationAdapter(List<PoiItem> list, ItemClickListener listener,boolean single) {
        this.mList = list;
        mListener = listener;
        this.single = single;
    }



    /**
     * No bounds check is made here; getCheckedData maps an index past the end back to row 0.
     */
    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public PoiItem getCheckedData(){
        // An index past the end of a non-empty list yields the first item, e.g. checkedIndex 5
        // with 3 rows returns row 0; an empty list yields null.
        if (checkedIndex >= mList.size() && mList.size() > 0){
            return mList.get(0);
        }else if (mList.size() > 0){
            return mList.get(checkedIndex);
        }else{
            return null;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        PoiItem item = mList.get(position);

        // The default-choice branch only sets the index; it does not touch this row's mark
        // visibility in that pass.
        if (checkedIndex == -1 && !single) {
            checkedIndex = 0;
        } else if (checkedIndex == position) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.GONE);
        }

        if(single){
            // Single mode overrides whichever branch ran above.
            holder.checked.setVisibility(View.GONE);
        }

        holder.title.setText(item.getTitle());
        holder.tips.setText(item.getSnippet());
        // position is captured when the row is bound; notifyItemChanged rebinds rows, so the
        // captured value is refreshed with each redraw.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选中的位置跟之前的一样则不做处理
                if (checkedIndex == position) return;

                //刷新之前选中的item
                notifyItemChanged(checkedIndex);
                //重置选中位置
                checkedIndex = position;
                //刷新之后选中的item
                notifyItemChanged(checkedIndex);
                //item锁定回调
                if (mListener != null) {
                    mListener.itemClick(R.id.tag_location_adapter_clicked_one_location_id, mList.get(checkedIndex));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView tips;
        ImageView checked;
        View mClick;

        ViewHolder(View itemView) {
            super(itemView);
            mClick = itemView.findViewById(R.id.rl_click);
            title = itemView.findViewById(R.id.tv_title);
            tips = itemView.findViewById(R.id.tv_tips);
            checked = itemView.findViewById(R.id.iv_checked);
        }
    }
}
