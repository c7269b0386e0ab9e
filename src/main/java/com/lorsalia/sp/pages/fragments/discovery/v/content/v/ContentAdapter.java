/*
 * Shows a list of ContentEntity items in a RecyclerView, with one extra footer row at the end that
 * reports the loading state. The adapter picks one of two card layouts by the type given to the
 * constructor. onCreateViewHolder inflates that layout, and ViewHolder looks up only the child
 * views that layout holds. onBindViewHolder sends each entity, by its item type, to
 * setSelectionItemData or setService; each first resets visibilities and then switches on the
 * entity's module string. Price text goes through the two span helpers, which bold the number and
 * shrink the unit. The footer text follows loading_state, which the caller sets through
 * updateLoadingState, and a click on an item hands a detail URL built from the html template to
 * the listener.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.v;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.HashMap;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Id handed to the listener with every item click so the receiver can tell this event from
     * others; it is public and not final, so callers may change it.
     */
    public int ID_ITEM_CLICK = 0x111;
    /**
     * Format template: the first %s takes the entity's module and the second its id, both after
     * the H5 domain; module "shop" with id 7 gives the domain followed by "shop/detail-7.html".
     */
    private String html = h5Url.getH5Domain() + "%s/detail-%s.html";
    /**
     * Held by reference, not copied, so the caller owns this list and must notify the adapter
     * after changing it.
     */
    private List<ContentEntity> mList;
    private Context mContext;
    /**
     * Footer states read in onBindViewHolder: LOADING_MORE shows the loading text and NO_MORE_DATA
     * the end-of-list text.
     */
    final int LOADING_MORE = 1;
    final int NO_MORE_DATA = 2;
    /**
     * Starts as NO_MORE_DATA; any value other than 1 or 2 makes the footer invisible.
     */
    private int loading_state = 2;
    /**
     * Half the width passed to the constructor; setIconSize scales each image's height against
     * this width.
     */
    private int itemIconWidth;
    /**
     * Chooses the layout for all rows: 0 inflates the selection layout and 1 the service layout;
     * it is also passed to each ViewHolder so it looks up only that layout's views.
     */
    private int TYPE;
    /**
     * Remembers a row height per entity, keyed by the entity object itself; updateItemHeight fills
     * it and reads it back, and nothing in this class removes entries.
     */
    private HashMap<Object, Integer> hashMap;
    /**
     * May be null; the click handler checks before calling it.
     */
    private ItemClickListener mListener;
    /**
     * View types: getItemViewType returns TYPE_FOOTER only for the last position and TYPE_ITEM for
     * every other position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;


    /**
     * itemWidth is halved here, so 720 gives itemIconWidth 360.
     */
    public ContentAdapter(List<ContentEntity> list, Context context, int type, int itemWidth, ItemClickListener listener) {
        this.TYPE = type;
        this.mList = list;
        this.mContext = context;
        this.itemIconWidth = itemWidth / 2;
        hashMap = new HashMap<>();
        mListener = listener;
    }

    /**
     * Only stores the value and does not notify the adapter, so the footer shows the new state
     * only when its row is bound again.
     */
    void updateLoadingState(int data) {
        loading_state = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = null;

        // 普通Item View
        if (viewType == TYPE_ITEM) {
            // The layout depends on the adapter's TYPE and not on the entity, so all item rows in
            // one adapter share a layout.
            if (TYPE == 0) {
                v = inflater.inflate(R.layout.adapter_selection, null);
            } else if (TYPE == 1) {
                v = inflater.inflate(R.layout.adapter_service, null);
            }

            // The holder gets TYPE so it binds only the view ids that exist in the inflated
            // layout.
            ViewHolder holder = new ViewHolder(v, TYPE);
            return holder;
        }
        // 底部FootView
        else if (viewType == TYPE_FOOTER) {
            // Inflated against the parent without attaching it, so the footer gets layout params
            // from the RecyclerView's layout manager; onViewAttachedToWindow relies on those
            // params to make it full span.
            View foot_view_item = inflater.inflate(R.layout.adapter_load_more, parent, false);
            return new FootViewHolder(foot_view_item);
        }
        return new ViewHolder(null, TYPE);
    }

    /**
     * The footer is the position equal to mList.size(); with 5 entities, positions 0 to 4 are
     * items and 5 is the footer, and with an empty list position 0 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为FootView
        if ((position + 1) == this.getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder rawHolder, int position) {
        // The footer is made visible before the state check, so a footer hidden on an earlier bind
        // shows again when the state becomes 1 or 2.
        if (rawHolder instanceof FootViewHolder) {
            FootViewHolder holder = (FootViewHolder) rawHolder;
            holder.mFootView.setVisibility(View.VISIBLE);
            if (loading_state == LOADING_MORE) {
                holder.mFootView.setText(UI.getString(R.string.loading_more));
            } else if (loading_state == NO_MORE_DATA) {
                holder.mFootView.setText(UI.getString(R.string.not_have_more_data));
            } else {
                holder.mFootView.setVisibility(View.INVISIBLE);
            }
        } else if (rawHolder instanceof ViewHolder) {
            ContentAdapter.ViewHolder holder = (ContentAdapter.ViewHolder) rawHolder;
            // Safe to index because the footer takes the only position equal to mList.size().
            final ContentEntity entity = mList.get(position);
            // Item type 0 takes the selection path with image sizing and the height cache; type 1
            // takes the service path; any other type gets only the click handler and the
            // thumbnail.
            if (entity.getItemType() == 0) {
                setIconSize(holder.imgBox, entity.getWidth(), entity.getHeight());
                setSelectionItemData(holder, entity);
                // Runs after the data is set, so the height recorded on first bind is the root's
                // layout height at that moment.
                updateItemHeight(entity, position, holder.root);
            } else if (entity.getItemType() == 1) {
                setService(holder, entity);
            }
            // A new listener is set on each bind and captures the entity bound now, so a recycled
            // row reports its current entity.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // Builds the detail URL from module and id, e.g. module "article" and id
                        // 12 give the domain plus "article/detail-12.html".
                        mListener.itemClick(ID_ITEM_CLICK, String.format(html, entity.getModule(), entity.getId()));
                    }
                }
            });
            // Runs after the per-module setters, so the thumbnail request for icon starts after
            // any fixed icon resource set in setService.
            Glide.with(mContext).load(entity.getThumbnail()).into(holder.icon);
        }
    }

    /**
     * Every optional view is hidden first because holders are recycled; each module case then
     * shows only the views it fills.
     */
    private void setSelectionItemData(ViewHolder holder, ContentEntity entity) {
        String module = entity.getModule();
        holder.tagBox.setVisibility(View.GONE);
        holder.price.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        holder.tag.setVisibility(View.GONE);
        holder.des.setVisibility(View.GONE);
        holder.spTag.setVisibility(View.GONE);

        // Module strings listed here choose the fields; a module not listed leaves title and the
        // other texts as an earlier bind set them.
        switch (module) {
            case "tieba":
            // "tieba" and "article" share this branch: title only, up to two lines, with every
            // optional view left hidden.
            case "article": {
                holder.title.setText(entity.getTitle());
                holder.title.setMaxLines(2);
                break;
            }
            case "shop": {
                holder.title.setText(entity.getName());
                holder.title.setMaxLines(2);

                // The price number is followed by the yuan text; handleSelectionPriceStyle looks
                // for that text to split the bold number from the smaller unit.
                String price = entity.getPrice() + UI.getString(R.string.yuan);
                holder.price.setText(handleSelectionPriceStyle(price));
                holder.price.setVisibility(View.VISIBLE);

                // Shown first, then the loop below sets its text or hides it again.
                holder.spTag.setVisibility(View.VISIBLE);
                // A null tag list hides spTag and returns early.
                List<Integer> tag = entity.getTag();
                if (tag == null) {
                    holder.spTag.setVisibility(View.GONE);
                    return;
                }
                // Each non-null tag overwrites spTag's text in turn, so the last one decides the
                // text; 3 and 4 set a label, any other value hides spTag and leaves it empty, and
                // a later 3 or 4 does not make it visible again, so for tags [5, 3] the label is
                // set but stays hidden.
                for (Integer t : tag) {
                    if (t == null) {
                        continue;
                    }
                    String s = "";
                    if (t == 3) {
                        s = UI.getString(R.string.xianshi_qiang);
                    } else if (t == 4) {
                        s = UI.getString(R.string.soon_kill);
                    } else {
                        holder.spTag.setVisibility(View.GONE);
                    }
                    holder.spTag.setText(s);
                }
                break;
            }
            case "integral": {
                holder.title.setText(entity.getName());
                holder.title.setMaxLines(1);
                holder.price.setVisibility(View.VISIBLE);

                // Combined text such as price + yuan + "+" + the formatted integral; the helper
                // bolds the part before the unit and shrinks and tints everything from "+" to the
                // end.
                String price = entity.getPrice() + UI.getString(R.string.yuan) + "+" +
                        String.format(UI.getString(R.string.x_total),  entity.getIntegral());
                holder.price.setText(handleSelectionPriceStyle(price));

                holder.tagBox.setVisibility(View.VISIBLE);
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(UI.getString(R.string.integral_mall));

                // des is cleared so no text from a recycled row remains, even though it is already
                // hidden.
                holder.line.setVisibility(View.GONE);
                holder.des.setText("");
                break;
            }
            case "car": {
                holder.title.setText(entity.getTitle());
                holder.title.setMaxLines(1);
                holder.price.setVisibility(View.VISIBLE);

                String price = entity.getPrice() + UI.getString(R.string.yuan);
                holder.price.setText(handleSelectionPriceStyle(price));

                holder.tagBox.setVisibility(View.VISIBLE);
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(UI.getString(R.string.used));

                // Region is the description; the divider and des show only when region is
                // non-empty, so an empty region leaves just the tag.
                holder.des.setText(entity.getRegion());
                if (!StringUtil.isEmpty(entity.getRegion())) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.des.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.GONE);
                    holder.des.setVisibility(View.GONE);
                }
                break;
            }
            case "info": {
                holder.title.setText(entity.getTitle());
                holder.title.setMaxLines(1);
                holder.price.setVisibility(View.VISIBLE);

                String price = entity.getPrice() + UI.getString(R.string.yuan);
                holder.price.setText(handleSelectionPriceStyle(price));

                holder.tagBox.setVisibility(View.VISIBLE);
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(UI.getString(R.string.used));

                // The name is used as the description here, shown under the same non-empty rule as
                // region in the car case.
                holder.des.setText(entity.getName());
                if (!StringUtil.isEmpty(entity.getName())) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.des.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.GONE);
                    holder.des.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Resets the service card: some views start hidden and others (sPrice, sTag, twoTwo, threeTwo,
     * threeThree) start visible, and each case hides the ones it doesn't use.
     */
    private void setService(ViewHolder holder, ContentEntity entity) {
        String module = entity.getModule();
        holder.imgCard.setVisibility(View.GONE);
        holder.titleIcon.setVisibility(View.GONE);

        holder.sLineOne.setVisibility(View.GONE);
        holder.sLineTwo.setVisibility(View.GONE);
        holder.sLineThree.setVisibility(View.GONE);
        holder.sLineFour.setVisibility(View.GONE);

        holder.twoThree.setVisibility(View.GONE);
        holder.threeLineText.setVisibility(View.GONE);
        holder.jobPlace.setVisibility(View.GONE);
        holder.contact.setVisibility(View.GONE);
        holder.phone.setVisibility(View.GONE);
        holder.sPrice.setVisibility(View.VISIBLE);
        holder.sTag.setVisibility(View.VISIBLE);

        holder.threeTwo.setVisibility(View.VISIBLE);
        holder.twoTwo.setVisibility(View.VISIBLE);
        holder.threeThree.setVisibility(View.VISIBLE);

        // An empty module stops after the reset, so title and the text fields keep whatever an
        // earlier bind put in them.
        if (StringUtil.isEmpty(module)) {
            return;
        }

        switch (module) {
            // House cards share the title, an x_hundred price and the third divider, then branch
            // on typeId 1 to 5; any other typeId keeps the reset layout with imgCard hidden.
            case "house": {
                holder.title.setText(entity.getTitle());

                String price = String.format(UI.getString(R.string.x_hundred), entity.getPrice());
                holder.sPrice.setText(handleServicePriceStyle(price));

                holder.sLineThree.setVisibility(View.VISIBLE);

                int typeId = entity.getTypeId();
                // typeId 1 drops the tag and shows name, house type and area, and sets the same
                // x_hundred price again.
                if (typeId == 1) {
                    holder.imgCard.setVisibility(View.VISIBLE);
                    holder.sTag.setVisibility(View.GONE);
                    holder.twoTwo.setText(entity.getName());
                    holder.threeTwo.setText(entity.getHouseType());

                    holder.sPrice.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_hundred), entity.getPrice())));
                    holder.sLineFour.setVisibility(View.VISIBLE);
                    // Area gets the square-metre sign appended, so area 90 shows "90㎡".
                    holder.threeThree.setText(entity.getArea() + "㎡");
                    holder.icon.setImageResource(R.mipmap.left_arrow);
                }
                else if (typeId == 2) {
                    holder.imgCard.setVisibility(View.VISIBLE);
                    holder.jobPlace.setVisibility(View.GONE);
                    holder.twoTwo.setText(entity.getName());
                    holder.threeTwo.setText(entity.getHouseType());

                    holder.sTag.setText(entity.getLabel());
                    // typeId 2 replaces the price with the monthly format, using the same entity
                    // price.
                    holder.sPrice.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_yuan_monthly), entity.getPrice())));
                    holder.sLineOne.setVisibility(View.VISIBLE);
                    holder.sLineFour.setVisibility(View.VISIBLE);
                    holder.sLineThree.setVisibility(View.VISIBLE);
                    holder.threeThree.setText(entity.getArea() + "㎡");
                    holder.icon.setImageResource(R.mipmap.left_arrow);
                }
                else if (typeId == 3) {
                    holder.imgCard.setVisibility(View.VISIBLE);
                    holder.jobPlace.setVisibility(View.GONE);
                    holder.twoTwo.setText(entity.getName());
                    // typeId 3 hides the house-type field, so only name, tag, price and area
                    // remain.
                    holder.threeTwo.setVisibility(View.GONE);

                    holder.sTag.setText(entity.getLabel());
                    holder.sPrice.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_hundred), entity.getPrice())));
                    holder.sLineOne.setVisibility(View.VISIBLE);
                    holder.sLineThree.setVisibility(View.VISIBLE);
                    holder.threeThree.setText(entity.getArea() + "㎡");
                    holder.icon.setImageResource(R.mipmap.left_arrow);
                }
                else if (typeId == 4) {
                    holder.imgCard.setVisibility(View.VISIBLE);
                    holder.jobPlace.setVisibility(View.GONE);
                    // typeId 4 shows the category in twoTwo and the name in the extra twoThree
                    // field.
                    holder.twoTwo.setText(entity.getCategory());
                    holder.twoThree.setVisibility(View.VISIBLE);
                    holder.twoThree.setText(entity.getName());
                    holder.threeTwo.setVisibility(View.GONE);

                    holder.sTag.setText(entity.getLabel());
                    holder.sPrice.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_hundred), entity.getPrice())));
                    holder.sLineOne.setVisibility(View.VISIBLE);
                    holder.sLineTwo.setVisibility(View.VISIBLE);
                    holder.sLineThree.setVisibility(View.VISIBLE);
                    holder.threeThree.setText(entity.getArea() + "㎡");
                    holder.icon.setImageResource(R.mipmap.left_arrow);
                }
                else if (typeId == 5) {
                    holder.imgCard.setVisibility(View.VISIBLE);
                    holder.jobPlace.setVisibility(View.GONE);
                    // typeId 5 matches typeId 4 but shows the region in twoThree instead of the
                    // name.
                    holder.twoTwo.setText(entity.getCategory());
                    holder.twoThree.setVisibility(View.VISIBLE);
                    holder.twoThree.setText(entity.getRegion());
                    holder.threeTwo.setVisibility(View.GONE);

                    holder.sTag.setText(entity.getLabel());
                    holder.sPrice.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_hundred), entity.getPrice())));
                    holder.sLineOne.setVisibility(View.VISIBLE);
                    holder.sLineTwo.setVisibility(View.VISIBLE);
                    holder.sLineThree.setVisibility(View.VISIBLE);
                    holder.threeThree.setText(entity.getArea() + "㎡");
                    holder.icon.setImageResource(R.mipmap.left_arrow);
                }
                break;
            }
            case "job": {
                // Job cards hide threeThree; typeId 2 shows only contact name and phone, and
                // typeId 1 shows company, monthly pay, job type and work place.
                int typeId = entity.getTypeId();
                holder.title.setText(entity.getName());

                holder.threeThree.setVisibility(View.GONE);
                if (typeId == 2) {
                    holder.contact.setText(entity.getContacts());
                    holder.contact.setVisibility(View.VISIBLE);
                    holder.sTag.setVisibility(View.GONE);
                    holder.twoTwo.setVisibility(View.GONE);
                    holder.sPrice.setVisibility(View.GONE);
                    holder.threeTwo.setVisibility(View.GONE);
                    holder.phone.setVisibility(View.VISIBLE);
                    holder.phone.setText(entity.getContactPhone());
                }
                else if (typeId == 1) {
                    holder.sTag.setText(entity.getLabel());
                    holder.twoTwo.setText(entity.getCompanyName());
                    String price = String.format(UI.getString(R.string.x_yuan_monthly), entity.getPrice());
                    holder.sPrice.setText(handleServicePriceStyle(price));

                    holder.threeTwo.setText(entity.getType());

                    holder.sLineOne.setVisibility(View.VISIBLE);
                    holder.sLineThree.setVisibility(View.VISIBLE);
                    holder.jobPlace.setVisibility(View.VISIBLE);
                    holder.jobPlace.setText(entity.getWorkPlace());
                }
                break;
            }
            case "huodong": {
                holder.title.setText(entity.getTitle());
                holder.imgCard.setVisibility(View.VISIBLE);
                holder.jobPlace.setVisibility(View.GONE);
                holder.twoTwo.setText(entity.getRegion());
                holder.twoThree.setVisibility(View.GONE);

                holder.sTag.setText(entity.getCategory());
                holder.threeTwo.setVisibility(View.GONE);
                String price = entity.getPrice() + UI.getString(R.string.yuan);
                holder.sPrice.setText(handleServicePriceStyle(price));
                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.sLineThree.setVisibility(View.VISIBLE);
                // Both dates are formatted with "." as separator; the end date is wrapped in
                // theme-colour HTML inside head_line, and threeLineText shows "start-deadline".
                String deadline = DateUtils.getDate(entity.getEndTime(), ".");
                String start = DateUtils.getDate(entity.getBeginTime(), ".");
                holder.threeThree.setText(Html.fromHtml(String.format(UI.getString(R.string.head_line), StringUtil.toHtmlTextThemeColorStr(deadline))));
                holder.icon.setImageResource(R.mipmap.left_arrow);
                holder.threeLineText.setVisibility(View.VISIBLE);
                holder.threeLineText.setText(start + "-" + deadline);
                break;
            }
            // Homemaking cards show no price or tag and set a different fixed icon from the other
            // modules.
            case "homemaking": {
                holder.imgCard.setVisibility(View.VISIBLE);
                holder.title.setText(entity.getTitle());
                holder.sTag.setVisibility(View.GONE);
                holder.twoTwo.setText(entity.getCompanyName());

                holder.sPrice.setVisibility(View.GONE);
                holder.threeTwo.setText(entity.getType());
                holder.sLineFour.setVisibility(View.VISIBLE);
                holder.threeThree.setText(entity.getRegion());
                holder.icon.setImageResource(R.mipmap.chat_tab_icon_photo);
                break;
            }
            case "education": {
                holder.title.setText(entity.getTitle());
                holder.imgCard.setVisibility(View.VISIBLE);
                holder.jobPlace.setVisibility(View.GONE);
                holder.twoTwo.setText(entity.getRegion());
                holder.twoThree.setVisibility(View.GONE);

                holder.sTag.setText(entity.getLabel());
                holder.threeTwo.setVisibility(View.GONE);
                String price = entity.getPrice() + UI.getString(R.string.yuan);
                holder.sPrice.setText(handleServicePriceStyle(price));
                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.sLineThree.setVisibility(View.VISIBLE);
                holder.threeThree.setText(entity.getCompanyName());
                holder.icon.setImageResource(R.mipmap.left_arrow);
                break;
            }
            // Renovation loads the thumbnail into titleIcon and uses the company name as title;
            // the three counts are each wrapped in theme-colour HTML and placed into their format
            // strings through Html.fromHtml.
            case "renovation": {
                holder.titleIcon.setVisibility(View.VISIBLE);
                setImage(entity.getThumbnail(), holder.titleIcon);
                holder.title.setText(entity.getCompanyName());

                holder.imgCard.setVisibility(View.VISIBLE);
                holder.jobPlace.setVisibility(View.GONE);

                String anlizi = StringUtil.toHtmlTextThemeColorStr(String.valueOf(entity.getTheCaseNumber()));
                holder.twoTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.anli_x), anlizi)));
                holder.twoThree.setVisibility(View.VISIBLE);

                String resultP = StringUtil.toHtmlTextThemeColorStr(String.valueOf(entity.getNumberOfRenderings()));
                holder.twoThree.setText(Html.fromHtml(String.format(UI.getString(R.string.result_pic_x), resultP)));

                String designer = StringUtil.toHtmlTextThemeColorStr(String.valueOf(entity.getNumberOfDesigners()));
                holder.threeTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.designer_x), designer)));

                holder.sTag.setVisibility(View.GONE);
                holder.sPrice.setVisibility(View.GONE);
                holder.sLineTwo.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.mipmap.left_arrow);
                break;
            }
        }
    }

    /**
     * Glide load tied to the adapter's context, used for the renovation title icon.
     */
    private void setImage(String url, ImageView imageView) {
        Glide.with(mContext).load(url).into(imageView);
    }

    // 样式处理，大小和颜色
    private SpannableString handleSelectionPriceStyle(String price) {
        // Returns a SpannableString of the input; an empty price comes back with no spans.
        SpannableString spannableString = new SpannableString(price);

        if (StringUtil.isEmpty(price)) {
            return spannableString;
        }

        // The first occurrence of the yuan text splits number from unit; "+" marks where the extra
        // integral part starts.
        int index = price.indexOf(UI.getString(R.string.yuan));
        int plus = price.indexOf("+");

        // 无“元”
        if (index == -1) {
            // 加粗
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // 有“元”
        else {
            // With the yuan text found: if "12" is followed by a one-character yuan text, index is
            // 2, the bold span covers 0 to 2 and the 0.7 size covers 2 to 3; with the wan text at
            // index 1 before it, bold covers 0 to 1 and the smaller size runs from 1 to index + 1.
            int wan = price.indexOf(UI.getString(R.string.wan));
            // 无“万”
            if (wan == -1) {
                // 数字部分加粗
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 单位部分大小
                spannableString.setSpan(new RelativeSizeSpan(0.7f), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // 有“万”
            else {
                // 数字部分加粗
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, wan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 单位部分大小
                spannableString.setSpan(new RelativeSizeSpan(0.7f), wan, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // Everything from "+" to the end, the integral part in the integral case, is shown at 0.7
        // size in tips_color.
        if (plus > -1) {
            // 计总字大小
            spannableString.setSpan(new RelativeSizeSpan(0.7f), plus, price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 计总字颜色
            spannableString.setSpan(new ForegroundColorSpan(UI.getColor(R.color.tips_color)), plus, price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Like the selection helper, but with no yuan or wan text no span is set, and the small span
     * runs to the end of the string, so a format with text after the unit is shrunk as a whole.
     */
    private SpannableString handleServicePriceStyle(String price) {
        SpannableString spannableString = new SpannableString(price);

        if (StringUtil.isEmpty(price)) {
            return spannableString;
        }

        int index = price.indexOf(UI.getString(R.string.yuan));

        // wan is checked first; when it exists it, not the yuan text, marks the end of the bold
        // number, e.g. wan at index 2 gives bold 0 to 2 and 0.7 size from 2 to the end.
        int wan = price.indexOf(UI.getString(R.string.wan));
        // 无“万”
        if (wan == -1) {
            if (index != -1) {
                // 数字部分加粗
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 单位部分小号
                spannableString.setSpan(new RelativeSizeSpan(0.7f), index, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // 有“万”
        else {
            // 数字部分加粗
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, wan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 单位部分小号
            spannableString.setSpan(new RelativeSizeSpan(0.7f), wan, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * On an entity's first bind, records the root's current height; on later binds, puts that
     * stored height back so a recycled view of the same entity keeps the height first seen.
     */
    private void updateItemHeight(ContentEntity entity, int position, View view) {
        Integer layoutParamsHeight = hashMap.get(entity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (layoutParamsHeight == null) {
                hashMap.put(entity, params.height);
            } else {
                params.height = layoutParamsHeight;
                view.setLayoutParams(params);
            }
        } else {
            // With no layout params, the root gets MATCH_PARENT by WRAP_CONTENT params; on first
            // bind only the WRAP_CONTENT height is recorded and the params are not applied.
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (layoutParamsHeight == null) {
                hashMap.put(entity, p.height);
            } else {
                p.height = layoutParamsHeight;
                view.setLayoutParams(p);
            }
        }
    }

    /**
     * Width fills the column; height keeps the image's aspect ratio against itemIconWidth, e.g.
     * 360 wide with a 720 by 1080 image gives scale 0.5 and height 540; if either size is empty
     * the height wraps content.
     */
    private void setIconSize(View iconBox, String pic_width, String pic_height) {
        ViewGroup.LayoutParams p = iconBox.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (StringUtil.isEmpty(pic_height) || StringUtil.isEmpty(pic_width)) {
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Width must be integer text and height may be decimal; text that does not parse makes
            // Integer.valueOf or Float.valueOf throw NumberFormatException.
            float scale = (float) itemIconWidth / Integer.valueOf(pic_width);
            p.height = (int) (Float.valueOf(pic_height) * scale);
        }
        iconBox.setLayoutParams(p);
    }

    /**
     * 判断当前Item是否充满一行
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Under a StaggeredGridLayoutManager the footer spans every column instead of sitting in
        // one; with other layout managers nothing changes.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FootViewHolder) {
            ViewGroup.LayoutParams lp = ((FootViewHolder) holder).itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(holder.getItemViewType() == TYPE_FOOTER);
            }
        }
    }

    /**
     * One more than the list size for the footer, so the count is at least 1 even for an empty
     * list.
     */
    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    /**
     * Holds the views of both layouts, but only the group matching the type given to the
     * constructor is looked up; the other group stays null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView icon;
        private TextView title;

        private RelativeLayout imgBox;
        private TextView spTag;
        private TextView price;

        private LinearLayout tagBox;
        private TextView tag;
        private View line;
        private TextView des;

        private CardView imgCard;
        private ImageView titleIcon;
        private TextView jobPlace;
        private TextView contact;
        private TextView sTag;

        private TextView twoTwo;
        private TextView twoThree;
        private TextView threeLineText;

        private TextView sPrice;
        private TextView threeTwo;
        private TextView threeThree;

        private View sLineOne;
        private View sLineTwo;
        private View sLineThree;
        private View sLineFour;
        private TextView phone; // 电话号码


        /**
         * tv_tag and tv_price are bound to different fields per layout: tag and price in the
         * selection layout, sTag and sPrice in the service layout.
         */
        public ViewHolder(@NonNull View v, int type) {
            super(v);
            root = v.findViewById(R.id.root);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_title);
            if (type == 0) {
                imgBox = (RelativeLayout) v.findViewById(R.id.rl_img_box);
                spTag = (TextView) v.findViewById(R.id.iv_tag);
                price = (TextView) v.findViewById(R.id.tv_price);

                tagBox = (LinearLayout) v.findViewById(R.id.tab_box);
                tag = (TextView) v.findViewById(R.id.tv_tag);
                line = v.findViewById(R.id.desc_line);
                des = (TextView) v.findViewById(R.id.tv_des);
            } else if (type == 1) {
                imgCard = (CardView) v.findViewById(R.id.card);
                titleIcon = (ImageView) v.findViewById(R.id.iv_title_icon);
                jobPlace = (TextView) v.findViewById(R.id.tv_job_place);
                contact = (TextView) v.findViewById(R.id.tv_name);

                sTag = (TextView) v.findViewById(R.id.tv_tag);
                twoTwo = (TextView) v.findViewById(R.id.tv_two_two);
                twoThree = (TextView) v.findViewById(R.id.tv_two_three);

                threeLineText = (TextView) v.findViewById(R.id.tv_three_line_text);

                sPrice = (TextView) v.findViewById(R.id.tv_price);
                threeTwo = (TextView) v.findViewById(R.id.tv_three_two);
                threeThree = (TextView) v.findViewById(R.id.tv_three_three);

                sLineOne = v.findViewById(R.id.s_one);
                sLineTwo = v.findViewById(R.id.s_two);
                sLineThree = v.findViewById(R.id.s_three);
                sLineFour = v.findViewById(R.id.s_four);

                phone = (TextView) v.findViewById(R.id.tv_phone);

            }
        }
    }

    /**
     * Footer row holding the single text view that onBindViewHolder fills from loading_state.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView mFootView;

        FootViewHolder(View footView) {
            super(footView);
            mFootView = (TextView) footView.findViewById(R.id.foot_view_item_tv);
            // Adds 30dp of vertical padding, converted to pixels by UI.dip2px, once when the
            // holder is created.
            mFootView.setPadding(0, UI.dip2px(30), 0, UI.dip2px(30));
        }
    }
}
