/*
 * Uploads the device's phone numbers to the server in batches and turns each reply into contact
 * entities. requireLocalContacts splits the numbers into groups of at most 30. It sends each group
 * as an AES-encrypted, comma-joined string and parses the "data" object of each reply, a map from
 * phone number to result entity, through parseMapToDb. Each batch reports to the callback on its
 * own, so one call can lead to several resultLocalContacts or requireFailed calls.
 */
package com.lorsalia.sp.pages.phoneContact.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.phoneContact.p.PhoneContactCallBack;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactResultEntity;
import com.lorsalia.sp.utils.AES;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 本地联系人
 */
public class PhoneContactModel implements PhoneContactModelInterface {

	/**
	 * 请求网络本地联系人
	 */
	@Override
	public void requireLocalContacts(List<String> phones, final PhoneContactCallBack callBack) {
		StringBuilder builder=new StringBuilder();
		// Works on a copy, so cutting sent numbers off the front leaves the caller's list
		// untouched.
		List<String> list=new ArrayList<>(phones);
		int lar = 30;
		// The batch count is rounded up: 65 numbers give ceil(65/30) = 3 rounds of 30, 30 and 5.
		// An empty list gives 0 rounds and sends nothing.
		int l=(int)Math.ceil((double)list.size()/lar);
		int i=0;
		for(;i<l;i++) {
			builder.setLength(0);
			for(int j=0;j<list.size();j++){
				if(j==lar)break;
				builder.append(list.get(j)).append(",");
			}
			// Drops the numbers just joined, so the next round starts at the following number.
			if(list.size()<=lar){
				list.clear();
			}else {
				list=new ArrayList<>(list.subList(lar,list.size()));
			}

			// Removes the trailing comma left by the join loop.
			if(builder.length()>0)builder.deleteCharAt(builder.length()-1);
			UI.logE("上传联系人 ="+builder.toString());
			String requestBody = "{\"context\":\"" + AES.encrypt(builder.toString()) + "\"}";
			UI.logE("上传联系人 body=" + requestBody);
			//接口
			NetConnection.postReqToString(Url.UP_LOCAL_CONTACTS, requestBody, new NetConnection.MainCallBack() {
				@Override
				public void onFailed(SpException e) {
					callBack.requireFailed(e);
				}

				@Override
				public void onResponse(int responseCode, String responseBody) {
					try {
						// A non-200 reply is reported as an empty result, not as a failure.
						if (responseCode == 200) {
							JSONObject jsonObject = new JSONObject(responseBody);
							String notifyData = jsonObject.getString("data");
							Gson gson = new Gson();
							HashMap<String,PhoneContactResultEntity> map = gson.fromJson(notifyData, new TypeToken<HashMap<String,PhoneContactResultEntity>>(){}.getType());
							UI.logE("map=" + map.toString());
							List<PhoneContactEntity> list = parseMapToDb(map);
							callBack.resultLocalContacts(list);
						}else{
							callBack.resultLocalContacts(new ArrayList<PhoneContactEntity>());
						}
					} catch (JSONException e) {
						callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
					}
				}
			});
		}
	}

	/**
	 * 将网络获取本地联系人的Map转化成List
	 */
	private List<PhoneContactEntity> parseMapToDb(HashMap<String, PhoneContactResultEntity> map) {
		List<PhoneContactEntity> list = new ArrayList<>();
		for (Map.Entry<String, PhoneContactResultEntity> entry : map.entrySet()) {
			PhoneContactEntity entity = new PhoneContactEntity();
			entity.setPhone(entry.getKey());
			PhoneContactResultEntity value = entry.getValue();
			// A present value means the number belongs to a registered user, and friendship is set
			// only when friendRelation equals 1. A null value marks the number as unregistered and
			// not handed in.
			if (value != null) {
				entity.setRegistered(true);
				entity.setFriendShip(value.getFriendRelation() == 1 ? true : false);
				entity.setHandIn(true);
				entity.setHeadImg(value.getHeadImg());
				entity.setNickname(value.getNickname());
				entity.setParallelId(value.getParallelId());
			} else {
				entity.setRegistered(false);
				entity.setHandIn(false);
			}
			list.add(entity);
		}
		return list;
	}
}
