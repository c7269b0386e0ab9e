/*
 * Shows a dialog describing an available app version and, when the update button is pressed,
 * downloads the package on a pool thread and installs it once the download finishes. One instance
 * is cached per context in static fields: getInstance rebuilds it when a different context is
 * passed, and hide clears the stored context so the next getInstance call builds a fresh dialog.
 * The dialog is also the download's RequestListener, so process, response and failed drive the
 * install and switch the button state through updateBt. Callers chain setItemClickListener and
 * setRequest on the instance and then call show(entity).
 */
package com.lorsalia.sp.views.dialogg;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.pages.main.v.VersionEntity;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 版本更新界面
 */
public class UpdateVersionView extends Dialog implements View.OnClickListener, RequestListener {

    /**
     * ID is sent to the listener for an update click when no custom id is set, and ID_CANCEL is
     * sent for a close click.
     */
    public static final int ID = 5592391; // 自定义处理id
    public static final int ID_CANCEL = 5592392; // 自定义处理id
    /**
     * Zero means unset; setRequest only stores positive values, which then replace ID in the
     * update callback.
     */
    private int diyId = 0; // 自定义相应的事件
    /**
     * Shared by getInstance to match the cached dialog to a context, and set to null by hide,
     * after which show and updateBt do nothing.
     */
    private static WeakReference<Context> mContext;
    private static UpdateVersionView instance;

    /**
     * Own visibility flag, since isShowing is overridden to return it instead of the Dialog's
     * state.
     */
    private boolean showing;

    private TextView currentVersion;
    private TextView newVersion;
    private TextView content;
    private ImageView close;
    private TextView update;

    private ItemClickListener listener;
    private VersionEntity entity;

    private String packagePath;

    /**
     * Set by progress callbacks and updateBt; while true, a new download task returns before
     * starting a second transfer.
     */
    private boolean isDownloading;

    private UpdateVersionView(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);
        init();
    }

    /**
     * Contexts are compared by identity: a second call with context A returns the same dialog,
     * while a call with context B clears both statics and recurses into the null branch to build a
     * new one.
     */
    public static UpdateVersionView getInstance(Context context) {
        if (mContext == null) {
            instance = new UpdateVersionView(context);
            return instance;
        }

        if (mContext.get() == context) {
            return instance;
        }

        mContext = null;
        instance = null;
        return getInstance(context);
    }

    private void init() {
        setContentView(R.layout.view_update_version);
        currentVersion = findViewById(R.id.tv_current_version);
        newVersion = findViewById(R.id.tv_new_version);
        content = findViewById(R.id.tv_content);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        update = findViewById(R.id.tv_update);
        update.setOnClickListener(this);
        close = findViewById(R.id.iv_close);
        close.setOnClickListener(this);

        if (getWindow() == null) {
            return;
        }

        // The dialog takes 80% of the display width; for example, 1080 px gives 864.
        int windowWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0F;
        params.width = (int) (windowWidth * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setDimAmount(0.4F);
        getWindow().setBackgroundDrawable(UI.getDrawable(R.drawable.shape_white_12_radius_not_padding_bg));
        setCanceledOnTouchOutside(false);
    }

    /**
     * A visible dialog is hidden first so its texts are refreshed; a null entity or a cleared
     * context leaves it unshown.
     */
    public void show(VersionEntity entity) {
        if (isShowing()) {
            super.hide();
        }

        if (entity == null) {
            return;
        }

        if (mContext == null || mContext.get() == null) {
            return;
        }

        this.entity = entity;

        show();

        showing = true;

        currentVersion.setText(String.format(UI.getString(R.string.current_version_x), entity.getCurrentVersion()));
        newVersion.setText(String.format(UI.getString(R.string.new_version_x), entity.getVersion()));
        content.setText(entity.getNote());

        // For a forced update the close icon is removed; together with the ignored back key and no
        // outside cancel, only the update button remains.
        close.setVisibility(entity.isForce() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hide() {
        // Dismisses rather than hides and clears mContext, so this instance cannot be shown again
        // and getInstance must be called.
        showing = false;
        entity = null;
        super.dismiss();
        mContext = null;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public UpdateVersionView setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return instance;
    }

    public UpdateVersionView setRequest(int diyId) {
        if (diyId <= 0) {
            return instance;
        }
        this.diyId = diyId;
        return instance;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            hide();

            if (listener != null) {
                listener.itemClick(ID_CANCEL, null);
            }

        } else if (id == R.id.tv_update) {
            // Keeps the entity because hide() sets the field to null before the listener runs.
            VersionEntity current = entity;
            if(entity != null && mContext != null) {
                // The download starts only when the permission check returns true; a non-forced
                // dialog closes either way, while a forced one stays open.
                if(UI.checkPermissionAndMind(mContext.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, IntentAction.REQUEST_WRITE_EXTERNAL_STORAGE)) {
                    download(entity);
                }

                if(!entity.isForce()) {
                    hide();
                }

            } else {
                hide();
            }

            if (listener != null) {
                listener.itemClick(diyId == 0 ? ID : diyId, current);
            }
        }
    }

    private void download(VersionEntity entity) {
        final VersionEntity versionEntity = entity;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(versionEntity == null) return;
                // For version "2.1.0" this gives "release-2.1.0.apk", which is appended to
                // Path.FILE_PATH.
                String fileName = "release-" + versionEntity.getVersion() + ".apk";
                if(!isPlainFileName(fileName)) {
                    failed(null);
                    return;
                }
                packagePath = Path.FILE_PATH + fileName;
                File file = new File(packagePath);
                // An existing file counts as already downloaded and goes straight to install, with
                // no check of its contents.
                if(file.exists() && file.isFile()) {
                    response(true, null);
                } else {
                    if(isDownloading) return;
                    NetConnection.downLoadFile(versionEntity.getUrl(), packagePath, UpdateVersionView.this);
                    // Disables the button only after the download call returns.
                    updateBt(true);
                }
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(task);
    }

    @Override
    public void process(int prograss) {
        UI.logE("下载进度=" + prograss);
        isDownloading = true;
    }

    @Override
    public void response(boolean succeeded, Object param) {
        // Installs whatever file packagePath names, then shows a toast and re-enables the button.
        install();
        UI.showToastSafety("下载完成");
        updateBt(false);
    }

    @Override
    public void failed(Exception e) {
        UI.showToastSafety("下载失败");
        updateBt(false);
    }

    private void install() {
        UI.installPackage(new File(packagePath));
    }

    /**
     * Rejects names that contain NUL or any directory part: "release-1.0.apk" passes, but
     * "a/release.apk" has the name "release.apk" and fails the equality.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName.indexOf('\0') < 0 && new File(fileName).getName().equals(fileName);
    }

    private void updateBt(final boolean isDownloading) {
        // The flag is updated on the calling thread at once, while the view changes are posted to
        // the UI thread through the context, which must be an Activity for the cast to work.
        this.isDownloading = isDownloading;

        if(mContext == null || mContext.get() == null) return;

        ((Activity)mContext.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDownloading) {
                    update.setText(UI.getString(R.string.down_load));
                    update.setOnClickListener(null);
                    update.setBackgroundResource(R.drawable.shape_gray_bg_5_radius_style);
                    update.setTextColor(UI.getColor(R.color.text_color));
                } else {
                    update.setText(UI.getString(R.string.soon_update));
                    update.setOnClickListener(UpdateVersionView.this);
                    update.setBackgroundResource(R.drawable.selector_accept_view_bg);
                    update.setTextColor(UI.getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Null until a download task has run.
     */
    public String getPackagePath() {
        return packagePath;
    }
}
