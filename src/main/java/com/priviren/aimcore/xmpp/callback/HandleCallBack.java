/*
 * Queues listener callbacks onto the Android main thread. Each send method packs a listener, an
 * integer status and an optional payload (exception, one or two objects, or a string array) into a
 * CBundle, attaches it to a Message under a caller-chosen what code, and posts it to one Handler
 * bound to the main looper. CallBackHandler then picks the listener interface from what and the
 * specific callback from status. The handler is created only inside getInstance, so getInstance
 * must run before any send method is used.
 */
package com.priviren.aimcore.xmpp.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTContactListener;
import com.priviren.aimcore.DTGroupChangeListener;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.DTMessageListener;
import com.priviren.aimcore.DTMessageStatusCallBack;
import com.priviren.aimcore.DTRegisterListener;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.listener.BaseListener;

public class HandleCallBack {

	/**
	 * Message what codes. Each one tells CallBackHandler which listener interface to cast the
	 * bundle's listener to, so a listener sent under a code must implement the matching interface
	 * or the cast throws.
	 */
	public static final int REGISTER_STATE_LISTENER_WHAT = 21;
	public static final int AIM_CALLBACK_WHAT = 22;
	public static final int AIM_MESSAGE_LISTENER_WHAT = 23;
	public static final int MESSAGE_STATUS_WHAT = 26;
	public static final int DT_CONTACT_LISTENER_WHAT = 27;
	public static final int AIM_VALUE_CALLBACK_WHAT = 28;
	public static final int DT_GROUP_CHANGE_WHAT = 29;
	
	/**
	 * Volatile so double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile HandleCallBack _this = null;
	/**
	 * Shared by all send methods and assigned once, inside the lock and before _this is written,
	 * so any thread that sees a non-null _this also sees this handler.
	 */
	private static Handler mHandler;
	
	public static HandleCallBack getInstance() {
		if(_this == null) {
			synchronized (HandleCallBack.class) {
				if(_this == null) {
					mHandler = new CallBackHandler(Looper.getMainLooper());
					_this = new HandleCallBack();
				}
			}
		}
		
		return _this;
	}
	
