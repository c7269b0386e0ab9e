/*
 * Binds a list of content-library entries to RecyclerView rows. Each row shows an optional
 * question, an answer with image, voice and video through RespondLayout, an optional hyperlink,
 * form remarks, an application block and the edit, delete and audit controls. Every user action is
 * passed to the single ItemClickListener as an R.id tag plus a payload: the entity, a URL, or the
 * RespondLayout itself. One popup menu is built in the constructor and shared by all rows. Each
 * press on a row's more button rebinds the menu's listeners, so the menu acts on the row touched
 * last. The expanded state of audit causes is kept in causeOpen, so it survives when rows are
 * recycled.
 */
package com.lorsalia.sp.pages.contentLibrary.v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.PopWindowView;
import com.lorsalia.sp.views.RespondLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Rows are recycled, so binding gives every optional view an explicit visibility in both branches
 * rather than relying on layout defaults.
 */
public class ContentLibraryAdapter extends RecyclerView.Adapter<ContentLibraryAdapter.ViewHolder> {

    public final int ID_CLICKED_HYPERLINK = 205345;
    /**
     * The three prefixes are used only by getUrl to decide whether a link needs a scheme added.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String WWW = "www";

    private Context mContext;
    private List<ContentLibraryEntity> mList;
    private ItemClickListener mItemClickListener;
    private View mFooterView;
    private View moreClickedView;
    private TextView del;
    private TextView language;
    private TextView sharing;
    private TextView cancelSharing;
    /**
     * Holds the one popup menu that every row's more button shows, wrapping moreClickedView.
     */
    private PopWindowView window;
    private String robotName;
    /**
     * Holds entities whose audit cause is expanded. Only true is ever stored and collapsing
     * removes the key, so a missing key means collapsed. Lookups depend on the entity's equals and
     * hashCode.
     */
    private HashMap<Object, Boolean> causeOpen;

    public ContentLibraryAdapter(Context mContext, List<ContentLibraryEntity> mList, ItemClickListener mItemClickListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mItemClickListener = mItemClickListener;
        causeOpen = new HashMap<>();

        // The menu is inflated once with no parent and shared by all rows, so its four entries get
        // their listeners on each touch, not here.
        moreClickedView = LayoutInflater.from(mContext).inflate(R.layout.view_knowledge_more_menu_click, null);
        language = moreClickedView.findViewById(R.id.tv_language);
        sharing = moreClickedView.findViewById(R.id.tv_sharing);
        cancelSharing = moreClickedView.findViewById(R.id.tv_cancel_sharing);
        del = moreClickedView.findViewById(R.id.tv_del);
        window = new PopWindowView(mContext, moreClickedView);
    }

    public List<ContentLibraryEntity> getList() {
        return mList;
    }

    /**
     * The row is found with indexOf, which uses equals, so the argument must be an element of the
     * held list or equal to one.
     */
    public void updateItem(ContentLibraryEntity content){
        notifyItemChanged(mList.indexOf(content));
    }

    public void setRobotName(String robotName) { this.robotName = robotName; }

