/*
 * Binds growth-value entries to rows of a RecyclerView, one row per entry in the list given at
 * construction. The list is held by reference, so the owner changes it and calls
 * notifyDataSetChanged rather than handing the adapter a new list. Each row shows a title, a date
 * and a score, and how the score is shown depends on the entry type.
 */
package com.lorsalia.sp.pages.member.growUpDetails.v;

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

public class GrowUpDetailsAdapter extends RecyclerView.Adapter<GrowUpDetailsAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<GrowUpDetailsEntity> mList;

    GrowUpDetailsAdapter(Context context, List<GrowUpDetailsEntity> list){
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflates the row layout without a parent; the holder looks up its three text views once
        // here instead of on every bind.
        return new ViewHolder(inflater.inflate(R.layout.adapter_grow_up_details, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        GrowUpDetailsEntity entity = mList.get(i);

        holder.title.setText(entity.getTitle());
        holder.date.setText(entity.getCreatedTime());
        // Type 1 entries show no score and use a different title color; any other type shows the
        // value with a plus sign, e.g. value 20 becomes "+20".
        if(entity.getType() == 1){
            holder.score.setText("");
            holder.title.setTextColor(UI.getColor(R.color.dele_user_color));
        }else{
            holder.score.setText("+" + entity.getValue());
            holder.title.setTextColor(UI.getColor(R.color.text_color));
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so entries the owner appends appear after a notify call.
        return mList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title, date, score;
        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_date);
            score = itemView.findViewById(R.id.tv_score);
        }
    }
}
