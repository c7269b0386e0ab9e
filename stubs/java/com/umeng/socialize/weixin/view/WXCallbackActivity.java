// Stand-in for the Umeng share SDK: the base of the WeChat callback screen (a plain Activity here).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
