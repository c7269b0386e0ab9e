/*
 * Renders a vertical list of published posts, one row per PublishInfoEntity, where the entity's
 * integer type (1 to 8) decides which text cells, separators and time views appear and how the
 * price is formatted. onBindViewHolder hands each row to drawItem, which first resets every
 * optional view and then fills the ones its type uses. For types 4 to 8 the price goes through
 * handleServicePriceStyle, which adds unit text and bold and small spans. Each row also holds a
 * horizontal nested list driven by ImageAdapter, which shows at most three thumbnails sized from
 * the display width. The row list is held by reference, so addMoreItem appends into the caller's
 * own list, and a row tap reports CLICK_ID with the post's url to the ItemClickListener.
 */
package com.lorsalia.sp.pages.friendCard.v;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.config.WrapContentLinearLayoutManager;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class FriendCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object itself, not a copy: FriendCardFragment clears and refills this same
     * object, and addMoreItem appends to it.
     */
    private List<PublishInfoEntity> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ItemClickListener mItemClickListener;
    /**
     * Screen width in pixels from the caller; ImageAdapter divides it by three to size each
     * thumbnail.
     */
    private int mDisplayWidth;

    /**
     * Passed as the first argument of itemClick so the listener can tell a row tap from clicks
     * coming from other adapters that share it, such as the sub-category row.
     */
    public static final int CLICK_ID = 1361126213;

    FriendCardAdapter(Context context, List<PublishInfoEntity> list, ItemClickListener itemClickListener, int displayWidth) {

        mContext = context;
        mList = list;

        mInflater = LayoutInflater.from(mContext);

        mItemClickListener = itemClickListener;
        mDisplayWidth = displayWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.friendcard_adapter, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final PublishInfoEntity entity = mList.get(position);

        drawItem((ItemViewHolder)holder, entity);
    }

    /**
     * Fills one row. The default layout is the two-line box with the label and first cells, and
     * each type branch then switches boxes, cells and separators on or off.
     */
    private void drawItem(ItemViewHolder holder, final PublishInfoEntity entity) {

        int type = entity.getType();

        // Holders are recycled across rows of different types, so these defaults are set on every
        // bind. Without them, a separator or time shown for a type 3 row would stay visible when
        // the holder is reused for a type 1 row. Types outside 1 to 8 get only these defaults.
        holder.mLabel.setVisibility(View.VISIBLE);
        holder.twoLineBox.setVisibility(View.VISIBLE);
        holder.threeLineBox.setVisibility(View.GONE);
        holder.twoOne.setVisibility(View.VISIBLE);
        holder.twoTwo.setVisibility(View.GONE);
        holder.threeOne.setVisibility(View.VISIBLE);
        holder.threeTwo.setVisibility(View.GONE);
        holder.lineOne.setVisibility(View.GONE);
        holder.lineTwo.setVisibility(View.GONE);
        holder.contentTime.setVisibility(View.GONE);
        holder.tieCountBox.setVisibility(View.GONE);

        // Type 2 parses pubDate with the pattern yyyy.MM.dd HH:mm and shows the text
        // DateUtils.timeOffset makes from those milliseconds. It hides the label and the two-line
        // box, and the three-line box shows the plain price with the yuan text appended.
        if (type == 2) {
            holder.contentTime.setVisibility(View.VISIBLE);
            long center = DateUtils.stringToMs(entity.getPubDate(), "yyyy.MM.dd HH:mm");
            holder.contentTime.setText(DateUtils.timeOffset(center));
            holder.mLabel.setVisibility(View.GONE);
            holder.twoLineBox.setVisibility(View.GONE);
            holder.threeLineBox.setVisibility(View.VISIBLE);

            holder.mTitle.setText(entity.getTitle());
            String price = entity.getPrice() + UI.getString(R.string.yuan);
            holder.threeOne.setText(price);
        } else if (type == 1) {

            // Type 1 keeps the two-line box with the content in its first cell, and shows the
            // reply count and relative post time in the comment box.
            holder.tieCountBox.setVisibility(View.VISIBLE);
            holder.commentCount.setText(String.valueOf(entity.getReply()));
            long center = DateUtils.stringToMs(entity.getPubDate(), "yyyy.MM.dd HH:mm");
            holder.commentTime.setText(DateUtils.timeOffset(center));

            holder.mLabel.setVisibility(View.GONE);
            holder.mTitle.setText(entity.getTitle());
            holder.twoOne.setText(entity.getContent());
        } else if (type == 3) {
            // Type 3 shows both boxes and both separators. The end time, wrapped by
            // StringUtil.toHtmlTextThemeColorStr, is put into the head_line format and parsed with
            // Html.fromHtml, and the first cell reads begin time, a hyphen, then end time.
            holder.threeLineBox.setVisibility(View.VISIBLE);

            holder.mLabel.setText(entity.getLabel());
            holder.mTitle.setText(entity.getTitle());
            String price = entity.getPrice() + UI.getString(R.string.yuan);
            holder.threeOne.setText(price);
            holder.threeTwo.setVisibility(View.VISIBLE);
            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.threeTwo.setText(entity.getRegion());
            holder.twoTwo.setVisibility(View.VISIBLE);
            holder.twoTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.head_line), StringUtil.toHtmlTextThemeColorStr(entity.getEndTime()))));
            holder.twoOne.setText(entity.getBeginTime() + "-" + entity.getEndTime());
        } else if (type == 4) {
            // Types 4 to 8 show pubDate as stored rather than as a relative time, and format the
            // price through handlePrice and handleServicePriceStyle. They differ in which fields
            // fill the cells; type 4 also hides the label.
            holder.contentTime.setVisibility(View.VISIBLE);
            holder.contentTime.setText(entity.getPubDate());
            holder.threeLineBox.setVisibility(View.VISIBLE);
            holder.mLabel.setVisibility(View.GONE);
            holder.mTitle.setText(entity.getTitle());
            SpannableString spannableString = handleServicePriceStyle(StringUtil.handlePrice(entity.getPrice()),
                    entity.getUnit());
            holder.threeOne.setText(spannableString);
            holder.threeTwo.setVisibility(View.VISIBLE);
            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.threeTwo.setText(entity.getArea() + "㎡");
            holder.twoTwo.setVisibility(View.VISIBLE);
            holder.twoTwo.setText(entity.getName());
            holder.twoOne.setText(entity.getHouseType());
        } else if (type == 5) {
            holder.contentTime.setVisibility(View.VISIBLE);
            holder.contentTime.setText(entity.getPubDate());
            holder.mLabel.setText(entity.getLabel());
            holder.threeLineBox.setVisibility(View.VISIBLE);
            holder.mTitle.setText(entity.getTitle());
            SpannableString spannableString = handleServicePriceStyle(StringUtil.handlePrice(entity.getPrice()),
                    entity.getUnit());
            holder.threeOne.setText(spannableString);
            holder.threeTwo.setVisibility(View.VISIBLE);
            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.threeTwo.setText(entity.getArea() + "㎡");
            holder.twoTwo.setVisibility(View.VISIBLE);
            holder.twoTwo.setText(entity.getName());
            holder.twoOne.setText(entity.getHouseType());
        } else if (type == 6) {
            // Type 6 shows only the second separator and leaves twoTwo hidden, so its two-line box
            // holds the name alone.
            holder.contentTime.setVisibility(View.VISIBLE);
            holder.contentTime.setText(entity.getPubDate());
            holder.mLabel.setText(entity.getLabel());
            holder.threeLineBox.setVisibility(View.VISIBLE);
            holder.mTitle.setText(entity.getTitle());
            SpannableString spannableString = handleServicePriceStyle(StringUtil.handlePrice(entity.getPrice()),
                    entity.getUnit());
            holder.threeOne.setText(spannableString);
            holder.threeTwo.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.threeTwo.setText(entity.getArea() + "㎡");
            holder.twoOne.setText(entity.getName());
        } else if (type == 7) {
            holder.contentTime.setVisibility(View.VISIBLE);
            holder.contentTime.setText(entity.getPubDate());
            holder.mLabel.setText(entity.getLabel());
            holder.threeLineBox.setVisibility(View.VISIBLE);
            holder.mTitle.setText(entity.getTitle());
            SpannableString spannableString = handleServicePriceStyle(StringUtil.handlePrice(entity.getPrice()),
                    entity.getUnit());
            holder.threeOne.setText(spannableString);
            holder.threeTwo.setVisibility(View.VISIBLE);
            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.threeTwo.setText(entity.getArea() + "㎡");
            holder.twoTwo.setVisibility(View.VISIBLE);
            holder.twoTwo.setText(entity.getName());
            // Types 7 and 8 put the category in the first cell; type 8 puts the region instead of
            // the name in the second cell.
            holder.twoOne.setText(entity.getCategory());
        } else if (type == 8) {
            holder.contentTime.setVisibility(View.VISIBLE);
            holder.contentTime.setText(entity.getPubDate());
            holder.mLabel.setText(entity.getLabel());
            holder.threeLineBox.setVisibility(View.VISIBLE);
            holder.mTitle.setText(entity.getTitle());
            SpannableString spannableString = handleServicePriceStyle(StringUtil.handlePrice(entity.getPrice()),
                    entity.getUnit());
            holder.threeOne.setText(spannableString);
            holder.threeTwo.setVisibility(View.VISIBLE);
            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            holder.threeTwo.setText(entity.getArea() + "㎡");
            holder.twoTwo.setVisibility(View.VISIBLE);
            holder.twoTwo.setText(entity.getRegion());
            holder.twoOne.setText(entity.getCategory());
        }

        List<PublishInfoEntity.PicArrBean> images = entity.getPicArr();
        // A post without pictures gets an empty list, so the image adapter always receives a
        // non-null list and shows no thumbnails.
        if(null == images){
            images = new ArrayList<>();
        }

        // A recycled holder already carries the ImageAdapter set on an earlier bind, so only its
        // contents are replaced; a fresh holder gets a new adapter.
        RecyclerView.Adapter adapter = holder.mImageLinear.getAdapter();
        if (adapter instanceof FriendCardAdapter.ImageAdapter) {
            ((ImageAdapter) adapter).updateImage(images);
        } else {
            ImageAdapter imageAdapter = new ImageAdapter(images);
            holder.mImageLinear.setAdapter(imageAdapter);
        }

        // The listener is set again on every bind so the click captures this row's entity, not the
        // one the holder showed before.
        holder.mCardLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.itemClick(CLICK_ID, entity.getUrl());
            }
        });
    }

    // 服务价格处理 000元/平方米
    private SpannableString handleServicePriceStyle(String price, String unit) {
        // This unstyled string is what the empty-price and interview cases below return, so those
        // cases get no unit text and no spans.
        SpannableString spannableString = new SpannableString(price);

        if (StringUtil.isEmpty(price)) {
            return spannableString;
        }

        if (price.equals(UI.getString(R.string.interview))) {
            return spannableString;
        }

        // Unit codes 0, 1 and 2 append the pingfanmi, tao or month string. Code 3 appends
        // pingfanmi, an asterisk and the month string with its first slash removed. Any other
        // code, or an empty unit, appends nothing.
        if (!StringUtil.isEmpty(unit)) {
            switch (unit) {
                case "0":
                    price += UI.getString(R.string.pingfanmi);
                    break;
                case "1":
                    price += UI.getString(R.string.tao);
                    break;
                case "2":
                    price += UI.getString(R.string.month);
                    break;
                case "3":
                    price += (UI.getString(R.string.pingfanmi) + "*" + UI.getString(R.string.month).
                            replaceFirst("/", ""));
                    break;
            }
        }

        // Rebuilt because price now includes the unit text, and the spans must cover it.
        spannableString = new SpannableString(price);

        // The number is bolded up to the wan text when present, otherwise up to the yuan text, and
        // the rest is shrunk to 0.7 of the size. For example, 3000 followed by the yuan text gives
        // yuanIndex 4, so characters 0 to 3 are bold and index 4 to the end, unit included, is
        // smaller. If neither marker is found, no span is set.
        int yuanIndex = price.indexOf(UI.getString(R.string.yuan));
        int wanIndex = price.indexOf(UI.getString(R.string.wan));
        if (wanIndex == -1) {  // 小于10000
            if (yuanIndex != -1) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, yuanIndex, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), yuanIndex, price.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {  // 大于10000
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, wanIndex, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), wanIndex, price.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends a further page into the shared list and redraws all rows; nothing checks for
     * duplicates.
     */
    void addMoreItem(List<PublishInfoEntity> list) {

        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks its views up once per inflated row. As an inner class, it reads the adapter's mContext
     * for the nested list's layout manager.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mLabel;
        private TextView mTitle;
        private LinearLayout tieCountBox;
        private TextView commentCount;
        private TextView commentTime;
        private TextView contentTime;
        private LinearLayout twoLineBox;
        private LinearLayout threeLineBox;
        private TextView twoOne;
        private TextView twoTwo;
        private TextView threeOne;
        private TextView threeTwo;
        private View lineOne;
        private View lineTwo;
        private RecyclerView mImageLinear;
        private View mCardLinear;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mLabel = itemView.findViewById(R.id.yellow_title);
            mTitle = itemView.findViewById(R.id.title_adapter);
            tieCountBox = itemView.findViewById(R.id.tie_box);
            commentCount = itemView.findViewById(R.id.tv_tie_count);
            commentTime = itemView.findViewById(R.id.tv_tie_time_ago);
            contentTime = itemView.findViewById(R.id.tv_time);
            twoLineBox = itemView.findViewById(R.id.line_two);
            threeLineBox = itemView.findViewById(R.id.line_three);
            twoOne = itemView.findViewById(R.id.tv_two_one);
            twoTwo = itemView.findViewById(R.id.tv_two_two);
            threeOne = itemView.findViewById(R.id.tv_three_one);
            threeTwo = itemView.findViewById(R.id.tv_three_two);
            lineOne = itemView.findViewById(R.id.s_one);
            lineTwo = itemView.findViewById(R.id.s_two);
            mImageLinear = itemView.findViewById(R.id.image_linear);
            // Set here rather than in drawItem, so each row's nested list keeps one horizontal
            // layout manager for the holder's lifetime.
            mImageLinear.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mCardLinear = itemView.findViewById(R.id.card_linear);
            }
        }

    /**
     * Keeps its own copy of at most the first three pictures of a post, so clearing it in
     * updateImage never touches the entity's list.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder>{

        List<PublishInfoEntity.PicArrBean> images;

        ImageAdapter(List<PublishInfoEntity.PicArrBean> beans) {
            images = new ArrayList<>();
            if(beans.size() > 3){
                images.addAll(beans.subList(0, 3));
            } else {
                images.addAll(beans);
            }
        }

        /**
         * Replaces the contents with the first three pictures of the post now bound to the row and
         * redraws; drawItem calls it when a holder is rebound.
         */
        void updateImage(List<PublishInfoEntity.PicArrBean> picArrBeans) {
            images.clear();
            if(picArrBeans.size() > 3){
                images.addAll(picArrBeans.subList(0, 3));
            } else {
                images.addAll(picArrBeans);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_image, null);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            PublishInfoEntity.PicArrBean url = images.get(position);
            // Three thumbnails share the width. Each is a third of the display width minus 18dp in
            // pixels, with height at 95/104 of that. With mDisplayWidth 1080 and dip2px(18) giving
            // 54, width is 306 and height is 306*95/104 = 279 after integer division.
            int width = mDisplayWidth / 3 - UI.dip2px(18);
            int height = width * 95 / 104;
            // Glide crops to fill, scales to the computed size and rounds the corners with
            // RoundTransform(mContext, 5).
            GlideUtil.getInstance(new RequestOptions().centerCrop().override(width, height)
                    .transform(new RoundTransform(mContext, 5)))
                    .glideLoad(url.getLitpic(), holder.image, R.mipmap.default_error);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder{

            private ImageView image;

            ImageHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }
        }
    }
}
