/*
 * Binds each common skill to a SwitchClickView row showing its name, its on/off state and an icon
 * picked from the skill's icon key. A switch toggle writes the new state into the bound entity,
 * then notifies the shared ItemClickListener with a fixed tag id and that entity, so the activity
 * can push the change. The adapter keeps the list it was given and reads it directly for counts
 * and positions.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.views.SwitchClickView;

import java.util.List;

/**
 * The list is held by reference, so getItemCount and onBindViewHolder always read the caller's
 * current list.
 */
public class CommonSkillListAdapter extends RecyclerView.Adapter<CommonSkillListAdapter.ViewHolder> {

    private Context mContext;
    private ItemClickListener itemClickListener;
    private List<CommonSkillEntity> mDataList;

    //自定义的方法
    CommonSkillListAdapter(Context context, List<CommonSkillEntity> dataList, ItemClickListener listener) {
        this.mContext = context;
        this.itemClickListener = listener;
        this.mDataList = dataList;
    }

    //创建RecyclerView中的ViewHolder对象,在需要时会调用
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //获取布局对象然后通过布局对象创建ViewHolder对象并返回
        //getContext()获得上下文,
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_common_skill_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // entity is final so the switch listener below captures the entity bound at this position.
        final CommonSkillEntity entity = mDataList.get(position);
        holder.itemView.setTitleText(entity.getName());
        holder.itemView.setChecked(entity.isStatus());
        showIcon(entity.getIcon(), holder.itemView);

        // A fresh listener on each bind ties the switch to this position's entity.
        holder.itemView.setSwitchClickListener(new ItemClickListener() {
            @Override
            public void itemClick(int resId, Object o) {
                // Only a Boolean payload updates the entity; any other payload still notifies the
                // activity, with the entity's status unchanged.
                if (o instanceof Boolean) {
                    boolean status = (boolean) o;
                    entity.setStatus(status);
                }
                if (itemClickListener != null) {
                    // The tag id lets the activity tell switch events apart from other clicks.
                    itemClickListener.itemClick(R.id.tag_common_skill_list_adapter_switch_tab_id, entity);
                }
            }
        });
    }

    private void showIcon(String iconString, SwitchClickView itemView) {
        // Empty keys return early; a switch on a null string would throw.
        if (StringUtil.isEmpty(iconString)) {
            return;
        }
        // Each known key maps to one drawable, e.g. "joke" sets pac_icon_skill_joke; matching is
        // exact and case-sensitive.
        switch (iconString) {
            /** 时间 */
            case "time":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_time);
                break;

            /** 讲笑话 */
            case "joke":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_joke);
                break;

            /** 看新闻 */
            case "news":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_news);
                break;

            /** 讲故事 */
            case "tellAStory":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_stroy);
                break;

            /** 订火车票 */
            case "bookTrainTickets":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_booking);
                break;

            /** 拨打电话 */
            case "phoneNumber":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_tel);
                break;

            /** 数字计算 */
            case "calculation":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_counter);
                break;

            /** 天气查询 */
            case "weatherForecast":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_weather);
                break;

            /** 星座运势 */
            case "constellation":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_constellation);
                break;

            /** 美女图片 */
            case "beauty":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_beauty);
                break;

            /** 翻译 */
            case "translation":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_translate);
                break;

            /** 提醒任务 */
            case "reminder":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_remind);
                break;

            /** 菜谱查询 */
            case "menu":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_menu);
                break;

            /** 周公解梦 */
            case "zhouGongInterpretationOfDreams":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_dream);
                break;

            /** 附近美食 */
            case "nearbyCuisine":
                itemView.setLeftIcon(R.mipmap.pac_icon_skill_food);
                break;

            // Unknown keys leave the row's icon untouched.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    //自定义ViewHolder,当前方法中仅仅只是初始化参数时调用findViewById方法
    class ViewHolder extends RecyclerView.ViewHolder {

        private SwitchClickView itemView;

        ViewHolder(View view) {
            super(view);
            // The inflated row must contain a SwitchClickView with id item, or this cast fails.
            itemView = (SwitchClickView) view.findViewById(R.id.item);
        }
    }
}
