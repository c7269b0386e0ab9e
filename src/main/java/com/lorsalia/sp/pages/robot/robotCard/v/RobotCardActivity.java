/*
 * Shows one robot's card: a header with its name, avatar, price, industry and, for someone else's
 * robot, its owner and usage scene, above a paged list of the questions it answers. The extras
 * robotId and action pick the robot and decide what the skip box does. onRefresh asks
 * RobotCardPresenter for the info and the first page of questions, and the presenter answers
 * through robotInfo, knowledgeList, knowledgeDetails or failed. Scrolling to the bottom requests
 * the next page, and tapping a question opens QuestionDialogView, which shares the same presenter.
 */
package com.lorsalia.sp.pages.robot.robotCard.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.robot.robotCard.p.RobotCardPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;
import com.lorsalia.sp.views.XCRecyclerView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

public class RobotCardActivity extends BaseActivity implements RobotCardViewInterface, ItemClickListener {

    /**
     * Created in initData; onRefresh, the scroll callback and onClick all call it, so it must
     * exist before they run.
     */
    private RobotCardPresenter mPresenter;

    private XCRecyclerView recyclerView;
    /**
     * Built on the first knowledgeList call and reused for every later page.
     */
    private CardQuestionsAdapter mAdapter;

    private HeadImageView head, ownerHeadView;
    private TextView robotNameView, robotPriceView, robotIndustryView, robotSceneView;
    private View ownerBoxView;
    private TextView ownerNameView;

    private QuestionDialogView questionView;
    private View skipRobotChatView;

    private View listFootView;
    private TextView footTextView;

