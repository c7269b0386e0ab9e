/*
 * Lists the rights of one grade as rows that expand to show their HTML remarks in a WebView and,
 * for some rights, a collect button. mBooleanMap records which positions are open. Each bind
 * resets a row to closed, then opens it only when its position equals mItem. A tap on the row
 * toggles it by reading the map.
 */
package com.lorsalia.sp.pages.member.equity.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class MemberVeEquityAdapter extends RecyclerView.Adapter<MemberVeEquityAdapter.ViewHolder> {

    private List<MemberEquityEntity.RightsListBean> mList;
    /**
     * Open state per position. It lasts only until the row is rebound, since onBindViewHolder
     * writes false first.
     */
    private SparseBooleanArray mBooleanMap = new SparseBooleanArray();
    /**
     * The row to open on first display, taken from the item extra; -1 means none.
     */
    private int mItem;
    private Context mContext;

    MemberVeEquityAdapter(List<MemberEquityEntity.RightsListBean> list, Context context, int item) {
        mList = list;
        mItem = item;
        mContext = context;
    }

    /**
     * Sets mItem to -1 before refreshing, so after a grade switch every row starts closed and the
     * old item position does not open a right of the new grade.
     */
    void updateList(){
        mItem = -1;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_member_ve_quity, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        //初始化map集合
        mBooleanMap.put(position, false);
        //加载图标
        GlideUtil.getInstance(new RequestOptions()).glideLoad(mList.get(position).getIcon(), viewHolder.equityImg, 0);
        viewHolder.equityTitle.setText(mList.get(position).getName());
        // The icon is reset to closed here; openItem swaps it when this row is the one to open.
        viewHolder.equityList.setImageResource(R.mipmap.vip_list_close_icon);

        if (position == mItem) {
            openItem(viewHolder, position);
        } else {
            openNoItem(viewHolder, position);
        }

        viewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map, not the icon, decides the toggle; position is the one captured at bind
                // time.
                if (mBooleanMap.get(position)) {
                    openNoItem(viewHolder, position);
                } else {
                    openItem(viewHolder, position);
                }
            }
        });
    }

    private void openNoItem(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.equityList.setImageResource(R.mipmap.vip_list_close_icon);
        mBooleanMap.put(position, false);
        viewHolder.equityContentText.setVisibility(View.GONE);
        viewHolder.equityContentButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeItem;
        private ImageView equityImg, equityList;
        private TextView equityTitle, equityContentButton;
        private WebView equityContentText;

        public ViewHolder(@NonNull View item) {
            super(item);

            relativeItem = item.findViewById(R.id.relative_item);
            equityImg = item.findViewById(R.id.equity_img);
            equityTitle = item.findViewById(R.id.equity_title);
            equityList = item.findViewById(R.id.equity_list);
            equityContentText = item.findViewById(R.id.equity_content_text);
            equityContentButton = item.findViewById(R.id.equity_content_button);
        }
    }

    private void openItem(@NonNull ViewHolder viewHolder, int position) {
        //设置垂直列表开闭
        viewHolder.equityList.setImageResource(R.mipmap.vip_list_open_icon);
        mBooleanMap.put(position, true);
        final String remarks = mList.get(position).getRemarks();

        // post queues the load on the UI thread instead of running it during binding. The remarks
        // are loaded as text/html in UTF-8 with no base URL.
        viewHolder.equityContentText.post(new Runnable() {
            @Override
            public void run() {
                viewHolder.equityContentText.loadDataWithBaseURL(null, remarks, "text/html", "UTF-8", null);
            }
        });

        viewHolder.equityContentButton.setText(UI.getString(R.string.collect_immediately));
        // Only a receiveWay of 0 shows the collect button; any other value hides it.
        if (mList.get(position).getReceiveWay() == 0) {
            viewHolder.equityContentButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.equityContentButton.setVisibility(View.GONE);
        }

        viewHolder.equityContentText.setVisibility(View.VISIBLE);
    }

}
