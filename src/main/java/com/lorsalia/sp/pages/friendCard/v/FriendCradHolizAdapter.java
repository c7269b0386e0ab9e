/*
 * Shows a list of child module beans as text rows and highlights one selected row. The selection
 * starts at position 0. Tapping a different row moves the highlight, rebinds the old and new rows,
 * and passes that row's bean to the click listener. clickedItemIndex is the only state shared
 * between binding and the click handler.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class FriendCradHolizAdapter extends RecyclerView.Adapter<FriendCradHolizAdapter.ViewHolder>{
    /**
     * Passed as the first argument of every itemClick call made by this adapter.
     */
    public static final int HOUSE_PROPERTY_ID = 85083205;
    private Context mContext;
    private List<VisitingCardEntity.ChildModuleBean>  mList;
    /**
     * Defaults to 0, so the first row is drawn as selected before any tap.
     */
    private int clickedItemIndex;
    private  ItemClickListener itemClickListener;


    public FriendCradHolizAdapter(Context context, List<VisitingCardEntity.ChildModuleBean> mList, ItemClickListener itemClickListener) {
        this.mContext = context;
        this.mList = mList;
        this.itemClickListener =itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friendcard_holiz, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Both branches set the background and the text colour because row views are recycled. A
        // view last drawn as selected must be reset when it is bound to another position.
        if (clickedItemIndex == position) {
            holder.mTextTe.setBackground(UI.getDrawable(R.drawable.shape_user_info_pressed_view_bg));
            holder.mTextTe.setTextColor(UI.getColor(R.color.white));
        } else {
            holder.mTextTe.setBackground(UI.getDrawable(R.drawable.shape_user_info_normal_view_bg));
            holder.mTextTe.setTextColor(UI.getColor(R.color.theme_color));
        }
        final VisitingCardEntity.ChildModuleBean data = mList.get(position);
        holder.mTextTe.setText(data.getName());
        // Tapping the already selected row returns at once and does not notify the listener.
        holder.mTextTe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == clickedItemIndex) {
                    return;
                }
                final int previousClickedPosition = clickedItemIndex;
                clickedItemIndex = position;

                // Rebinding only the two affected rows swaps their styles. For example, with row 0
                // selected, tapping row 2 redraws row 0 as normal and row 2 as pressed, and no
                // other rows are touched.
                notifyItemChanged(previousClickedPosition);
                notifyItemChanged(clickedItemIndex);

                itemClickListener.itemClick(HOUSE_PROPERTY_ID,data);


            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mTextTe;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextTe = (TextView) itemView.findViewById(R.id.text_te);


        }
    }

}
