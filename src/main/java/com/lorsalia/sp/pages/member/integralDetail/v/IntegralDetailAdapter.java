/*
 * Displays points records plus one trailing footer row whose text follows a load-more status set
 * by the activity. The record list is the activity's own list object, so changes made there or
 * through addMoreItem are what gets bound. Each change here calls notifyDataSetChanged. The item
 * count is the record count plus one, and the last position is always the footer.
 */
package com.lorsalia.sp.pages.member.integralDetail.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class IntegralDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<InteralDetailEntity.RecordsBean> mList;
    private LayoutInflater mInflater;
    //上拉更多状态-默认为2
    private int load_more_status = 2;
     /**
      * Footer states the activity passes to changeMoreStatus.
      */
     static final int PULL_UP_LOAD_MORE = 0;
     static final int LOADING_MORE = 1;
     static final int NO_MORE_DATA = 2;
    /**
     * Used to push the no-more text down by a quarter of this height when there are no records.
     */
    private int mDisplayHeight;

    IntegralDetailAdapter(List<InteralDetailEntity.RecordsBean> mList, Context mContext,int displayHeight) {
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
        this.mDisplayHeight = displayHeight;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.adapter_integral_detail, parent, false);
            return new ItemViewHolder(view);
        }else if (viewType == TYPE_FOOTER){
            View view = mInflater.inflate(R.layout.adapter_load_more, parent, false);
            return new FootViewHolder(view);
        }
        // getItemViewType produces only the two handled types, so it never leads here.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder  instanceof  ItemViewHolder){
            ((ItemViewHolder) holder).integralDate.setText(mList.get(position).getCreatedTime());
            ((ItemViewHolder) holder).integralTitle.setText(mList.get(position).getRemarks());
            // Negative changes show as they are in the secondary colour, positive ones get an
            // explicit plus sign, and zero shows "0" in the theme colour; e.g. 20 shows "+20" and
            // -5 shows "-5".
            if (mList.get(position).getChangeValue() < 0){
                ((ItemViewHolder) holder).integralFraction.setTextColor(UI.getColor(R.color.text_color_g));
                ((ItemViewHolder) holder).integralFraction.setText(mList.get(position).getChangeValue()+"");
            }else if (mList.get(position).getChangeValue() > 0){
                ((ItemViewHolder) holder).integralFraction.setTextColor(UI.getColor(R.color.theme_color));
                ((ItemViewHolder) holder).integralFraction.setText("+"+mList.get(position).getChangeValue());
            }else {
                ((ItemViewHolder) holder).integralFraction.setTextColor(UI.getColor(R.color.theme_color));
                ((ItemViewHolder) holder).integralFraction.setText(mList.get(position).getChangeValue()+"");
            }

            holder.itemView.setTag(position);
        }else if (holder instanceof FootViewHolder) {
            switch (load_more_status) {
                case PULL_UP_LOAD_MORE:
                    ((FootViewHolder) holder).mFootView.setText(UI.getString(R.string.pull_up_will_load_more_data));
                    break;
                case LOADING_MORE:
                    ((FootViewHolder) holder).mFootView.setText(UI.getString(R.string.loading_more));
                    break;
                case NO_MORE_DATA:
                    ((FootViewHolder) holder).mFootView.setPadding(0,getItemCount() == 1 ? mDisplayHeight/4 : 0,0,0);
                    ((FootViewHolder) holder).mFootView.setText(UI.getString(R.string.not_have_more_data));
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getItemCount();
        // The position equal to the record count is the footer; e.g. with 3 records, positions 0
        // to 2 are items and 3 is the footer.
        if (position + 1 == dataItemCount) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public int getItemCount() {
        // Plus one for the footer, so an empty list still shows one row.
        return mList.size() + 1;
    }


    public static class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView mFootView;
        public FootViewHolder(View itemView) {
            super(itemView);
            mFootView = itemView.findViewById(R.id.foot_view_item_tv);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView integralTitle;
        private TextView integralDate;
        private TextView integralFraction;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            integralTitle = itemView.findViewById(R.id.integral_title);
            integralDate = itemView.findViewById(R.id.integral_date);
            integralFraction = itemView.findViewById(R.id.integral_fraction);

        }
    }

    /**
     * Appends to the shared list, so the activity's mList grows as well; the full refresh also
     * rebinds the footer.
     */
    public void addMoreItem(List<InteralDetailEntity.RecordsBean> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Full refresh so the footer rebinds with the new status text.
     */
    public void changeMoreStatus(int status){
        load_more_status = status;
        notifyDataSetChanged();
    }

}
