/*
 * Shows the city list with a hot-city block at the top, followed by cities grouped under
 * pinyin-initial headers, and builds a letter-to-position index for the side bar. The list object
 * is shared with the owning activity, which changes it and then calls notifyList with the hot
 * count, so headers and index are rebuilt together.
 */
package com.lorsalia.sp.pages.classification.location.v;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

import java.util.LinkedHashMap;
import java.util.List;

public class CityAllAdapter extends RecyclerView.Adapter<CityAllAdapter.ViewHolder> {

    private Context context;
    private List<CityEntity> mList;
    private ItemClickListener itemClickListener;
    /**
     * Number of hot entries at the head of mList. It is 0 until notifyList sets it, and it bounds
     * both header hiding and index building.
     */
    private int hotCount = 0;

    /**
     * Maps a pinyin initial to the first list position under it, in list order. The two fixed
     * marker keys map to -2, which the activity treats as scroll to top.
     */
    private LinkedHashMap<String, Integer> wordIndex;

    public CityAllAdapter(Context mContext, List<CityEntity> list, ItemClickListener listener) {
        this.context = mContext;
        this.mList = list;
        this.itemClickListener = listener;
        initWordIndexMap();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_city_all, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        CityEntity entity = mList.get(position);
        // Position 0 always carries the hot-city label at 16sp with no background. The other
        // branch restores the size and background saved in the holder, because a recycled holder
        // may last have been bound at position 0.
        if (position == 0) {
            holder.cityPinyin.setVisibility(View.VISIBLE);
            holder.cityPinyin.setText(UI.getString(R.string.hot_city));
            holder.cityPinyin.setTextSize(16);
            holder.mLinear.setBackground(null);
        } else {
            holder.cityPinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.pinyinTextSize);
            holder.mLinear.setBackground(holder.linearBackground);
            // Rows inside the hot block show no header. Outside it, a header appears only when the
            // initial differs from the row above: rows B, B, C show headers on the first B and on
            // C.
            if (entity.isHot() && position < hotCount) {
                holder.cityPinyin.setVisibility(View.GONE);
            } else {
                if (entity.getPinyinFirst().equals(mList.get(position - 1).getPinyinFirst())) {
                    holder.cityPinyin.setVisibility(View.GONE);
                } else {
                    holder.cityPinyin.setVisibility(View.VISIBLE);
                    holder.cityPinyin.setText(entity.getPinyinFirst());
                }
            }
        }
        holder.cityItem.setText(entity.getName());
        //添加监听事件
        holder.cityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.itemClick(IntentAction.ACTION_LOCATION_CITY_ITEM, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView cityPinyin;
        private TextView cityItem;
        private LinearLayout mLinear;
        private float pinyinTextSize;
        private Drawable linearBackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cityPinyin = (TextView) itemView.findViewById(R.id.city_Pinyin);
            cityItem = (TextView) itemView.findViewById(R.id.city_item);
            mLinear = (LinearLayout) itemView.findViewById(R.id.adapter_linear);
            pinyinTextSize = cityPinyin.getTextSize();
            linearBackground = mLinear.getBackground();
        }
    }

    private synchronized void initWordIndexMap() {
        if (wordIndex == null) {
            wordIndex = new LinkedHashMap<>();
        }
        wordIndex.clear();
        wordIndex.put("回到",-2);
        wordIndex.put("顶部",-2);
        for (int i = 0; i < mList.size(); i++) {
            CityEntity current = mList.get(i);
            // Skips the hot block so letters point into the main list. With hotCount 2 and
            // initials [B, S, B, C], rows 0 and 1 are skipped and the map gets B to 2 and C to 3.
            if (!current.isHot() || i > hotCount - 1) {//正常字母
                if (i != 0) {
                    CityEntity entity = mList.get(i - 1);
                    if (entity == null || !current.getPinyinFirst().equals(entity.getPinyinFirst())) {
                        wordIndex.put(current.getPinyinFirst(), i);
                    }
                } else {
                    wordIndex.put(current.getPinyinFirst(), 0);
                }
            }
        }
    }

    /**
     * hotCount must be set before the index is rebuilt, since initWordIndexMap reads it.
     */
    void notifyList(int hotCount) {
        this.hotCount = hotCount;
        initWordIndexMap();
        notifyDataSetChanged();
    }

    /**
     * Returns the map itself, which a later initWordIndexMap clears and refills in place.
     */
    synchronized LinkedHashMap<String, Integer> getWordArray() {
        return wordIndex;
    }
}
