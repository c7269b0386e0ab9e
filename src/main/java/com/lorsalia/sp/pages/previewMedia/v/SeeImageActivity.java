/*
 * Shows a chat image full screen and lets the user forward it or save it. initData reads the
 * message body and uuid from the intent extras, then picks a source: first the file under
 * Path.PICTURE_PATH, then the local path stored in the database for that uuid, then the remote url
 * with a resize query, which also shows a "see original" button. An intent carrying only a url
 * simply displays that url. Saving runs on a ThreadPool worker, writes the file only if it is
 * missing, then switches the display to the local file on the UI thread and stores the path for
 * the message.
 */
package com.lorsalia.sp.pages.previewMedia.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;

import java.io.File;
import java.lang.ref.WeakReference;

public class SeeImageActivity extends BaseActivity implements ItemClickListener, View.OnLongClickListener {
    /**
     * Set in initData and cleared in onDestroy, so it points at the open screen only while that
     * screen exists.
     */
    public static SeeImageActivity activityInstance;

    private TextView seeOriginal;
    private ImageView view;
    /**
     * Static, so it is shared by every instance. onDestroy does not clear it, so currentUrl keeps
     * returning the last image's path after the screen closes.
     */
    private static DTImageMessageBody body;
    private BottomDialogView dialogView;
    private RelativeLayout mLoadingLayout;
    /**
     * path starts as PICTURE_PATH plus imgName and is later replaced by a database path or the
     * saved file's path. uuid is "" when the extras lack it.
     */
    private String path,imgName,uuid;