    /**
     * Robot id read from the extras, 0 when missing, and sent to the presenter as a string.
     */
    private int intentRobotId = 0;
    private int mAction = 0; //0 跳转到机器人聊天，其他返回

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_robot_card);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Inflated without attaching (attachToRoot false); it only joins the list through
        // addHeaderView below.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_robot_card_info, recyclerView, false);
        head = (HeadImageView) headView.findViewById(R.id.head_img);
        robotNameView = (TextView) headView.findViewById(R.id.tv_name);
        robotPriceView = (TextView) headView.findViewById(R.id.tv_price);
        robotIndustryView = (TextView) headView.findViewById(R.id.tv_industry);
        robotSceneView = (TextView) headView.findViewById(R.id.tv_scene);

        ownerBoxView = headView.findViewById(R.id.owner_box);
        ownerHeadView = (HeadImageView) headView.findViewById(R.id.owner_head);
        ownerNameView = (TextView) headView.findViewById(R.id.owner_name);

        questionView = (QuestionDialogView) findViewById(R.id.question_details_id);

        skipRobotChatView = findViewById(R.id.rl_skip_box);

        recyclerView = (XCRecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(cycleManager);

        listFootView = LayoutInflater.from(this).inflate(R.layout.footer_view, recyclerView, false);
        footTextView = (TextView) listFootView.findViewById(R.id.foot_show_view);
        // The footer's text is changed later by the bottom-scroll callback, which also makes it
        // visible.
        recyclerView.addHeaderView(headView);
        recyclerView.addFooterView(listFootView);
    }

    @Override
    protected void initData() {
        // Hidden until updateRobotInfo shows it, so the chat jump in onClick can only be reached
        // after robot info has arrived.
        skipRobotChatView.setVisibility(View.GONE);
        skipRobotChatView.setOnClickListener(this);
        ownerBoxView.setOnClickListener(this);
        initTitle(true, -1, "", null,null);
        mPresenter = new RobotCardPresenter(this);
        questionView.setItemClickListener(this);
        questionView.setPresenter(mPresenter, this);

        // Without extras onRefresh is not called here, so nothing loads and intentRobotId stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentRobotId = bundle.getInt("robotId", 0);
            mAction = bundle.getInt("action", 0);
            onRefresh();
        }

        recyclerView.setScrollChangedCallback(new XCRecyclerView.ScrollChangedCallback() {
            @Override
            public void scrollBottom() {
                // The footer is shown on every bottom hit, but a next page is requested only while
                // the presenter reports more data; otherwise the footer says there is no more.
                listFootView.setVisibility(View.VISIBLE);
                if (mPresenter.isHasMoreData()) {
                    mPresenter.requireNextKnowledgeList();
                    footTextView.setText(UI.getString(R.string.loading_more));
                } else {
                    footTextView.setText(UI.getString(R.string.not_have_more_data));
                }
            }
        });

        recyclerView.setScrollDistanceCallback(new XCRecyclerView.ScrollDistanceCallback() {
            @Override
            public void headerScrollY(int scrollY) {
                // Once the header has scrolled past 200 the title text gets the normal text
                // colour, and at 200 or less it is transparent: 150 hides it, 250 shows it.
                if (scrollY > 200) {
                    updateTitleText("-1", UI.getColor(R.color.text_color));
                } else {
                    updateTitleText("-1", UI.getColor(R.color.transparent));
                }
            }
        });

    }

    /**
     * Fills the header from the loaded info; called only from robotInfo.
     */
    private void updateRobotInfo(RobotInfoEntity info) {
        skipRobotChatView.setVisibility(View.VISIBLE);
        //分身名字
        String name = StringUtil.isEmpty(info.getRobotName()) ?
                UI.getString(R.string.personal_assistant) : info.getRobotName();
        robotNameView.setText(name);
        //分身头像
        String headImg = info.getRobotHeadImg();
        // Only null falls back to the bundled icon; an empty string still goes to setImagesData.
        if (headImg == null) {
            //没有头像时使用个人助理图标
            head.setImageRes(R.mipmap.personal_assistant_icon42);
        } else {
            head.setImagesData(headImg);
        }
        //分身价格
        String price = StringUtil.handlePrice(info.getWorth());
        // When handlePrice returns the same text as R.string.interview, the price line is hidden
        // instead of being formatted.
        if (price.equals(UI.getString(R.string.interview))) {
            robotPriceView.setVisibility(View.GONE);
        } else {
            String formatValues = String.format(UI.getString(R.string.values), price);
            robotPriceView.setText(formatValues);
        }
        //所属行业
        String formatIndustry = String.format(UI.getString(R.string.industry), info.getIndustry());
        robotIndustryView.setText(formatIndustry);
        //分身持有者头像
        ownerHeadView.setImagesData(info.getOwnerHeadImg());
        //分身持有者名字
        ownerNameView.setText(info.getOwnerNickname());
        //持有者信息和使用场景：如果是自己的机器人，则不展示
        if (!info.isMyRobot()) {
            // Owner box and scene become visible only here, for a robot whose owner is not the
            // current user; this method never hides them again.
            ownerBoxView.setVisibility(View.VISIBLE);
            robotSceneView.setVisibility(View.VISIBLE);
            //使用场景
            String formatRobotScene = String.format(UI.getString(R.string.scene), info.getScenes());
            robotSceneView.setText(formatRobotScene);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_skip_box://进入分身聊天
                if (mAction == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mPresenter.getRobotCardInfo().getRobotId());
                    // Settings are offered only for the user's own robot whose productStatus is
                    // not 1.
                    bundle.putBoolean("showSetting", mPresenter.getRobotCardInfo().isMyRobot() && mPresenter.getRobotCardInfo().getProductStatus() != 1);
                    skipActivity(PersonalAssistActivity.class, bundle);
                } else {
                    finish();
                }
                break;
            case R.id.owner_box://进入FriendCardActivity
                Bundle bunduel = new Bundle();
                // The owner's id from the loaded robot info is passed as spId, together with a
                // fixed type and source.
                bunduel.putInt("type", 44);
                bunduel.putString("spId", mPresenter.getRobotCardInfo().getOwnerParallelId());
                bunduel.putInt("source", Status.ADDED_SOURCE.PARALLED_ID);
                skipActivity(FriendCardActivity.class, bunduel);
                break;
            default:

                break;
        }
    }

    @Override
    public void itemClick(int checkedId, Object obj) {
        // Only the see-details click carrying a RobotCardQuestionEntity opens the dialog; other
        // ids or payloads are ignored.
        if (checkedId == R.id.tag_card_questions_adapter_see_question_details_clicked_id) {
            if (obj instanceof RobotCardQuestionEntity) {
                RobotCardQuestionEntity qes = (RobotCardQuestionEntity) obj;
                questionView.setQuestionAndShow(qes);
            }
        }

    }

    /**
     * Both requests go out back to back with the same id, and their replies arrive separately
     * through robotInfo and knowledgeList.
     */
    public void onRefresh() {
        //机器人信息
        mPresenter.requireRobotInfo(String.valueOf(intentRobotId));
        //机器人回答问题列表
        mPresenter.requireFirstKnowledgeList(String.valueOf(intentRobotId));
    }

    /******************************RobotCardViewInterface********************************/

    /**
     * 获取机器人信息
     *
     * @param resultInfo
     */
    @Override
    public void robotInfo(RobotInfoEntity resultInfo) {
        // The loading view is hidden before the header is filled.
        hideLoading();
        updateRobotInfo(resultInfo);
    }

    /**
     * 获取机器人的问题列表
     *
     * @param resultQuestions
     */
    @Override
    public void knowledgeList(List<RobotCardQuestionEntity> resultQuestions) {
        // The first reply builds the adapter around that list, while later replies ignore their
        // argument and only notify, so the adapter keeps showing the list it was built with.
        if (mAdapter == null) {
            mAdapter = new CardQuestionsAdapter(resultQuestions, this, displayWidth);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 问题详情
     *
     * @param resultDetails
     */
    @Override
    public void knowledgeDetails(ContentLibraryEntity resultDetails) {
        // Hands the details to QuestionDialogView, which was given the presenter in initData.
        questionView.updateKnowledgeDetails(resultDetails);
    }

    /**
     * 失败
     *
     * @param e 失败的异常
     */
    @Override
    public void failed(SpException e) {
        // Hides the loading view and toasts the exception's toString; whatever the screen already
        // shows stays as it is.
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(e.toString());
    }
}
