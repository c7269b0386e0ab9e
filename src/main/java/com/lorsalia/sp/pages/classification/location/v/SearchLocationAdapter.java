/*
 * Lists city search results in a RecyclerView, one text row per CityEntity showing its name. A tap
 * on a row hands IntentAction.REQUEST_LOCATION_SEARCH and that row's entity to the supplied
 * listener, and the code lets the listener tell this list's clicks from others it handles.
 */
package com.lorsalia.sp.pages.classification.location.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;

import java.util.List;

public class SearchLocationAdapter extends RecyclerView.Adapter<SearchLocationAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: a caller that changes it must notify the adapter. It must not
     * be null, because getItemCount reads its size.
     */
    private List<CityEntity> mList;
    private ItemClickListener mListener;
    private Context context;

    public SearchLocationAdapter(Context context, List<CityEntity> mList, ItemClickListener listener){
        this.context = context;
        this.mList = mList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the row layout params from
        // the RecyclerView and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hot_city_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.searchCityName.setText(mList.get(position).getName());
        holder.searchCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mListener != null)
                    mListener.itemClick(IntentAction.REQUEST_LOCATION_SEARCH, mList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView searchCityName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            searchCityName = (TextView) itemView.findViewById(R.id.search_city_name);
        }
    }
}
