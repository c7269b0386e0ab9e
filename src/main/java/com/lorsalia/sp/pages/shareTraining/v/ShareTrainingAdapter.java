/*
 * Binds shared training items to rows that show the robot's avatar and name, the question, an
 * answer preview chosen by answer type, a citation count and a thumbs-up count. An optional footer
 * view is added as an extra last row; getItemCount and getItemViewType both count it, so
 * onBindViewHolder can index mList by position. Clicks on a row, its thumbs-up or its robot header
 * are all sent to one ItemClickListener, told apart by three ID constants. The list is held by
 * reference, not copied, so the owner changes it in place and then calls notifyDataSetChanged.
 */
package com.lorsalia.sp.pages.shareTraining.v;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.List;

public class ShareTrainingAdapter extends RecyclerView.Adapter<ShareTrainingAdapter.ViewHolder> {

    private Context                 mContext;
    private LayoutInflater          mInflater;
    private List<ShareTrainingEntity>mList;
    private ItemClickListener       mItemClickListener;
    /**
     * Click IDs the activity compares against; their values only need to differ from each other.
     */
    public  final int ID_CLICKED_ITEM = 69905;
    public  final int ID_CLICKED_THUMBSUP = 69922;
    public  final int ID_CLICKED_ROBOT_HEAD_ITEM = 69923;
    // 底部footer
    private View mFooterView;
    // 1为底部，2为正常item
    private static final int TYPE_FOOTER = 1;
    /**
     * Only TYPE_NORMAL positions are bound; the footer's content is set by whoever inflated it.
     */
    public static final int TYPE_NORMAL = 2;

