/*
 * Activity that receives WeChat callbacks: on creation it builds the shared IWXAPI, registers the
 * app id and listens for the WeChat refresh broadcast, whose receiver registers the id again.
 * Later intents go to handleIntent, which reports responses to onResp; a payment response becomes
 * toast text chosen by its error code. The receiver is unregistered in onDestroy.
 */
package com.lorsalia.sp.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.lorsalia.sp.utils.UI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 接收微信平台消息回调的Activity
 */
public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Static and replaced on each onCreate; onNewIntent and the receiver both use it, so regToWx
     * must have run before either.
     */
    public static IWXAPI api;
    private Register register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        register=new Register();

        regToWx();
    }

    public void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);

        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(register, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(register!=null) unregisterReceiver(register);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        UI.logE("支付结果"+resp);
        // result stays empty for any response that is not a payment, and the toast below is shown
        // with that text.
        String result="";
        if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
            // 0 means success, -1 failure and -2 user cancel; any other code falls to default, and
            // every branch except success appends the code and error string.
            switch (resp.errCode) {
                case 0:
                    result = "微信支付成功";
                    //支付成功
                    break;
                case -1:
                    result = "微信支付失败："+resp.errCode+"，"+resp.errStr;
                    break;
                case -2:
                    result = "微信支付取消："+resp.errCode+"，"+resp.errStr;
                    //用户取消
                    break;
                default:
                    result ="微信支付未知异常："+resp.errCode+"，"+resp.errStr;
                    break;
            }
        }
        Toast.makeText(WXEntryActivity.this,result,Toast.LENGTH_LONG).show();
    }

    class Register extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            api.registerApp(APP_ID);
        }
    }
}
