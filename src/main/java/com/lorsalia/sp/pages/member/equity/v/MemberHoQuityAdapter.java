/*
 * Draws the grade strip, one card per MemberEquityEntity, with its name and rights count. Two
 * markers decide each card's look: clickedItemIndex, the selected card, and userLevel, the grade
 * passed in as the user's own. Selected cards are full size and the others are scaled to 0.9. The
 * user's grade shows the current badge and the highlighted border whether or not it is selected.
 * Tapping another card moves the selection, rebinds the old and new cards, and hands that grade's
 * rights list to the listener.
 */
package com.lorsalia.sp.pages.member.equity.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class MemberHoQuityAdapter extends RecyclerView.Adapter<MemberHoQuityAdapter.ViewHolder> {

    private List<MemberEquityEntity> mList;
    private ItemClickListener mListener;

    /**
     * Starts at 0, so the first card is selected until updateClickIndex or a tap changes it.
     */
    private int clickedItemIndex;
    /**
     * Passed as the first argument of itemClick on every tap.
     */
    public final int ID_GRADE_CLICKED = 35;
    private int userLevel;
    /**
     * Rebuilt on each bind. The style helpers add spans to it, so they are only valid right after
     * onBindViewHolder has set it and nameLength.
     */
    private SpannableString spanStr;
    private int nameLength;

    public MemberHoQuityAdapter(List<MemberEquityEntity> mList, ItemClickListener listener, int grade) {
        mListener = listener;
        this.mList = mList;
        userLevel = grade;
    }

    /**
     * Selects the first entity whose grade equals userLevel. If none matches, the previous index
     * stays, which is 0 before any tap.
     */
    void updateClickIndex() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getGrade() == userLevel) {
                clickedItemIndex = i;
                return;
            }
        }
    }

    public int getClickedItemIndex() {
        return clickedItemIndex;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_member_quity, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final MemberEquityEntity entity = mList.get(position);

        // The text is "name\nN 大权益". The spans below colour the name (0 to nameLength) and the
        // text after the '\n' (nameLength + 1 to the end).
        nameLength = String.valueOf(mList.get(position).getMembershipName()).length();
        // String.valueOf and the concatenation both turn a null name into "null", so nameLength
        // still matches the text. For a name "Gold" with 3 rights the text is "Gold\n3 大权益", 10
        // chars long: the name span covers 0 to 4 and the second span covers 5 to 10.
        spanStr = new SpannableString(mList.get(position).getMembershipName() + '\n' + mList.get(position).getRightsList().size() + " 大权益");
        // Four looks: the selected user grade gets isClick(true), a selected other grade gets
        // isClick(false) with the black border, the unselected user grade keeps the badge at 0.9
        // scale, and any other card is small and gray.
        if (clickedItemIndex == position) {
            if (entity.getGrade() == userLevel) {
                isClick(holder, true);
            } else {
                isClick(holder, false);
            }
        } else {
            if (entity.getGrade() == userLevel) {
                isOriginClick(holder);
            } else {
                isNoCilck(holder);
            }
        }

        // Set here again because isNoCilck only adds spans and does not set the text itself.
        holder.mQuityText.setText(spanStr);
        holder.mQuityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. The old index is saved before it is
                // overwritten so both cards can be rebound.
                int previousIndex = clickedItemIndex;
                // Tapping the selected card does nothing and does not notify the listener.
                if (position == clickedItemIndex) return;

                clickedItemIndex = position;
                notifyItemChanged(previousIndex);
                notifyItemChanged(clickedItemIndex);

                if (mListener != null) {
                    mListener.itemClick(ID_GRADE_CLICKED, entity.getRightsList());
                }
            }
        });

    }

    private void isNoCilck(@NonNull ViewHolder holder) {
        holder.mQuityText.setScaleX(0.9f);
        holder.mQuityText.setScaleY(0.9f);
        holder.mCurrentText.setVisibility(View.GONE);
        holder.mQuityText.setBackground(UI.getDrawable(R.drawable.textview_border_gray));
        spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color)), 0, nameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color_g)), nameLength + 1, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The true flag makes AbsoluteSizeSpan read 14 as dip rather than pixels.
        spanStr.setSpan(new AbsoluteSizeSpan(14, true), nameLength + 1, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void isClick(ViewHolder holder, boolean b) {
        holder.mQuityText.setScaleX(1f);
        holder.mQuityText.setScaleY(1f);
        if (b) {
            holder.mCurrentText.setVisibility(View.VISIBLE);
            holder.mQuityText.setBackground(UI.getDrawable(R.drawable.textview_border_origin));
            spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color_brown)), 0, nameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.dele_user_color)), nameLength + 1, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new AbsoluteSizeSpan(14, true), nameLength + 1, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            holder.mCurrentText.setVisibility(View.GONE);
            holder.mQuityText.setBackground(UI.getDrawable(R.drawable.textview_border_black));
            spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color)), 0, nameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color_g)), nameLength + 1, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new AbsoluteSizeSpan(14, true), nameLength + 1, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mQuityText.setText(spanStr);
    }

    private void isOriginClick(ViewHolder holder) {
        holder.mQuityText.setScaleX(0.9f);
        holder.mQuityText.setScaleY(0.9f);
        holder.mCurrentText.setVisibility(View.VISIBLE);
        holder.mQuityText.setBackground(UI.getDrawable(R.drawable.textview_border_origin));
        //设置字体颜色
        spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color_brown)), 0, nameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(UI.getColor(R.color.dele_user_color)), nameLength + 1, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(14, true), nameLength + 1, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.mQuityText.setText(spanStr);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mQuityText, mCurrentText;

        public ViewHolder(@NonNull View item) {
            super(item);
            mQuityText = item.findViewById(R.id.quity_text);
            mCurrentText = item.findViewById(R.id.current_text);
        }

    }

}