	/**
	 * The caller picks the status, and only -1 routes the exception to onError for the callback
	 * types. For example, AIM_CALLBACK_WHAT with status 0 would call onSuccess and drop e.
	 */
	public void sendErrorMessage(int what, int status, DefinedException e, BaseListener callBack) {
		Message msg = new Message();
		msg.what = what;
		CBundle bundle = new CBundle();
		bundle.setBaseListener(callBack);
		bundle.setException(e);
		bundle.setStatus(status);
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Status is fixed at -1 and o travels as obj1. With MESSAGE_STATUS_WHAT, o is the message id
	 * handed to onError(e, id).
	 */
	public void sendErrorMessage(int what, Object o, DefinedException e, BaseListener callBack) {
		Message msg = new Message();
		msg.what = what;
		CBundle bundle = new CBundle();
		bundle.setObj1(o);
		bundle.setBaseListener(callBack);
		bundle.setException(e);
		bundle.setStatus(-1);
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
	
	public void sendEmptyMessage(int what, int status, BaseListener callBack) {
		Message msg = new Message();
		CBundle bundle = new CBundle();
		bundle.setBaseListener(callBack);
		bundle.setStatus(status);
		msg.obj = bundle;
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Defaults status to 0, which means onSuccess for the callback types and state(true, null) for
	 * a register listener.
	 */
	public void sendEmptyMessage(int what, BaseListener callBack) {
		sendEmptyMessage(what, 0, callBack);
	}
	
	/**
	 * Single-payload form. For example, AIM_VALUE_CALLBACK_WHAT with status 0 delivers o to
	 * onSuccess, and AIM_CALLBACK_WHAT with status 1 reads o as the Integer progress.
	 */
	public void sendMessage(int what, int status, Object o, BaseListener callBack) {
		Message msg = new Message();
		msg.what = what;
		CBundle bundle = new CBundle();
		bundle.setBaseListener(callBack);
		bundle.setStatus(status);
		bundle.setObj1(o);
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Two-payload form. MESSAGE_STATUS_WHAT with status 1 expects o1 as the id and o2 as an
	 * Integer progress, and AIM_MESSAGE_LISTENER_WHAT with status 6 expects a Boolean and a
	 * String.
	 */
	public void sendMessage(int what, int status, Object o1, Object o2, BaseListener callBack) {
		Message msg = new Message();
		msg.what = what;
		CBundle bundle = new CBundle();
		bundle.setBaseListener(callBack);
		bundle.setStatus(status);
		bundle.setObj1(o1);
		bundle.setObj2(o2);
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Used for DT_GROUP_CHANGE_WHAT, where arr entries map positionally to the group callback
	 * arguments.
	 */
	public void sendMessage(int what, int status, String[] arr, BaseListener callBack) {
		Message msg = new Message();
		msg.what = what;
		CBundle bundle = new CBundle();
		bundle.setBaseListener(callBack);
		bundle.setStatus(status);
		bundle.setStrArray(arr);
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
	
	// Delivers queued callbacks to their listeners on the main thread.
	static class CallBackHandler extends Handler {

		CallBackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a CBundle. A null listener returns silently, and any what or status
			// with no branch below is dropped without a callback.
			super.handleMessage(msg);
			int what = msg.what;
			CBundle bundle = (CBundle)msg.obj;
			int status = bundle.getStatus();
			if(what == REGISTER_STATE_LISTENER_WHAT) {
				DTRegisterListener callBack = (DTRegisterListener)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				// Registration counts as successful only when status is 0. The exception is null
				// when the message came from sendEmptyMessage.
				callBack.state(status == 0, bundle.getException());
			} else if(what == AIM_CALLBACK_WHAT) {
				DTCallBack callBack = (DTCallBack)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				if(status == 0) {
					callBack.onSuccess();
				} else if(status == 1) {
					// With no obj1, progress defaults to 1, so sendEmptyMessage(AIM_CALLBACK_WHAT,
					// 1, cb) yields onProgress(1).
					callBack.onProgress(bundle.getObj1() != null ? (Integer)bundle.getObj1() : 1);
				} else if(status == -1){
					callBack.onError(bundle.getException());
				}
			} else if(what == AIM_MESSAGE_LISTENER_WHAT) {
				DTMessageListener callBack = (DTMessageListener)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				// Message events use statuses 2 to 6. Only status 6 reads both payloads, as a
				// Boolean and a String.
				if(status == 2) {
					callBack.onMessageReceived((DTMessage)bundle.getObj1());
				} else if(status == 3) {
					callBack.onMessageRead((DTMessage)bundle.getObj1());
				} else if(status == 4) {
					callBack.onMessageDelivered((DTMessage)bundle.getObj1());
				} else if(status == 6) {
					callBack.onMessageChanged((Boolean)bundle.getObj1(), (String)bundle.getObj2());
				} else if(status == 5) {
					callBack.onMessageReCalled((DTMessage)bundle.getObj1());
				}
			}  else if(what == MESSAGE_STATUS_WHAT) {
				DTMessageStatusCallBack callBack = (DTMessageStatusCallBack)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				// The id comes from obj1 for all three outcomes, which is why progress below is
				// read from obj2.
				String id = (String)bundle.getObj1();
				if(status == 0) {
					callBack.onSuccess(id);
				} else if(status == 1) {
					callBack.onProgress(bundle.getObj2() != null ? (Integer)bundle.getObj2() : 1, id);
				} else if(status == -1){
					callBack.onError(bundle.getException(), id);
				}
			} else if(what == DT_CONTACT_LISTENER_WHAT){
				DTContactListener callBack = (DTContactListener)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				// Contact events use statuses 2 to 6, each casting obj1 to DTContact.
				if(status == 2) {
					callBack.onContactAgreed((DTContact)bundle.getObj1());
				} else if(status == 3) {
					callBack.onContactRefused((DTContact)bundle.getObj1());
				} else if(status == 4) {
					callBack.onContactDeleted((DTContact)bundle.getObj1());
				} else if(status == 5) {
					callBack.onContactInvited((DTContact)bundle.getObj1());
				} else if(status == 6) {
					callBack.onContactAdded((DTContact)bundle.getObj1());
				}
			} else if(what == AIM_VALUE_CALLBACK_WHAT){
				DTValueCallBack callBack = (DTValueCallBack)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				// There is no progress branch here, so status 1 is dropped.
				if(status == 0) {
					callBack.onSuccess(bundle.getObj1());
				} else if (status == -1){
					callBack.onError(bundle.getException());
				}
			} else if(what == DT_GROUP_CHANGE_WHAT){
				DTGroupChangeListener callBack = (DTGroupChangeListener)bundle.getBaseListener();
				if(callBack == null) {
					return;
				}
				// arr is indexed directly. It must hold six entries for status 14, five for status
				// 5, three for 18, two for 19 and four for the rest, or an index exception is
				// thrown on the main thread.
				String[] arr = bundle.getStrArray();
				if(status == 2) {
					callBack.onInvitationReceived(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 3) {
					callBack.onInvitationAccepted(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 4) {
					callBack.onInvitationDeclined(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 5) {
					callBack.onRequestToJoinReceived(arr[0], arr[1], arr[2], arr[3], arr[4]);
				} else if(status == 6) {
					callBack.onRequestToJoinAccepted(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 7) {
					callBack.onRequestToJoinDeclined(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 8) {
					callBack.onAutoAcceptInvitationFromGroup(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 9) {
					callBack.onMuteUserAdded(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 10) {
					callBack.onMuteUserRemoved(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 11) {
					callBack.onAdminAdded(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 12) {
					callBack.onAdminRemoved(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 13) {
					callBack.onBlockUserAdded(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 14) {
					callBack.onOwnerChanged(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
				} else if(status == 15) {
					callBack.onMemberJoined(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 16) {
					callBack.onMemberExited(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 17) {
					callBack.onKickMember(arr[0], arr[1], arr[2], arr[3]);
				} else if(status == 18) {
					callBack.onAnnouncementChanged(arr[0], arr[1], arr[2]);
				} else if(status == 19) {
					callBack.onDissolved(arr[0], arr[1]);
				}
			}
		}

	}
	
}
