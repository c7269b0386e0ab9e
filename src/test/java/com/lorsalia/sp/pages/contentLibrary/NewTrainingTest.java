/*
 * Tests for the training editor. Text and image answers are created from the library, and the
 * uploaded image bytes are read back unchanged from their stored address. A text answer is edited,
 * and the assistant must reply with the edited text. Further tests cover the editor's rules for an
 * empty question or a missing answer, and the older add-content screen and its custom blocks. The
 * static helpers question, answer, pick, latestToast and awaitFinished are also used by the other
 * content tests in this package.
 */
package com.lorsalia.sp.pages.contentLibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorsalia.server.Robots;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.addContent.v.AddContentActivity;
import com.lorsalia.sp.pages.addContent.v.ContentDiyView;
import com.lorsalia.sp.pages.addContent.v.NewTrainingActivity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 新建一条文字回答和一条图片回答的训练，改过再存，内容库里找得到，私人助理用它回答
 * 图片：相册里的本地文件，经七牛上传（服务器替身的 Qiniu），存的是它的地址
 * 旧的添加内容页和它的自定义内容块
 */
@Config(qualifiers = "w400dp-h2000dp")
public class NewTrainingTest extends ContentTests {

    @Test
    public void newItemsAreSavedEditedAndAnsweredByTheAssistant() throws Exception {
        Robots.Robot robot = robotOf("10301");
        ContentLibraryActivity library = library(robot);
        awaitText(library, "你们的营业时间是？"); // 范例

        // 文字回答
        library.findViewById(R.id.add_content).performClick();
        NewTrainingActivity t = next(NewTrainingActivity.class);
        question(t, "停车方便吗");
        // in_a_word adds the text-answer input that the answer helper waits for.
        t.findViewById(R.id.in_a_word).performClick();
        answer(t, "门口有免费停车位");
        done(t);
        awaitFinished(t);

        // 图片回答：相册选一张
        library.findViewById(R.id.add_content).performClick();
        t = next(NewTrainingActivity.class);
        question(t, "今天的菜单");
        // Grants the storage permission before the picker is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "menu.png");
        FileOutputStream out = new FileOutputStream(image);
        // Writes a 30x20 PNG to the cache directory, and keeps its bytes to compare with what the
        // server later serves.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        byte[] imageBytes = Files.readAllBytes(image.toPath());
        // Preloads the media list that the picker hands back, so picking needs no UI.
        PictureSelector.setTestMedia(Collections.singletonList(new LocalMedia(image.getPath(), 0, "image/png")));
        t.findViewById(R.id.pictures_videos).performClick();
        pick(t);
        // With one image picked, the pictures_videos button must be disabled.
        assertTrue(!t.findViewById(R.id.pictures_videos).isEnabled());
        done(t);
        awaitFinished(t);

        // An empty filter lists every item of the robot, in the order saved: index 0 is the text
        // answer and index 1 is the image.
        List<JsonObject> saved = server.getState().knowledge.list(robot.robotId, "");
        assertEquals(2, saved.size());
        assertEquals("门口有免费停车位", saved.get(0).get("answer").getAsString());
        // Opens the stored imgUrl and checks that the served bytes equal the original file, byte
        // for byte.
        InputStream served = new URL(saved.get(1).get("imgUrl").getAsString()).openStream();
        assertArrayEquals(imageBytes, served.readAllBytes());
        served.close();

        // 内容库刷新后有这两条；编辑文字那条
        library = library(robot);
        awaitText(library, "停车方便吗");
        awaitText(library, "今天的菜单");
        tap(library, "停车方便吗");
        // The editor is built directly from an intent with knowledgeId, rather than taken from the
        // activity the tap started.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewTrainingActivity.class)
                .putExtra("knowledgeId", saved.get(0).get("id").getAsInt());
        t = Robolectric.buildActivity(NewTrainingActivity.class, edit).setup().get();
        // The edit-mode title confirms that the editor loaded an existing item.
        awaitText(t, t.getString(R.string.edittext_train));
        assertEquals("停车方便吗", ((EditText) t.findViewById(R.id.edit_question)).getText().toString());
        answer(t, "门口有20个免费停车位");
        done(t);
        awaitFinished(t);
        assertEquals("门口有20个免费停车位",
                server.getState().knowledge.get(saved.get(0).get("id").getAsInt()).get("answer").getAsString());

        // 私人助理用它回答
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), PersonalAssistActivity.class)
                .putExtra("id", String.valueOf(robot.robotId)).putExtra("showSetting", true);
        PersonalAssistActivity a = Robolectric.buildActivity(PersonalAssistActivity.class, chat).setup().get();
        awaitText(a, "你好，我是小美");
        type(a, "停车方便吗？");
        awaitText(a, "门口有20个免费停车位");
    }

    /** 编辑器的规则：问题不能空，至少一种回答；服务器也查 */
    @Test
    public void emptyQuestionOrNoAnswerIsNotSaved() throws Exception {
        Robots.Robot robot = robotOf("10302");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrainingActivity.class)
                .putExtra("robotId", robot.robotId);
        NewTrainingActivity t = Robolectric.buildActivity(NewTrainingActivity.class, intent).setup().get();
        t.findViewById(R.id.in_a_word).performClick();
        answer(t, "有");
        done(t);
        // The first save, with no question, must be refused with the write_question toast.
        assertEquals(t.getString(R.string.write_question), latestToast());

        question(t, "有优惠吗");
        // An empty text answer counts as no answer: the please_input_assist_answer toast is shown,
        // nothing is stored and the editor stays open.
        answer(t, "");
        done(t);
        assertEquals(t.getString(R.string.please_input_assist_answer), latestToast());
        assertTrue(server.getState().knowledge.list(robot.robotId, "").isEmpty());
        assertTrue(!t.isFinishing());
    }

    /** 旧的添加内容页能打开；自定义内容的回答、链接块加进它的布局 */
    @Test
    public void theAddContentScreenOpensAndItsBlocksShow() {
        Robolectric.buildActivity(AddContentActivity.class).setup();
        ContentDiyView diy = new ContentDiyView(RuntimeEnvironment.getApplication());
        diy.showAnswerLayout("门口有免费停车位");
        diy.showLinkLayout();
        // The blocks are added as children in call order, so child 0 is the answer block holding
        // the given text.
        assertEquals(2, diy.getChildCount());
        assertEquals("门口有免费停车位", ((EditText) diy.getChildAt(0).findViewById(R.id.edit_text_input_answer)).getText().toString());
    }

    static String latestToast() {
        // Waits up to 2000 ms for any toast. Once a toast exists the wait ends at once, so a later
        // call in the same test sees only a toast that the click has already shown.
        await(new Condition() {
            @Override
            public boolean holds() {
                return org.robolectric.shadows.ShadowToast.getLatestToast() != null;
            }
        }, 2000);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static void question(Activity t, String q) {
        ((EditText) t.findViewById(R.id.edit_question)).setText(q);
    }

    /** 回答列表里文字回答的输入框 */
    static void answer(final Activity t, String text) {
        await(new Condition() {
            @Override
            public boolean holds() {
                // The input must exist and be shown, because it appears only after an answer type
                // is chosen.
                return t.findViewById(R.id.et_text_input) != null && t.findViewById(R.id.et_text_input).isShown();
            }
        }, 3000);
        ((EditText) t.findViewById(R.id.et_text_input)).setText(text);
    }

    /** 相册（选择器替身）选好后把结果交回 */
    static void pick(Activity t) {
        // Builds the picker from the intent it was started with, and passes its result code and
        // intent back to the editor.
        ShadowActivity.IntentForResult started = shadowOf(t).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        shadowOf(t).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The condition is always true, so the only effect is waitFor's own waiting step, limited
        // to 100 ms.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return true;
            }
        }, 100);
    }

    static void awaitFinished(final Activity a) {
        // The failure message carries the latest toast text, showing why the save did not finish;
        // the wait lasts up to 6000 ms.
        assertTrue("没有保存: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), await(new Condition() {
            @Override
            public boolean holds() {
                return a.isFinishing();
            }
        }, 6000));
    }
}
