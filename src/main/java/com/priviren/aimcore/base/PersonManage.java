/*
 * Handles profile work: reading the user's nickname and changing the password or nickname, each
 * queued as a Runnable on ThreadPool's normal pool against MXMPPConnection. CallBack_Code is
 * passed through unchanged. searchUserInfo reports to the listener it is given, while the other
 * methods use DTClient's common listener, looked up only when each task runs.
 */
package com.priviren.aimcore.base;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.MXMPPConnection;

/**     
 *
 * @description:个人管理类
 */

public class PersonManage {
	
	/**
	 * Values 1 to 6 are plain int codes for login states; nothing in this class reads them.
	 */
	public class UserLoginState {
		//用户登录状态
		public static final int on_line = 1, q_me = 2, be_busy = 3, away = 4, invisible = 5, off_line = 6;
	}
	
	public void searchUserInfo(final DTListener listener, final int CallBack_Code) {	
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
                // Unlike the modify methods, this uses the caller's own listener rather than the
                // common one.
                MXMPPConnection.getInstance().getMyNickName(listener, CallBack_Code);
			}
		};
		ThreadPool.getNormalThreadPoolProxy().execute(runnable);

	}
	
     
	public void modifyPassword(final String userPwd, final int CallBack_Code) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The one-argument overload sends "" as the old password.
                MXMPPConnection.getInstance().changePassword("", userPwd, getDTListener(), CallBack_Code);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);

	}
     
	public void modifyPassword(final String oldPsd, final String userPwd, final int CallBack_Code) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getDTListener is evaluated inside run, so the common listener in effect when the
                // task executes receives the result.
                MXMPPConnection.getInstance().changePassword(oldPsd, userPwd, getDTListener(), CallBack_Code);

            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }
		
	public void modifyNickName(final String nickName,final int CallBack_Code) {
        // A null or empty nickname returns without queuing a task, so no listener hears anything.
        if (nickName == null || nickName.length() == 0) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().changeNickName(nickName, getDTListener(), CallBack_Code);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

	private DTListener getDTListener() {
        return DTClient.getInstance().getCommonListener();
    }
}
