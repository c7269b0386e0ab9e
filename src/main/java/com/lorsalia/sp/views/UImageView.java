/*
 * Shows one picture, video cover or voice item and, for a local file, uploads it and keeps the
 * returned address. setPath sends a URL straight to display and records it as the address; any
 * other path is shown locally, dimmed by the cover, and handed to FileUtils.uploadFile with this
 * view as the RequestListener. Its response, process and failed callbacks then set the address,
 * progress and overlays. The content type, set through initSize or inferred from the suffix, picks
 * a video thumbnail or a plain image load, and close and image taps go to the ItemClickListener.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ImageLoaderCallback;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;

public class UImageView extends RelativeLayout implements View.OnClickListener
        , RequestListener{
/*
    这是一个可以传上传文件的容器
    在加载文件的时候会改变背景，并且让进度条显示
 */
    public interface OnLoadedCallback {
        void loaded(String url);
    }

    /**
     * AUTO lets the next path's suffix choose the type.
     */
    public static final int CONTENT_TYPE_AUTO = 0;
    public static final int CONTENT_TYPE_VOICE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_IMAGE = 4;

    private Context mContext;

    private Drawable drawable;

    private ImageView image;
    private ImageView close;
    private View cover;
    private ProgressBar progressBar;

    private ItemClickListener mListener;

    /**
     * When true, bitmaps shown through the private setBitmap get 5 dp rounded corners.
     */
    private boolean isRoundTrans = true;

    /**
     * Side in px for the square layout and the resize bound of loaded bitmaps.
     */
    private int maxSize;

    /**
     * Set at once for a URL; for a local file only a String upload result replaces it.
     */
    private String upUrl = "";

    /**
     * Read only by later display calls; setting it does not show a close button already hidden.
     */
    private boolean showClose = false;

    private OnLoadedCallback callback;

    private int currentContentType = CONTENT_TYPE_AUTO;

    public UImageView(Context context) {
        super(context);
        init(context);
    }

    public UImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_u_image_view, this, true);

        image = (ImageView)findViewById(R.id.image_photo);
        close = (ImageView)findViewById(R.id.iv_close);
        close.setOnClickListener(this);

        cover = findViewById(R.id.cover);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        cover.setVisibility(GONE);
        close.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public String getUrl() {
        return upUrl;
    }

    public void showClose() {
        showClose = true;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    public void initSize(int size) {
        initSize(size, 0);
    }

    public void initSize(int size, int res) {
        initSize(size, res, CONTENT_TYPE_AUTO);
    }

    /**
     * A size of 0 or less still sets maxSize but keeps the layout params; a nonzero placeholder
     * also makes the image tap report to the listener.
     */
    public void initSize(int size, int res, int contentType) {
        currentContentType = contentType;

        maxSize = size;

        if (size <= 0) {
            return;
        }

        setLayoutParams(new LayoutParams(size, size));

        if (res != 0) {
            image.setImageResource(res);
            image.setOnClickListener(this);
        }
    }
    /*
        文件路径可以是 网络路径，也可以是本地路径，地址的区分会影响图片展示
        如果图片地址是本地地址，会当做上传文件，地址是网络地址，只是展示图片
     */
    public void setPath(String path) {
        setPath(path, null);
    }

    /**
     * A given drawable is shown instead of loading the path and kept for the animation methods.
     */
    public void setPath(String path, Drawable d) {
        if (StringUtil.isUrl(path)) {
            setUrl(path, d);
            return;
        }

        // Shown for every non-URL path. It is hidden again for an empty path, by failed(), or by
        // response().
        LoadingView.getInstance(mContext).show();

        if (!StringUtil.isEmpty(path)) {
            updateControl(path);
        }

        if (d != null) {
            drawable = d;
            image.setImageDrawable(d);
        } else {
            // Video gets a thumbnail made from the local file; anything else loads through Glide
            // with default_error as placeholder and error image.
            if (currentContentType == CONTENT_TYPE_VIDEO) {
                Bitmap b = FileUtils.createVideoThumbnail(path);
                setBitmap(image, b);
            } else {
                GlideUtil.getInstance().glideLoad(path, R.mipmap.default_error,
                        R.mipmap.default_error, new ImageLoaderCallback() {
                            @Override
                            public void bitmap(Bitmap bitmap) {
                                setBitmap(image, bitmap);
                            }
                        });
            }
        }

        // An empty path ends here after hiding the dialog, so nothing is uploaded.
        if (StringUtil.isEmpty(path)) {
            LoadingView.getInstance(mContext).hide();
            return;
        }

        cover.setVisibility(VISIBLE);

        if (showClose) {
            close.setVisibility(VISIBLE);
        }

        // Offline, no upload is tried and failed() clears the overlays at once.
        if (NetUtils.isNetWorkAvailable(mContext)) {
            uploadFile(path);
        } else {
            failed(new NoRouteToHostException("not net."));
        }
    }

    public void isRoundTrans(boolean isRound) {
        isRoundTrans = isRound;
    }

    private void setUrl(String url, Drawable d) {
        // A URL is taken as final: no upload, cover or loading dialog.
        upUrl = url;

        updateControl(url);

        if (d != null) {
            drawable = d;

            GlideUtil.getInstance().glideLoadDrawable(d, image);
        } else {
            String loadUrl = url;

            if (currentContentType == CONTENT_TYPE_VIDEO) {
                // For video the cover address StringUtil derives is loaded, not the URL.
                loadUrl = StringUtil.getVideoCover(loadUrl);
            }

            GlideUtil.getInstance().glideLoad(loadUrl, R.mipmap.default_error,
                    R.mipmap.default_error, new ImageLoaderCallback() {
                        @Override
                        public void bitmap(Bitmap bitmap) {
                            setBitmap(image, bitmap);
                        }
                    });
        }

        if (showClose) {
            close.setVisibility(VISIBLE);
        }
    }

    private void setBitmap(ImageView view, Bitmap bitmap) {
        Bitmap d = UI.resizeBitmap(bitmap, maxSize, maxSize);
        view.setImageBitmap(isRoundTrans ? UI.getRoundedCornerBitmap(d, UI.dip2px(5)) : d);
    }

    public void setBitmap(final Bitmap bitmap) {
        setBitmap(bitmap, null);
    }

    /**
     * These leave upUrl and the content type as they are and bypass the private setBitmap's resize
     * and rounding.
     */
    public void setBitmap(final Bitmap bitmap, Drawable d) {
        if (d != null) {
            drawable = d;
            GlideUtil.getInstance().glideLoadDrawable(d, image);
        } else {
            GlideUtil.getInstance().glideLoadBitmap(bitmap, image);
        }

        if (showClose) {
            close.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only if the drawable from setPath or setBitmap is an AnimationDrawable.
     */
    public void startAnimDrawable() {
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    public void stopAnimDrawable() {
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).stop();
        }
    }

    public void uploadFile(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        FileUtils.uploadFile(paths, this);
    }

    @Override
    public void onClick(View v) {
        // The close tap sends this view as data; the image tap sends the tag id with null.
        switch (v.getId()) {
            case R.id.iv_close:
                if (mListener != null) {
                    mListener.itemClick(R.id.iv_close, this);
                }

                break;

            case R.id.image_photo:
                if (mListener != null) {
                    mListener.itemClick(R.id.tag_ui_image_view_add_content_click_id, null);
                }

                break;

            default:
        }
    }

    @Override
    public void response(boolean requestSuccess, Object responseData) {
        // Only a String result counts as the address: it replaces upUrl, hides the dialog and
        // reaches the callback. Any other result leaves both, but the cover and progress are
        // hidden either way.
        if (responseData instanceof String) {
            upUrl = (String)responseData;

            LoadingView.getInstance(mContext).hide();

            if (callback != null) {
                callback.loaded(upUrl);
            }
        }

        UI.post(new Runnable() {
            @Override
            public void run() {
                cover.setVisibility(GONE);
                progressBar.setVisibility(GONE);
            }
        });
    }

    @Override
    public void process(final int process) {
        UI.logE("上传进度=" + process);
        UI.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(process);
            }
        });
    }

    @Override
    public void failed(Exception e) {
        // Every failure hides the loading dialog, the cover and the progress.
        LoadingView.getInstance(mContext).hide();

        UI.post(new Runnable() {
            @Override
            public void run() {
                cover.setVisibility(GONE);
                progressBar.setVisibility(GONE);
            }
        });
    }

    // 仅在未指定视频、语音、图片类型时按文件后缀判断类型
    private void updateControl(String path) {
        // Inference runs only when no video, voice or image type is set, so a type once chosen
        // sticks. Matching is case-sensitive: ".mp4" maps to video, ".amr", ".mp3" and ".wav" to
        // voice.
        if (!(currentContentType == CONTENT_TYPE_VIDEO |
                currentContentType == CONTENT_TYPE_VOICE) &&
                currentContentType != CONTENT_TYPE_IMAGE) {
            // "jpeg" has no leading dot, so any path ending in those letters is an image; an
            // unmatched suffix leaves the type AUTO.
            if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith("jpeg")){
                currentContentType = CONTENT_TYPE_IMAGE;
            } else if (path.endsWith(".mp4")) {
                currentContentType = CONTENT_TYPE_VIDEO;
            } else if (path.endsWith(".amr") || path.endsWith(".mp3") || path.endsWith(".wav")) {
                currentContentType = CONTENT_TYPE_VOICE;
            }
        }
    }

    public void setCallback(OnLoadedCallback callback) {
        this.callback = callback;
    }
}
