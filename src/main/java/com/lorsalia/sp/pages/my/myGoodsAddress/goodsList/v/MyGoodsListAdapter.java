/*
 * Binds each goods address to a row that shows the name's first character, the full name, a
 * default badge, and the region joined with the street address. The rows read the same list the
 * activity received, so getItemCount reflects in-place refills once notifyDataSetChanged is
 * called. A tap on a row's edit button goes back through ItemClickListener with id_edit and that
 * row's entity.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.List;

public class MyGoodsListAdapter extends RecyclerView.Adapter<MyGoodsListAdapter.ViewHolder> {

    private List<GoodsAddressEntity> mDataList;
    private ItemClickListener itemClickListener;

    /**
     * Status value sent with edit taps; MyGoodsListActivity compares against it to recognise them.
     */
    int id_edit = 0x12345;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView head;
        TextView defaultText;
        TextView title;
        TextView details;
        TextView edit;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.tv_head);
            defaultText = itemView.findViewById(R.id.tv_default_symbol);
            title = itemView.findViewById(R.id.tv_title);
            details = itemView.findViewById(R.id.tv_details);
            edit = itemView.findViewById(R.id.tv_edit);
        }
    }

    MyGoodsListAdapter(List<GoodsAddressEntity> list, ItemClickListener listener) {
        this.itemClickListener = listener;
        this.mDataList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GoodsAddressEntity entity = mDataList.get(position);
        holder.head.setText(String.valueOf(entity.getName().charAt(0)));
        holder.title.setText(entity.getName());

        // The badge shows only when getDefaultAddress() is 1, the same test the model uses to put
        // that entry first.
        holder.defaultText.setVisibility(entity.getDefaultAddress() == 1 ? View.VISIBLE : View.GONE);

        String street;
        if (StringUtil.isEmpty(entity.getStreet())) {
            street = "";
        }else {
            street = entity.getStreet() + "\t";
        }
        String area;
        if (StringUtil.isEmpty(entity.getArea())) {
            area = "";
        }else {
            area = entity.getArea() + "\t";
        }
        String city;
        if (StringUtil.isEmpty(entity.getCity())) {
            city = "";
        }else {
            city = entity.getCity() + "\t";
        }
        // An empty part is dropped together with its tab. For example, province "P", city "C", an
        // empty area, street "S" and address "X" give "P", "C", "S" and "X" separated by single
        // tabs.
        String province = entity.getProvince();
        if (StringUtil.isEmpty(province)) {
            province = city + area + street + entity.getAddress();
        }else {
            province = province + "\t" + city + area + street + entity.getAddress();
        }
        holder.details.setText(province);

        // A new listener is set on every bind, so a recycled row reports the entity it shows now.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.itemClick(id_edit, entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
