/*
 * Binds MyPublishEntity rows, plus an optional footer as the last row, in two layouts chosen by
 * the action passed in. On-sale rows get share and edit buttons, a "more" popup with take-down and
 * delete, and a collapsible audit status. Taken-down rows get re-publish, delete and reason
 * buttons. Every button reports through ItemClickListener.itemClick with an id and the row
 * position, and the adapter runs no action itself. One popup view is shared by all rows and its
 * buttons are rebound on each touch. The entity list is held by reference, so the owner changes it
 * and calls notifyDataSetChanged.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.PopWindowView;

import java.util.HashMap;
import java.util.List;

public class MyPublishAdapter extends RecyclerView.Adapter<MyPublishAdapter.ViewHolder> {

	private ItemClickListener mItemClickListener;  //点击接口
	private              Context         mContext;  //上下文
	private              List<MyPublishEntity> mList;   //显示的数据
	private              View            mFooterView;
	/**
	 * A row is the footer only when a footer view is set and the row is the last one.
	 */
	private static final int             TYPE_FOOTER   = 1;
	public static final  int             TYPE_NORMAL   = 2;
	private int mAction;
	/**
	 * Both text views belong to the single popup view, so their text and listeners are shared by
	 * every row.
	 */
	private TextView mUndercarriage;
	private TextView mDelete;
	private View moreClickedView;
	private PopWindowView mWindow;
	/**
	 * Holds the on-sale entities whose audit cause is expanded, keyed by the entity object. A
	 * collapse removes the key instead of storing false.
	 */
	private HashMap<Object, Boolean> causeOpen;

	//子项的点击事件的id
	public final int ID_CLICKED_SHARE              = 4534820;                  //share   点击事件id
	/**
	 * These ids share itemClick with the R.id values sent from the popup, so they must stay
	 * distinct from those ids.
	 */
	public final int ID_CLICKED_EDIT               = 21312037;                 //edit    点击事件id
	public final int ID_CLICKED_REST_PUBLISH       = 21312038;                 //重新上架
	public final int ID_CLICKED_DELETE             = 21312039;                 //删除
	public final int ID_CLICKED_LOWER_SHELF_REASON = 21312040;                 //查看下架原因



	public MyPublishAdapter(Context context, int action, ItemClickListener rvListener, List<MyPublishEntity> list) {
		mContext = context;
		mItemClickListener = rvListener;
		mAction = action;
		mList = list;
		causeOpen = new HashMap<>();
		// The popup content is inflated once per adapter and reused for every row.
		moreClickedView = LayoutInflater.from(context).inflate(R.layout.view_my_robot_more_menu_click, null);
		mUndercarriage = moreClickedView.findViewById(R.id.textOne);
		mDelete = moreClickedView.findViewById(R.id.textTwo);
		mWindow = new PopWindowView(mContext, moreClickedView);
	}

	@NonNull
	@Override
	public MyPublishAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
	                                                      int viewType) {
		View itemViiew;
		// The footer holder's row views are not looked up in the footer, but onBindViewHolder
		// never binds footer rows.
		if (mFooterView != null && viewType == TYPE_FOOTER) {
			itemViiew = mFooterView;
		} else {
			itemViiew = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_publish, null);
		}
		ViewHolder holder = new ViewHolder(itemViiew);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		// Footer rows are left as they are. Only TYPE_NORMAL rows read an entity.
		int type = getItemViewType(position);
		if (type == TYPE_NORMAL ) {
			final MyPublishEntity entity = mList.get(position);

			holder.mPrice.setText(String.format(UI.getString(R.string.rmb_price), entity.getPrice()));
			// An empty nickname falls back to the default assistant text.
			holder.mContent.setText(StringUtil.isEmpty(entity.getNickname()) ? UI.getString(R.string.personal_assistant) : entity.getNickname());
			holder.mTitle.setText(entity.getDescription());
			// An empty image URL sets the bundled icon. Because it is set explicitly, a recycled
			// holder does not keep the previous row's image.
			if (StringUtil.isEmpty(entity.getRobotHeadImg())) {
				holder.mHead.setImageDrawable(UI.getDrawable(R.mipmap.shop_buy_icon_assistant52));
			}else {
				Glide.with(mContext).load(entity.getRobotHeadImg()).into(holder.mHead);
			}
			if (mAction == IntentAction.ACTION_MY_PUBLISH_ROBOT) {
				holder.mRelativeTitle.setVisibility(View.GONE);
				holder.mTextButton1.setText(UI.getString(R.string.shared));
				holder.mTextButton2.setText(UI.getString(R.string.edit));
				holder.mTextButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							mItemClickListener.itemClick(ID_CLICKED_SHARE, position);
						}
					}
				});
				holder.mTextButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							mItemClickListener.itemClick(ID_CLICKED_EDIT, position);
						}
					}
				});

				// The texts of the shared popup are set again on each bind.
				mDelete.setText(UI.getString(R.string.delete));
				mUndercarriage.setText(UI.getString(R.string.undercarriage));

				settingMoreMenu(holder, position);

				//下面是显示说明
				holder.auditStatus.setVisibility(View.VISIBLE);
				holder.causeArrow.setVisibility(View.VISIBLE);
				// Status "1" shows passed with the update time. "-1" shows failed with the reason,
				// then the time on a new line: reason "blurry" at time T gives "blurry\nT". "0"
				// shows pending with the time. Anything else hides the status and arrow. Null
				// becomes "" because a switch on a null String throws.
				String status = entity.getAuditStatus();
				String cause = "";
				if (StringUtil.isEmpty(status)) status = "";
				switch (status) {
					case "1":
						cause = entity.getUpdatedTime();
						holder.auditStatus.setText(UI.getString(R.string.audit_passed));
						holder.auditStatus.setTextColor(UI.getColor(R.color.color_17A875));
						break;
					case "-1":
						String reason = entity.getAuditReason();
						if (StringUtil.isEmpty(reason)) reason = entity.getUpdatedTime();
						else reason += "\n" + entity.getUpdatedTime();
						cause = reason;
						holder.auditStatus.setText(UI.getString(R.string.audit_failed));
						holder.auditStatus.setTextColor(UI.getColor(R.color.color_f6060b));
						break;
					case "0":
						cause = entity.getUpdatedTime();
						holder.auditStatus.setText(UI.getString(R.string.auditing));
						holder.auditStatus.setTextColor(UI.getColor(R.color.color_FF8C32));
						break;
					default:
						holder.auditStatus.setVisibility(View.GONE);
						holder.causeArrow.setVisibility(View.GONE);
						break;
				}
				// The cause text is set even when collapsed, so the toggle only needs to change
				// visibility.
				holder.auditCause.setText(cause);
				// Recycled holders get their expanded state back from causeOpen. Here the cause
				// view's visibility and the arrow icon are decided anew on every bind.
				Boolean open = causeOpen.get(entity);
				if (open != null && open) {
					holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_collapse);
					holder.auditCause.setVisibility(View.VISIBLE);
				}else {
					holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_expand);
					holder.auditCause.setVisibility(View.GONE);
				}

				// A toggle updates the views and the map directly, with no notify call.
				holder.auditStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Boolean open = causeOpen.get(entity);
						if (open != null && open) {
							holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_expand);
							holder.auditCause.setVisibility(View.GONE);
							causeOpen.remove(entity);
						}else {
							holder.causeArrow.setImageResource(R.mipmap.mytraining_icon_collapse);
							holder.auditCause.setVisibility(View.VISIBLE);
							causeOpen.put(entity, true);
						}
					}
				});
			}else if (mAction == IntentAction.ACTION_UNDERCARRIAGE_ROBOT) {
				// Taken-down rows show the header, hide the "more" button and the audit cause, and
				// use the reason button.
				holder.mRelativeTitle.setVisibility(View.VISIBLE);
				holder.mTextMore.setVisibility(View.GONE);
				holder.auditCause.setVisibility(View.GONE);
				// Only values 1 and 2 change the header label and icon. The delete button is shown
				// for a take-down the user made and hidden for a platform take-down.
				if (entity.getWithdrawalType() == 1) {
					holder.mRobotNike.setCompoundDrawablesWithIntrinsicBounds(UI.getDrawable(R.mipmap.robots_icon_remove_myself), null, null, null);
					holder.mRobotNike.setText(UI.getString(R.string.active_down_frame));
					holder.mTextButton2.setVisibility(View.VISIBLE);
				}else if (entity.getWithdrawalType() == 2) {
					holder.mRobotNike.setCompoundDrawablesWithIntrinsicBounds(UI.getDrawable(R.mipmap.robots_icon_remove_pxr), null, null, null);
					holder.mRobotNike.setText(UI.getString(R.string.platform_lower_shelf));
					holder.mTextButton2.setVisibility(View.GONE);
				}

				holder.mTextButton1.setText(UI.getString(R.string.reset_publish));
				holder.mTextButton2.setText(UI.getString(R.string.delete));
				// The second button is restyled as a red delete button.
				holder.mTextButton2.setTextColor(UI.getColor(R.color.red));
				holder.mTextButton2.setBackground(UI.getDrawable(R.drawable.textview_border_pink));
				holder.mTextButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							mItemClickListener.itemClick(ID_CLICKED_REST_PUBLISH, position);
						}
					}
				});
				holder.mTextButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							mItemClickListener.itemClick(ID_CLICKED_DELETE, position);
						}
					}
				});
				holder.mLowerShelfReason.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							mItemClickListener.itemClick(ID_CLICKED_LOWER_SHELF_REASON, position);
						}
					}
				});

			}

		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void settingMoreMenu(final ViewHolder holder, final int position) {
		// Holds the touch-down raw X and raw Y, and Y inside the touched view. ACTION_UP uses them
		// to place the popup.
		final int[] p = new int[3];
		holder.mTextMore.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :  //保存点击时的位置和控件位置
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						p[0] = x;
						p[1] = y;
						p[2] = (int) event.getY();
						// The shared popup buttons are rebound on each touch-down, so a tap
						// reports the position of the row touched last. Each tap dismisses the
						// popup first.
						mUndercarriage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mWindow.dismiss();
								if (mItemClickListener != null) {
									mItemClickListener.itemClick(R.id.tag_my_publish_adapter_undercarriage_robot_click_id, position);
								}
							}
						});
						mDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mWindow.dismiss();
								if (mItemClickListener != null) {
									mItemClickListener.itemClick(R.id.tag_my_publish_adapter_delete_click_id, position);
								}
							}
						});
						break;
					case MotionEvent.ACTION_UP :

						// The popup is sized from the shared content view before it is shown.
						mWindow.setClickViewSize(moreClickedView.getWidth(), moreClickedView.getHeight());

						mWindow.setShowMode(2);
						mWindow.showWindow(holder.mRoot.getRootView(), p[0], p[1], p[2]);
						break;
				}
				// Returning true consumes every event, so this touch listener alone opens the
				// popup.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		// With a footer the count is one larger: 5 entities give 6 rows, and position 5 is the
		// footer.
		return mFooterView == null ? mList.size() : mList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (mFooterView == null) {
			return TYPE_NORMAL;
		}
		if (position == getItemCount() - 1) {
			//最后一行
			return TYPE_FOOTER;
		}
		return TYPE_NORMAL;
	}




	/**
	 * Looks up every row view once. In a footer holder these fields come back from views that are
	 * not in the footer.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder  {
		View mRoot;
		private TextView mRobotNike;
		private TextView mLowerShelfReason;
		private ImageView mHead;
		private TextView mTitle;
		private TextView mPrice;
		private TextView mContent;
		private TextView mTextMore;
		private TextView mTextButton2;
		private TextView mTextButton1;
		private TextView auditStatus;
		private ImageView causeArrow;
		private TextView auditCause;
		private RelativeLayout mRelativeTitle;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			//初始化控件
			mRoot = itemView.findViewById(R.id.relative_layout_root);
			mRelativeTitle = itemView.findViewById(R.id.relative_layout_title);
			mRobotNike = itemView.findViewById(R.id.robot_nike);
			mLowerShelfReason = itemView.findViewById(R.id.lower_shelf_reason);
			mHead = itemView.findViewById(R.id.my_robot_head);
			mTitle = itemView.findViewById(R.id.my_robot_title);
			mPrice = itemView.findViewById(R.id.my_publish_price);
			mContent = itemView.findViewById(R.id.my_robot_content);
			mTextMore = itemView.findViewById(R.id.text_more);
			mTextButton2 = itemView.findViewById(R.id.text_button2);
			mTextButton1 = itemView.findViewById(R.id.text_button1);
			this.auditStatus = itemView.findViewById(R.id.mypublish_cause_box);
			this.causeArrow = itemView.findViewById(R.id.mypublish_cause_arrow);
			this.auditCause = itemView.findViewById(R.id.mypublish_cause);
		}

	}

	/**
	 * Only the first footer view is kept. Later calls change nothing but still refresh the whole
	 * list.
	 */
	public void addFooterView(View footerView) {
		if (mFooterView == null) {
			mFooterView = footerView;
		}
		notifyDataSetChanged();
	}



	/**
	 * Takes a View visibility constant. It does nothing while no footer is set.
	 */
	public void setFooterView(int showOrHidden) {
		if (mFooterView != null) {
			mFooterView.setVisibility(showOrHidden);
		}
	}

	/**
	 * Returns the same list instance the adapter displays, not a copy.
	 */
	public List<MyPublishEntity> getList() {
		return mList;
	}
}
