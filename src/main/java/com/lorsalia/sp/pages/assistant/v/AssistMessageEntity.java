/*
 * Wraps one row of the assistant chat list: a contentType code plus payload fields for a plain
 * AssistMessage, content results, menu and classification lists, integral lists, a special
 * operation, personal assistant flags, and app or form robots. contentType defaults to the message
 * code, so an entity built only with setAssistMessage is treated as a message row. Absent lists
 * are handled in two ways: the menu and classification getters return a new empty list, while the
 * other list getters return null.
 */
package com.lorsalia.sp.pages.assistant.v;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.ClassifyEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistMenuEntity;

import java.util.ArrayList;
import java.util.List;

public class AssistMessageEntity extends BaseEntity {

    /**
     * Row kind codes for contentType, numbered 1 to 10. The setter does not check them, so any int
     * can be stored.
     */
    public static final int CONTENT_TYPE_MESSAGE = 1;
    public static final int CONTENT_TYPE_VERTICAL_RESULT = 2;
    public static final int CONTENT_TYPE_INTEGRAL_SHOP_RESULT = 3;
    public static final int CONTENT_TYPE_INTEGRAL = 4;
    public static final int CONTENT_TYPE_RECEIVE_PERSONAL_ASSIST = 5;
    public static final int CONTENT_TYPE_SETTING_PERSONAL_ASSIST = 6;
    public static final int CONTENT_TYPE_FORM_RESULT = 7;
    public static final int CONTENT_TYPE_APP_RESULT = 8;
    public static final int CONTENT_TYPE_ASSISTANT_SHOP_RESULT = 9;
    public static final int CONTENT_TYPE_SECOND_SHOP_RESULT = 10;

    private ContentEntity result;
    private AssistMessage assistMessage;
    private List<PersonalAssistMenuEntity> menuEntityList;
    private List<ClassifyEntity> classifyEntityList;
    private List<AssistIntegralEntity> integralList;
    private List<ContentEntity> integralShopList;
    private AssistSpecialOperationEntity specialOperate;
    private boolean isAllowFetchPerAssist;
    private boolean isSettingPerAssist;
    /**
     * Starts as CONTENT_TYPE_MESSAGE, so an entity whose type is never set counts as a plain
     * message row.
     */
    private int contentType = CONTENT_TYPE_MESSAGE;
    private AppRobotEntity robotApp;
    private FormRobotEntity robotForm;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public AssistMessage getAssistMessage() {
        return assistMessage;
    }

    public void setAssistMessage(AssistMessage assistMessage) {
        this.assistMessage = assistMessage;
    }

    /**
     * When the list is unset, returns a new empty list that is not kept. Items added to it are
     * lost, so setMenuEntityList must be used to store a list.
     */
    public List<PersonalAssistMenuEntity> getMenuEntityList() {
        if (menuEntityList == null) {
            return new ArrayList<>();
        }

        return menuEntityList;
    }

    public void setMenuEntityList(List<PersonalAssistMenuEntity> menuEntityList) {
        this.menuEntityList = menuEntityList;
    }

    /**
     * Same null handling as getMenuEntityList: an unset list yields a new empty list that is not
     * stored.
     */
    public List<ClassifyEntity> getClassifyEntityList() {
        if (classifyEntityList == null) {
            return new ArrayList<>();
        }

        return classifyEntityList;
    }

    public void setClassifyEntityList(List<ClassifyEntity> classifyEntityList) {
        this.classifyEntityList = classifyEntityList;
    }

    public ContentEntity getResult() {
        return result;
    }

    public void setResult(ContentEntity result) {
        this.result = result;
    }

    /**
     * Unlike the menu and classification getters, this returns null when unset, so callers must
     * check for it.
     */
    public List<AssistIntegralEntity> getIntegralList() {
        return integralList;
    }

    public void setIntegralList(List<AssistIntegralEntity> integralList) {
        this.integralList = integralList;
    }

    /**
     * Also returns null when unset.
     */
    public List<ContentEntity> getIntegralShopList() {
        return integralShopList;
    }

    public void setIntegralShopList(List<ContentEntity> integralShopList) {
        this.integralShopList = integralShopList;
    }

    public AssistSpecialOperationEntity getSpecialOperate() {
        return specialOperate;
    }

    public void setSpecialOperate(AssistSpecialOperationEntity specialOperate) {
        this.specialOperate = specialOperate;
    }

    public boolean isAllowFetchPerAssist() {
        return isAllowFetchPerAssist;
    }

    public void setAllowFetchPerAssist(boolean allowFetchPerAssist) {
        isAllowFetchPerAssist = allowFetchPerAssist;
    }

    public boolean isSettingPerAssist() {
        return isSettingPerAssist;
    }

    public void setSettingPerAssist(boolean settingPerAssist) {
        isSettingPerAssist = settingPerAssist;
    }

    public AppRobotEntity getRobotApp() {
        return robotApp;
    }

    public void setRobotApp(AppRobotEntity robotApp) {
        this.robotApp = robotApp;
    }

    public FormRobotEntity getRobotForm() {
        return robotForm;
    }

    public void setRobotForm(FormRobotEntity robotForm) {
        this.robotForm = robotForm;
    }

    /**
     * Prints the type, payloads and flags but leaves out menuEntityList, robotApp and robotForm.
     */
    @Override
    public String toString() {
        return "AssistMessageEntity{" +
                "contentType=" + contentType +
                ", result=" + result +
                ", assistMessage=" + assistMessage +
                ", classifyEntityList=" + classifyEntityList +
                ", integralList=" + integralList +
                ", integralShopList=" + integralShopList +
                ", specialOperate=" + specialOperate +
                ", isAllowFetchPerAssist=" + isAllowFetchPerAssist +
                ", isSettingPerAssist=" + isSettingPerAssist +
                '}';
    }
}
