/*
 * Shows one page of an emoji grid: page index takes up to 20 codes from the shared array, starting
 * at index * 20, and adds a delete cell in the last position. getView builds a new cell on each
 * call and sends taps to the ItemClickListener, with the emoji code for an emoji cell and null for
 * the delete cell. The height of the first emoji cell is measured once, kept in itemHeight and
 * then used for the delete cell, so both kinds of cell match in height.
 */
package com.lorsalia.sp.views.chatBottomView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class FaceItemAdapter extends BaseAdapter {

    private Context context;
    private ItemClickListener mListener;
    /**
     * Stays 0 until an emoji cell has been measured; if it is still 0 when the delete cell is
     * built, that cell keeps MATCH_PARENT height.
     */
    private int itemHeight;

    private int[] mList;

    /**
     * Zero-based page number; the cells of this adapter start at mList[index * 20].
     */
    private int index;

    FaceItemAdapter(int[] list, Context context, int index, ItemClickListener listener){
        mList = list;
        this.context = context;
        this.index = index;
        this.mListener = listener;

    }

    @Override
    public int getCount() {

        // Example: with 45 codes and page 2, ab is 40 and 5 codes remain, so there are 6 cells (5
        // emoji plus delete); a full page gives 20 + 1 = 21.
        int ab = index * 20;
        if((mList.length - ab) < 20){
            return (mList.length - ab) + 1;
        }

        return 21;
    }

    @Override
    public Object getItem(int position) {
        return mList[position + index * 20];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The delete cell always takes the last position, however many emoji the page holds.
        boolean isDel = position == getCount() - 1;
        if(isDel){
            ImageView ivDel = new ImageView(context);
            ivDel.setImageResource(R.mipmap.face_del_ico_dafeult);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(itemHeight > 0)
                params.height = itemHeight;

            ivDel.setLayoutParams(params);
            ivDel.setPadding(UI.dip2px(3), UI.dip2px(5), UI.dip2px(3), UI.dip2px(5));

            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null)
                        mListener.itemClick(R.id.tag_face_item_adapter_delete_emoji_item_click_id, null);
                }
            });

            return ivDel;
        }else{
            // The position is offset by the page start, so position 3 on page 1 reads mList[23].
            final int emojiCode = mList[index * 20 + position];
            TextView tvS = new TextView(context);
            tvS.setTextSize(UI.dip2px(8));
            tvS.setTextColor(UI.getColor(R.color.black));
            tvS.setGravity(Gravity.CENTER_HORIZONTAL);
            tvS.setText(StringUtil.getEmojiStringByUnicode(emojiCode));

            tvS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null)
                        mListener.itemClick(R.id.tag_face_item_adapter_emoji_item_click_id, emojiCode);
                }
            });

            // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural height; it is
            // taken once and kept for the delete cells built later.
            if(itemHeight == 0){
                tvS.measure(0, 0);
                itemHeight = tvS.getMeasuredHeight();
            }

            return tvS;
        }
    }
}