    /**
     * Only the first footer is kept; later calls do not replace it but still trigger a full
     * refresh.
     */
    public void addFooterView(View footerView){
        if(mFooterView == null){
            mFooterView = footerView;
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a View visibility constant; does nothing until a footer has been added.
     */
    public void setFooterView(int visibility) {
        if(mFooterView != null) mFooterView.setVisibility(visibility);
    }

    /**
     * The adapter holds the caller's list reference, so after the caller changes that list in
     * place, this full rebind shows the change.
     */
    public void refreshDatas(){
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_content_library, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        // A null entry returns at once, before any view of the holder is touched.
        final ContentLibraryEntity entity = mList.get(i);
        if(entity == null) return;

        //标记字段
        viewHolder.exmapleIcon.setVisibility(entity.isExample() ? View.VISIBLE : View.GONE);
        //链接
        viewHolder.hyperlink_text.setVisibility(View.GONE);
        // OR-ing in the underline flag keeps the other paint flags, and repeated binds leave the
        // result unchanged.
        viewHolder.hyperlink_text.getPaint().setFlags(viewHolder.hyperlink_text.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        //更多
        settingMyListBt(entity, viewHolder);
        settingMoreMenu(entity, viewHolder);

        //问题
        if(StringUtil.isEmpty(entity.getQuestion())) {
            viewHideShow(View.GONE, viewHolder.problem_text, viewHolder.problem_tip);
        } else {
            viewHideShow(View.VISIBLE, viewHolder.problem_text, viewHolder.problem_tip);
            viewHolder.problem_text.setText(entity.getQuestion());
        }
        //回答
        viewHolder.respond_layout.setRobotName(Cache.currentRobotName);
        viewHolder.respond_layout.setRespondText(entity.getAnswer());
        String imgUrl = entity.getImgUrl();
        viewHolder.respond_layout.setRespondImg(imgUrl);
        String voiceUrl = entity.getAudioUrl();
        viewHolder.respond_layout.setRespondVoice(voiceUrl);

        //链接
        String hyperlinkUrl = entity.getHyperlinkUrl();
        // An empty link hides the text; otherwise createLink sets the text and makes the links in
        // it clickable.
        if(StringUtil.isEmpty(hyperlinkUrl)) {
            viewHolder.hyperlink_text.setVisibility(View.GONE);
        } else {
            viewHolder.hyperlink_text.setVisibility(View.VISIBLE);
            createLink(hyperlinkUrl, viewHolder.hyperlink_text);
        }
        // The listener is attached even when the link is hidden, and it reports the whole entity,
        // not just the URL.
        viewHolder.hyperlink_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_knowledge_link_clicked_id, entity);
            }
        });
        //视频
        String videoUrl = entity.getVideoUrl();
        viewHolder.respond_layout.setRespondVideo(videoUrl);
        // A voice tap sends the RespondLayout itself, while video and image taps send the URL the
        // layout reports.
        viewHolder.respond_layout.setOnItemClick(new RespondLayout.OnItemClick() {
            @Override
            public void onVoiceClick() {
                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_knowledge_voice_clicked_id, viewHolder.respond_layout);
            }

            @Override
            public void onVideoClick(String videoUrl) {
                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_knowledge_video_clicked_id, videoUrl);
            }

