/*
 * RecyclerView adapter listing forms with a thumbnail, title, checkbox and preview button, where
 * the checkboxes act as a single choice. The selection is kept as a position in clickedItemIndex,
 * with lastSelected pointing at the checked box so it can be unchecked when another is picked. The
 * listener receives preview clicks with the form, and every check change with a flag that is true
 * when no form is selected. The list is held by reference, so the caller's changes show after a
 * notify.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class CustomerFormListAdapter extends RecyclerView.Adapter<CustomerFormListAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ItemClickListener mItemClickListener;
    private List<FormListEntity> mList;
    /**
     * Position of the selected form, or -1 when none is selected.
     */
    private int clickedItemIndex = -1;
    private CheckBox lastSelected;

    public CustomerFormListAdapter(Context context,
                                   ItemClickListener listener,
                                   List<FormListEntity> list){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mItemClickListener = listener;
        this.mList = list;
    }

    /**
     * Returns null when nothing is selected or the list has shrunk below the stored position.
     */
    public FormListEntity getClickFormList(){
        if(clickedItemIndex==-1 || clickedItemIndex>=mList.size()) return null;
        return mList.get(clickedItemIndex);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.activity_customer_form_list_adapter,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FormListEntity entity = mList.get(position);
        // An empty image falls back to a bundled thumbnail.
        Glide.with(mContext).load(StringUtil.isEmpty(entity.getImage())?UI.getDrawable(R.mipmap.myforms_thumbnail_original):entity.getImage()).into(holder.mImage);
        holder.mTitle.setText(entity.getTitle());
        // Cleared before setChecked so restoring a recycled holder's state does not fire the
        // listener of the position it showed before and change the selection.
        holder.mCheckBox.setOnCheckedChangeListener(null);

        // The checked state comes from clickedItemIndex, not from the view, because holders are
        // reused across positions.
        if(clickedItemIndex==position){
            holder.mCheckBox.setChecked(true);
        }else{
            holder.mCheckBox.setChecked(false);
        }

        holder.mCheckBox.setOnCheckedChangeListener(new CheckChange(position));

        holder.mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClickListener!=null){
                    mItemClickListener.itemClick(R.id.tag_customer_form_list_adapter_view_clicked_id,entity);//预览
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private CheckBox mCheckBox;
        private TextView mTitle;
        private TextView mPreview;
        private ImageView mImage;

        ViewHolder(View view){
            super(view);
            mCheckBox = view.findViewById(R.id.check_box);
            mTitle = view.findViewById(R.id.adapter_title);
            mPreview = view.findViewById(R.id.adapter_preview);
            mImage = view.findViewById(R.id.adapter_image);
        }
    }

    private class CheckChange implements CompoundButton.OnCheckedChangeListener{
        private int position;
        CheckChange(int position){
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                clickedItemIndex = position;
                //互斥
                if(lastSelected!=null){
                    if(buttonView!=lastSelected){
                        lastSelected.setChecked(false);
                    }
                }
                lastSelected = (CheckBox) buttonView;
            }else{
                // Unchecking the selected box clears the selection; other uncheck calls come from
                // the swap above and leave it in place.
                if(clickedItemIndex==position){
                    clickedItemIndex = -1;
                    lastSelected = null;
                }else{
                    lastSelected = (CheckBox) buttonView;
                }

            }

            if(mItemClickListener!=null){
                mItemClickListener.itemClick(
                        R.id.tag_add_content_activity_select_from_id,
                        getClickFormList()==null?true:false);//取消状态
            }
        }
    }
}
