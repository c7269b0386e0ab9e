/*
 * Binds the robot's recommended questions to a RecyclerView, showing each question in quotes with
 * its use count, and reports row taps to an ItemClickListener along with the tapped entity. The
 * list is held by reference and never copied, so the owner changes it and then notifies the
 * adapter.
 */
package com.lorsalia.sp.pages.robot.robotCard.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class CardQuestionsAdapter extends RecyclerView.Adapter<CardQuestionsAdapter.ViewHolder> {

    private List<RobotCardQuestionEntity> mList;
    private ItemClickListener itemClickListener;
    private int mDisplayWidth;

    CardQuestionsAdapter(List<RobotCardQuestionEntity> list, ItemClickListener itemClickListener, int displayWidth){
        this.itemClickListener = itemClickListener;
        this.mList = list;
        this.mDisplayWidth = displayWidth;
    }

    List<RobotCardQuestionEntity> getList(){
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_robot_card_questions, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RobotCardQuestionEntity questionEntity = mList.get(position);
        String qText = "\"" + questionEntity.getQuestion() + "\"";

        holder.question.setText(qText);
        // Caps the text at three quarters of the display width; with displayWidth 1080 the cap is
        // 1080 - 270 = 810 px.
        holder.question.setMaxWidth(mDisplayWidth - mDisplayWidth/4);

        // The frequency is turned into a string first because unitTransitionToThousand takes a
        // string, and the result fills the used_count format.
        String unit = StringUtil.unitTransitionToThousand(String.valueOf(questionEntity.getFrequency()), false);
        String used = String.format(UI.getString(R.string.used_count), unit);
        holder.usedCount.setText(used);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null){
                    // The entity captured for this bind is sent with the click, together with a
                    // tag id that names the action.
                    itemClickListener.itemClick(R.id.tag_card_questions_adapter_see_question_details_clicked_id, questionEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        View root;
        TextView question;
        TextView usedCount;
        ViewHolder(View itemView){
            super(itemView);
            root = itemView.findViewById(R.id.root);
            question = itemView.findViewById(R.id.tv_robot_question);
            usedCount = itemView.findViewById(R.id.tv_used_count);
        }
    }
}
