package com.lorsalia.sp.pages.chat;

import com.lorsalia.server.State;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest extends ChatTest {
    static void idle(int ms) { waitFor(new Condition(){ public boolean holds(){return false;}}, ms); }
    static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
    @Test
    public void open() throws Exception {
        State.User me = newUser("me");
        State.User bob = newUser("bob");
        server.getState().befriend(me, bob);
        login(me);
        Peer p = peer(bob);
        p.send(me, "txt", "hello me");
        ChatActivity chat = openChat(bob);
        idle(2000);
        ((EditText) chat.findViewById(R.id.et_content)).setText("hi bob");
        chat.findViewById(R.id.iv_send).performClick();
        System.out.println("GOT " + p.next("hi bob"));
        p.send(me, "txt", "second from bob");
        idle(2000);
        save(chat.getWindow().getDecorView(), "chat1");
    }
}
