/*
 * View contract: receives the loaded skills; failure reporting comes from BaseInterface.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

/**
 * <p>通用功能-View层接口
 */
public interface CommonSkillViewInterfave extends BaseInterface {

    void skillList(List<CommonSkillEntity> skillList);
}
