/*
 * Model contract for the skill page: an asynchronous list fetch that answers through a callback,
 * and a status update with no reply.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillEntity;

import java.util.List;

/**
 * <p>通用功能-Model层接口
 */
public interface CommonSkillModelInterface {

    void modelSkillList(CommonCallBack<List<CommonSkillEntity>> callBack);

    void modelUpdateSkill(CommonSkillEntity skillEntity);
}
