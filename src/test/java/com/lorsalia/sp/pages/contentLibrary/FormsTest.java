/*
 * An end-to-end test of a form used as an answer. A form is created on the server for the user,
 * and a training question picks it through SelectMyFormActivity's result. The assistant then
 * answers with the form. Tapping the fill button opens a web page at the form's jump address. The
 * test posts a fill to the server, as the page would, and then fires the appWroteForm bridge call.
 * Finally MyModel's form-state query must report true.
 */
package com.lorsalia.sp.pages.contentLibrary;

import android.content.Intent;
import android.widget.CheckBox;

import com.lorsalia.server.Content;
import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.addContent.v.SelectMyFormActivity;
import com.lorsalia.sp.pages.fragments.my.m.MyModel;
import com.lorsalia.sp.pages.fragments.my.p.MyCallBack;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 训练时从"我的表单"（SelectMyFormActivity，列的是服务器上我做的表单）选一张作回答；
 * 私人助理用它回答，点"立即填写"打开表单页，页面提交后经桥调 appWroteForm；服务器记下填写，"我的"页红点亮
 */
@Config(qualifiers = "w400dp-h2000dp")
public class FormsTest extends ContentTests {

    @Test
    public void myFormAnswersAQuestionAndItsFillLightsTheRedDot() throws Exception {
        Robots.Robot robot = robotOf("10321");
        // Stores the privacy-accepted flag in shared preferences before any screen is built.
        SharedUtils.saveBoolean("IS_ACCEPT_PRIVACY", true);
        Content content = Content.of(server.getState());
        Content.Form form = content.addForm("10321", "活动报名表", "留下姓名和电话");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrainingActivity.class)
                .putExtra("robotId", robot.robotId);
        NewTrainingActivity t = Robolectric.buildActivity(NewTrainingActivity.class, intent).setup().get();
        NewTrainingTest.question(t, "怎么报名");
        t.findViewById(R.id.information).performClick();
        // The information button starts the form picker for a result, and the picker is built from
        // the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(SelectMyFormActivity.class.getName(), started.intent.getComponent().getClassName());
        SelectMyFormActivity select = Robolectric.buildActivity(SelectMyFormActivity.class, started.intent).setup().get();
        awaitText(select, "活动报名表");
        ((CheckBox) select.findViewById(R.id.check_box)).setChecked(true);
        done(select);
        assertTrue(select.isFinishing());
        // The selection reaches the editor only through receiveResult, using the picker's own
        // result code and result intent.
        shadowOf(t).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        done(t);
        NewTrainingTest.awaitFinished(t);

        Intent chat = new Intent(RuntimeEnvironment.getApplication(), PersonalAssistActivity.class)
                .putExtra("id", String.valueOf(robot.robotId)).putExtra("showSetting", true);
        PersonalAssistActivity a = Robolectric.buildActivity(PersonalAssistActivity.class, chat).setup().get();
        awaitText(a, "你好，我是小美");
        type(a, "怎么报名？");
        awaitText(a, "活动报名表");
        tap(a, a.getString(R.string.input_immediately));
        WebViewActivity page = next(WebViewActivity.class);
        ExBridgeWebView web = page.findViewById(R.id.web);
        // The web view must have loaded exactly the form's jump address.
        assertEquals(form.jump(), shadowOf(web).getLastLoadedUrl());

        // 页面自己提交填写，再告诉 app
        final String[] filled = new String[1];
        NetConnection.postReqToString("http://form.app.example/api/form/" + form.id + "/fill", "{}", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                filled[0] = e.toString();
            }

            @Override
            public void onResponse(int code, String result) {
                filled[0] = code + result;
            }
        });
        await(new Condition() {
            @Override
            public boolean holds() {
                return filled[0] != null;
            }
        }, 3000);
        assertTrue(filled[0], filled[0].startsWith("200"));
        // The server must have recorded a fill of this form by this user.
        assertTrue(content.filled(form, "10321"));
        // Simulates the page calling the bridge handler with a JSON object that holds the form id
        // as "formid".
        web.callFromPage("appWroteForm", "{\"formid\":" + form.id + "}");
        awaitText(a, a.getString(R.string.the_form_wrote));
        awaitText(a, a.getString(R.string.see_text));

        // "我的"页问红点
        final Boolean[] dot = new Boolean[1];
        new MyModel().modelFormState(new MyCallBack() {
            @Override
            public void formSuccess(boolean state) {
                dot[0] = state;
            }

            @Override
            public void requireSuccess(Object result) {
            }

            @Override
            public void requireFailed(SpException e) {
            }

            @Override
            public void processing(int process) {
            }
        });
        await(new Condition() {
            @Override
            public boolean holds() {
                return dot[0] != null;
            }
        }, 3000);
        // TRUE is the state that lights the red dot on the "My" page.
        assertEquals(Boolean.TRUE, dot[0]);
    }
}
