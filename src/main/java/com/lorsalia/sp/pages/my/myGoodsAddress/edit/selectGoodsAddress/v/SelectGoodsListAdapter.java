/*
 * Backs a RecyclerView list of districts for picking an address one level at a time. Each row
 * shows the district name, an initial-letter header when its spelling starts a new letter group,
 * and a tick when it matches the district chosen for its level. Choices live in a four-slot array
 * indexed by level, which the caller may supply and which getSelectArea hands back. A row click
 * writes the entity into that array first and then reports it to the listener.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;

import java.util.List;

public class SelectGoodsListAdapter extends RecyclerView.Adapter<SelectGoodsListAdapter.ViewHolder> {


    /**
     * Fixed id passed as the first argument of every itemClick call this adapter makes.
     */
    int id_click = 74565;

    private List<DistrictsEntity> mDataList;

    /**
     * Slots 0 to 2 hold the chosen level "1", "2" and "3" districts; slot 3 holds any other level.
     */
    private DistrictsEntity[] selectArea;

    private ItemClickListener itemClickListener;

    /**
     * A supplied array is kept as is, not copied, so clicks write into the caller's array; null
     * gets a fresh four-slot array.
     */
    SelectGoodsListAdapter(List<DistrictsEntity> mDataList, DistrictsEntity[] selectArea, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.mDataList = mDataList;
        if (selectArea == null) {
            this.selectArea = new DistrictsEntity[4];
        }
        else {
            this.selectArea = selectArea;
        }
    }

    private void updateData(DistrictsEntity entity) {
        // For example an entity with level "2" goes to slot 1, and one with level "4" or any
        // unlisted value goes to slot 3, replacing the earlier choice in that slot.
        switch (entity.getLevel()) {
            case "1":
                selectArea[0] = entity;
                break;
            case "2":
                selectArea[1] = entity;
                break;
            case "3":
                selectArea[2] = entity;
                break;
            default:
                selectArea[3] = entity;
                break;
        }
    }

    private DistrictsEntity getSelectedKey(String level) {
        switch (level) {
            case "1":
                return selectArea[0];
            case "2":
                return selectArea[1];
            case "3":
                return selectArea[2];
            default:
                return selectArea[3];
        }
    }

    /**
     * Returns the live array, so its contents keep changing with later clicks.
     */
    DistrictsEntity[] getSelectArea() {
        return selectArea;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_goods, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final DistrictsEntity entity = mDataList.get(position);

        // The header letter shows on the first row and wherever the first character of the full
        // spelling differs from the previous row's. For example, spellings "abc", "adx", "bcd"
        // show "a", nothing, "b". INVISIBLE keeps the header's space so names stay aligned. Each
        // full spelling must be non-empty for charAt(0).
        if (position == 0) {
            holder.spell.setVisibility(View.VISIBLE);
            holder.spell.setText(String.valueOf(entity.getAllSpell().charAt(0)));
        }
        else {
            if (entity.getAllSpell().charAt(0) != mDataList.get(position - 1).getAllSpell().charAt(0)) {
                holder.spell.setVisibility(View.VISIBLE);
                holder.spell.setText(String.valueOf(entity.getAllSpell().charAt(0)));
            }
            else {
                holder.spell.setVisibility(View.INVISIBLE);
            }
        }
        holder.title.setText(entity.getName());

        // The tick is matched by name within the same level, so two rows of one level sharing a
        // name would both show it.
        if (getSelectedKey(entity.getLevel()) == null) {
            holder.select.setVisibility(View.GONE);
        }
        else {
            if (getSelectedKey(entity.getLevel()).getName().equals(entity.getName())) {
                holder.select.setVisibility(View.VISIBLE);
            }
            else {
                holder.select.setVisibility(View.GONE);
            }
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the choice before notifying, so the listener already finds it in
                // getSelectArea.
                updateData(entity);
                if (itemClickListener != null) {
                    itemClickListener.itemClick(id_click, entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView spell, title;

        ImageView select;

        RelativeLayout root;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_root);
            spell = itemView.findViewById(R.id.tv_spell);
            title = itemView.findViewById(R.id.tv_city);
            select = itemView.findViewById(R.id.iv_selected);
        }
    }
}
