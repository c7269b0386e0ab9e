/*
 * Acts as an invisible launch entry: onCreate shows a full-screen transparent view, routes the
 * incoming intent at once, and the activity then finishes. skip reads the intent scheme and passes
 * it to handleScheme. A plain launch goes to WelcomeActivity. When a MainActivity is cached, the
 * scheme-specific part goes to HideIntentUtil.handleQrCode. Otherwise the intent data and a
 * "scheme" extra are forwarded to WelcomeActivity. Any exception from routing falls back to a
 * plain WelcomeActivity launch.
 */
package com.lorsalia.sp.pages.welcome.v;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.utils.HideIntentUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

/**
 * 启动入口页
 * 透明界面，根据启动的scheme分发到欢迎页或当前主页
 */

public class UseAgreementActivity extends AppCompatActivity implements ItemClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        View v = new View(this);
        v.setLayoutParams(lp);
        v.setBackgroundColor(UI.getColor(R.color.transparent));
        // A bare transparent View is the whole content, so nothing visible appears before routing.
        setContentView(v);
        skip();
    }

    private void skip(){
        //获取请求intent
        String action = getIntent().getScheme();
        UI.logE("启动="+ action);
        //分享/扫描启动可能为主页
        try {
            handleScheme(action);
        } catch (Exception e){
            UI.logE("隐式启动异常="+e.toString());
            Intent i = new Intent(UseAgreementActivity.this, WelcomeActivity.class);
            startActivity(i);
        }
        // finish runs on both the normal and the fallback path, so this activity does not stay in
        // the back stack.
        finish();
    }

    /**
     * 处理不同的scheme
     * 只处理主页的分享、扫描等
     * 统一处理
     * WelcomeActivity  login账号 -> MainActivity
     * MainActivity  分享
     * @param action Scheme
     * @throws Exception
     */
    private void handleScheme(String action)  throws Exception{
        Uri data = getIntent().getData();
        // Missing data, an empty URI path or an empty scheme is treated as an ordinary launch.
        if (data == null || StringUtil.isEmpty(data.getPath()) || StringUtil.isEmpty(action) ){
            Intent i = new Intent(UseAgreementActivity.this, WelcomeActivity.class);
            startActivity(i);
        } else {
            String allInfo = data.getSchemeSpecificPart();
            Activity mainAct = Cache.getAct(MainActivity.class);
            if (mainAct instanceof MainActivity){//当前已在主页时，不需要跳转
                // When MainActivity is already cached, no new activity is started. The payload
                // goes to the topmost cached activity, and if there is none, nothing happens
                // before finish.
                Activity topAct = Cache.getLastAct();
                if (topAct != null){
                    HideIntentUtil.handleQrCode(topAct,allInfo);
                }
            } else {
                //主页未打开，经欢迎页转交intent
                Intent i = new Intent(UseAgreementActivity.this, WelcomeActivity.class);
                // WelcomeActivity forwards an action only when both this data URI and the "scheme"
                // extra are present.
                i.setData(data);
                Bundle b = new Bundle();
                b.putString("scheme",action);
                i.putExtras(b);
                startActivity(i);
            }
        }
    }

    @Override
    public void itemClick(int id, Object object) {
        // Runs the routing again when the privacy-agree item reports a click.
        if (id == R.id.privacy_agree){
            skip();
        }
    }
}
