/*
 * Renders a scrolling list of assistant messages, choosing one panel per row from a single
 * inflated layout according to the message's content type. The panels are a chat question or
 * answer bubble, a vertical-search result card, a points list, a horizontal strip of shop tiles,
 * or a personal-assistant receive/settings card. The constructor inspects only the first message
 * and builds, once, a set of category or menu cards; drawAnswer moves these under the answer row
 * at position 0, and the constructor also sets isPersonalAssist, which picks the avatar and the
 * strip's gravity. onBindViewHolder hides every panel before one draw method shows and fills its
 * own, so a recycled holder never keeps another type's panel. Every click goes to the single
 * ItemClickListener as an int id plus a payload: an entity, a URL string, a knowledge id or null.
 */
package com.lorsalia.sp.pages.assistant.v;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.RobotBubbleView;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistMenuEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AssistMsgAdapter extends RecyclerView.Adapter<AssistMsgAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference; rows are read by position, and updateVerResultsMargin
     * also reads the neighbours at position - 1 and position + 1.
     */
    private List<AssistMessageEntity> mList;
    /**
     * Used to inflate layouts and build views in code; createMenuViews also casts it to Activity
     * to check isDestroyed.
     */
    private Context mContext;
    // 展示分类信息的view
    private List<View> classifyViews;
    /**
     * Receives every click from every row; most handlers check it for null before calling it, but
     * the two personal-assistant buttons call it directly.
     */
    private ItemClickListener mListener;
    /**
     * Width in pixels supplied by the caller; it sizes the square category cards (a quarter of it
     * minus 10dp) and caps the user's bubble at 65% of it.
     */
    private int mDisplayWidth;
    /**
     * When true, an answer whose knowledge id is above zero gets a visible edit button; drawAnswer
     * reads it on each bind.
     */
    private boolean allowEdit;
    /**
     * Stays null until setRobotHeadUrl gets a non-empty value; while empty, drawAnswer shows a
     * bundled avatar resource instead of loading a URL.
     */
    private String robotHeadUrl;
    /**
     * Set once in the constructor: false when the first message carries category entities, true
     * when it carries menu entities or neither; it chooses the avatar resource and whether the
     * position-0 strip is centred or start-aligned.
     */
    private boolean isPersonalAssist;

    /**
     * Click ids passed as the first argument of mListener.itemClick; the listener tells events
     * apart only by these values, so each must stay distinct from the others and from the resource
     * id used for the edit button.
     */
    public static final int ID_CLICKED_TYPE = 205109;//点击分类
    public static final int ID_CLICKED_VERTICAL_RESULT = 205110;//点击垂直搜索内容结果
    public static final int ID_CLICKED_INTEGRAL = 205111;//点击单个积分
    public static final int ID_CLICKED_INTEGRAL_SHOP_SEE_MORE = 205113;//点击权益商城：查看更多
    public static final int ID_CLICKED_INTEGRAL_SHOP_RESULT = 205120;//点击权益商城：商品
    public static final int ID_CLICKED_RECEIVE_PERSONAL_ASSIST = 205121;//点击立即领取
    public static final int ID_CLICKED_SETTING_PERSONAL_ASSIST = 205122;//点击设置私人助理
    public static final int ID_CLICKED_ROBOT_HEAD = 205123;//点击机器人头像
    /**
     * Sent with a URL built from the H5 domain and the result's module name when the see-more link
     * under a run of search results is tapped.
     */
    public static final int ID_CLICKED_VERTICAL_RESULT_SEE_MORE = 205112;

    /**
     * Only stores the flag; rows already on screen keep their edit-button state until they are
     * bound again.
     */
    public void setAllowEdit(boolean e) {
        allowEdit = e;
    }

    /**
     * Only the first message decides which cards are built. Example: a first message with three
     * category entities yields three square cards and isPersonalAssist false; with no categories
     * but two menu entries it yields two menu cards and true; with neither it yields no cards and
     * true.
     */
    public AssistMsgAdapter(List<AssistMessageEntity> list, Context context, ItemClickListener listener, int width) {
        mList = list;
        mContext = context;
        mDisplayWidth = width;
        mListener = listener;
        classifyViews = new ArrayList<>();
        // A null list leaves classifyViews empty and isPersonalAssist at its default false.
        if (mList == null) {
            return;
        }
        AssistMessageEntity messageEntity = mList.get(0);
        List<ClassifyEntity> classifyEntities = messageEntity.getClassifyEntityList();
        List<PersonalAssistMenuEntity> persons = messageEntity.getMenuEntityList();
        if (classifyEntities.size() > 0) {
            isPersonalAssist = false;
            createClassifyViews(classifyEntities);
        } else {
            if (persons.size() > 0) {
                isPersonalAssist = true;
                createMenuViews(persons);
            } else {
                isPersonalAssist = true;//默认个人助理功能集合
            }
        }
    }

    /**
     * An empty url is ignored, so a previously set url is kept, but notifyDataSetChanged runs
     * either way so every visible row rebinds and reloads its avatar.
     */
    public void setRobotHeadUrl(String url) {
        if (!StringUtil.isEmpty(url)) {
            robotHeadUrl = url;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds one card per menu entry: a white vertical box 76dp tall holding a 40dp icon loaded
     * from a local resource and a one-line title ellipsized at the end; clicking sends
     * ID_CLICKED_TYPE with that menu entity.
     */
    private void createMenuViews(List<PersonalAssistMenuEntity> list) {
        // Margin in dp, converted to pixels separately for each of the four sides of every card.
        int margin = 5;
        for (PersonalAssistMenuEntity entity : list) {
            CardView cardView = new CardView(mContext);

            UI.dip2px(72);
            int totalH = UI.dip2px(76);
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            cardLp.leftMargin = UI.dip2px(margin);
            cardLp.rightMargin = UI.dip2px(margin);
            cardLp.topMargin = UI.dip2px(margin);
            cardLp.bottomMargin = UI.dip2px(margin);
            // With WRAP_CONTENT width and weight 1 on every card, a LinearLayout parent splits its
            // leftover width equally among the menu cards.
            cardLp.weight = 1;
            cardView.setLayoutParams(cardLp);
            cardView.setCardElevation(0);
            cardView.setMaxCardElevation(0);

            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    totalH);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(UI.getColor(R.color.white));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(layoutParams);

            ImageView image = new ImageView(mContext);
            image.setLayoutParams(new ViewGroup.LayoutParams(UI.dip2px(40), UI.dip2px(40)));
            // Both returns leave the whole method, not just this iteration, so this card and every
            // later entry are left out of classifyViews.
            if (mContext == null) {
                return;
            }
            // isDestroyed is reached through a cast to Activity, so on API 17 and later the
            // context given to the constructor is expected to be an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed()) {
                return;
            }
            GlideUtil.getInstance().glideLoadRes(entity.getImgRes(), image);

            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textLp.topMargin = UI.dip2px(5);
            TextView title = new TextView(mContext);
            title.setText(entity.getText());
            title.setTextColor(UI.getColor(R.color.text_color));
            title.setTextSize(14);
            title.setMaxLines(1);
            title.setGravity(Gravity.CENTER);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setLayoutParams(textLp);

            layout.addView(image);
            layout.addView(title);
            cardView.addView(layout);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.itemClick(ID_CLICKED_TYPE, entity);
                    }
                }
            });
            classifyViews.add(cardView);
        }
    }

    /**
     * Builds one square card per category: icon loaded from the entity's URL and a one-line
     * subject title, clicking sends ID_CLICKED_TYPE with that category entity.
     */
    private void createClassifyViews(List<ClassifyEntity> list) {
        int margin = 5;
        for (ClassifyEntity entity : list) {
            CardView cardView = new CardView(mContext);

            // Side of each square so four cards fill one row with their margins. Example at
            // density 3 with a 1080px width: 1080/4 - 30 = 240px, plus 15px margin on each side
            // gives 270px per card, and 4 × 270 = 1080.
            int side = mDisplayWidth / 4 - UI.dip2px(10);
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            cardLp.leftMargin = UI.dip2px(margin);
            cardLp.rightMargin = UI.dip2px(margin);
            cardLp.topMargin = UI.dip2px(margin);
            cardLp.bottomMargin = UI.dip2px(margin);
            cardView.setLayoutParams(cardLp);
            cardView.setCardElevation(0);
            cardView.setMaxCardElevation(0);

            LinearLayout layout = new LinearLayout(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(side, side);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(layoutParams);
            layout.setBackgroundColor(UI.getColor(R.color.white));

            ImageView image = new ImageView(mContext);
            image.setLayoutParams(new ViewGroup.LayoutParams(UI.dip2px(40), UI.dip2px(40)));
            GlideUtil.getInstance().glideLoad(entity.getIcon(), image, -1);

            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textLp.topMargin = UI.dip2px(5);
            TextView title = new TextView(mContext);
            title.setText(entity.getSubject());
            title.setTextColor(UI.getColor(R.color.text_color));
            title.setTextSize(14);
            title.setMaxLines(1);
            title.setGravity(Gravity.CENTER);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setLayoutParams(textLp);

            layout.addView(image);
            layout.addView(title);
            cardView.addView(layout);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.itemClick(ID_CLICKED_TYPE, entity);
                    }
                }
            });
            classifyViews.add(cardView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own layout_* attributes are not applied;
        // there is a single view type and every panel lives in this one layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_assist_msg, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Content types map to panels: 1, 7 and 8 go to drawAnswer; 2 to drawResult; 4 to
        // drawIntegral; 3, 9 and 10 to the shop strip; 5 and 6 to drawPersonalAssist; any other
        // value leaves every panel hidden.
        AssistMessageEntity entity = mList.get(position);
        int contentType = entity.getContentType();

        // Holders are recycled across content types, so all five panels are hidden first and only
        // the chosen draw method makes its own visible again.
        holder.integralBox.setVisibility(View.GONE);
        holder.chatBox.setVisibility(View.GONE);
        holder.typeBox.setVisibility(View.GONE);
        holder.root.setVisibility(View.GONE);
        holder.receivePersonalAssist.setVisibility(View.GONE);

        //楼层类型（1:根据用户意图返回的回答；2：在垂直搜索的结果[切换场景]；3:权益商城；4:个人权益；5：绑定个人助理（领取）；6：绑定个人助理（设置）;7:表单助理回答;8:机器人应用回答）
        if (contentType == 1 || contentType == 8 || contentType == 7) {
            drawAnswer(holder, entity, position);
        } else if (contentType == 2) {
            drawResult(holder, entity, position);
        } else if (contentType == 4) {
            drawIntegral(holder, entity);
        } else if (contentType == 3 || contentType == 10 || contentType == 9) {
            // The shop strip reuses typeBox, the same container that drawAnswer fills with
            // category cards at position 0; both clear it with removeAllViews before adding.
            drawIntegralShop(holder.typeBox, entity);
        } else if (contentType == 5 || contentType == 6) {
            drawPersonalAssist(holder, entity);
        }
    }

    /**
     * Shows the personal-assistant card. For type 5 the button is enabled with the collect text
     * and blue background when fetching is allowed, otherwise disabled with the received text and
     * grey style; for type 6 the text is always go-setting and the button is enabled only when
     * isSettingPerAssist is true.
     */
    private void drawPersonalAssist(ViewHolder holder, AssistMessageEntity assistEntity) {
        holder.receivePersonalAssist.setVisibility(View.VISIBLE);
        int type = assistEntity.getContentType();
        if (type == 5) {//领取
            if (assistEntity.isAllowFetchPerAssist()) {
                holder.immediatelyReceive.setText(UI.getString(R.string.collect_immediately));
                holder.immediatelyReceive.setTextColor(UI.getColor(R.color.white));
                holder.imagePersonalRobo.setImageResource(R.mipmap.assistantchat_pic_receive);
                holder.immediatelyReceive.setBackground(UI.getDrawable(R.drawable.assist_personal_blue));
                holder.immediatelyReceive.setEnabled(true);
            } else {
                holder.imagePersonalRobo.setImageResource(R.mipmap.assistantchat_pic_receive);
                holder.immediatelyReceive.setText(UI.getString(R.string.have_received));
                holder.immediatelyReceive.setTextColor(UI.getColor(R.color.text_color_g));
                holder.immediatelyReceive.setEnabled(false);
                holder.immediatelyReceive.setBackground(UI.getDrawable(R.drawable.report_false));
            }
            // The listener is attached in both states, but a disabled view does not deliver
            // clicks, so only the enabled button reaches the listener; the payload is null.
            holder.immediatelyReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.itemClick(AssistMsgAdapter.ID_CLICKED_RECEIVE_PERSONAL_ASSIST, null);
                }
            });
        } else if (type == 6) {//设置
            holder.immediatelyReceive.setText(UI.getString(R.string.go_setting));
            if (assistEntity.isSettingPerAssist()) {
                holder.immediatelyReceive.setTextColor(UI.getColor(R.color.white));
                holder.immediatelyReceive.setBackground(UI.getDrawable(R.drawable.report_submiss));
                holder.immediatelyReceive.setEnabled(true);
                holder.imagePersonalRobo.setImageResource(R.mipmap.assistantchat_pic_settings);
            } else {
                holder.imagePersonalRobo.setImageResource(R.mipmap.assistantchat_pic_settings);
                holder.immediatelyReceive.setTextColor(UI.getColor(R.color.text_color_g));
                holder.immediatelyReceive.setEnabled(false);
                holder.immediatelyReceive.setBackground(UI.getDrawable(R.drawable.report_false));
            }
            holder.immediatelyReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.itemClick(AssistMsgAdapter.ID_CLICKED_SETTING_PERSONAL_ASSIST, null);
                }
            });
        }
    }

    //添加权益商城和服务商城
    private void drawIntegralShop(LinearLayout root, AssistMessageEntity assistEntity) {
        // Lays out one 142dp-wide tile per shop item followed by one 44dp-wide see-more tile built
        // from the same layout with its content hidden; removeAllViews first drops tiles from an
        // earlier bind of this recycled container.
        root.setVisibility(View.VISIBLE);
        root.removeAllViews();
        List<ContentEntity> results = assistEntity.getIntegralShopList();
        // The one-element array lets the click listeners below share a value that the loop keeps
        // overwriting. The see-more listener reads it at click time, so it uses the module domain
        // of the last shop in the list; each tile uses its own shop's. With an empty list it is still null
        // when the see-more URL is built.
        final String[] moduleDomainName = new String[1];
        for (int i = 0; i < results.size(); i++) {
            // A fresh tile is inflated for every item on every bind; tiles are not recycled
            // between binds.
            IntegralShopViewHolder holder = new IntegralShopViewHolder(mContext);
           final ContentEntity shop = results.get(i);
            moduleDomainName[0] = shop.getModuleDomainName();
            // Tile height follows the content type: 225dp for types 3 and 10, 245dp for type 9,
            // leaving room for the store-name and sales line.
            setIntegralShopBoxParams(holder, 142, assistEntity.getContentType());
            ViewGroup.LayoutParams imgLp = holder.integralShopImg.getLayoutParams();
            if (imgLp == null) {
                imgLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The image is forced to a 142dp square so it matches the tile width set just above.
            imgLp.width = UI.dip2px(142);
            imgLp.height = UI.dip2px(142);
            holder.integralShopImg.setLayoutParams(imgLp);
            setImage(shop.getThumbnail(), holder.integralShopImg, null);

            holder.integralShopTitle.setText(shop.getName());
            // Any parse failure, including a null price, leaves the price at 0, which the type-3
            // branch below treats as a points-only item.
            double price = 0;
            try {
                price = Double.valueOf(shop.getPrice());
            } catch (Exception e) {

            }
            int points = shop.getIntegral();//商品所需积分
            // Type 3 shows points, money or both. Example: price "0" with 500 points shows only
            // the x_total text for 500; price "12.5" with 0 points shows only handlePrice("12.5");
            // price "12.5" with 500 points shows the points text, a plus sign, then the formatted
            // price.
            if (assistEntity.getContentType() == 3) {
                holder.assistantShopNameLineBox.setVisibility(View.GONE);
                String pricePoints = "";
                if (price <= 0) {
                    pricePoints = String.format(UI.getString(R.string.x_total), points);
                } else {
                    if (points <= 0) {
                        pricePoints = StringUtil.handlePrice(shop.getPrice());
                    } else {
                        pricePoints = String.format(UI.getString(R.string.x_total), points) + "+" + StringUtil.handlePrice(shop.getPrice());
                    }
                }
                holder.integralShopPrice.setText(pricePoints);
            } else if (assistEntity.getContentType() == 9) {//服务商城
                holder.assistantShopNameLineBox.setVisibility(View.VISIBLE);
                holder.integralShopPrice.setText(handleServicePriceStyle(StringUtil.handlePrice(shop.getPrice())));
                holder.assistantShopStoreName.setText(shop.getShopName());
                // The sales count goes through the price formatter, then its yuan unit is removed
                // and its wan unit is shortened to "w"; a count of exactly zero is shown as "0"
                // without formatting.
                String salesVolume = StringUtil.handlePrice(String.valueOf(shop.getSales()));
                salesVolume = salesVolume.replace(UI.getString(R.string.yuan), "").
                        replace(UI.getString(R.string.wan), "w");
                holder.assistantShopStoreSalesVolume.setText(String.format(UI.getString(R.string.sales_x_volume), shop.getSales() == 0 ? "0" : salesVolume));
            } else if (assistEntity.getContentType() == 10) {//服务商城推荐
                holder.assistantShopNameLineBox.setVisibility(View.GONE);
                holder.integralShopPrice.setText(handleServicePriceStyle(StringUtil.handlePrice(shop.getPrice())));
            }
            root.addView(holder.integralShopBox);
            // The payload is a product page URL: H5 domain, the item's own module domain,
            // "/detail-", its id and ".html".
            holder.integralShopBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        String url = h5Url.getH5Domain() + shop.getModuleDomainName() + "/detail-" + shop.getId() + ".html";
                        mListener.itemClick(ID_CLICKED_INTEGRAL_SHOP_RESULT, url);
                    }
                }
            });
        }
        // The see-more tile hides the image, title and price box and shows only its see-more view.
        IntegralShopViewHolder holder = new IntegralShopViewHolder(mContext);
        setIntegralShopBoxParams(holder, 44, assistEntity.getContentType());
        holder.integralShopSeeMore.setVisibility(View.VISIBLE);
        holder.integralShopContentBox.setVisibility(View.GONE);
        holder.integralShopSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The URL is the H5 domain, the module domain read at click time from the
                    // shared array, and "/index.html".
                    String url = h5Url.getH5Domain() + moduleDomainName[0] + "/index.html";
                    mListener.itemClick(ID_CLICKED_INTEGRAL_SHOP_SEE_MORE, url);
                }
            }
        });
        root.addView(holder.integralShopBox);
    }

    /**
     * 权益商城和服务商城
     */
    private void setIntegralShopBoxParams(IntegralShopViewHolder holder, int dp, int sourceType) {
        // Sizes a shop tile: width in dp as given, height by source type, 5dp margins all round;
        // when the box has no layout params yet, a WRAP_CONTENT pair is created first.
        LinearLayout.LayoutParams boxLp = (LinearLayout.LayoutParams) holder.integralShopBox.getLayoutParams();
        if (boxLp == null) {
            boxLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        boxLp.width = UI.dip2px(dp);
        // Source types other than 3, 9 and 10 keep whatever height the params already had.
        if (sourceType == 3 || sourceType == 10) {
            boxLp.height = UI.dip2px(225);
        } else if (sourceType == 9) {
            boxLp.height = UI.dip2px(245);
        }
        boxLp.leftMargin = UI.dip2px(5);
        boxLp.rightMargin = UI.dip2px(5);
        boxLp.topMargin = UI.dip2px(5);
        boxLp.bottomMargin = UI.dip2px(5);
        holder.integralShopBox.setLayoutParams(boxLp);
    }

    /**
     * Fills the points card: a header with the cached user's avatar (falling back to the default
     * head image when empty) and nickname when Cache.userData is present, then one row per points
     * entry.
     */
    private void drawIntegral(ViewHolder holder, AssistMessageEntity assistEntity) {
        holder.integralBox.setVisibility(View.VISIBLE);
        if (Cache.userData != null) {
            setImage(StringUtil.isEmpty(Cache.userData.getHeadImg()) ? Url.DEFAULT_HEAD_42IMAGE : Cache.userData.getHeadImg(), holder.integralHead, null);
            holder.integralName.setText(Cache.userData.getNickname());
        }
        List<AssistIntegralEntity> results = assistEntity.getIntegralList();
        // The content box belongs to a recycled holder, so earlier rows are removed before this
        // message's rows are added.
        holder.integralContentBox.removeAllViews();
        for (AssistIntegralEntity assistIntegralEntity : results) {
            holder.integralContentBox.addView(createIntegralChild(assistIntegralEntity));
        }
    }

    /**
     * Builds one points row: an 8dp grey dot, then the text "name  credits" with its tail bold and
     * in the theme colour; clicking sends ID_CLICKED_INTEGRAL with the entry.
     */
    private LinearLayout createIntegralChild(AssistIntegralEntity assistIntegralEntity) {
        TextView tvRight = new TextView(mContext);
        tvRight.setTextSize(18);
        tvRight.setTextColor(UI.getColor(R.color.text_color));
        tvRight.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvRightLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvRightLp.topMargin = UI.dip2px(8);
        tvRightLp.bottomMargin = UI.dip2px(8);
        tvRight.setLayoutParams(tvRightLp);
        String str = assistIntegralEntity.getName() + "  " + assistIntegralEntity.getCreditsNum();
        SpannableString span = new SpannableString(str);
        // The styled range starts at the last space, which is the second of the two separator
        // spaces as long as the credit value has no space. Example: "Sign in" with 20 gives "Sign
        // in  20" (length 11), lastIndexOf(" ") is 8, so the span [8, 11) covers " 20".
        int space = str.lastIndexOf(" ");
        span.setSpan(new StyleSpan(Typeface.BOLD), space, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(UI.getColor(R.color.theme_color)), space, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRight.setText(span);

        View point = new View(mContext);
        LinearLayout.LayoutParams pointLp = new LinearLayout.LayoutParams(
                UI.getDimens(R.dimen.dimen_8_dp),
                UI.getDimens(R.dimen.dimen_8_dp));
        pointLp.rightMargin = UI.dip2px(10);
        point.setLayoutParams(pointLp);
        point.setBackground(UI.getDrawable(R.drawable.gray_remind_point_style));

        LinearLayout child = new LinearLayout(mContext);
        child.setGravity(Gravity.CENTER_VERTICAL);
        child.setOrientation(LinearLayout.HORIZONTAL);
        child.addView(point);
        child.addView(tvRight);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClick(ID_CLICKED_INTEGRAL, assistIntegralEntity);
                }
            }
        });
        return child;
    }

    private void drawAnswer(ViewHolder holder, AssistMessageEntity assistEntity, int position) {
        // Hides every part of the chat row first so a recycled holder shows only the parts this
        // message turns back on.
        holder.chatBox.setVisibility(View.VISIBLE);
        holder.edit.setVisibility(View.GONE);
        holder.edit.setOnClickListener(null);
        holder.meContent.setVisibility(View.GONE);
        holder.meHead.setVisibility(View.GONE);
        holder.answerView.setVisibility(View.GONE);
        holder.leftHead.setVisibility(View.GONE);
        int type = assistEntity.getContentType();
        // The user avatar is resolved and loaded on every bind even when meHead stays hidden; an
        // empty cached image falls back to the default head image.
        String url = Url.DEFAULT_HEAD_42IMAGE;
        if (Cache.userData != null) {
            url = Cache.userData.getHeadImg();
            if (StringUtil.isEmpty(url)) {
                url = Url.DEFAULT_HEAD_42IMAGE;
            }
        }
        GlideUtil glide = GlideUtil.getInstance(new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.mipmap.icon_77_nor).placeholder(R.mipmap.icon_77_nor));
        glide.glideLoad(url, holder.meHead, -1);

        // The bubble view receives the same listener so clicks inside the answer reach the
        // adapter's caller.
        holder.answerView.setItemClickListener(mListener);

        // Type 1 is either the user's question or the assistant's reply, chosen by the message
        // direction; types 8 and 7 are always replies, built from the robot app or robot form
        // entity.
        if (type == 1) {//大小助理回答
            final AssistMessage message = assistEntity.getAssistMessage();
            if (message != null) {
                int direct = message.getDirect();
                // A sent message shows the user's text and avatar; a received one shows the answer
                // bubble and the robot avatar.
                if (direct == DTConstant.Direct.SEND) {//用户的提问
                    holder.meContent.setText(message.getContent());
                    holder.meContent.setVisibility(View.VISIBLE);
                    holder.meHead.setVisibility(View.VISIBLE);
                } else if (direct == DTConstant.Direct.RECEIVE) {//大小助理的回答
                    holder.answerView.setAssistContent(assistEntity);

                    holder.leftHead.setVisibility(View.VISIBLE);
                    holder.answerView.setVisibility(View.VISIBLE);
                    // The edit button appears only when the answer is tied to a positive knowledge
                    // id and allowEdit is set; its click sends a resource id as the event id and
                    // the knowledge id as the payload.
                    if (message.getKnowledgeId() > 0 && allowEdit) {
                        holder.edit.setVisibility(View.VISIBLE);
                        holder.edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null) {
                                    mListener.itemClick(R.id.tag_assist_msg_adapter_answer_edit_click_id,
                                            message.getKnowledgeId());
                                }
                            }
                        });
                    }
                }
            }
        } else if (type == 8) {//机器人应用回答
            final AppRobotEntity robotApp = assistEntity.getRobotApp();
            // Returning here also skips the category strip and avatar steps at the end of this
            // method for this row.
            if (robotApp == null) {
                return;
            }
            holder.answerView.setAssistContent(assistEntity);

            holder.leftHead.setVisibility(View.VISIBLE);
            holder.answerView.setVisibility(View.VISIBLE);
            if (robotApp.getKnowledgeId() > 0 && allowEdit) {
                holder.edit.setVisibility(View.VISIBLE);
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.itemClick(R.id.tag_assist_msg_adapter_answer_edit_click_id,
                                    robotApp.getKnowledgeId());
                        }
                    }
                });
            }
        } else if (type == 7) {//表单助理回答
            final FormRobotEntity robotForm = assistEntity.getRobotForm();
            if (robotForm == null) {
                return;
            }
            holder.answerView.setAssistContent(assistEntity);

            holder.leftHead.setVisibility(View.VISIBLE);
            holder.answerView.setVisibility(View.VISIBLE);
            if (robotForm.getKnowledgeId() > 0 && allowEdit) {
                holder.edit.setVisibility(View.VISIBLE);
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.itemClick(R.id.tag_assist_msg_adapter_answer_edit_click_id,
                                    robotForm.getKnowledgeId());
                        }
                    }
                });
            }
        }
        // Only the row at position 0 hosts the category or menu cards; every other chat row hides
        // typeBox.
        if (position == 0) {
            // Menu cards are centred, while category cards line up from the start edge.
            if (isPersonalAssist) {
                holder.typeBox.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                holder.typeBox.setGravity(Gravity.START);
            }
            holder.typeBox.setVisibility(View.VISIBLE);
            holder.typeBox.removeAllViews();
            // The same card views are reused on every bind, and a view can have only one parent,
            // so each is detached from its previous parent first; addView would otherwise throw
            // IllegalStateException.
            for (View child : classifyViews) {
                ViewGroup parent = (ViewGroup) child.getParent();
                if (parent != null) {
                    parent.removeView(child);
                }
                holder.typeBox.addView(child);
            }
        } else {
            holder.typeBox.setVisibility(View.GONE);
        }

        // Without a robot head URL a bundled avatar is used, personal_assistant_icon42 for the
        // personal assistant and assistant_avatar otherwise; with a URL it is loaded from the
        // network with the same placeholder and error image.
        if (StringUtil.isEmpty(robotHeadUrl)) {
            glide = GlideUtil.getInstance(new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.mipmap.icon_77_nor).placeholder(R.mipmap.icon_77_nor));
            glide.glideLoadRes(isPersonalAssist ? R.mipmap.personal_assistant_icon42 : R.mipmap.assistant_avatar, holder.leftHead);
        } else {
            glide = GlideUtil.getInstance(new RequestOptions().skipMemoryCache(false).dontAnimate().error(R.mipmap.icon_77_nor).placeholder(R.mipmap.icon_77_nor));
            glide.glideLoad(robotHeadUrl, holder.leftHead, -1);
        }
        // Tapping the robot avatar sends ID_CLICKED_ROBOT_HEAD with a null payload.
        holder.leftHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClick(ID_CLICKED_ROBOT_HEAD, null);
                }
            }
        });
    }

    /**
     * Joins consecutive rows of the same content type into one visual block: top margin -3dp after
     * a same-type row and 5dp otherwise; bottom margin 0 before a same-type row and 5dp otherwise.
     * The cast expects box_card to sit inside a LinearLayout.
     */
    private void updateVerResultsMargin(AssistMessageEntity assistEntity, ViewHolder holder, int position) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.boxCard.getLayoutParams();
        // Example for types [1, 2, 2, 2, 1]: row 1 gets top 5 and bottom 0, row 2 gets top -3 and
        // bottom 0, row 3 gets top -3, bottom 5 and the see-more link. See-more shows only when a
        // different type follows, so a run ending at the last row keeps it hidden.
        holder.seeMore.setVisibility(View.GONE);
        if (position == 0) {
            layoutParams.topMargin = UI.dip2px(5);
        } else {
            AssistMessageEntity olderEntity = mList.get(position - 1);
            if (olderEntity.getContentType() == assistEntity.getContentType()) {
                layoutParams.topMargin = UI.dip2px(-3);
            } else {
                layoutParams.topMargin = UI.dip2px(5);
            }
        }
        if (position == mList.size() - 1) {
            layoutParams.bottomMargin = UI.dip2px(5);
        } else {
            AssistMessageEntity newerEntity = mList.get(position + 1);
            if (newerEntity.getContentType() == assistEntity.getContentType()) {
                layoutParams.bottomMargin = UI.dip2px(0);
            } else {
                layoutParams.bottomMargin = UI.dip2px(5);
                holder.seeMore.setVisibility(View.VISIBLE);
            }
        }
        holder.boxCard.setLayoutParams(layoutParams);
    }

    private void drawResult(ViewHolder holder, AssistMessageEntity assistEntity, int position) {
        // Fills a vertical-search result card by module name: "job", "house", "renovation",
        // "huodong", "education" or "homemaking", with job and house further split by typeId.
        holder.root.setVisibility(View.VISIBLE);
        updateVerResultsMargin(assistEntity, holder, position);
        final ContentEntity entity = assistEntity.getResult();
        String module = entity.getModule();

        // 恢复默认显示内容、样式
        holder.titleIcon.setVisibility(View.GONE);
        // Defaults are restored in full, including twoTwo's colour and 14sp size that house type 6
        // changes, because a recycled holder may still show another module's layout.
        holder.sLineOne.setVisibility(View.GONE);
        holder.sLineTwo.setVisibility(View.GONE);
        holder.sLineThree.setVisibility(View.GONE);
        holder.sLineFour.setVisibility(View.GONE);
        holder.twoThree.setVisibility(View.GONE);
        holder.threeLineText.setVisibility(View.GONE);
        holder.jobPlace.setVisibility(View.GONE);//工作地点
        holder.contact.setVisibility(View.GONE);//联系人
        holder.phone.setVisibility(View.GONE);
        holder.newHouseBox.setVisibility(View.GONE);
        holder.sPrice.setVisibility(View.VISIBLE);
        holder.sTag.setVisibility(View.VISIBLE);
        holder.threeTwo.setVisibility(View.VISIBLE);
        holder.threeThree.setVisibility(View.VISIBLE);
        holder.twoTwo.setVisibility(View.VISIBLE);
        holder.twoTwo.setTextColor(UI.getColor(R.color.tips_color_three));
        holder.twoTwo.setTextSize(14);

        // An empty module stops after the reset: no image, text or click listener is set for this
        // row.
        if(StringUtil.isEmpty(module)){
            return;
        }

        // An empty thumbnail hides the whole icon card instead of loading a placeholder.
        setImage(entity.getThumbnail(), holder.icon, holder.iconCard);

        // 职
        if (module.equals("job")) {
            int typeId = entity.getTypeId();
            holder.title.setText(entity.getName());
            holder.threeThree.setVisibility(View.GONE);

            // Job typeId 2 shows contact name and phone and hides tag, company, salary and job
            // type; typeId 1 shows label, company, monthly salary, job type and work place.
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
            if (typeId == 1) {
                holder.sTag.setText(entity.getLabel());
                holder.twoTwo.setText(entity.getCompanyName());
                holder.sPrice.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_yuan_monthly), entity.getPrice())));
                holder.threeTwo.setText(entity.getType());

                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.sLineThree.setVisibility(View.VISIBLE);

                holder.jobPlace.setVisibility(View.VISIBLE);
                holder.jobPlace.setText(entity.getWorkPlace());
            }
        }
        // 房
        else if (module.equals("house")) {
            // House rows show the title, then vary by typeId from 1 to 6; typeIds 1 to 5 append
            // "㎡" to the area, and typeId 6 shows the price in twoTwo instead of sPrice.
            holder.title.setText(entity.getTitle());
            holder.sLineThree.setVisibility(View.VISIBLE);

            int typeId = entity.getTypeId();
            if (typeId == 1) {
                holder.sTag.setVisibility(View.GONE);
                holder.twoTwo.setText(entity.getName());
                holder.threeTwo.setText(entity.getHouseType());
                holder.sPrice.setText(handleServicePriceStyle(StringUtil.handlePrice(entity.getPrice())));
                holder.sLineFour.setVisibility(View.VISIBLE);
                holder.threeThree.setText(entity.getArea() + "㎡");
            }
            if (typeId == 2) {
                holder.twoTwo.setText(entity.getName());
                holder.threeTwo.setText(entity.getHouseType());

                holder.sTag.setText(entity.getLabel());
                // The formatted price (or negotiable text) is placed into the per-month template
                // before the unit styling runs.
                String price = String.format(UI.getString(R.string.per_month), StringUtil.handlePrice(entity.getPrice()));
                holder.sPrice.setText(handleServicePriceStyle(price));

                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.sLineFour.setVisibility(View.VISIBLE);

                holder.threeThree.setText(entity.getArea() + "㎡");
            }
            if (typeId == 3) {
                holder.twoTwo.setText(entity.getName());

                holder.sTag.setText(entity.getLabel());
                String price = "";
                // labelId selects the price form: "0" is a per-square-metre monthly price, "1"
                // (also used when empty) is a total price, and any other value leaves the price
                // empty.
                String priceType = entity.getLabelId();
                if (StringUtil.isEmpty(priceType)) {
                    priceType = "1";//默认价格是总价
                }
                if (priceType.equals("0")) {//每平米多少钱
                    price = StringUtil.handlePrice(entity.getPrice());
                    // When handlePrice yields the R.string.interview text, it is shown as is,
                    // without the per-square-metre template.
                    if (!price.equals(UI.getString(R.string.interview))) {//面议的时候不显示单价
                        price = String.format(UI.getString(R.string.per_m_2_month), price);
                    }
                } else if (priceType.equals("1")) {//总价
                    price = StringUtil.handlePrice(entity.getPrice());
                }
                holder.sPrice.setText(handleServicePriceStyle(price));

                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.threeThree.setText(entity.getArea() + "㎡");
            }
            if (typeId == 4) {
                holder.twoTwo.setText(entity.getCategory());
                holder.twoThree.setVisibility(View.VISIBLE);
                holder.twoThree.setText(entity.getName());

                holder.threeTwo.setVisibility(View.GONE);

                holder.sTag.setText(entity.getLabel());
                String price = "";
                String priceType = entity.getLabelId();
                if (StringUtil.isEmpty(priceType)) {
                    priceType = "1";//默认价格是总价
                }
                // Here "0" and "2" both mean a monthly rent and "1" a total price; other values
                // leave the price empty.
                if (priceType.equals("0") || priceType.equals("2")) {//月租
                    price = String.format(UI.getString(R.string.per_month), StringUtil.handlePrice(entity.getPrice()));
                } else if (priceType.equals("1")) {//总价
                    price = StringUtil.handlePrice(entity.getPrice());
                }
                holder.sPrice.setText(handleServicePriceStyle(price));

                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.sLineTwo.setVisibility(View.VISIBLE);
                holder.sLineThree.setVisibility(View.VISIBLE);
                holder.threeThree.setText(entity.getArea() + "㎡");
            }
            if (typeId == 5) {
                holder.twoTwo.setText(entity.getCategory());
                holder.twoThree.setVisibility(View.VISIBLE);
                holder.twoThree.setText(entity.getRegion());

                holder.threeTwo.setVisibility(View.GONE);

                holder.sTag.setText(entity.getLabel());
                String price = "";
                String priceType = entity.getLabelId();
                if (StringUtil.isEmpty(priceType)) {
                    priceType = "1";//默认价格是总价
                }
                if (priceType.equals("0") || priceType.equals("2")) {//月租
                    price = String.format(UI.getString(R.string.per_month), StringUtil.handlePrice(entity.getPrice()));
                } else if (priceType.equals("1")) {//总价
                    price = StringUtil.handlePrice(entity.getPrice());
                }
                holder.sPrice.setText(handleServicePriceStyle(price));

                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.sLineTwo.setVisibility(View.VISIBLE);
                holder.sLineThree.setVisibility(View.VISIBLE);
                holder.threeThree.setText(entity.getArea() + "㎡");
            }
            // The price moves into twoTwo in a larger 16sp style, with a unit suffix from getUnit:
            // 0 adds "/㎡", 1 "/套", 2 "/月", 3 "/平方米/月"; other units and the negotiable text get no
            // suffix.
            if (typeId == 6) {
                holder.title.setText(entity.getName());
                holder.sTag.setText(entity.getLabel());
                holder.twoTwo.setTextColor(UI.getColor(R.color.tab_text_color));
                holder.twoTwo.setTextSize(16);
                String price = StringUtil.handlePrice(entity.getPrice());
                if (!price.equals(UI.getString(R.string.interview))) {
                    int priceType = entity.getUnit();
                    if (priceType == 0) {//元/每平米
                        price = price + "/㎡";
                    } else if (priceType == 1) {//元/套
                        price = price + "/套";
                    } else if (priceType == 2) {//元/月
                        price = price + "/月";
                    } else if (priceType == 3) {//元/平方米/月
                        price = price + "/平方米/月";
                    }
                }
                holder.twoTwo.setText(handleServicePriceStyle(price));
                // The category string becomes blue tags, one per space-separated word, in
                // newHouseBox.
                newHouseTag(holder.newHouseBox, entity.getCategory());
                holder.threeTwo.setVisibility(View.GONE);
                holder.threeThree.setVisibility(View.GONE);

                holder.sPrice.setVisibility(View.GONE);
                holder.sLineOne.setVisibility(View.VISIBLE);
                holder.newHouseBox.setVisibility(View.VISIBLE);
            }
        }
        // 装修
        else if (module.equals("renovation")) {
            // Renovation rows show the company name with a fixed title icon and three counts
            // (cases, renderings, designers), each wrapped in theme-colour HTML and rendered with
            // Html.fromHtml.
            holder.titleIcon.setVisibility(View.VISIBLE);
            holder.titleIcon.setImageResource(R.mipmap.sort_service_list_icon_autoff);
            holder.title.setText(entity.getCompanyName());
            String number = StringUtil.toHtmlTextThemeColorStr(String.valueOf(entity.getTheCaseNumber()));
            holder.twoTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.anli_x), number)));

            holder.twoThree.setVisibility(View.VISIBLE);
            number = StringUtil.toHtmlTextThemeColorStr(String.valueOf(entity.getNumberOfRenderings()));
            holder.twoThree.setText(Html.fromHtml(String.format(UI.getString(R.string.result_pic_x), number)));
            number = StringUtil.toHtmlTextThemeColorStr(String.valueOf(entity.getNumberOfDesigners()));
            holder.threeTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.designer_x), number)));

            holder.sTag.setVisibility(View.GONE);
            holder.sPrice.setVisibility(View.GONE);
            holder.threeThree.setVisibility(View.GONE);

            holder.sLineTwo.setVisibility(View.VISIBLE);
        }
        // 活动
        else if (module.equals("huodong")) {
            holder.title.setText(entity.getTitle());

            holder.twoTwo.setText(entity.getRegion());
            holder.twoThree.setVisibility(View.GONE);

            holder.sTag.setText(entity.getCategory());
            holder.threeTwo.setVisibility(View.GONE);

            // The yuan unit is appended directly, so handleServicePriceStyle bolds the number and
            // shrinks the unit.
            String price = entity.getPrice() + UI.getString(R.string.yuan);
            holder.sPrice.setText(handleServicePriceStyle(price));
            holder.sLineOne.setVisibility(View.VISIBLE);
            holder.sLineThree.setVisibility(View.VISIBLE);

            // Both dates are formatted with "." as the separator; the end date also fills the
            // head_line template in theme colour, and the third line shows "begin-end".
            String endDate = DateUtils.getDate(entity.getEndTime(), ".");
            String beginDate = DateUtils.getDate(entity.getBeginTime(), ".");
            holder.threeThree.setText(Html.fromHtml(String.format(UI.getString(R.string.head_line),
                    StringUtil.toHtmlTextThemeColorStr(endDate))));

            holder.threeLineText.setVisibility(View.VISIBLE);
            holder.threeLineText.setText(beginDate + "-" + endDate);
        }
        // 教育
        else if (module.equals("education")) {
            // Education rows show region, label, price with the yuan unit and the company name in
            // the third column.
            holder.title.setText(entity.getTitle());

            holder.twoTwo.setText(entity.getRegion());
            holder.twoThree.setVisibility(View.GONE);

            holder.sTag.setText(entity.getLabel());
            holder.threeTwo.setVisibility(View.GONE);

            holder.threeThree.setVisibility(View.VISIBLE);

            holder.sPrice.setText(handleServicePriceStyle(entity.getPrice() + UI.getString(R.string.yuan)));
            holder.sLineOne.setVisibility(View.VISIBLE);
            holder.sLineThree.setVisibility(View.VISIBLE);

            holder.threeThree.setText(entity.getCompanyName());
        } else if (module.equals("homemaking")) {//家政
            // Homemaking rows show company, service type and region, with no tag and no price.
            holder.title.setText(entity.getTitle());

            holder.sTag.setVisibility(View.GONE);

            holder.twoTwo.setText(entity.getCompanyName());
            holder.sPrice.setVisibility(View.GONE);

            holder.threeTwo.setText(entity.getType());
            holder.sLineFour.setVisibility(View.VISIBLE);
            holder.threeThree.setText(entity.getRegion());
        }
        // Tapping the card sends ID_CLICKED_VERTICAL_RESULT with the result entity.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClick(ID_CLICKED_VERTICAL_RESULT, entity);
                }
            }
        });
        holder.seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The see-more URL is the H5 domain followed directly by the module name.
                    String url = h5Url.getH5Domain() + entity.getModule();
                    mListener.itemClick(ID_CLICKED_VERTICAL_RESULT_SEE_MORE, url);
                }
            }
        });
    }

    /**
     * Returns without touching the container when the category is empty; otherwise clears it and
     * adds one 12sp blue tag per word, split on single spaces.
     */
    private void newHouseTag(ViewGroup container, String category) {
        if (StringUtil.isEmpty(category)) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        String[] cates = category.split(" ");
        for (String text : cates) {
            TextView cate = new TextView(mContext);
            cate.setText(text);
            cate.setTextSize(12);
            cate.setTextColor(UI.getColor(R.color.text_36a6ff));
            cate.setBackground(UI.getDrawable(R.drawable.shape_tag_blue_bg));
            cate.setPadding(UI.dip2px(5), UI.dip2px(2), UI.dip2px(5), UI.dip2px(2));
            container.addView(cate);
        }
    }

    /**
     * An empty URL hides the given card and loads nothing; a non-empty URL shows the card and
     * loads the image with default_error as both placeholder and error image. A null card is
     * allowed and simply skipped.
     */
    private void setImage(String img, ImageView imageView, CardView card) {
        if (StringUtil.isEmpty(img)) {
            if (card != null) {
                card.setVisibility(View.GONE);
            }
        } else {
            if (card != null) {
                card.setVisibility(View.VISIBLE);
            }
            GlideUtil glide = GlideUtil.getInstance(new RequestOptions()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .error(R.mipmap.default_error)
                    .placeholder(R.mipmap.default_error));
            glide.glideLoad(img, imageView, R.mipmap.default_error, R.mipmap.default_error);
        }
    }

    /**
     * Bolds the number and shrinks the unit part to 70% size. Example: the text "120" followed by
     * the yuan unit and "/月" has the yuan unit at index 3, so "120" is bold and everything from
     * index 3 on is smaller. When the wan unit is present it is used instead of yuan.
     */
    private SpannableString handleServicePriceStyle(String priceStr) {
        SpannableString spannableString = new SpannableString(priceStr);
        // Empty text, the negotiable text, and text with neither unit are returned without spans.
        if (StringUtil.isEmpty(priceStr)) {
            return spannableString;
        }
        if (priceStr.equals(UI.getString(R.string.interview))) {
            return spannableString;
        }
        int yuan = priceStr.indexOf(UI.getString(R.string.yuan));
        int wan = priceStr.indexOf(UI.getString(R.string.wan));
        if (wan == -1) {
            if (yuan != -1) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, yuan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.7f), yuan, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, wan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), wan, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Holds every view of every panel in adapter_assist_msg, since one layout serves all content
     * types; as an inner class it reads the adapter's mDisplayWidth.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView leftHead;
        private TextView edit;//编辑按钮
        private CircleImageView meHead;
        private RobotBubbleView answerView;
        private TextView meContent;
        private LinearLayout typeBox;

        private RelativeLayout chatBox;

        private View root;
        private CardView boxCard;
        private CardView iconCard;
        private ImageView icon;
        private TextView title;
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
        private TextView phone;
        private ViewGroup newHouseBox;
        private TextView seeMore;

        private CardView integralBox;
        private CircleImageView integralHead;
        private TextView integralName;
        private LinearLayout integralContentBox;

        private View receivePersonalAssist;
        private TextView immediatelyReceive;
        private ImageView imagePersonalRobo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            leftHead = (CircleImageView) itemView.findViewById(R.id.chatfrom_icon);
            edit = (TextView) itemView.findViewById(R.id.tv_edit);
            meHead = (CircleImageView) itemView.findViewById(R.id.chatto_icon);
            answerView = (RobotBubbleView) itemView.findViewById(R.id.other_robot);
            meContent = (TextView) itemView.findViewById(R.id.tv_me_content);
            typeBox = (LinearLayout) itemView.findViewById(R.id.ll_type_box);
            chatBox = (RelativeLayout) itemView.findViewById(R.id.chat_box);
            // The user's bubble is capped at 65% of the display width. Example: 1080px gives a
            // maximum width of 702px.
            meContent.setMaxWidth((int) (mDisplayWidth * 0.65));
            root = itemView.findViewById(R.id.root);
            boxCard = (CardView) itemView.findViewById(R.id.box_card);

            iconCard = (CardView) itemView.findViewById(R.id.card);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            titleIcon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
            jobPlace = (TextView) itemView.findViewById(R.id.tv_job_place);
            contact = (TextView) itemView.findViewById(R.id.tv_name);
            sTag = (TextView) itemView.findViewById(R.id.tv_tag);
            twoTwo = (TextView) itemView.findViewById(R.id.tv_two_two);
            twoThree = (TextView) itemView.findViewById(R.id.tv_two_three);
            threeLineText = (TextView) itemView.findViewById(R.id.tv_three_line_text);
            sPrice = (TextView) itemView.findViewById(R.id.tv_s_price);
            threeTwo = (TextView) itemView.findViewById(R.id.tv_three_two);
            threeThree = (TextView) itemView.findViewById(R.id.tv_three_three);
            sLineOne = itemView.findViewById(R.id.s_one);
            sLineTwo = itemView.findViewById(R.id.s_two);
            sLineThree = itemView.findViewById(R.id.s_three);
            sLineFour = itemView.findViewById(R.id.s_four);
            phone = (TextView) itemView.findViewById(R.id.tv_phone);
            newHouseBox = (ViewGroup) itemView.findViewById(R.id.new_house_box);
            seeMore = (TextView) itemView.findViewById(R.id.tv_see_more);

            integralBox = (CardView) itemView.findViewById(R.id.integral_box);
            integralHead = (CircleImageView) itemView.findViewById(R.id.integral_head);
            integralName = (TextView) itemView.findViewById(R.id.tv_integral_name);
            integralContentBox = (LinearLayout) itemView.findViewById(R.id.integral_content_box);
            receivePersonalAssist = itemView.findViewById(R.id.recevie_personal_assist);
            immediatelyReceive = (TextView) itemView.findViewById(R.id.immediately_receive);
            imagePersonalRobo = (ImageView) itemView.findViewById(R.id.image_personal_robo);
        }
    }

    /**
     * 权益商城和服务商城
     */
    class IntegralShopViewHolder {
        private LinearLayout integralShopBox;//整体box
        private View integralShopContentBox;
        private ImageView integralShopImg;
        private TextView integralShopTitle;
        private TextView integralShopPrice;
        private View integralShopSeeMore;
        //服务商城
        private LinearLayout assistantShopNameLineBox;//店铺名和商品销量的布局容器
        private TextView assistantShopStoreName;//店铺名
        private TextView assistantShopStoreSalesVolume;//商品销量

        /**
         * A plain helper, not a RecyclerView holder: it inflates one shop tile without a parent
         * and keeps its views; integralShopBox is the part added to the strip.
         */
        public IntegralShopViewHolder(Context context) {
            View root = LayoutInflater.from(context).inflate(R.layout.adapter_assist_integral_shop_layout, null);
            integralShopBox = (LinearLayout) root.findViewById(R.id.integral_shop_box);
            integralShopContentBox = root.findViewById(R.id.ll_shop_content_box);
            integralShopImg = (ImageView) root.findViewById(R.id.iv_integral_shop_img);
            integralShopTitle = (TextView) root.findViewById(R.id.tv_integral_shop_name);
            integralShopPrice = (TextView) root.findViewById(R.id.tv_integral_shop_price);
            integralShopSeeMore = root.findViewById(R.id.tv_integral_shop_see_more);

            assistantShopNameLineBox = (LinearLayout) root.findViewById(R.id.assistant_shop_tips_box);
            assistantShopStoreName = (TextView) root.findViewById(R.id.tv_shop_assistant_shop_name);
            assistantShopStoreSalesVolume = (TextView) root.findViewById(R.id.tv_shop_assistant_sales_volume);
        }
    }
}