    public static String currentUrl() {
        if (body == null) return "";
        // The reference is read straight away while body still holds the string, so this returns
        // body's image path.
        WeakReference<String> currentUrl = new WeakReference<>(body.getImagePath());
        return  currentUrl.get();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_see_image);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        view = (ImageView) findViewById(R.id.iv_see_icon);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        dialogView = (BottomDialogView) findViewById(R.id.dialog);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        seeOriginal = (TextView) findViewById(R.id.tv_see_graph);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the image closes the viewer.
            case R.id.iv_see_icon:
                finish();
                break;
            case R.id.tv_see_graph:
                if (body == null) return;
                // Fetches the full image without a toast, saves it, then redraws from the local
                // file, which also hides this button.
                downImage(false, body.getImagePath());
                break;
            default:break;
        }
    }

    //异步下载图片
    private boolean isSaving;
    /**
     * toast only controls whether the outcome is announced. An empty url does nothing.
     */
    private void downImage(final boolean toast, final String url) {
        if (StringUtil.isEmpty(url)) return;
        // A second request while a save is running is dropped instead of starting a parallel
        // write.
        if (isSaving) return;
        isSaving = true;
        mLoadingLayout.setVisibility(View.VISIBLE);

        final Runnable saveFileRunnable = new Runnable() {
            @Override
            public void run() {
                Bitmap btp = FileUtils.getBitmapByUrl(url);
                // Every caller passes body's image path, and initData has already run
                // initPathAndName for that body, so path and imgName are set here.
                File f = new File(path);
                // An existing file is kept as is. Otherwise the downloaded bitmap is written to
                // PICTURE_PATH under imgName, and a null result from saveImage counts as failure.
                if (!f.exists()) f = FileUtils.saveImage(SeeImageActivity.this, btp, Path.PICTURE_PATH, imgName);
                final File finalF = f;
                // Cleared on the worker thread before the UI update is posted, so the next save
                // can start as soon as this one finishes.
                isSaving = false;
                final boolean isOk = finalF != null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingLayout.setVisibility(View.GONE);
                        // Adopts the file's real location so that later saves and the database
                        // entry agree with it.
                        if (isOk) path = finalF.getPath();
                        if (toast)
                            UI.showToastSafety(isOk ? "图片已保存至:" + path : "图片保存出错");
                        if (isOk) seePath(path);

                        //更新消息文件地址
                        if (isOk && !StringUtil.isEmpty(uuid)) {
                            // Storing the path lets the next opening find the file through the
                            // database step of initData.
                            SpDaoUtils.getInstance().updateMsgFilePath(uuid, path);
                        }
                    }
                });
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(saveFileRunnable);
    }

    @Override
    protected void initData() {
        activityInstance = this;
        view.setOnLongClickListener(this);

        seeOriginal.setOnClickListener(this);
        view.setOnClickListener(this);
        dialogView.setData("", new String[]{UI.getString(R.string.transmit_to_friend), UI.getString(R.string.save_to_disk)},
                UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
        dialogView.setOnItemClickListener(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The image message body arrives under "info". Its absence switches to url-only mode
            // below.
            body = b.getParcelable("info");
            uuid = b.getString("uuid", "");
            if (body == null) {

                //支持外调打开某个图片
                String url = b.getString("url");
                if (!StringUtil.isEmpty(url)) {
                    seeUrl(url);
                    // Hidden because without a message body there is no original to download or
                    // save.
                    seeOriginal.setVisibility(View.GONE);
                }
            } else {
                initPathAndName();

                // 图片能否打开的优先级, 1: sdcard文件 2: 查询数据库得到的路径(说明被转移了) 3: url
                if (FileUtils.fileIsExist(path)) seePath(path);
                else {
                    // Looks up the message by uuid to find a file that has been moved away from
                    // PICTURE_PATH.
                    ChatMessageEntity entity = SpDaoUtils.getInstance().queryMsgToDB(uuid);
                    if (!StringUtil.isEmpty(entity.getLocalFilePath()) && FileUtils.fileIsExist(entity.getLocalFilePath())) {
                        path = entity.getLocalFilePath();
                        if (FileUtils.fileIsExist(path)) {
                            seePath(path);
                        }
                    } else {
                        // Shows a reduced remote version through the appended query; seeUrl also
                        // reveals the "see original" button.
                        seeUrl(body.getImagePath() + "?imageView2/2/w/200");
                    }
                }
            }
        }
    }

    private void initPathAndName() {
        if (body == null) return;
        // Example: an image path "a/b/pic.jpg" splits into ["a","b","pic.jpg"], giving imgName
        // "pic.jpg" and path PICTURE_PATH + "pic.jpg".
        String[] imgTempRemotePathSplit = body.getImagePath().split("/");
        imgName = body.getImagePath().split("/")[imgTempRemotePathSplit.length-1];
        path = Path.PICTURE_PATH + imgName;
    }

    private void seeUrl(String url) {
        // A remote image can still be fetched in full, so the button is offered.
        seeOriginal.setVisibility(View.VISIBLE);
        Glide.with(this).load(url).into(view);
    }

    private void seePath(String p) {
        // A local file is already the original, so the button is hidden.
        seeOriginal.setVisibility(View.GONE);
        File f = new File(p);
        Glide.with(this).load(f).into(view);
    }

    @Override
    protected void onDestroy() {
        activityInstance = null;
        super.onDestroy();
    }

    @Override
    public void itemClick(int pos, Object object) {
        // The positions match the ids passed to dialogView.show in onLongClick: 1 forwards the
        // image and 2 saves it with a toast.
        if (pos == 1) {
            dialogView.hide();
            // A fresh image message is given the shown image's body and passed as "info" to the
            // forward screen.
            DTMessage message = DTMessage.createImageMessage("", "123");
            message.setMessageBody(body);
            Bundle args = new Bundle();
            args.putParcelable("info", message);
            skipActivity(TransmitMsgActivity.class, args);
        } else if (pos == 2) {
            dialogView.hide();
            downImage(true, body.getImagePath());
        } else if (pos == R.id.iv_see_icon) {
            finish();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true even when there is no menu (url-only mode), so the long press is consumed
        // and no click follows.
        if (body == null) return true;
        dialogView.show(new int[]{1, 2}, body);
        return true;
    }
}
