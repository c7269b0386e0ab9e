/*
 * Feeds the group details grid: one cell per member, then an invite cell and, for the owner, a
 * delete cell after it. The cell count depends on two flags, isOwner and allMember, and setting
 * either one re-notifies the grid. By default the grid is capped at ten cells. Taps are forwarded
 * to the ItemClickListener as IntentAction codes, with the ContactListEntity attached only for
 * member cells.
 */
package com.lorsalia.sp.pages.groupDetail.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.util.List;

/**
 * 群成员头像adapter.
 */
public class GroupMembersListAdapter extends BaseAdapter {

    private List<ContactListEntity> memberList;
    private ItemClickListener mListener;// 群成员item的点击事件
    private LayoutInflater inflater;// 用于加载item布局
    /**
     * Decides whether a delete cell follows the invite cell; the activity sets it after each
     * fetch.
     */
    private boolean isOwner;
    /**
     * When true, every member gets a cell instead of the capped preview.
     */
    private boolean allMember = false;


    /**
     * 构造器
     **/
    public GroupMembersListAdapter(List<ContactListEntity> memberList, ItemClickListener mListener,Context context) {
        // Keeps the caller's list object itself, so the caller refills it and then calls
        // notifyDataSetChanged.
        this.memberList = memberList;
        this.mListener = mListener;
        inflater = LayoutInflater.from(context);
    }


    public void setOwner(boolean owner) {
        isOwner = owner;
        notifyDataSetChanged();
    }

    public boolean isOwner(){
        return isOwner;
    }

    /**
     *
     * @param allMember 是否显示所有群成员头像
     * */
    public void showAllMember(boolean allMember){
        this.allMember = allMember;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Preview mode caps the grid at ten cells. An owner with 5 members gets 7 cells: 5
        // members, invite and delete. An owner with 12 gets 10 cells: 8 members, then invite and
        // delete. A non-owner with 12 gets 10 cells: 9 members, then invite.
        int ownerSize=10;
        int memberSize=9;
        int allMemberSize = memberList.size();
        if (allMember) {
            if (isOwner){
                return allMemberSize+2;
            }
            return allMemberSize+1;
        }else {
            if (isOwner) {
                return allMemberSize < memberSize?allMemberSize+2:ownerSize;
            }
            return allMemberSize < memberSize?allMemberSize+1:ownerSize;
        }
    }

    @Override
    public Object getItem(int position) {
        // Only valid for member positions; the trailing button positions lie past the end of the
        // list.
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled across roles, so every branch below resets the image, label
        // visibility, text and click listener rather than relying on recycled state.
        if (convertView == null) {
            // 实例化布局
            convertView = inflater.inflate(R.layout.grid_gmember_item, null);
            ViewHolder holder = new ViewHolder();
            holder.membersHead = convertView.findViewById(R.id.iv_head_list);//群成员头像
            holder.membersName = convertView.findViewById(R.id.tv_username_list);//群成员昵称
            holder.gClick = convertView.findViewById(R.id.ll_grid_click);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        //设置群成员头像点击事件
        if (isOwner) { //是群主时候，设置群成员删除和增加事件
            // Button positions are counted from the end: the last is delete and the second last is
            // invite. Every earlier position indexes memberList directly.
            final int lastPosition = getCount() - 1;
            if (position == lastPosition) {//点击群成员头像删除群成员
                holder.membersHead.setImageRes(R.mipmap.chatdtl_members_del);
                holder.membersName.setVisibility(View.VISIBLE);
                holder.membersName.setText(UI.getString(R.string.delete));
                holder.gClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入删除群成员界面
                        if (mListener != null) {
                            mListener.itemClick(IntentAction.CODE_GROUP_REMOVE_MEMBER, null);
                        }
                    }
                });
            } else if (position == lastPosition - 1) {//点击群成员增加群成员
                holder.membersHead.setImageRes(R.mipmap.chatdtl_members_invite);
                holder.membersName.setVisibility(View.VISIBLE);
                holder.membersName.setText(UI.getString(R.string.invite));
                holder.gClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入添加群成员界面
                        if (mListener != null) {
                            mListener.itemClick(IntentAction.CODE_GROUP_ADD_MEMBER, null);
                        }
                    }
                });
            } else {
                final ContactListEntity data = memberList.get(position);
                setMembers(holder,data);
            }
        } else {
            // For non-owners only the last position is a button, the invite cell.
            final int lastPosition = getCount() - 1;//最后一项是增加按钮，然后是群成员
            if (position == lastPosition) {//点击群成员增加群成员
                holder.membersHead.setImageRes(R.mipmap.chatdtl_members_invite);
                holder.membersName.setVisibility(View.VISIBLE);
                holder.membersName.setText(UI.getString(R.string.invite));
                holder.gClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入添加群成员界面
                        if (mListener != null) {
                            mListener.itemClick(IntentAction.CODE_GROUP_ADD_MEMBER, null);
                        }
                    }
                });
            } else {
                final ContactListEntity data = memberList.get(position);
                setMembers(holder,data);
            }
        }
       return convertView;
    }
    /**
     * 这是群成员的头像正常显示
     * */
    private void setMembers(ViewHolder holder,final ContactListEntity data){
        // UI.setNickName receives the remark, group nickname and nickname and sets the label from
        // them.
        LogUtil.printLog("用户信息："+data.toString());
            holder.membersHead.setImagesData(data.getHeadImg());
            holder.membersName.setVisibility(View.VISIBLE);
            String name = data.getRemarks();
            String gNick=data.getGroupNick();
            String nickName = data.getNickname();
            UI.setNickName(holder.membersName,name,gNick,nickName);
            holder.gClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Member taps carry the entity, from which the activity reads the parallel
                        // id.
                        mListener.itemClick(IntentAction.CODE_GROUP_MEMBERS_ITEM, data);
                    }
                }
            });
    }
    // 群成员list界面控件绑定
    public class ViewHolder {
        private View gClick; //群头像item点击布局
        private HeadImageView membersHead;// 群成员头像，显示的是用户头像或加群、删除按钮
        private TextView membersName;// 群成员昵称，或加群、删除按钮的文字
    }
}
