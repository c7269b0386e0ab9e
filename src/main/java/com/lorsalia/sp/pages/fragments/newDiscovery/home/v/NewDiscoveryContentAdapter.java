/*
 * Renders discovery content cards in a RecyclerView from a list it holds by reference without
 * copying, so whoever owns that list changes it and then notifies the adapter. Every card uses one
 * layout holding all four sections. Binding hides all four and shows the one that matches the card
 * type: 1 recommendations, 5 find-house, 3 and 4 word chips, 2 robot ranking. Each section's rows
 * are built in code into a container that is emptied first, because holders are recycled. Taps on
 * rows, buttons and chips go to the shared ItemClickListener with a tag id and the tapped bean.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.AutoNextLineView;
import com.lorsalia.sp.views.HeadImageView;

import java.util.List;

public class NewDiscoveryContentAdapter extends RecyclerView.Adapter<NewDiscoveryContentAdapter.ViewHolder> {

    private Context mContext;
    private List<NewDiscoveryContentEntity>mList;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Screen width in pixels, used only to size the robot top box in each holder.
     */
    private int displayWidth;

    NewDiscoveryContentAdapter(Context context, List<NewDiscoveryContentEntity>mList, ItemClickListener itemClickListener, int displayWidth) {
        this.displayWidth = displayWidth;
        this.mContext = context;
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Non-static inner class, so its constructor can read the adapter's displayWidth.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private View recommendRoot;
        private TextView recommendTitle;
        private LinearLayout recommendItemBox;

        private View hotWordsRoot;
        private TextView hotWordsTitle;
        private AutoNextLineView hotWordsItemBox;

        private View findHouseRoot;
        private TextView findHouseTitle;
        private LinearLayout findHouseItemBox;

        private View robotRoot;
        private View oneBox;
        private View twoBox;
        private View threeBox;

        //头像
        private HeadImageView oneHead;
        private HeadImageView twoHead;
        private HeadImageView threeHead;

        private TextView oneName;
        private TextView twoName;
        private TextView threeName;

        private TextView onePrice;
        private TextView twoPrice;
        private TextView threePrice;

        private LinearLayout robotItemBox;

        public ViewHolder(View itemView) {
            super(itemView);
            recommendRoot = itemView.findViewById(R.id.recommend_root);
            recommendTitle = itemView.findViewById(R.id.tv_recommend_title);
            recommendItemBox = itemView.findViewById(R.id.box_recommed);

            hotWordsRoot = itemView.findViewById(R.id.hot_words_root);
            hotWordsTitle = itemView.findViewById(R.id.tv_hot_words_title);
            hotWordsItemBox = itemView.findViewById(R.id.box_hot_words);
            // The word container is set to wrap chips onto new lines, with 5dp by 5dp spacing.
            hotWordsItemBox.setAllowNextLine(true);
            hotWordsItemBox.setSpacePadding(UI.dip2px(5), UI.dip2px(5));

            findHouseRoot = itemView.findViewById(R.id.find_house_root);
            findHouseTitle = itemView.findViewById(R.id.tv_find_house_title);
            findHouseItemBox = itemView.findViewById(R.id.box_find_house);

            // The robot top box below is sized to the display width less 30dp; e.g. on a 1080 px
            // screen where 30dp is 90 px, it gets 990 px.
            robotRoot = itemView.findViewById(R.id.robot_before_root);
            ((LinearLayout)itemView.findViewById(R.id.robot_top_box)).setLayoutParams(new LinearLayout.LayoutParams(displayWidth - UI.dip2px(30), LinearLayout.LayoutParams.WRAP_CONTENT));

            oneBox = itemView.findViewById(R.id.one_box);
            twoBox = itemView.findViewById(R.id.two_box);
            threeBox = itemView.findViewById(R.id.three_box);

            oneHead = itemView.findViewById(R.id.tv_one_level);
            twoHead = itemView.findViewById(R.id.tv_two_level);
            threeHead = itemView.findViewById(R.id.tv_three_level);

            oneName = itemView.findViewById(R.id.tv_one_name);
            twoName = itemView.findViewById(R.id.tv_two_name);
            threeName = itemView.findViewById(R.id.tv_three_name);

            onePrice = itemView.findViewById(R.id.tv_one_price);
            twoPrice = itemView.findViewById(R.id.tv_two_price);
            threePrice = itemView.findViewById(R.id.tv_three_price);
            robotItemBox = itemView.findViewById(R.id.box_robot_ranking);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All cards share one layout containing every section, so any holder can show any card
        // type. Inflated against the list so the card keeps its full width.
        return new ViewHolder(inflater.inflate(R.layout.adapter_new_discovery_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // All sections are hidden first because a recycled holder may still show its previous
        // card's section; a card type other than 1 to 5 leaves the item blank.
        final NewDiscoveryContentEntity entity = mList.get(position);
        holder.recommendRoot.setVisibility(View.GONE);
        holder.findHouseRoot.setVisibility(View.GONE);
        holder.hotWordsRoot.setVisibility(View.GONE);
        holder.robotRoot.setVisibility(View.GONE);
        if (entity.getCardType() == 1) { //智能推荐
            drawRecommendLayout(holder, entity);
        } else if (entity.getCardType() == 5) { //解决找房难问题
            drawFindHouseLayout(holder, entity);
        } else if (entity.getCardType() == 3 || entity.getCardType() == 4) {//热门词汇 && 提问
            drawHotWordsLayout(holder, entity);
        } else if (entity.getCardType() == 2) { //机器人价值排行榜

            drawRobotValuesLayout(holder, entity.getValues());
        }
    }

    /**
     * The first three values fill the fixed top slots, and every later value becomes an inflated
     * row below them. Slots past the list size are INVISIBLE rather than GONE, so they keep their
     * space. With two values the third slot is blank but still sized; with none the loop is
     * skipped and all three are blank.
     */
    private void drawRobotValuesLayout(ViewHolder holder, List<RobotValuesEntity> values) {
        holder.robotRoot.setVisibility(View.VISIBLE);
        // Rows from an earlier bind are removed first, since this holder may be recycled.
        holder.robotItemBox.removeAllViews();
        holder.oneBox.setVisibility(values.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.twoBox.setVisibility(values.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.threeBox.setVisibility(values.size() > 2 ? View.VISIBLE : View.INVISIBLE);

        for (int i=0; i<values.size(); i++) {

            final RobotValuesEntity value = values.get(i);
            if (i == 0) {
                holder.oneHead.setImagesData(value.getHeadImgUrl());
                holder.oneName.setText(value.getRobotName());
                holder.onePrice.setText(StringUtil.handlePrice(String.valueOf(value.getRobotValue())));
            } else if (i == 1) {
                holder.twoHead.setImagesData(value.getHeadImgUrl());
                holder.twoName.setText(value.getRobotName());
                holder.twoPrice.setText(StringUtil.handlePrice(String.valueOf(value.getRobotValue())));
            } else if (i == 2) {
                holder.threeHead.setImagesData(value.getHeadImgUrl());
                holder.threeName.setText(value.getRobotName());
                holder.threePrice.setText(StringUtil.handlePrice(String.valueOf(value.getRobotValue())));
            } else {
                // Inflated with no parent, so the row root's layout attributes are not applied;
                // the row is added to the ranking box further down.
                View robotView = inflater.inflate(R.layout.item_new_discovery_content_robot_ranking_list, null);
                HeadImageView headView = robotView.findViewById(R.id.tv_icon);
                TextView levelView = robotView.findViewById(R.id.tv_level);
                TextView nameView = robotView.findViewById(R.id.tv_name);
                TextView statusView = robotView.findViewById(R.id.tv_status);
                TextView priceView = robotView.findViewById(R.id.tv_price);
                View root = robotView.findViewById(R.id.robot_root);
                // Rows alternate background by index: i = 3, the fourth entry, is odd and gets
                // color_6926E1, while i = 4 gets color_5B17D2.
                if (i%2 == 0) {
                    root.setBackgroundColor(UI.getColor(R.color.color_5B17D2));
                } else {
                    root.setBackgroundColor(UI.getColor(R.color.color_6926E1));
                }
                // The displayed rank is one-based, so index 3 shows 4.
                levelView.setText(String.valueOf(i+1));
                headView.setImagesData(value.getHeadImgUrl());
                nameView.setText(value.getRobotName());
                statusView.setVisibility(View.GONE);
                priceView.setText(StringUtil.handlePrice(String.valueOf(value.getRobotValue())));

                // Only rows from the fourth entry onward get a click handler here; it reports the
                // value under the robot values tag.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.itemClick(R.id.tag_new_discovery_content_adapter_robot_values_click_bt, value);
                        }
                    }
                });
                holder.robotItemBox.addView(robotView);
            }
        }

    }

    /**
     * 智能推荐布局
     */
    private void drawRecommendLayout(ViewHolder holder, NewDiscoveryContentEntity entity) {
        // Rows come from the card's key beans; the title is wrapped in double quotes, and the
        // button reports its bean under the try tag.
        holder.recommendRoot.setVisibility(View.VISIBLE);
        holder.recommendTitle.setText(UI.getString(R.string.intelligent_recommend));
        holder.recommendItemBox.removeAllViews();
        for (int i = 0; i< entity.getKey().size(); i++) {
            final NewDiscoveryContentEntity.KeyBean bean = entity.getKey().get(i);
            View itemView = inflater.inflate(R.layout.item_new_discovery_content_recommend, null);
            ImageView icon = itemView.findViewById(R.id.iv_icon);
            TextView titleView = itemView.findViewById(R.id.tv_title);
            TextView descView = itemView.findViewById(R.id.tv_des);
            TextView button = itemView.findViewById(R.id.tv_bt);

            icon.setImageResource(bean.getIconRes());
            titleView.setText("\"" + bean.getTitle() + "\"");
            descView.setText(bean.getDesc());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(R.id.tag_new_discovery_content_adapter_try_click_bt, bean);
                    }
                }
            });
            holder.recommendItemBox.addView(itemView);
            // A 1px divider indented 40dp goes between rows but not after the last, so n beans
            // give n - 1 dividers.
            if (i != entity.getKey().size() - 1) {
                View line = new View(mContext);
                line.setBackgroundColor(UI.getColor(R.color.line_color));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lineParams.leftMargin = UI.dip2px(40);
                lineParams.topMargin = UI.dip2px(15);
                lineParams.bottomMargin = UI.dip2px(15);
                line.setLayoutParams(lineParams);
                holder.recommendItemBox.addView(line);
            }
        }
    }

    /**
     * 解决找房难问题布局
     */
    private void drawFindHouseLayout(ViewHolder holder, NewDiscoveryContentEntity entity) {
        // Reuses the recommendation row layout with icon and description hidden, so only the
        // quoted title and the button show.
        holder.findHouseRoot.setVisibility(View.VISIBLE);
        holder.findHouseTitle.setText(entity.getCardTitle());
        holder.findHouseTitle.setBackgroundResource(R.mipmap.home_house_bg);
        holder.findHouseItemBox.removeAllViews();
        for (int i = 0; i< entity.getKey().size(); i++) {
            final NewDiscoveryContentEntity.KeyBean bean = entity.getKey().get(i);
            View itemView = inflater.inflate(R.layout.item_new_discovery_content_recommend, null);
            ImageView icon = itemView.findViewById(R.id.iv_icon);
            icon.setVisibility(View.GONE);
            TextView titleView = itemView.findViewById(R.id.tv_title);
            TextView descView = itemView.findViewById(R.id.tv_des);
            descView.setVisibility(View.GONE);
            TextView button = itemView.findViewById(R.id.tv_bt);

            icon.setImageResource(bean.getIconRes());
            titleView.setText("\"" + bean.getTitle() + "\"");

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(R.id.tag_new_discovery_content_adapter_try_click_bt, bean);
                    }
                }
            });
            holder.findHouseItemBox.addView(itemView);
            // Same divider rule as the recommendations, but with no left indent.
            if (i != entity.getKey().size() - 1) {
                View line = new View(mContext);
                line.setBackgroundColor(UI.getColor(R.color.line_color));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lineParams.topMargin = UI.dip2px(15);
                lineParams.bottomMargin = UI.dip2px(15);
                line.setLayoutParams(lineParams);
                holder.findHouseItemBox.addView(line);
            }
        }
    }

    /**
     * Types 3 and 4 differ only in title text, title background and section background; the chips
     * themselves are built the same way.
     */
    private void drawHotWordsLayout(ViewHolder holder, NewDiscoveryContentEntity entity) {
        holder.hotWordsRoot.setVisibility(View.VISIBLE);
        int cardType = entity.getCardType();
        holder.hotWordsItemBox.removeAllViews();
        if (cardType == 3) {//提问
            holder.hotWordsTitle.setText(UI.getString(R.string.all_people_question));
            holder.hotWordsTitle.setBackgroundResource(R.mipmap.home_ask_bg);
            holder.hotWordsRoot.setBackgroundColor(UI.getColor(R.color.theme_color));

        } else if (cardType == 4) { //热门词汇
            holder.hotWordsTitle.setText(UI.getString(R.string.hot_words));
            holder.hotWordsTitle.setBackgroundResource(R.mipmap.home_hot_bg);
            holder.hotWordsRoot.setBackgroundColor(UI.getColor(R.color.home_bg));
        }
        // Each bean becomes a white 16sp TextView chip 22dp high, styled in code because it is not
        // inflated; a tap reports the bean under the same try tag the recommendation buttons use.
        for(int i= 0; i< entity.getKey().size(); i++) {
            final NewDiscoveryContentEntity.KeyBean bean = entity.getKey().get(i);
            TextView wordsView = new TextView(mContext);
            wordsView.setBackgroundDrawable(UI.getDrawable(R.drawable.shape_white_half_transparent_bg_style));
            wordsView.setPadding(UI.dip2px(8), UI.dip2px(5), UI.dip2px(8), UI.dip2px(5));
            wordsView.setText(bean.getTitle());
            wordsView.setTextSize(16);
            wordsView.setTextColor(UI.getColor(R.color.white));
            wordsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UI.dip2px(22)));
            wordsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(R.id.tag_new_discovery_content_adapter_try_click_bt, bean);
                    }
                }
            });
            holder.hotWordsItemBox.addView(wordsView);
        }
    }


    @Override
    public int getItemCount() {
        // Size of the held list, so a card added to that list later is counted once the adapter is
        // notified.
        return mList.size();
    }
}
