/*
 * Actions the view asks of the presenter: load skills, push one skill's status, and teardown.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.p;

import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillEntity;

/**
 * <p>通用功能-Presenter接口
 */
public interface CommonSkillPreInterface {

    void fetchSkillList();

    void updateSkill(CommonSkillEntity skillEntity);

    void onDestroy();
}