            @Override
            public void onImageClick(String imgUrl) {
                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_knowledge_image_clicked_id, imgUrl);
            }
        });
        //表单
        ContentLibraryEntity.FormBean form = entity.getForm();
        // The remarks text and its separator line are shown or hidden together, and only when the
        // form has non-empty remarks.
        if(form == null) {
            viewHideShow(View.GONE, viewHolder.form_container);
        } else {
            viewHideShow(View.VISIBLE, viewHolder.form_container);
            if(StringUtil.isEmpty(form.getRemarks())){
                viewHideShow(View.GONE, viewHolder.form_text);
                viewHideShow(View.GONE, viewHolder.form_line);
            } else {
                viewHideShow(View.VISIBLE, viewHolder.form_text);
                viewHideShow(View.VISIBLE, viewHolder.form_line);
                viewHolder.form_text.setText(form.getRemarks());
            }
        }
        //应用
        ContentLibraryEntity.ApplicationBean appliance = entity.getApplication();
        // The container is made visible first, and its final visibility is decided at the end once
        // price, description and title are known.
        if(appliance != null) {
            viewHideShow(View.VISIBLE, viewHolder.appliance_container);
            String identifier = appliance.getIdentifier();
            TextView money = viewHolder.appliance_money_text;
            // The amount is shown only for the "collection" identifier with a non-null price,
            // formatted through the x_hundred string resource.
            if(identifier.equals("collection") && appliance.getPrice() != null) {
                money.setVisibility(View.VISIBLE);
                money.setText(String.format(UI.getString(R.string.x_hundred), appliance.getPrice()));
            } else money.setVisibility(View.GONE);
            if(appliance.getDescription() == null) {
                viewHolder.appliance_text.setVisibility(View.GONE);
            } else {
                viewHolder.appliance_text.setVisibility(View.VISIBLE);
                viewHolder.appliance_text.setText(appliance.getDescription());
            }
            // The separator depends on description or price, not on whether the amount is shown.
            // For example, identifier "call" with price 5 and no description keeps the amount
            // hidden but the line visible.
            if(appliance.getDescription() != null || appliance.getPrice() != null) {
                viewHolder.appliance_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.appliance_line.setVisibility(View.GONE);
            }
            // getApplianceTitle returns an empty string for identifiers it does not map, which
            // hides the title.
            if(StringUtil.isEmpty(getApplianceTitle(identifier))) {
                viewHolder.appliance_title.setVisibility(View.GONE);
            } else {
                viewHolder.appliance_title.setVisibility(View.VISIBLE);
                viewHolder.appliance_title.setText(getApplianceTitle(identifier));
            }
            // The block is hidden when nothing would show in it. For example, an identifier
            // outside collection, call and addFriend with null description and null price.
            if(appliance.getDescription() == null && appliance.getPrice() == null && StringUtil.isEmpty(getApplianceTitle(identifier))) {
                viewHideShow(View.GONE, viewHolder.appliance_container);
            } else {
                viewHideShow(View.VISIBLE, viewHolder.appliance_container);
            }
        } else viewHideShow(View.GONE, viewHolder.appliance_container);
    }

    /**
     * Example entries get the delete icon and a blue "add to my practice" button, with the more
     * button hidden. Own entries get the more button and an "edit" button. That button is gray
     * while a shared entry's audit is pending ("0") and blue otherwise.
     */
    private void settingMyListBt(final ContentLibraryEntity entity, final ViewHolder holder) {
        if(entity.isExample()){
            holder.moreBt.setVisibility(View.GONE);
            holder.del_icon.setVisibility(View.VISIBLE);
            holder.edit_icon.setText(UI.getString(R.string.add_to_my_practice));
            holder.edit_icon.setTextColor(UI.getColor(R.color.enter_text));
            holder.edit_icon.setBackground(UI.getDrawable(R.drawable.shape_blue_50_radius_5_padding_bg));
        } else {
            holder.moreBt.setVisibility(View.VISIBLE);
            holder.del_icon.setVisibility(View.GONE);
            holder.edit_icon.setText(UI.getString(R.string.edit));
            if(entity.isShareStatus()) {//分享状态
                if(entity.getAuditState().equals("0")) {//审核中...
                    holder.edit_icon.setTextColor(UI.getColor(R.color.text_color_g));
                    holder.edit_icon.setBackground(UI.getDrawable(R.drawable.shape_gray_50_radius_5_padding_bg));
                } else {
                    holder.edit_icon.setTextColor(UI.getColor(R.color.enter_text));
                    holder.edit_icon.setBackground(UI.getDrawable(R.drawable.shape_blue_50_radius_5_padding_bg));
                }
            } else {
                holder.edit_icon.setTextColor(UI.getColor(R.color.enter_text));
                holder.edit_icon.setBackground(UI.getDrawable(R.drawable.shape_blue_50_radius_5_padding_bg));
            }
        }
        //删除
        holder.del_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //我的练习列表的删除按钮
                if(mItemClickListener != null && holder.del_icon.getVisibility() == View.VISIBLE){
                    if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_content_library_adapter_delete_click_id, entity);
                }
            }
        });
        //编辑/添加
        holder.edit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Examples send the add-to-practice tag. An own entry that is shared and still
                // pending does nothing, matching its gray style. Any other own entry sends the
                // edit tag.
                if(mItemClickListener != null) {
                    if(entity.isExample()) mItemClickListener.itemClick(R.id.tag_content_library_adapter_add_to_my_practice_click_id, entity);
                    else {
                        if(entity.isShareStatus()&&entity.getAuditState().equals("0")) return;
                        mItemClickListener.itemClick(R.id.tag_content_library_adapter_edit_click_id, entity);
                    }
                }
            }
        });
        //审核状态
        if(entity.isShareStatus()) {
            holder.auditStatus.setVisibility(View.VISIBLE);
            holder.causeArrow.setVisibility(View.VISIBLE);
            String auditTime = "";
            // Pending and passed states show just the audit time. A rejected entry with a cause
            // shows the cause and the time on separate lines, so cause "X" and time "T" give
            // "X\nT". An unknown state hides the status and arrow and leaves the cause text empty.
            switch (entity.getAuditState()/*0:待审核  1:已通过  -1:已驳回*/){
                case "0":
                    auditTime = entity.getAuditTime();
                    holder.auditStatus.setText(UI.getString(R.string.auditing));
                    holder.auditStatus.setTextColor(UI.getColor(R.color.color_FF8C32));
                    break;
                case "1":
                    auditTime = entity.getAuditTime();
                    holder.auditStatus.setText(UI.getString(R.string.audit_passed));
                    holder.auditStatus.setTextColor(UI.getColor(R.color.color_17A875));
                    break;
                case "-1":
                    auditTime = StringUtil.isEmpty(entity.getCause()) ? entity.getAuditTime() : ( entity.getCause() + "\n" + entity.getAuditTime());
                    holder.auditStatus.setText(UI.getString(R.string.audit_failed));
                    holder.auditStatus.setTextColor(UI.getColor(R.color.color_f6060b));
                    break;
                default:
                    holder.auditStatus.setVisibility(View.GONE);
                    holder.causeArrow.setVisibility(View.GONE);
                    break;
            }
            holder.auditCause.setText(auditTime);
            // Restores the expanded or collapsed state from causeOpen, because the holder may last
            // have shown a different entity.
            Boolean open = causeOpen.get(entity);
            if(open != null&&open) {
                holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_collapse);
                holder.auditCause.setVisibility(View.VISIBLE);
            } else {
                holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_expand);
                holder.auditCause.setVisibility(View.GONE);
            }
            // The toggle updates this holder's views directly and records the new state in
            // causeOpen, so later rebinds of the entity agree with it.
            holder.auditStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean open = causeOpen.get(entity);
                    if(open != null&&open) {
                            holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_expand);
                            holder.auditCause.setVisibility(View.GONE);
                            causeOpen.remove(entity);
                    } else {
                        holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_collapse);
                        holder.auditCause.setVisibility(View.VISIBLE);
                        causeOpen.put(entity, true);
                    }
                }
            });
        } else {
            holder.auditStatus.setVisibility(View.GONE);
            holder.causeArrow.setVisibility(View.GONE);
            holder.auditCause.setVisibility(View.GONE);
        }
    }

    /**
     * The menu is driven by touch, not click. ACTION_DOWN records where the finger landed and
     * prepares the shared menu for this entity, and ACTION_UP shows the window at that point.
     * Returning true consumes every event on moreBt.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void settingMoreMenu(final ContentLibraryEntity entity, final ViewHolder holder) {
        // Example entries get no touch listener; their more button is hidden by settingMyListBt.
        if(entity.isExample()) return;
        // Slots hold the raw screen X, the raw screen Y and the Y within moreBt from ACTION_DOWN.
        // An array lets the listener carry them over to the later ACTION_UP.
        final int[] raw = new int[3];
        holder.moreBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        raw[0] = (int) motionEvent.getRawX();
                        raw[1] = (int) motionEvent.getRawY();
                        raw[2] = (int) motionEvent.getY();
                        // "Share" appears only for unshared entries, and "cancel sharing" only for
                        // shared entries whose audit passed ("1"). Both send the same tag, so the
                        // entity's share state is the only thing that tells them apart.
                        if(entity.isShareStatus()) {
                            sharing.setVisibility(View.GONE);
                            if(entity.getAuditState().equals("1")) cancelSharing.setVisibility(View.VISIBLE);
                            else cancelSharing.setVisibility(View.GONE);
                        } else {
                            sharing.setVisibility(View.VISIBLE);
                            cancelSharing.setVisibility(View.GONE);
                        }
                        // These listeners are reassigned on each press because the menu views are
                        // shared. Each one dismisses the window before reporting its entity.
                        sharing.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                window.dismiss();
                                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_content_library_adapter_update_share_status_click_id, entity);
                            }
                        });
                        cancelSharing.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                window.dismiss();
                                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_content_library_adapter_update_share_status_click_id, entity);
                            }
                        });
                        del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                window.dismiss();
                                if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_content_library_adapter_delete_click_id, entity);
                            }
                        });
                        // The entry stays hidden in both branches; only the listener depends on
                        // the flag, and it is attached unless the value is "1".
                        if(entity.getIsHighFrequencyQuestion().equals("1")) {
                            language.setVisibility(View.GONE);
                            language.setOnClickListener(null);
                        } else {
                            language.setVisibility(View.GONE);
                            language.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    window.dismiss();
                                    if(mItemClickListener != null) mItemClickListener.itemClick(R.id.tag_content_library_adapter_update_common_language_click_id, entity);
                                }
                            });
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The menu's current measured size and the coordinates saved on
                        // ACTION_DOWN are passed to PopWindowView, which is anchored on the row's
                        // root view.
                        window.setClickViewSize(moreClickedView.getWidth(), moreClickedView.getHeight());
                        window.setShowMode(2);
                        window.showWindow(holder.root.getRootView(), raw[0], raw[1], raw[2]);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Maps "collection", "call" and "addFriend" to their string resources, so "addFriend" gives
     * accept_add_friend. Empty or unknown identifiers give "".
     */
    private String getApplianceTitle(String identifier) {
        String res = "";
        if(StringUtil.isEmpty(identifier)) return res;
        if(identifier.equals("collection")) res = UI.getString(R.string.to_pay);
        if(identifier.equals("call")) res = UI.getString(R.string.call_phone);
        if(identifier.equals("addFriend")) res = UI.getString(R.string.accept_add_friend);
        return res;
    }

    /**
     * @param url 链接地址
     * @param hyperlink_text 链接text
     */
    public void createLink(String url, final TextView hyperlink_text){
        // LinkMovementMethod makes the link spans in the text respond to taps.
        hyperlink_text.setText(getUrl(url));
        hyperlink_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public String getUrl(String url) {
        if(!url.startsWith(HTTP)&&!url.startsWith(HTTPS)&&url.startsWith(WWW)) return HTTP+url;
        return url;
    }

    /**
     * 返回要显示的条目数量
     */
    @Override
    public int getItemCount() {
        // The count covers list entries only.
        return mList.size();
    }

    private void viewHideShow(int visibility, View... views) {
        for(int i = 0; i < views.length; i++) views[i].setVisibility(visibility);
    }

    /**
     * Caches each row's child views, looked up once when the row is inflated, so binding does not
     * search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView exmapleIcon;
        private TextView problem_tip;
        private TextView problem_text;
        private RespondLayout respond_layout;
        private TextView form_line;
        private TextView form_title;
        private TextView form_text;
        private LinearLayout form_container;
        private TextView edit_icon;
        private TextView del_icon;
        private TextView hyperlink_text;
        private TextView appliance_money_text;
        private TextView appliance_text;
        private TextView appliance_title;
        private LinearLayout appliance_container;
        private TextView appliance_line;
        private ImageView moreBt;
        private TextView auditStatus;
        private ImageView causeArrow;
        private TextView auditCause;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            exmapleIcon = itemView.findViewById(R.id.example_icon);
            form_line = itemView.findViewById(R.id.form_line);
            problem_text = itemView.findViewById(R.id.problem_text);
            problem_tip = itemView.findViewById(R.id.problem_tip);
            appliance_container = itemView.findViewById(R.id.appliance_container);
            appliance_text = itemView.findViewById(R.id.appliance_text);
            appliance_title = itemView.findViewById(R.id.appliance_title);
            form_container = itemView.findViewById(R.id.form_container);
            form_text = itemView.findViewById(R.id.form_text);
            form_title = itemView.findViewById(R.id.form_title);
            respond_layout = itemView.findViewById(R.id.respond_layout);
            edit_icon = itemView.findViewById(R.id.edit_icon);
            del_icon = itemView.findViewById(R.id.del_icon);
            hyperlink_text = itemView.findViewById(R.id.hyperlink_text);
            appliance_money_text = itemView.findViewById(R.id.appliance_money_text);
            appliance_line =itemView.findViewById(R.id.appliance_line);

            //更多
            moreBt = itemView.findViewById(R.id.more_icon);

            // tv_cause_box is the tappable audit status, iv_cause_arrow shows the expand or
            // collapse icon, and tv_cause is the expandable time or cause text.
            auditStatus = itemView.findViewById(R.id.tv_cause_box);
            causeArrow = itemView.findViewById(R.id.iv_cause_arrow);
            auditCause = itemView.findViewById(R.id.tv_cause);
        }
    }
}
