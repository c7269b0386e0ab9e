/*
 * Shows a RecyclerView list of forwarding targets with an optional multi-select mode. The targets
 * are contacts, groups and entries of type 3, which carry a NewsListEntity. Selection marks live
 * in checkedMap, keyed by adapter position. In multi-select mode a row click toggles its mark,
 * then reports to the ItemClickListener with an id that tells a single click from a multi-select
 * click. The owner can also change marks from outside through removeIndex, addIndex and
 * initSelected, and each of these redraws the affected rows.
 */
package com.lorsalia.sp.pages.transmitMsg.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.views.HeadImageView;

import java.util.HashMap;
import java.util.List;

public class TransmitMsgAdapter extends RecyclerView.Adapter<TransmitMsgAdapter.ViewHolder> {

    /**
     * Held by reference and not copied, and positions in this list are the keys of checkedMap, so
     * the marks follow positions rather than entities.
     */
    private List<TransmitListEntity> mDataList;
    private boolean mMultipleSelect = false; // false 表示不是多选转发
    /**
     * Key and value are both the position; only the key's presence matters, and a null from get
     * means the row is unchecked.
     */
    private HashMap<Integer, Integer> checkedMap; // 多选转发选中的索引位置集合
    private ItemClickListener itemClickListener;

    public TransmitMsgAdapter(List<TransmitListEntity> dataList) {
        this.mDataList = dataList;
        checkedMap = new HashMap<>();
    }

    List<TransmitListEntity> getDataList() {
        return mDataList;
    }

    // 设置是否是多选
    public void setMultipleSelect(boolean multiple) {
        this.mMultipleSelect = multiple;
        // A full refresh is needed because every row's check icon visibility depends on this flag.
        notifyDataSetChanged();
    }

    //  消息转发(多选) 的删除某个好友 对应需要删除某个好友对应的标记
    void removeIndex(Object obj) {
        if (obj == null || checkedMap == null) {
            return;
        }

        int index;
        if (obj instanceof TransmitListEntity) {
            index = mDataList.indexOf(obj);
            if (index < 0) {
                return;
            }
            // An unmarked row is left alone, which also skips a needless redraw.
            if (checkedMap.get(index) == null) {
                return;
            }
            checkedMap.remove(index);
        } else {
            return;
        }

        notifyItemChanged(index);
    }

    // 消息转发(多选) 的添加某个好友 对应需要添加某个好友的标记
    void addIndex(int index) {
        // Positions outside the list are ignored; adding an already marked position just rewrites
        // the same entry.
        if (index < 0 || index >= mDataList.size() || checkedMap == null) {
            return;
        }

        checkedMap.put(index, index);
        notifyItemChanged(index);
    }

    // 置空选择的标记
    void initSelected() {
        if (checkedMap == null) {
            return;
        }
        checkedMap.clear();
        notifyDataSetChanged();
    }

    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_transmit_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TransmitListEntity entity = mDataList.get(position);
        setItemData(entity, holder, position);
    }

    /**
     * Fills the name and avatar according to the entity type; an entity matching none of the three
     * types keeps whatever text and image the recycled holder last showed.
     */
    private void setItemData(final TransmitListEntity entity, final ViewHolder viewHolder, final int index) {
        if (entity.getType() == TransmitListEntity.TYPE_CONTACT) {
            ContactListEntity contactEntity = entity.getContactEntity();
            // A contact shows its remark when one is set, otherwise its nickname.
            viewHolder.nick.setText(
                    StringUtil.isEmpty(contactEntity.getRemarks()) ? contactEntity.getNickname() : contactEntity.getRemarks());
            viewHolder.head.setImagesData(contactEntity.getHeadImg());
        } else if (entity.getType() == TransmitListEntity.TYPE_GROUP) {
            GroupListEntity groupEntity = entity.getGroupEntity();
            viewHolder.nick.setText(groupEntity.getGroupName());
            viewHolder.head.setImagesData(groupEntity.getHeadImg());
        } else if (entity.getType() == 3) {
            NewsListEntity latelyEntity = entity.getLatelyEntity();
            viewHolder.nick.setText(latelyEntity.getNickname());
            viewHolder.head.setImagesData(latelyEntity.getHeadImg());
        }

        // 设置是否是多选模式
        viewHolder.check.setVisibility(mMultipleSelect ? View.VISIBLE : View.GONE);
        // 取到是否已选中
        Integer isChecked = checkedMap.get(index);
        // The icon is reset on every bind because a recycled holder may still show another row's
        // state.
        viewHolder.check.setImageResource(
                isChecked == null ? R.mipmap.chat_send_icon_select : R.mipmap.chat_send_icon_selected);
        // A new listener is set on each bind, and it captures the position current at bind time.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener attached, a click does nothing at all, not even toggle the
                // selection.
                if (itemClickListener != null) {
                    // 标识是单选还是多选点击
                    int id = mMultipleSelect ? R.id.tag_transmit_msg_adapter_multiple_click_id
                            : R.id.tag_transmit_msg_adapter_single_click_id;

                    // 如果是多选转发， 则需要改变状态
                    if (mMultipleSelect) {
                        // The map and the icon are updated directly on this holder without
                        // notifyItemChanged; later binds read the updated map.
                        Integer selected = checkedMap.get(index);
                        if (selected == null) {
                            checkedMap.put(index, index);
                            // 已选中
                            viewHolder.check.setImageResource(R.mipmap.chat_send_icon_selected);
                        } else {
                            // 取消选中
                            checkedMap.remove(index);
                            viewHolder.check.setImageResource(R.mipmap.chat_send_icon_select);

                        }
                    }

                    // In multi-select mode the map is already updated here, so the listener sees
                    // the new selection state.
                    itemClickListener.itemClick(id, entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Caches the row's views once so that binding does not look them up again; root is the
     * clickable area of the row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        HeadImageView head;
        TextView nick;
        ImageView check;
        View root;

        ViewHolder(View view) {
            super(view);
            head = (HeadImageView) view.findViewById(R.id.iv_head);
            nick = (TextView) view.findViewById(R.id.tv_nick);
            root = view.findViewById(R.id.ll_layout);
            check = (ImageView) view.findViewById(R.id.check_view);
        }
    }
}
