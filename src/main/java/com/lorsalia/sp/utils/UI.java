/*
 * A static helper for the whole app that serves UI work from the context and main-thread Handler
 * supplied by App. It loads resources, shows a single reusable centered toast, and checks or
 * requests runtime permissions, turning permission names into dialog text. It also plays vibration
 * and notification-sound feedback, gated by the ringer mode and the Cache.userData switches. The
 * rest covers bitmap thumbnails, scaling and rounding, and fires clipboard, dialer and APK-install
 * intents. Two static fields, the toast and the media player, are shared across calls and reused.
 */
package com.lorsalia.sp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.ColorUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.views.dialogg.PermissionDialogView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and hold no per-instance state.
 */
public class UI {

    private static final String TAG = "UI";

    /**
     * Kept so the next message can cancel this toast first, making a new text replace the old one
     * at once instead of waiting behind it.
     */
    private static Toast toast;

    /**
     * Lazily built on the first sound and reused afterwards; it is set back to null after any
     * failure.
     */
    private static MediaPlayer player;

    /**
     * post, postDelayed and removeCallbacks all go through this one handler, so removeCallbacks
     * only cancels runnables queued on it.
     */
    public static Handler getHandler() {
        return App.getMainHandler();
    }

    public static Context getContext() {
        return App.getInstants();
    }

    /**
     * Compares with type.equals, so a null type throws; an action matching neither binding
     * constant yields an empty string.
     */
    public static String getBindType(String type) {
        if (type.equals(IntentAction.ACTION_BINDING_QQ)){
            return getString(R.string.qq);
        } else if (type.equals(IntentAction.ACTION_BINDING_WECHAT)){
            return getString(R.string.wechat);
        }
        return "";
    }

    /**
     * Sets the first argument that StringUtil.isEmpty does not flag; if every argument is flagged,
     * the view keeps its current text rather than being cleared.
     */
    public static void setNickName(TextView view, String... strings){
        for (String s : strings) {
            if (!StringUtil.isEmpty(s)){
                view.setText(s);
                return;
            }
        }
    }

    /**
     * Same first-usable-value rule as setNickName, but returns an empty string when no argument
     * qualifies.
     */
    public static String getNickName(String... strings){
        for (String s : strings) {
            if (!StringUtil.isEmpty(s)){
                return s;
            }
        }
        return "";
    }


    /**
     *  获取视频的缩略图
     * 先通过MediaMetadataRetriever取出视频的一帧，然后缩放成指定大小。
     * @param videoPath 视频的路径
     * @param width 指定输出视频缩略图的宽度
     * @param height 指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        // Both early exits return null, as do a failed extraction and a missing frame, so callers
        // must null-check the result.
        if (TextUtils.isEmpty(videoPath))
            return null;

        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            // A negative time lets the retriever return any frame it considers representative,
            // rather than one at a fixed position.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            return null;
        } finally {
            // Release runs on every path, and its own exceptions are dropped so they cannot
            // replace the returned value.
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }

        if (bitmap == null)
            return null;

        // Stretches to exactly width×height, ignoring the aspect ratio. For example, a 1920×1080
        // frame scaled to 200×200 is squashed horizontally.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return bitmap;
    }

    /**
     * 判断颜色是否是轻色
     */
    public static boolean isLightColor(@ColorInt int color){
        // Relative luminance runs from 0 (black) to 1 (white). Pure red is about 0.21, so it
        // counts as dark; pure white (1.0) counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    public static boolean postDelayed(final Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable,delayMillis);
    }

    public static boolean post(Runnable runnable) {
        return getHandler().post(runnable);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }

    private static View inflate(final Context ctx,final int layoutId) {
        // A null parent means the layout's root layout parameters are not applied.
        return LayoutInflater.from(ctx).inflate(layoutId, null);
    }


    private static Resources getResources(){
        return getContext().getResources();
    }

    public static String getString(final int id) {
        return getResources().getString(id);
    }

    /**
     * Returns s unchanged unless StringUtil.isEmpty flags it, in which case the string resource
     * defaultRes is returned instead.
     */
    public static String jedgeString(String s,int defaultRes){
        if (StringUtil.isEmpty(s)){
            return getString(defaultRes);
        }
        return s;
    }

    public static String[] getStringArray(final int id) {
        return getResources().getStringArray(id);
    }

