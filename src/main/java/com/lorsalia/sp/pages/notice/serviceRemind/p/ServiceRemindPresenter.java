/*
 * Builds the service reminder list from the single-chat conversation with "admin", one page per
 * call. Each requireNoticeList call moves the page counter forward. It keeps only command messages
 * whose cmd_type is FORM_WAS_WROTE and adds them to one shared list. It then hands that same list
 * object to the view, along with the page number and how many notices were just added. The notice
 * tips count for "service_notice_id" is written to the database when the presenter is created and
 * again on destroy.
 */
package com.lorsalia.sp.pages.notice.serviceRemind.p;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.notice.serviceRemind.v.ServiceRemindViewInterface;

import java.util.ArrayList;
import java.util.List;

public class ServiceRemindPresenter implements ServiceRemindPreInterface {

    private ServiceRemindViewInterface mView;
    /**
     * Starts at 0 so the first requireNoticeList call asks for page 1; it only ever grows, and
     * only page 1 clears the list.
     */
    private int currentPage = 0;
    private int pageSize = 5;
    private List<DTMessage> noticeList;


    public ServiceRemindPresenter(ServiceRemindViewInterface viewInterface){
        this.mView = viewInterface;
        noticeList = new ArrayList<>();
        SpDaoUtils.getInstance().updateNoticeTipsCountToDB("service_notice_id");
    }

    @Override
    public void onDestroy() {
        SpDaoUtils.getInstance().updateNoticeTipsCountToDB("service_notice_id");
    }

    @Override
    public void requireNoticeList() {
        currentPage ++;
        if(currentPage == 1){
            noticeList.clear();
        }
        DTConversation conversation = DTClient.getInstance().msgManage().getConversation("admin",
                DTConstant.ChatType.SINGLE);
        // Counts only this page's matches, so the view knows how many items were just prepended;
        // it stays 0 when the conversation is missing.
        int formSize = 0;
        if(conversation != null){
            List<DTMessage> allMessages = conversation.getMessage(currentPage,pageSize);
            for(int i=0; i<allMessages.size(); i++){
                DTMessage dtMessage = allMessages.get(i);
                if(dtMessage.getMessageType() == DTConstant.MessageType.CMD){
                    DTCmdMessageBody cmdMessageBody = (DTCmdMessageBody) dtMessage.getMessageBody();
                    // A missing cmd_type reads as 0, and such messages are skipped.
                    int cmdType = cmdMessageBody.getIntegerAttribute("cmd_type",0);
                    if(cmdType == Status.CMD_TYPE.FORM_WAS_WROTE){
                        // Inserting at index 0 reverses each page and puts it above earlier pages:
                        // with [A, B] held and matches C, D on the next page, the list becomes [D,
                        // C, A, B].
                        noticeList.add(0,dtMessage);
                        formSize++;
                    }
                }
            }
        }
        if(mView != null){
            mView.serviceList(noticeList,currentPage,formSize);
        }
    }
}
