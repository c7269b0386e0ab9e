/*
 * Binds the robot rows, plus one optional footer view, and turns taps into ItemClickListener calls
 * that carry a tag and a value. The adapter keeps the caller's list reference, so the rows follow
 * any change the caller makes before it notifies. The constructor builds one popup menu view with
 * two entries, and every row shares it. A touch-down on a row's more button rebinds those two
 * entries to that row, and the touch-up shows the popup at the touch point. Once added, the footer
 * always takes the last position, and setFooterView changes only its visibility.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.PopWindowView;

import java.util.List;

public class MyRobotAdapter extends RecyclerView.Adapter<MyRobotAdapter.ViewHolder>{

    private Context mContext;
    private List<MyRobotEntity> mList;
    private ItemClickListener mItemClickListener;

    /**
     * A single popup reused by all rows; its content is moreClickedView.
     */
    private PopWindowView mWindow;
    private View moreClickedView;
    private TextView mSettingScene; // 设置场景
    private TextView mSellOutRobot; // 卖出

    public MyRobotAdapter(Context context, ItemClickListener itemClickListener, List<MyRobotEntity> list) {
        this.mContext = context;
        this.mItemClickListener = itemClickListener;
        this.mList = list;

        // Inflated without a parent because it becomes the popup's content rather than part of the
        // list.
        moreClickedView = LayoutInflater.from(mContext).inflate(R.layout.view_my_robot_more_menu_click, null);
        mSettingScene = moreClickedView.findViewById(R.id.textOne);
        mSellOutRobot = moreClickedView.findViewById(R.id.textTwo);
        mWindow  = new PopWindowView(mContext, moreClickedView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =null ;
        // The footer position always returns the same footer view instead of inflating a new one.
        if(mFooterView != null && viewType == TYPE_FOOTER) {
            view = mFooterView;
        } else{
            // No parent is passed, so the root's layout parameters from the XML are not applied
            // during inflation.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_robot, null);
        }
        return new ViewHolder(view);
    }

    /**
     * These are instance constants; the activity compares tags against them through its adapter
     * reference.
     */
    public final int ID_CLICKED_SHARE = 4534834; // 分享
    public final int ID_CLICKED_TRAIN = 21312051; // 训练技能

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Footer holders carry no data and are left as they are.
        if(getItemViewType(position) == TYPE_NORMAL) {
            final MyRobotEntity entity = mList.get(position);

            // Robots on sale get no more button and, further down, no train button.
            holder.mTextMore.setVisibility(entity.isSellStatus() ? View.GONE : View.VISIBLE);
            holder.mInSale.setVisibility(View.GONE);

            // The in-sale header shows on an on-sale row that is either first or follows a row not
            // on sale. For statuses not, not, on, on it appears only at index 2.
            if(position == 0) {
                if(entity.isSellStatus()) {
                    holder.mInSale.setVisibility(View.VISIBLE);
                }
            } else {
                if(!mList.get(position - 1).isSellStatus()) {
                    if(entity.isSellStatus()) {
                        holder.mInSale.setVisibility(View.VISIBLE);
                    }
                }
            }

            // An empty name falls back to the personal-assistant label, and an empty image below
            // falls back to a built-in icon.
            holder.mTitle.setText(StringUtil.isEmpty(entity.getRobotName()) ? UI.getString(R.string.personal_assistant) : entity.getRobotName());

            if(StringUtil.isEmpty(entity.getRobotHeadImg())) {
                holder.mHead.setImageResource(R.mipmap.personal_assistant_icon42);
            } else {
                GlideUtil.getInstance().glideLoad(entity.getRobotHeadImg(),holder.mHead, -1);
            }
            holder.mContent.setText(String.format(UI.getString(R.string.scene), StringUtil.isEmpty(entity.getScenes()) ? UI.getString(R.string.nothing) : entity.getScenes()));
            holder.mTextButton1.setText(UI.getString(R.string.shared));
            holder.mTextButton2.setText(UI.getString(R.string.training_skills));
            holder.mTextButton2.setVisibility(entity.isSellStatus() ? View.GONE : View.VISIBLE);

            // Listeners are set on every bind because holders are reused, and the captured entity
            // must be the current row's.
            holder.mTextButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mItemClickListener != null)
                        mItemClickListener.itemClick(ID_CLICKED_SHARE, entity.getId());
                }
            });

            holder.mTextButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mItemClickListener != null)
                        mItemClickListener.itemClick(ID_CLICKED_TRAIN, entity);
                }
            });
            
            holder.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.itemClick(R.id.tag_my_robot_adapter_skip_robot_chat_click_id, entity);
                    }
                }
            });

            // The shared popup entries get their text on each bind; the text is the same for every
            // row.
            mSettingScene.setText(UI.getString(R.string.setting_scene));
            mSellOutRobot.setText(UI.getString(R.string.sell_out_robot));

            settingMoreMenu(holder, position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void settingMoreMenu(final ViewHolder holder, final int postion) {

        // Shared by both touch cases: the raw screen x and y and the y inside the button are saved
        // on down and used on up to place the popup.
        final int[] raw = new int[3];

        holder.mTextMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        raw[0] = (int)  motionEvent.getRawX();
                        raw[1] = (int)  motionEvent.getRawY();
                        raw[2] = (int) motionEvent.getY();

                        // Rebinding on every touch-down points the shared popup entries at this
                        // row before the popup is shown.
                        mSettingScene.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mWindow.dismiss();

                                // The id is read from the list at click time, using the row index
                                // captured at bind.
                                if (mItemClickListener != null)
                                    mItemClickListener.itemClick(R.id.tag_my_robot_adapter_setting_scene_click_id, mList.get(postion).getId());
                            }
                        });

                        mSellOutRobot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mWindow.dismiss();

                                // Passes the index, not the id; the activity looks the entity up
                                // again after the user confirms.
                                if (mItemClickListener != null)
                                    mItemClickListener.itemClick(R.id.tag_my_robot_adapter_sell_out_robot_click_id, postion);
                            }
                        });

                        break;
                    case MotionEvent.ACTION_UP:

                        // Passes the content view's laid-out size, which stays zero until that
                        // view has been laid out once.
                        mWindow.setClickViewSize(moreClickedView.getWidth(), moreClickedView.getHeight());
                        mWindow.setShowMode(2);
                        mWindow.showWindow(holder.mRoot.getRootView(), raw[0], raw[1], raw[2]);

                        break;
                }
                // Consuming every event means the button's ordinary click handling never runs; the
                // popup is driven only by down and up.
                return true;
            }
        });
    }

    public List<MyRobotEntity> getList() {
        return mList;
    }

    @Override
    public int getItemCount() {
        // The footer adds one position: 5 robots and a footer give 6.
        return mFooterView == null ? mList.size() : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(mFooterView == null) {
            return TYPE_NORMAL;
        }

        // With a footer, the last position is the footer; with 5 robots that is position 5.
        if(position == getItemCount() - 1){
            return TYPE_FOOTER;
        }else{
            return TYPE_NORMAL;
        }
    }

    /**
     * Used for both row and footer views; onBindViewHolder reads these fields only for normal
     * rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView mHead;
        private TextView mTitle;
        private TextView mContent;
        private TextView mTextButton1;
        private TextView mTextButton2;
        private TextView mTextMore;

        private RelativeLayout mInSale;
        View mRoot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The row's click target, whose root view also hosts the popup.
            mRoot = itemView.findViewById(R.id.linear_root);
            mHead = itemView.findViewById(R.id.my_robot_head);
            mTitle = itemView.findViewById(R.id.my_robot_title);
            mContent = itemView.findViewById(R.id.my_robot_content);
            mTextButton1 = itemView.findViewById(R.id.text_button1);
            mTextButton2 = itemView.findViewById(R.id.text_button2);
            mTextMore = itemView.findViewById(R.id.my_robot_text_more);
            mInSale = itemView.findViewById(R.id.in_sale);
        }
    }

    private View mFooterView;
    private static final int TYPE_FOOTER=1; //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的

    /**
     * Only the first footer is kept; later calls just refresh the list.
     */
    public void addFooterView(View footerView) {
        if (mFooterView == null){
            mFooterView = footerView;
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only visibility; the footer still counts in getItemCount.
     */
    public void setFooterView(int visibility) {
        if(mFooterView != null)
            mFooterView.setVisibility(visibility);
    }
}