    public static int getDimens(final int id){
        // Converts the dimension to whole pixels for the current display density.
        return getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(final int id) {

        return getResources().getDrawable(id);
    }

    public static int getColor(final int id) {
        return getResources().getColor(id);
    }

    public static boolean isMainThread(){
        // A thread without a looper gets null from myLooper, so it also reads as not-main.
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * 在主线程中运行
     * @param runnable
     */
    public static void runInMainThread(Runnable runnable){
        // On the main thread the runnable finishes before this method returns; from any other
        // thread it is only queued and runs later.
        if (isMainThread()){
            runnable.run();
        }else {
            post(runnable);
        }
    }

    /**
     * 在主线程中且安全地显示toast提示
     * @param message
     */
    public static void showToastSafety(final String message){
        if (isMainThread()){
            showToast(message);
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        }
    }

    @SuppressLint("ShowToast")
    private static void showToast(String message){
        // Both branches create a fresh toast; the old one is cancelled first so it vanishes
        // immediately. Every message is shown long and centered.
        if (toast == null){
            toast = Toast.makeText(getContext(),message,Toast.LENGTH_LONG);
        }else {
            toast.cancel();
            toast = Toast.makeText(getContext(),message,Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     *
     * @param level 1-震动 2-声音
     */
    public static void msgTips(int level) {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        // Silent mode gives nothing. Vibrate mode vibrates only for level 1. Normal mode vibrates
        // for level 1 and vibrates plus plays a sound for level 2. Any other level does nothing,
        // and shock and sound still apply the user's own switches.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // 震动
                if (level == 1){
                    shock();
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (level == 1){
                    shock();
                }else if (level == 2){
                    shock();
                    sound();
                }

                break;
        }
    }


    /**
     * 显示键盘
     *
     * @param view
     */
    public static void showKeyboard(View view) {
        final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View editText) {
        final InputMethodManager inputManagers = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManagers == null) {
            return;
        }
        // Hides through the view's window token, so the view must be attached to a window for this
        // to take effect.
        if (inputManagers.isActive()) {
            inputManagers.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }


    /**
     * 根据手机的分辨率从dp的单位转成为px(像素)
     */
    public static int dip2px(final int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 5dp at density
        // 1.5 gives 7.5 + 0.5 = 8px.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从px(像素)的单位转成为dp
     */

    public static int px2dip(final int pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds the same way. For example, 8px at density 1.5 gives 5.33 + 0.5, truncated to 5dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void logE(Object s) {
        // A null value is logged as the text "null" under tag "sp" instead of throwing.
        if (s == null){
            Log.e("sp","null");
            return;
        }
        Log.e("sp",s.toString() );
    }

    public static void logE(String tag, Object s){
        Log.e(tag,s.toString());
    }

    /**
     * 检查权限
     * @param context
     * @param permission
     * @param requstCode
     * @return 是否已经获取权限
     */
    public static boolean checkPermissionAndMind(Context context, String permission, int requstCode){
        // Returns true when the permission is already granted. Otherwise it starts a request and
        // returns false, and the answer arrives in the Activity's onRequestPermissionsResult with
        // requstCode. The context must be an Activity for the cast to succeed.
        boolean result = false;
        WeakReference<Context> mContext = new WeakReference<>(context);
        if (mContext.get() == null){
            return result;
        }
        if (ContextCompat.checkSelfPermission(mContext.get(),permission) == PackageManager.PERMISSION_GRANTED){
            result = true;
        }else {
            // 请求权限
            ActivityCompat.requestPermissions((Activity) mContext.get(),new String[]{permission}, requstCode);
        }
        logE(permission+"是否获取了权限="+result);
        return result;
    }

    /**
     * Only reports the current grant state; unlike checkPermissionAndMind, it never starts a
     * request.
     */
    public static boolean checkPermission(Context context, String permission, int requstCode){
        boolean result = false;
        WeakReference<Context> mContext = new WeakReference<>(context);
        if (mContext.get() == null){
            return result;
        }
        if (ContextCompat.checkSelfPermission(mContext.get(),permission) == PackageManager.PERMISSION_GRANTED){
            result = true;
        }
        logE(permission+"是否获取权限="+result);
        return result;
    }

    /**
     * 通过permission值获得权限名字
     * @param permission
     */
    private static String getPermissionText(String ... permission){
        // Maps each permission to a readable label and joins the labels with "、". Read and write
        // storage share one label, as do coarse and fine location, so passing both gives the label
        // twice. An unrecognized permission adds no label but still adds a separator.
        StringBuilder builder = new StringBuilder();
        for (String s : permission) {
            int key = -1;
            switch (s){
                case Manifest.permission.CAMERA:
                    key = 0;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    key = 1;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    key = 3;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    key = 2;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    key = 4;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    key = 5;
                    break;
                case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                    key = 6;
                    break;
                case Manifest.permission.READ_CONTACTS:
                    key = 7;
                    break;
            }
            switch (key){
                case 0:
                    builder.append(getString(R.string.camera));
                    break;
                case 1:
                    builder.append(getString(R.string.audio));
                    break;
                case 2:
                case 3:
                    builder.append(getString(R.string.stronge));
                    break;
                case 4:
                case 5:
                    builder.append(getString(R.string.location));
                    break;
                case 6:
                    builder.append(getString(R.string.install_packages));
                    break;
                case 7:
                    builder.append(getString(R.string.contact_list));
                    break;
            }
            builder.append("、");
        }
        // Strips the trailing separator. For example, CAMERA plus RECORD_AUDIO gives
        // "camera、audio" using the string resources.
        builder.delete(builder.length()-1,builder.length());
        return builder.toString();
    }

    /**
     * 提示用户去手动开启权限
     * @param context
     * @param permission
     */
    public static void diyPermissionDialog(Context context, String ... permission){
        WeakReference<Context> mContext = new WeakReference<>(context);
        // The rationale check uses only the first permission, and returns false when the user has
        // blocked further prompts. The dialog then lists every passed permission through the
        // permission_content format string. The context must be an Activity.
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext.get(),permission[0])){
            String permissionText = getPermissionText(permission);
            PermissionDialogView.getInstance(mContext.get())
                    .show(String.format(getString(R.string.permission_content),permissionText));
        }
    }

    /**
     * 检查并提示多个权限获取
     * @param context
     * @param permissions
     * @param requstCode
     * @return 是否已经获取全部权限
     */
    public static boolean checkPermissions(Context context,String[] permissions, int requstCode){
        // Collects every denied permission and requests only those, in one call. The result is
        // true only when nothing is missing. For example, with CAMERA granted and RECORD_AUDIO
        // denied, only RECORD_AUDIO is requested and false is returned.
        boolean flag = true;

        List<String> mLackPermissions = new ArrayList<>();

        WeakReference<Context> mContext = new WeakReference<>(context);

        if (mContext.get() == null){
            return false;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext.get(),permission) == PackageManager.PERMISSION_DENIED){
                flag = false;
                mLackPermissions.add(permission);
            }
        }
        String[] lackPermissions = mLackPermissions.toArray(new String[mLackPermissions.size()]);
        if (lackPermissions.length == 0){
            return true;
        }
        // 请求权限
        ActivityCompat.requestPermissions((Activity) mContext.get(),lackPermissions, requstCode);
        return flag;
    }

    /**
     * 通过html标签获取大小彩色字符串
     * @param text1 大字
     * @param color1 大字的颜色
     * @param text2 小字
     * @param color2 小字的颜色
     * @return
     */
    public static Spanned htmlText(String text1,String color1, String text2, String color2){
        // Each part is wrapped in a font tag only when both its text and its color are present;
        // otherwise bare text is used. For example, ("12", "#FF0000", "km", null) gives "<font
        // color='#FF0000'>12</font>km". Text is not escaped, so any markup in it is parsed.
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isEmpty(color1) && !StringUtil.isEmpty(text1)){
            builder.append("<font color='");
            builder.append(color1);
            builder.append("'>");
            builder.append(text1);
            builder.append("</font>");
        }else if (!StringUtil.isEmpty(text1)){
            builder.append(text1);
        }

        if (!StringUtil.isEmpty(color2) && !StringUtil.isEmpty(text2)){
            builder.append("<font color='");
            builder.append(color2);
            builder.append("'>");
            builder.append(text2);
            builder.append("</font>");
        }else if (!StringUtil.isEmpty(text2)){
            builder.append(text2);
        }
        return Html.fromHtml(builder.toString());
    }

    /**
     * 复制
     * @param text
     */
    public static void copy(String text) throws NullPointerException {
        // The clip is built first; when no clipboard service exists, a NullPointerException with a
        // message is thrown and nothing is copied.
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label",text);
        if (cm == null){
            throw new NullPointerException("clipboardManager is null.");
        }
        cm.setPrimaryClip(clipData);
    }

    /**
     * 声音、震动提醒
     * @param needVoice 是否打开声音
     */
    public static void remind(boolean needVoice){
        // Without user data, it vibrates and sounds when asked. With user data, each effect
        // follows its own switch. shock and sound check the same switches again themselves.
        if (Cache.userData == null){
            shock();
            if (needVoice){
                sound();
            }
        }else {
            if (Cache.userData.isShock()){
                shock();
            }
            if (needVoice){
                if (Cache.userData.isVoice()){
                    sound();
                }
            }
        }
    }

    private static void shock() {
        // Skips vibration only when user data exists and vibration is switched off.
        if (Cache.userData != null && !Cache.userData.isShock()){
            return;
        }
        // 震动
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null){
            return;
        }
        // Vibrates for 500 ms, then issues a pattern of zero delay and 500 ms on; a repeat index
        // of -1 means it plays once. Vibrator calls need the VIBRATE permission.
        vibrator.vibrate(500);
        vibrator.vibrate(new long[]{0, 500}, -1);
    }

    private static void sound() {
        // Skips the sound only when user data exists and sound is switched off.
        if (Cache.userData != null && !Cache.userData.isVoice()){
            return;
        }
        // 声音
        try {
            // The player is created and prepared once, then reused for every later sound; a failed
            // one is released so the next sound builds it again. All exceptions are swallowed so a
            // missing ringtone never breaks the caller.
            if (player == null){
                player = new MediaPlayer();
                final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                player.setDataSource(getContext(), uri);
                player.prepare();
            }
            // After a completed playback, start on the reused player plays the tone again from the
            // beginning; looping is turned off so each call plays once.
            player.start();
            player.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null){
                player.release();
                player = null;
            }
        }
    }

