/*
 * Binds robot commodities to cards in a two-column grid: a picture loaded with Glide, the
 * description, industry and price, and a click that reports the item back. It reads the list it
 * was given directly, so whoever owns that list changes it and then notifies the adapter. Each
 * picture fills its cell width and gets a height from setIconSize, which starts from half the
 * display width.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class RobotShopListAdapter extends RecyclerView.Adapter<RobotShopListAdapter.ViewHolder> {

    private Context mContext;
    private List<RobotCommodityEntity> mList;
    private ItemClickListener itemClickListener;
    /**
     * Half the display width, which is the width of one of the two grid columns; for example, 1080
     * gives 540.
     */
    private int itemIconWidth;
    public RobotShopListAdapter(Context context, List<RobotCommodityEntity> list, ItemClickListener listener, int displayWidth) {
        this.mContext = context;
        this.mList = list;
        this.itemClickListener = listener;
        this.itemIconWidth = displayWidth/2;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CardView root;
        ImageView icon;
        TextView title;
        TextView industry;
        TextView price;

        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
            industry = view.findViewById(R.id.tv_industry);
            price = view.findViewById(R.id.tv_price);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout attributes on the item's root are not applied
        // from the grid.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_robot_shop_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final RobotCommodityEntity data = mList.get(i);
        // Placeholder shown until the picture has loaded.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.shop_empty_pic_rectangle);
        Glide.with(mContext).load(data.getPicture()).apply(requestOptions).into(viewHolder.icon);
        // Width and height are both passed as itemIconWidth, so the picture slot comes out square.
        setIconSize(viewHolder.icon, String.valueOf(itemIconWidth), String.valueOf(itemIconWidth));
        viewHolder.title.setText(data.getDescription());
        viewHolder.industry.setText(data.getIndustry());
        viewHolder.price.setText(String.format(UI.getString(R.string.rmb_price), data.getPrice()));
        // A new listener is set on every bind and captures the item at this position, so reused
        // holders report their current item.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.itemClick(R.id.tag_robot_shop_list_adapter_item_click_id, data);
                }
            }
        });
    }

    /**
     * Makes the view fill its width and derives the height from h, scaled by the ratio of
     * itemIconWidth to w with the larger value over the smaller. When w and h both equal
     * itemIconWidth, for example 540, the difference is 0, so scale is 540/540 = 1 and the height
     * is 540.
     */
    private void setIconSize(View view, String w, String h) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Empty size strings fall back to wrapping the content.
        if (StringUtil.isEmpty(h) || StringUtil.isEmpty(w)) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            boolean scaleWithWidth = (itemIconWidth - Integer.valueOf(w)) > 0;
            float scale;
            if (scaleWithWidth) {
                scale = (float) itemIconWidth / Integer.valueOf(w);
            } else {
                scale = (float) Integer.valueOf(w) / itemIconWidth;
            }
            layoutParams.height = (int) (Float.valueOf(h) * scale);
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
