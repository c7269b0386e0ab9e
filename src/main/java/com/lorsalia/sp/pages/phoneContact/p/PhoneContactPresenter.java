/*
 * Joins the device address book with server registration data for the contact page.
 * fetchLocalContacts reads phone contacts into the database, shows every stored contact at once,
 * then hands the numbers not yet handed in to PhoneContactModel. resultLocalContacts stores the
 * server answer, reloads the rows and shows the list again. mList is the one list the view adopts
 * and keeps, so it is refilled in place rather than replaced. localNameMap is filled only while
 * reading the address book and lets fetchLocalName prefer the device name over the server
 * nickname.
 */
package com.lorsalia.sp.pages.phoneContact.p;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.phoneContact.m.PhoneContactModel;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactViewInterface;
import com.lorsalia.sp.utils.PinYinUtils;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneContactPresenter implements PhoneContactPreInterface, PhoneContactCallBack{

	private PhoneContactViewInterface mView;
	private Context mContext;
	private PhoneContactModel mModel;
	/**
	 * 加载到界面的字段
	 */
	private List<PhoneContactEntity> mList;
	/**
	 * 本地联系人的名称和电话的Map
	 */
	private HashMap<String ,String> localNameMap;
	private String loggedPhone;

	public PhoneContactPresenter(PhoneContactViewInterface view,Context context) {
		this.mView = view;
		this.mContext = context;
		mModel = new PhoneContactModel();
		mList = new ArrayList<>();
		localNameMap = new HashMap<>();
		// Numbers equal to this stored phone are skipped while reading the address book.
		loggedPhone = SharedUtils.getString("KEY_LOGGED_PHONE");
	}

	public List<PhoneContactEntity> getPhoneContact() { return mList; }

	@Override
	public void screenData(String key) {
		// Refilled in place because the view's adapter holds this same list, and address-book
		// names are laid over the rows again after the query.
		mList.clear();
		mList.addAll(SpDaoUtils.getInstance().queryLocalContactToDB(key));
		fetchLocalName();
		if(mView != null) {mView.screenData(mList);}
	}

	@Override
	public void fetchLocalContacts() {
		// Must run first, because it inserts the address-book entries that the two queries below
		// read.
		getPhones();
		//未上传列表
		List<String> phones = SpDaoUtils.getInstance().queryLocalContactNotHandInFromDB();
		//全部列表
		mList.addAll(SpDaoUtils.getInstance().queryLocalContactToDB(null));
		fetchLocalName();
		if(mView != null) {mView.phoneList(mList);}
		// With nothing left to upload, the list already shown is final.
		if(phones.size() == 0) return;
		if(mModel != null){
			mModel.requireLocalContacts(phones,this);
		}
	}

	/**
	 * Keeps each phone row whose number, with spaces removed, passes StringUtil.isMatch. Any
	 * exception reaches the view as OTHER_ERROR, and fetchLocalContacts then carries on with what
	 * the database already holds. A null cursor returns before anything is inserted.
	 */
	private void getPhones() {
		List<PhoneContactEntity> list = new ArrayList<>();
		try {
			ContentResolver resolver = mContext.getContentResolver();
			String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
			Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
			if (phoneCursor == null) {
				return;
			}
			try {
			if (phoneCursor.moveToFirst()) {
				do {
					PhoneContactEntity contactEntity = new PhoneContactEntity();
					contactEntity.setPhone(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					//去掉号码中的空格
					contactEntity.setPhone(contactEntity.getPhone().replaceAll(" ", ""));
					if (StringUtil.isMatch(contactEntity.getPhone()) && !contactEntity.getPhone().equals(loggedPhone)) {
						contactEntity.setLocalname(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
						String all = PinYinUtils.getPinYin(contactEntity.getLocalname());
						String first = PinYinUtils.toFirstCharPinYin(all);
						// Names whose spelling does not start with a letter get the '#' header and
						// a fixed placeholder spelling.
						if (StringUtil.isLetter(first)) {
							contactEntity.setAllSpell(all);
							contactEntity.setFirstSpell(first);
						} else {
							contactEntity.setAllSpell("zzzzzz");
							contactEntity.setFirstSpell("#");
						}
						list.add(contactEntity);
						// If one number appears under two names, the later row's name wins.
						localNameMap.put(contactEntity.getPhone(),contactEntity.getLocalname());
					}
				} while (phoneCursor.moveToNext());
			}
			} finally {
				phoneCursor.close();
			}
			SpDaoUtils.getInstance().insertLocalContactToDB(list);
		}catch(Exception e){
			if(mView != null) mView.failed(new SpException(SpError.OTHER_ERROR.Code(),e.toString()));
		}
	}

	/**
	 * 获取网络的本地联系人后返回的结果
	 */
	@Override
	public void resultLocalContacts(List<PhoneContactEntity> list) {
		// Stores the registration and friendship flags before reloading, so the reload includes
		// them.
		SpDaoUtils.getInstance().updateLocalContactToDB(list);
		mList.clear();
		mList.addAll(SpDaoUtils.getInstance().queryLocalContactToDB(null));
		//界面的本地联系人名称优先使用本地联系人的名称
		fetchLocalName();
		//最后返回已经上传好的列表
		if(mView != null) {mView.phoneList(mList);}
	}
	/**
	 * Sets each row's display name to the address-book name for its number, or to the nickname
	 * when there is none. It then recomputes the pinyin spelling and first letter from that name,
	 * with the same '#' fallback as getPhones.
	 */
	private void fetchLocalName() {
		for (PhoneContactEntity entity : mList) {
			String localName = localNameMap.get(entity.getPhone());
			if(!StringUtil.isEmpty(localName)){entity.setLocalname(localName);
			}else {
				entity.setLocalname(entity.getNickname());
			}
			String all = PinYinUtils.getPinYin(entity.getLocalname());
			String first = PinYinUtils.toFirstCharPinYin(all);
			if (StringUtil.isLetter(first)) {
				entity.setAllSpell(all);
				entity.setFirstSpell(first);
			} else {
				entity.setAllSpell("zzzzzz");
				entity.setFirstSpell("#");
			}
		}
	}

	@Override
	public void requireFailed(SpException e) {
		if(mView != null) mView.failed(e);
	}

	@Override
	public void requireSuccess(Object object) {}

	@Override
	public void processing(int progress) { }
}