    /**
     * 安装apk
     * @param file
     */
    public static void installPackage(File file) {
        // A null or missing file returns silently, without logging.
        if (file == null){
            return;
        }
        if (!file.exists())
        {
            return ;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            String type = "application/vnd.android.package-archive";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags overwrites the NEW_TASK flag set above, so on this branch the intent
                // carries only the read grant. It is launched from an Activity below, which does
                // not require NEW_TASK.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(getContext(), "com.lorsalia.sp.fileprovider", file);
                intent.setDataAndType(uri, type);
            } else {
                uri = Uri.fromFile(file);
                intent.setDataAndType(uri, type);
            }

            // The installer is started from the MainActivity instance returned by Cache; when that
            // is null, nothing happens.
            Activity activity = Cache.getAct(MainActivity.class);
            if (activity == null){
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as getUriForFile rejecting an unknown authority, is only logged.
            logE("安装失败="+e.toString());
        }
    }


    public static void skipCallPhone(String phoneNumber){
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not
        // place the call. NEW_TASK is required because the app context is not an Activity.
        if (!StringUtil.isEmpty(phoneNumber)){
            Uri uri = Uri.parse("tel:"+phoneNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * 图片的缩放方法
     *
     * @param bitmap:对象
     * @param w：要缩放的w
     * @param h：要缩放的h
     * @return newBmp:新图片
     */

    public static Bitmap resizeBitmap(Bitmap bitmap,int w, int h){
     int width = bitmap.getWidth();

     int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales each axis independently. For example, 400×200 resized to 100×100 uses factors
        // 0.25 and 0.5. The result is a new bitmap and the source is left as it is.
        matrix.postScale((float) w / width, (float) h / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        return resizedBitmap;

    }
    /**
     * 转化图片成圆角
     *
     * @param
     *            bitmap 传入Bitmap对象
     * @param
     *            pixels 圆角半径
     * @return Bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        // The output is transparent ARGB, so the cut-off corners can stay see-through.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888); // 创建一个相同大小的Bitmap
        Canvas canvas = new Canvas(output); // 创建Canvas
        // Only the mask's alpha matters under SRC_IN; any opaque color gives the same result.
        final int color = 0xff424242; // 设置颜色
        final Paint paint = new Paint(); // 创建画笔
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 创建Rect
        final RectF rectF = new RectF(rect); // 创建RectF

        paint.setAntiAlias(true); // 设置抗锯齿
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0); // 设置背景颜色
        paint.setColor(color); // 设置画笔颜色

        // Draws the opaque rounded mask; pixels is the corner radius in pixels.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap takes the mask's
        // rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
