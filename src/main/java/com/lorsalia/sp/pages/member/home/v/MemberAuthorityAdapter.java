/*
 * RecyclerView adapter that shows member rights as an icon with a short name. Each item is one
 * fifth of the width it is given, so five fit across a row. Tapping an icon stores the bound
 * position on the bean and passes the bean to the ItemClickListener, tagged with ID_AUTHORITY. A
 * ViewHolder takes itemWidth when it is created, so the width has to be set before holders are
 * built.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;

import java.util.List;

public class MemberAuthorityAdapter extends RecyclerView.Adapter<MemberAuthorityAdapter.ViewHolder> {

    /**
     * Passed as the first argument of itemClick so the listener can tell these clicks from its
     * other sources.
     */
    final int ID_AUTHORITY = 4474744;

    private Context mContext;
    private List<MemberInfoEntity.RightsListBean> mList;
    private LayoutInflater intentFilter;
    private ItemClickListener itemClickListener;
    private int itemWidth;

    MemberAuthorityAdapter(Context context, List<MemberInfoEntity.RightsListBean> list, ItemClickListener listener, int width) {
        mContext = context;
        mList = list;
        setItemWidth(width);
        intentFilter = LayoutInflater.from(mContext);
        itemClickListener = listener;
    }

    /**
     * Integer division: 1003 gives 200. A non-positive width keeps the old value, which starts at
     * 0. Holders that already exist keep their old width.
     */
    void setItemWidth(int width) {
        if (width > 0) {
            itemWidth = width / 5;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating without a parent drops the root layout params from the XML; the ViewHolder
        // sets its own.
        return new ViewHolder(intentFilter.inflate(R.layout.adapter_member_authority, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final MemberInfoEntity.RightsListBean memberAuthorityEntity = mList.get(position);
        // Without an icon URL, loads the local resource id from getIconRes instead.
        if (StringUtil.isEmpty(memberAuthorityEntity.getIcon())) {
            Glide.with(mContext)
                    .load(Integer.valueOf(memberAuthorityEntity.getIconRes()))
                    .into(viewHolder.img);
        } else {
            Glide.with(mContext).load(memberAuthorityEntity.getIcon()).into(viewHolder.img);
        }
        viewHolder.name.setText(StringUtil.getContentSubstring(memberAuthorityEntity.getName(), 3));
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // Stores the position from bind time on the bean before the callback, so the
                    // listener knows which item was tapped.
                    memberAuthorityEntity.setItem(position);
                    itemClickListener.itemClick(ID_AUTHORITY, memberAuthorityEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private ImageView img;
        private TextView name;

        public ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            img = view.findViewById(R.id.iv_pic);
            name = view.findViewById(R.id.tv_text);

            // Uses the width at creation time and WRAP_CONTENT height, which fixes the
            // five-per-row sizing.
            root.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
