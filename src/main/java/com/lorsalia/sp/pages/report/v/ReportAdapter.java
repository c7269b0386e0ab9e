/*
 * RecyclerView adapter that shows one LineClickView row per ReportListEntity, titled with the
 * entry's name. It reads the list it was given directly, so callers change that list and then call
 * notifyDataSetChanged. A row click reports ID_CLICKED_ITEM with the row position to the
 * ItemClickListener.
 */
package com.lorsalia.sp.pages.report.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.views.LineClickView;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
      
    private Context mContext;
    private List<ReportListEntity> mList;
    private ItemClickListener mItemClickListener;
    /**
     * Action code the activities check before treating the click data as a row position.
     */
    public  final int ID_CLICKED_ITEM =0X00045355;
    
    
    public ReportAdapter(Context context,  List<ReportListEntity> list, ItemClickListener  clickListener) {
        mContext = context;
        mList = list;
        mItemClickListener = clickListener;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the row root's layout attributes from XML are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_report, null);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mReportLine.setTitleText(mList.get(position).getName());
        // The listener captures the position from bind time and reports that value on click.
        holder.mReportLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes row clicks do nothing.
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(ID_CLICKED_ITEM, position);
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return mList.size();
    }
    
    /**
     * Holds the single row view found by report_line.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LineClickView mReportLine;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mReportLine = itemView.findViewById(R.id.report_line);
        }
    }

}
