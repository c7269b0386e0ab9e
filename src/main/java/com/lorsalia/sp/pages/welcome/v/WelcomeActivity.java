/*
 * Shows the welcome layout for three seconds and then opens MainActivity, optionally carrying an
 * action taken from the launching intent. onCreate builds the presenter before nativeHandle,
 * because skip calls loginAuto, which uses it. If a token is stored, an automatic login is
 * requested at the same time, but the success callbacks do nothing, so navigation depends only on
 * the timer. The timer is kept in a field so that onDestroy can cancel a pending jump.
 */
package com.lorsalia.sp.pages.welcome.v;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.lorsalia.sp.R;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面，有token时自动登录，随后跳转主页
 */

public class WelcomeActivity extends AppCompatActivity implements LoginViewInterface{

    private LoginPresenter presenter;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //适配刘海屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Display-cutout mode exists only from API 28, so older devices keep the default
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_welcome);
        presenter = new LoginPresenter(this);
        nativeHandle();
    }

    /**
     * scheme启动处理
     */
    private void nativeHandle() {
        Intent intent = getIntent();
        // Each missing piece leads to skip(null), which is a plain jump to MainActivity: the
        // extras, a non-empty "scheme" extra, a data URI, or a non-empty scheme-specific part.
        Bundle bundle = intent.getExtras();
        if (bundle == null){
            skip(null);
        } else {
            String scheme = bundle.getString("scheme");
            if (StringUtil.isEmpty(scheme)){
                 skip(null);
            } else {
                Uri uri = intent.getData();
                if (uri == null) {
                    skip(null);
                } else {
                    String action = uri.getSchemeSpecificPart();
                    if (StringUtil.isEmpty(action)) {
                        skip(null);
                    }else {
                        //设置内部跳转
                        skip(action);
                    }
                }
            }
        }
    }


    /**
     * 跳转到主页
     * @param action 内部跳转参数
     */

    private void skip(final String action){
        //3秒后跳转,先尝试自动登录
        loginAuto();
        Timer t = new Timer();
        timer = t;
        // run executes on the timer's background thread after 3000 ms, and the "action" extra is
        // added only when action is non-empty.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent i = new Intent(WelcomeActivity.this,MainActivity.class);
                if (!StringUtil.isEmpty(action)){
                    Bundle b = new Bundle();
                    b.putString("action",action);
                    i.putExtras(b);
                }
                startActivity(i);
                finish();
            }
        },3000);
    }


    public void loginAuto() {
        String token = SharedUtils.getString("KEY_TOKEN");
        // Without a stored token no login is attempted, and the timer still opens MainActivity.
        if (!StringUtil.isEmpty(token)) {
            presenter.withinTimeLogin(token);
        }
    }

    @Override
    public void failed(SpException e) {
        // Login errors only appear as a toast and do not stop the scheduled jump.
        UI.showToastSafety(e.toString());
    }

    @Override
    public void loginSuccess() {
    }

    @Override
    public void hasBind(String token) {

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the scheduled task if it has not run yet, so leaving this screen early
        // does not start MainActivity afterwards.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
