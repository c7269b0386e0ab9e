/*
 * Shows a list of saved common phrases, each row with its question text and a delete icon. Tapping
 * the row or the icon reports the row's entity to the supplied ItemClickListener, using
 * CLICKED_COMMON_LANGUAGE or DELETE_COMMON_LANGUAGE as the type. The adapter works on the caller's
 * list itself, so removeObj and getList act on that same list.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;

import java.util.List;

public class CommonLanguageAdapter extends RecyclerView.Adapter<CommonLanguageAdapter.ViewHolder>{

    /**
     * Distinct type codes passed as the first argument of itemClick, so one listener can tell a
     * row tap from a delete tap.
     */
    public static final int CLICKED_COMMON_LANGUAGE = 0x555667;
    public static final int DELETE_COMMON_LANGUAGE = 0x555666;
    private List<CommonLanguageEntity> mList;
    private ItemClickListener mItemClickListener;

    /**
     * Returns the live backing list rather than a copy, so changes made through it need a notify
     * call to show on screen.
     */
    public List<CommonLanguageEntity> getList() {
        return mList;
    }

    private Context mContext;
    public CommonLanguageAdapter(Context context, List<CommonLanguageEntity> list, ItemClickListener listener) {
        mContext = context;
        mList = list;
        mItemClickListener = listener;
    }

    /**
     * Does nothing if the entity is absent, so a repeated delete of the same object triggers no
     * extra refresh.
     */
    public void removeObj(CommonLanguageEntity youCollectd) {
        if(mList.contains(youCollectd)) {
            mList.remove(youCollectd);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public CommonLanguageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_common_language, null);//引入预先定义好的布局
        CommonLanguageAdapter.ViewHolder viewHolder = new CommonLanguageAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CommonLanguageAdapter.ViewHolder holder, int position) {

        // Each bind makes new listeners that capture the entity at this position, so a recycled
        // holder always reports the row it currently shows.
        final CommonLanguageEntity entity = mList.get(position);

        holder.textLanguage.setText(entity.getQuestion());

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener turns both taps into no-ops instead of throwing.
                if(mItemClickListener != null) {
                    mItemClickListener.itemClick(CLICKED_COMMON_LANGUAGE, entity);
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null) {
                    mItemClickListener.itemClick(DELETE_COMMON_LANGUAGE, entity);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textLanguage;
        private View root;
        private ImageView deleteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textLanguage = (TextView) itemView.findViewById(R.id.text_language);
            root = itemView.findViewById(R.id.root);
            // The delete icon is the view with id image_language; taps on it go to the delete
            // code, not the row code.
            deleteView = (ImageView) itemView.findViewById(R.id.image_language);
        }
    }


}
