/*
 * Binds a list of robot trade orders into RecyclerView rows, showing the robot's name, images,
 * description and a styled price line, plus status-dependent action buttons. The constructor's
 * action value picks between a sell-list layout and a buy-list layout, and each order's business
 * status (-2 to 2) picks which buttons are shown and which click id they report. Every click is
 * forwarded to one ItemClickListener as an (id, position) pair. One popup menu view is inflated
 * once and shared by all rows, so each touch on a row's "more" view re-points the popup's delete
 * handler at that row before the popup is shown.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.friendCard.v.RoundTransform;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.PopWindowView;

import java.util.List;

public class MyBuyAdapter extends RecyclerView.Adapter<MyBuyAdapter.ViewHolder> {
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private List<MyBuyEntity> mList;
    /**
     * Compared against IntentAction.ACTION_SELL_OUT_ROBOT and ACTION_BUY_ROBOT in
     * onBindViewHolder; any other value leaves the status views untouched.
     */
    private int mAction;
    /**
     * Single popup content view built in the constructor and reused for every row, so its handlers
     * and texts always reflect the most recent bind or touch.
     */
    private View moreClickedView;
    private TextView mGone, mDeleteOrder;
    private PopWindowView mWindow;
    /**
     * Click ids passed as the first argument of itemClick; their values are distinct, so the
     * listener can tell the actions apart while the second argument carries the row position.
     */
    public final int ID_CLICKED_CLOSE_TRANSACTION = 20263458;
    public final int ID_CLICKED_ITEM = 20263459;
    public final int ID_CLICKED_BUY_WANT_TO_PAY = 20263460;
    public final int ID_CLICKED_FEEDBACK_PROBLEM = 20263457;
    public final int ID_CLICKED_CONTACT_SELLER_OR_BUYERS = 20263461;
    public final int ID_CLICKED_BUY_DELETE_ORDER = 20263462;

    /**
     * Builds the shared popup once here rather than per row: textOne becomes the delete entry and
     * textTwo is hidden during sell-list binds.
     */
    public MyBuyAdapter(Context mContext, int action, ItemClickListener mItemClickListener,
                        List<MyBuyEntity> mList) {
        this.mContext = mContext;
        this.mItemClickListener = mItemClickListener;
        this.mAction = action;
        this.mList = mList;
        moreClickedView = LayoutInflater.from(mContext).inflate(R.layout.view_my_robot_more_menu_click, null);
        mDeleteOrder = moreClickedView.findViewById(R.id.textOne);
        mGone = moreClickedView.findViewById(R.id.textTwo);
        mWindow = new PopWindowView(this.mContext, moreClickedView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row is not attached to the RecyclerView at inflation
        // time.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_buy, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        // Each bind must set every view it cares about, because holders are recycled and keep the
        // visibility, text and listeners of whatever order they showed before.
        MyBuyEntity entity = mList.get(i);
        int businessStatus = entity.getBusinessStatus();
        String robotname = entity.getRobotNickname();
        // An empty nickname falls back to the personal assistant string.
        viewHolder.mTitle.setText(StringUtil.isEmpty(robotname) ? UI.getString(R.string.personal_assistant) : robotname);
        String robotHead = entity.getRobotHeadImg();
        if (StringUtil.isEmpty(robotHead)) {
            viewHolder.mHead.setImageDrawable(UI.getDrawable(R.mipmap.shop_buy_icon_assistant52));
        } else {
            // The order's robot image goes into mHead, cropped and passed through a RoundTransform
            // with radius 5; without a URL a fixed drawable is shown instead.
            GlideUtil.getInstance(new RequestOptions()
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .transform(new RoundTransform(mContext, 5)))
                    .glideLoad(robotHead, viewHolder.mHead, -1);
        }
        // The user's image goes into the circular mRobotHead, with its own fallback drawable.
        String head = entity.getUserHeadImg();
        if (StringUtil.isEmpty(head)) {
            viewHolder.mRobotHead.setImageDrawable(UI.getDrawable(R.mipmap.icon_77_nor));
        } else {
            GlideUtil.getInstance().glideLoad(head, viewHolder.mRobotHead, -1);
        }
        String describe = entity.getDescription();
        viewHolder.mContent.setText(StringUtil.isEmpty(describe) ? "" : describe);
        viewHolder.mRobotNike.setText(entity.getUsername());
        // The formatted price text is split at index 3: the first three characters get text_color
        // at 14dp, and the rest get color_f6060b at 16dp. For example, an 8-character result gets
        // spans 0–3 and 3–8. The formatted text must be at least three characters long, or setSpan
        // throws.
        SpannableString spannableString = new SpannableString(String.format(UI.getString(R.string.actual_receipts), entity.getPrice()));
        spannableString.setSpan(new ForegroundColorSpan(UI.getColor(R.color.text_color)), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(UI.getColor(R.color.color_f6060b)), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mActualReceipts.setText(spannableString);
        // In the sell list, statuses -2, -1 and 2 show only the "more" view. Status 0 shows a
        // close-transaction button, and status 1 shows a feedback button; both also show the
        // contact view.
        if (mAction == IntentAction.ACTION_SELL_OUT_ROBOT) {//售卖列表
            viewHolder.mTextMore.setVisibility(View.VISIBLE);
            viewHolder.mContactSeller.setText(UI.getString(R.string.contact_buyers));
            if (businessStatus == -2) {
                viewHolder.mRemarks.setText(UI.getString(R.string.the_seller_closed_the_deal));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.text_color_g));
                viewHolder.mTextMore.setVisibility(View.VISIBLE);
                viewHolder.mTextButton1.setVisibility(View.GONE);
                viewHolder.mTextButton2.setVisibility(View.GONE);
                viewHolder.mContactSeller.setVisibility(View.GONE);
            } else if (businessStatus == -1) {
                viewHolder.mRemarks.setText(UI.getString(R.string.the_buy_closed_the_deal));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.text_color_g));
                viewHolder.mTextMore.setVisibility(View.VISIBLE);
                viewHolder.mTextButton1.setVisibility(View.GONE);
                viewHolder.mTextButton2.setVisibility(View.GONE);
                viewHolder.mContactSeller.setVisibility(View.GONE);
            } else if (businessStatus == 0) {
                viewHolder.mRemarks.setText(UI.getString(R.string.already_photographed));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.view_ff6951));
                viewHolder.mTextButton1.setVisibility(View.VISIBLE);
                viewHolder.mTextButton2.setVisibility(View.GONE);
                viewHolder.mTextMore.setVisibility(View.GONE);
                viewHolder.mTextButton1.setText(UI.getString(R.string.close_transaction));
                viewHolder.mContactSeller.setVisibility(View.VISIBLE);
                setOnClickLisener1(viewHolder, i, ID_CLICKED_CLOSE_TRANSACTION);
            } else if (businessStatus == 1) {
                viewHolder.mRemarks.setText(UI.getString(R.string.paid));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.view_ff6951));
                viewHolder.mTextButton2.setText(UI.getString(R.string.feedback_problem));
                viewHolder.mTextButton2.setVisibility(View.VISIBLE);
                setOnClickLisener2(viewHolder, i, ID_CLICKED_FEEDBACK_PROBLEM);
                viewHolder.mTextButton1.setVisibility(View.GONE);
                viewHolder.mTextMore.setVisibility(View.GONE);
                viewHolder.mContactSeller.setVisibility(View.VISIBLE);
            } else if (businessStatus == 2) {
                viewHolder.mRemarks.setText(UI.getString(R.string.transaction_completed));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.text_color_g));
                viewHolder.mTextMore.setVisibility(View.VISIBLE);
                viewHolder.mTextButton1.setVisibility(View.GONE);
                viewHolder.mTextButton2.setVisibility(View.GONE);
                viewHolder.mContactSeller.setVisibility(View.GONE);
            }
            // These calls change the shared popup, not this row, so the last sell-list bind
            // decides its contents for every row.
            mGone.setVisibility(View.GONE);
            mDeleteOrder.setText(UI.getString(R.string.delete_order));
            // Attached on every sell-list bind, including statuses where mTextMore was just
            // hidden.
            settingMoreMenu(viewHolder, i);
        } else if (mAction == IntentAction.ACTION_BUY_ROBOT) {//买入列表
            viewHolder.mTextMore.setVisibility(View.GONE);
            viewHolder.mContactSeller.setText(UI.getString(R.string.contact_seller));
            // A status outside -2 to 2 matches no branch, so the row keeps the remark, buttons and
            // listeners left by its previous binding.
            if (businessStatus == -2) {
                viewHolder.mRemarks.setText(UI.getString(R.string.the_seller_closed_the_deal));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.text_color_g));
                viewHolder.mTextMore.setVisibility(View.GONE);
                viewHolder.mTextButton2.setVisibility(View.VISIBLE);
                viewHolder.mTextButton2.setText(UI.getString(R.string.delete_order));
                viewHolder.mContactSeller.setVisibility(View.GONE);
                setOnClickLisener2(viewHolder, i, ID_CLICKED_BUY_DELETE_ORDER);
                viewHolder.mTextButton1.setVisibility(View.GONE);
            } else if (businessStatus == -1) {
                viewHolder.mRemarks.setText(UI.getString(R.string.the_buy_closed_the_deal));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.text_color_g));
                viewHolder.mTextMore.setVisibility(View.GONE);
                viewHolder.mTextButton2.setVisibility(View.VISIBLE);
                viewHolder.mTextButton2.setText(UI.getString(R.string.delete_order));
                viewHolder.mTextButton1.setVisibility(View.GONE);
                viewHolder.mContactSeller.setVisibility(View.GONE);
                setOnClickLisener2(viewHolder, i, ID_CLICKED_BUY_DELETE_ORDER);
            } else if (businessStatus == 0) {
                viewHolder.mRemarks.setText(UI.getString(R.string.already_photographed));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.view_ff6951));
                viewHolder.mTextButton1.setVisibility(View.VISIBLE);
                viewHolder.mTextButton2.setVisibility(View.VISIBLE);
                viewHolder.mTextMore.setVisibility(View.GONE);
                viewHolder.mTextButton1.setText(UI.getString(R.string.close_transaction));
                viewHolder.mTextButton2.setText(UI.getString(R.string.i_want_to_pay));
                viewHolder.mContactSeller.setVisibility(View.VISIBLE);
                setOnClickLisener1(viewHolder, i, ID_CLICKED_CLOSE_TRANSACTION);
                // Both button listeners are replaced here, so each button reports this row's
                // position and its own action id.
                setOnClickLisener2(viewHolder, i, ID_CLICKED_BUY_WANT_TO_PAY);
            } else if (businessStatus == 1) {
                viewHolder.mContactSeller.setVisibility(View.VISIBLE);
                viewHolder.mRemarks.setText(UI.getString(R.string.paid));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.view_ff6951));
                viewHolder.mTextButton2.setText(UI.getString(R.string.feedback_problem));
                viewHolder.mTextButton2.setVisibility(View.VISIBLE);
                viewHolder.mTextButton1.setVisibility(View.GONE);
                viewHolder.mTextMore.setVisibility(View.GONE);
                // Button 1 is hidden in this case but keeps any listener set on an earlier bind,
                // which cannot fire while it is GONE.
                setOnClickLisener2(viewHolder, i, ID_CLICKED_FEEDBACK_PROBLEM);
            } else if (businessStatus == 2) {
                viewHolder.mContactSeller.setVisibility(View.VISIBLE);
                viewHolder.mRemarks.setText(UI.getString(R.string.transaction_completed));
                viewHolder.mRemarks.setTextColor(UI.getColor(R.color.text_color_g));
                viewHolder.mTextMore.setVisibility(View.GONE);
                viewHolder.mTextButton2.setVisibility(View.VISIBLE);
                viewHolder.mTextButton2.setText(UI.getString(R.string.delete_order));
                viewHolder.mTextButton1.setVisibility(View.GONE);
                setOnClickLisener2(viewHolder, i, ID_CLICKED_BUY_DELETE_ORDER);
            }
        }
        // Set outside the status branches, so the contact view always reports
        // ID_CLICKED_CONTACT_SELLER_OR_BUYERS with this bind's position whenever it is visible.
        viewHolder.mContactSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.itemClick(ID_CLICKED_CONTACT_SELLER_OR_BUYERS, i);
            }
        });
        // The position is captured when the row is bound, so it stays correct for mList only until
        // the list changes without a rebind.
        viewHolder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.itemClick(ID_CLICKED_ITEM, i);
            }
        });
    }

    /**
     * Replaces button 2's listener so that a click reports the given id and position; a null
     * listener makes clicks do nothing.
     */
    private void setOnClickLisener2(@NonNull ViewHolder viewHolder, final int i, final int id) {
        viewHolder.mTextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.itemClick(id, i);
            }
        });
    }

    /**
     * Same as setOnClickLisener2 but for button 1; the two helpers are kept separate because each
     * status branch wires the buttons independently.
     */
    private void setOnClickLisener1(@NonNull ViewHolder viewHolder, final int i, final int id) {
        viewHolder.mTextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.itemClick(id, i);
            }
        });
    }

    /**
     * Handles the "more" view through raw touch events rather than a click listener, because the
     * popup needs the touch coordinates to position itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void settingMoreMenu(ViewHolder holder, final int postion) {
        // Holds the screen x, screen y and in-view y of the last ACTION_DOWN for this binding, so
        // the matching ACTION_UP can place the popup; index 2 is the y relative to the touched
        // view.
        final int[] raw = new int[3];
        holder.mTextMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        raw[0] = (int) event.getRawX();
                        raw[1] = (int) event.getRawY();
                        raw[2] = (int) event.getY();
                        // Re-pointed on every press because mDeleteOrder is shared across rows;
                        // without this, the delete entry would report whichever row last set it.
                        // It reports R.id.tag_my_sell_adapter_delete_order_click_id instead of one
                        // of the ID_ constants above.
                        mDeleteOrder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismisses the popup before notifying, so the listener runs with
                                // the menu already closed.
                                mWindow.dismiss();
                                if (mItemClickListener != null)
                                    mItemClickListener.itemClick(R.id.tag_my_sell_adapter_delete_order_click_id, postion);
                            }
                        });
                        break;
                    case MotionEvent.ACTION_UP:
                        // Sizes the window from the shared content view's current width and
                        // height, then shows it over the row's root view at the coordinates stored
                        // by ACTION_DOWN.
                        mWindow.setClickViewSize(moreClickedView.getWidth(), moreClickedView.getHeight());
                        mWindow.setShowMode(2);
                        mWindow.showWindow(holder.mRoot.getRootView(), raw[0], raw[1], raw[2]);
                        break;
                }
                // Returning true consumes every event, including moves and cancels, so the view's
                // own click handling never runs and a cancelled gesture shows no popup.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads mList directly, so after any change to the list the caller must notify
        // the adapter to keep rows and positions in step.
        return mList.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding only sets data and never
     * searches the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mRoot;
        private CircleImageView mRobotHead;
        private TextView mRobotNike;
        private TextView mRemarks;
        private ImageView mHead;
        private TextView mContent;
        private TextView mTitle;
        private TextView mActualReceipts;
        private TextView mTextMore;
        private TextView mTextButton2;
        private TextView mTextButton1;
        private TextView mContactSeller;

        /**
         * Looks up each child by id in the adapter_my_buy layout; an id missing from that layout
         * leaves its field null, and the first bind that uses it fails.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRoot = itemView.findViewById(R.id.linear_layout_root);
            mRobotHead = itemView.findViewById(R.id.robot_head);
            mRobotNike = itemView.findViewById(R.id.robot_nike);
            mRemarks = itemView.findViewById(R.id.remarks);
            mHead = itemView.findViewById(R.id.my_buy_head);
            mContent = itemView.findViewById(R.id.my_buy_content);
            mTitle = itemView.findViewById(R.id.my_buy_title);
            mActualReceipts = itemView.findViewById(R.id.actual_receipts);
            mTextMore = itemView.findViewById(R.id.text_more);
            mTextButton2 = itemView.findViewById(R.id.text_button2);
            mTextButton1 = itemView.findViewById(R.id.text_button1);
            mContactSeller = itemView.findViewById(R.id.contact_seller);
        }
    }

    /**
     * Returns the adapter's own list reference rather than a copy, so positions passed to
     * itemClick can be used to index it directly.
     */
    public List<MyBuyEntity> getList() {
        return mList;
    }
}
