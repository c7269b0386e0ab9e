/*
 * Binds a list of member tasks into RecyclerView rows, each showing the task icon, name, an
 * HTML-coloured reward line, an availability line, a progress count and a status button styled by
 * taskStatus. onCreateViewHolder inflates the row and ViewHolder looks up its views once.
 * onBindViewHolder then fills them from mList, calling taskAvailableText and getRewardText to
 * build the text. Taps on the row and on the button both go to one ItemClickListener, told apart
 * by ID_ROOT_TASK or ID_BT_TASK and passed the bound TaskListBean. The list is stored as given, so
 * the caller changes it and notifies the adapter.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class MemberTaskAdapter extends RecyclerView.Adapter<MemberTaskAdapter.ViewHolder> {

    /**
     * Action codes passed as the first itemClick argument: ID_ROOT_TASK for a tap on the whole
     * row, ID_BT_TASK for a tap on the status button.
     */
    final int ID_ROOT_TASK = 4474745, ID_BT_TASK = 4474752;

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Rows in display order; getItemCount and onBindViewHolder read it directly, so it must not be
     * null.
     */
    private List<MemberTaskEntity.TaskListBean> mList;
    private ItemClickListener itemClickListener;

    MemberTaskAdapter(Context context, List<MemberTaskEntity.TaskListBean> list, ItemClickListener itemClickListener) {
        this.mContext = context;
        this.mList = list;
        this.inflater = LayoutInflater.from(context);

        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root gets no RecyclerView layout params from the
        // XML; ViewHolder sets full width and wrapped height itself.
        return new ViewHolder(inflater.inflate(R.layout.adapter_member_task, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final MemberTaskEntity.TaskListBean memberTaskEntity = mList.get(position);
        // Falls back to the bundled logo when the icon is empty or not a URL, so a recycled row
        // never keeps the previous task's image.
        if (StringUtil.isEmpty(memberTaskEntity.getIcon()) || !StringUtil.isUrl(memberTaskEntity.getIcon()))
            GlideUtil.getInstance().glideLoadRes(R.mipmap.aboutus_pic_logo, holder.img);
        else
            GlideUtil.getInstance().glideLoad(memberTaskEntity.getIcon(), holder.img, -1);
        holder.title.setText(memberTaskEntity.getName());
        holder.giftContent.setText(getRewardText(memberTaskEntity.getMembershipNum(), memberTaskEntity.getTaskReward()));

        final String taskAvailabelStr = taskAvailableText(
                memberTaskEntity.getIntervalPeriodUnit(),
                memberTaskEntity.getIntervalPeriod(),
                memberTaskEntity.getEndTime());
        holder.availableTime.setText(taskAvailabelStr);
        // An empty string from taskAvailableText hides the row; the VISIBLE branch is needed
        // because a reused holder may have been hidden for an earlier task.
        if (StringUtil.isEmpty(taskAvailabelStr))
            holder.availableTime.setVisibility(View.GONE);
        else
            holder.availableTime.setVisibility(View.VISIBLE);

        // Built as the process label plus "(progress/total)", e.g. progress "2" and completion
        // number "5" give the label followed by (2/5); both values are strings used as they
        // arrive.
        String progressStr = UI.getString(R.string.process) +"(" + memberTaskEntity.getTaskProgress() + "/" + memberTaskEntity.getTaskCompletionNumber() + ")";
        holder.progress.setText(progressStr);
        // Reset to visible on every bind, since the not-taken branch below hides it and holders
        // are reused.
        holder.progress.setVisibility(View.VISIBLE);

        // Button look follows taskStatus: not taken shows the get-task label, not finished shows
        // the task's own taskButton text, award pending shows get-award, finished greys the
        // button.
        if (memberTaskEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_NO_GET_TASK) {
            holder.bt.setBackgroundResource(R.drawable.selector_member_get_task_view_bg);
            holder.bt.setTextColor(UI.getColor(R.color.white));
            holder.progress.setVisibility(View.GONE);
            holder.bt.setText(UI.getString(R.string.get_task));

        } else if (memberTaskEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_NO_FINISH) {
            holder.bt.setBackgroundResource(R.drawable.selector_new_friend_accept_view_bg);
            holder.bt.setTextColor(UI.getColor(R.color.bg_5277ff));
            holder.bt.setText(memberTaskEntity.getTaskButton());

        } else if (memberTaskEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_NO_GET_AWARD) {
            holder.bt.setBackgroundResource(R.drawable.selector_get_task_award_view_bg);
            holder.bt.setTextColor(UI.getColor(R.color.white));
            holder.bt.setText(UI.getString(R.string.get_award));

        } else if (memberTaskEntity.getTaskStatus() == MemberTaskEntity.TASK_STATUS_FINISHED) {

            holder.bt.setBackgroundResource(R.drawable.shape_gray_bg_50_radius_style);
            holder.bt.setTextColor(UI.getColor(R.color.text_color_6));
            holder.bt.setText(UI.getString(R.string.finished));
        }

        // Listeners are set on every bind and capture this position's bean, so a reused holder
        // reports the task it now shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener != null)
                    itemClickListener.itemClick(ID_ROOT_TASK, memberTaskEntity);
            }
        });

        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener != null)
                    itemClickListener.itemClick(ID_BT_TASK, memberTaskEntity);
            }
        });
    }

    /**
     * Builds the availability line from intervalPeriodUnit. Units "0", "1" and "3" show endTime as
     * a date followed by the afterwards label, and give "" when endTime is empty; unit "2" reads
     * intervalPeriod as a number for DateUtils.dayOfWeek and formats it into the weekly text. Any
     * other unit gives "", which hides the row. type must not be null, and for unit "2" a
     * non-numeric dateStr throws NumberFormatException.
     */
    private String taskAvailableText(String type, String dateStr, String endTime) {
        String text = "";
        switch (type) {
            case "0":
            case "1":
            case "3":
                if (StringUtil.isEmpty(endTime))

                    break;

                // endTime is parsed into milliseconds with this pattern before DateUtils.getDate
                // formats it for display.
                long ms = DateUtils.stringToMs(endTime, "yyyy-MM-dd hh:mm:ss");
                text = DateUtils.getDate(ms) + UI.getString(R.string.afterwards);
                break;
            case "2":
                int date = Integer.valueOf(dateStr);
                text = String.format(UI.getString(R.string.x_update_weekly), DateUtils.dayOfWeek(date));
                break;
        }
        return text;
    }

    /**
     * Builds the reward line as HTML: a growth-value part in the color_5277FF colour when
     * memberScore is above zero, then one theme-coloured "+num name" per reward, each preceded by
     * a separator. For example, score 10 and rewards A1, B2, C3 give +10 growth, tabs, +1A, line
     * break, +2B, tabs, +3C. With no score and no rewards it returns "" without calling
     * Html.fromHtml.
     */
    private CharSequence getRewardText(int memberScore, List<MemberTaskEntity.TaskListBean.TaskRewardBean> rewardBean) {

        // split holds only the current separator and is cleared at the end of each pass.
        StringBuilder sb = new StringBuilder(), split = new StringBuilder();

        if (memberScore > 0) {
            sb.append(StringUtil.toHtmlTextStr("+", UI.getString(R.string.color_5277FF)));
            sb.append(StringUtil.toHtmlTextStr(memberScore + "", UI.getString(R.string.color_5277FF)));
            sb.append(StringUtil.toHtmlTextStr(UI.getString(R.string.grow_up_value), UI.getString(R.string.color_5277FF)));
        }

        // rewardBean comes from getTaskReward, which returns an empty list instead of null, so the
        // loop runs zero times when no rewards were sent.
        for (int i=0; i<rewardBean.size(); i++) {

            MemberTaskEntity.TaskListBean.TaskRewardBean bean = rewardBean.get(i);
            // A line break goes before the second and fourth rewards, two tabs before every other
            // one.
            if (i == 1 || i == 3) split.append("<br/>");
            else split.append("\t\t");

            sb.append(split.toString());
            sb.append(StringUtil.toHtmlTextStr("+", UI.getString(R.string.theme_color)));
            sb.append(StringUtil.toHtmlTextStr(bean.getNum() + "", UI.getString(R.string.theme_color)));
            sb.append(StringUtil.toHtmlTextStr(bean.getName(), UI.getString(R.string.theme_color)));

            split.setLength(0);
        }

        if (sb.length() == 0) return "";
        return Html.fromHtml(sb.toString());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's views so onBindViewHolder does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView title, giftContent, availableTime, bt, progress;
        private LinearLayout root;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            root = itemView.findViewById(R.id.root);
            img = itemView.findViewById(R.id.iv_pic);
            // Forces the icon to a 45 dp square, converted to pixels by UI.dip2px, with
            // CENTER_INSIDE so larger images shrink to fit without cropping.
            img.setLayoutParams(new LinearLayout.LayoutParams(UI.dip2px(45), UI.dip2px(45)));
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            title = itemView.findViewById(R.id.tv_task_title);
            giftContent = itemView.findViewById(R.id.tv_task_description);
            availableTime = itemView.findViewById(R.id.tv_task_available);
            bt = itemView.findViewById(R.id.tv_bt);
            progress = itemView.findViewById(R.id.tv_progress);
        }
    }
}