    public ShareTrainingAdapter(Context context, List<ShareTrainingEntity> list, ItemClickListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mItemClickListener = listener;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        //如果是mFooterView
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            // The single footer view is reused as the holder's view, so its ViewHolder fields find
            // no children and stay null; they are read only for normal rows.
            view = mFooterView;
        } else {
            //正常加载Item
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_share_training, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == TYPE_NORMAL) {
            // The footer is always the last position, so every normal position is a valid index
            // into mList.
            ShareTrainingEntity entity = mList.get(position);
            int type = entity.getAnswerType();
            String identifier = entity.getIdentifier();
            // A null icon URL loads the bundled default avatar instead; the casts to Object let
            // both branches go to the same load call.
            Glide.with(mContext)
                 .load(entity.getRobotIcon() == null ? (Object) R.mipmap.personal_assistant_icon42 : (Object) entity.getRobotIcon())
                 .into(holder.head);
            holder.nikename.setText(StringUtil.isEmpty(entity.getRobotName()) ? UI.getString(R.string.personal_assistant) :
                    entity.getRobotName());
            holder.problemText.setText(entity.getQuestion());
            // The citation count is passed as a string to unitTransitionToThousand and then placed
            // into the quote_frequency format.
            holder.quote.setText(String.format(UI.getString(R.string.quote_frequency),
                    StringUtil.unitTransitionToThousand("" + entity.getCiteNum(), false)));
            // Holders are reused and type 6 sets an underline, so that flag is cleared first.
            // Each branch likewise sets its own colour, text and drawable.
            holder.answerText.getPaint().setFlags(holder.answerText.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            // 0：文字 1：应用 2：语音 3：图片 4：视频 5：表单 6：链接
            if( type == 0 ) {
                holder.answerText.setTextColor(UI.getColor(R.color.text_color));
                holder.answerText.setText(entity.getAnswer());
                holder.answerText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            } else if( type == 1 ) {
                // Identifier is read only for type 1 and must not be null there. The substrings
                // are checked in order, so an identifier containing both "call" and "addFriend"
                // gets the call label. Any other identifier falls back to plain answer text.
                if( identifier.contains("call") ) {
                    initStyle(holder,R.mipmap.sharedtraining_icon_app,
                            R.color.bg_5277ff,R.string.telephone_application2);
                } else if(identifier.contains("addFriend")) {
                    initStyle(holder,R.mipmap.sharedtraining_icon_app
                            ,R.color.bg_5277ff,R.string.add_friend_application);
                } else if(identifier.contains("collection")) {
                    initStyle(holder,R.mipmap.sharedtraining_icon_app
                            ,R.color.bg_5277ff,R.string.receivables_application);
                } else {
                    holder.answerText.setTextColor(UI.getColor(R.color.text_color));
                    holder.answerText.setText(entity.getAnswer());
                    holder.answerText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
            } else if( type == 2 ) {
                initStyle(holder, R.mipmap.sharedtraining_icon_record
                        ,R.color.bg_5277ff,R.string.voice);
            } else if( type == 3 ) {
                initStyle(holder, R.mipmap.sharedtraining_icon_picvideo
                        , R.color.bg_5277ff,R.string.image);
            } else if( type == 4 ) {
                initStyle(holder, R.mipmap.sharedtraining_icon_picvideo
                        , R.color.bg_5277ff,R.string.video);
            } else if( type == 5 ) {
                initStyle(holder, R.mipmap.sharedtraining_icon_form
                        ,R.color.bg_5277ff,R.string.form2);
            } else if( type == 6 ) {
                holder.answerText.setTextColor(UI.getColor(R.color.color_23c4f1b));
                holder.answerText.setText(entity.getAnswer());
                holder.answerText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                holder.answerText.getPaint().setFlags(holder.answerText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            // The liked branch sets only the drawable and the count, not the text colour.
            if( !entity.isPraiseState() ) {
                holder.thumbsUp.setCompoundDrawablesWithIntrinsicBounds(
                        UI.getDrawable(R.mipmap.sharedtraining_icon_like),null,null,null);
                holder.thumbsUp.setTextColor(UI.getColor(R.color.text_color_g));
                holder.thumbsUp.setText(StringUtil.unitTransitionToThousand(""+ entity.getPraiseNum(),false));
            } else {
                holder.thumbsUp.setCompoundDrawablesWithIntrinsicBounds(
                        UI.getDrawable(R.mipmap.sharedtraining_icon_like_prs),null,null,null);
                holder.thumbsUp.setText(StringUtil.unitTransitionToThousand(""+ entity.getPraiseNum(),false));
            }
            // Listeners are set again on each bind so that every click reports the entity now
            // bound to this holder.
            holder.mLinearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mItemClickListener != null ){
                        mItemClickListener.itemClick(ID_CLICKED_ITEM,entity);
                    }
                }
            });
            holder.thumbsUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mItemClickListener != null ){
                        // The position is captured when the row is bound; the activity uses it as
                        // an index into its own list.
                        mItemClickListener.itemClick(ID_CLICKED_THUMBSUP, position);
                    }
                }
            });
            holder.mLinearTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mItemClickListener != null ){
                        mItemClickListener.itemClick(ID_CLICKED_ROBOT_HEAD_ITEM, entity);
                    }
                }
            });
        }
    }

    /**
     * @param holder
     * @param resourcesIcon 图标
     * @param resourcesColor 字体颜色
     * @param resourcesName 字体文本
     */
    private void initStyle(@NonNull ViewHolder holder, int resourcesIcon, int resourcesColor, int resourcesName) {
        // Replaces the answer preview with a fixed label, drawn with a left icon and the given
        // colour; the entity's answer text is not shown.
        holder.answerText.setCompoundDrawablesWithIntrinsicBounds(UI.getDrawable(resourcesIcon),null,null,null);
        holder.answerText.setTextColor(UI.getColor(resourcesColor));
        holder.answerText.setText(UI.getString(resourcesName));
    }

    @Override
    public int getItemCount() {
        if (mFooterView == null) {
            return mList.size();
        } else {
            // One extra item for the footer; with an empty list and a footer, the count is 1 and
            // the only row is the footer.
            return mList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }
        // With a footer, only the last position is TYPE_FOOTER; every other position is
        // TYPE_NORMAL.
        if (position == getItemCount() - 1) {
            //最后一个item设置为footerView
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Returns the same list instance the adapter binds from, which the activity uses for its
     * empty-state check.
     */
    public List<ShareTrainingEntity> getList() {
        return mList;
    }

    /**
     * Holds the row's child views, looked up once so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout     mLinearItem;
        private CircleImageView head;
        private TextView         nikename;
        private TextView         problemText;
        private TextView         answerText;
        private TextView         quote;
        private TextView         thumbsUp;
        private LinearLayout     mLinearTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mLinearItem = itemView.findViewById(R.id.share_item_linear);
            head        = itemView.findViewById(R.id.head);
            nikename    = itemView.findViewById(R.id.nikename);
            problemText = itemView.findViewById(R.id.problem_text);
            answerText  = itemView.findViewById(R.id.answer_text);
            quote       = itemView.findViewById(R.id.quote);
            thumbsUp    = itemView.findViewById(R.id.thumbs_up);
            mLinearTitle = itemView.findViewById(R.id.linear_title);

        }
    }

    /**
     * 给 adapter 添加footerView,每次添加都刷新
     */
    public void addFooterView( View footerView ){
        // Only the first footer is kept; later calls just refresh the list.
        if( mFooterView == null){
            mFooterView = footerView;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置 footerView 的可见性
     */
    public void setFooterView( int visible ){
        // Changes only visibility; the footer still takes up its last position in the item count.
        if( mFooterView != null ) {
            mFooterView.setVisibility(visible);
        }
    }
}
