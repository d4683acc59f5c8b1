/*
 * Collects static helpers for external storage paths and files, avatar and image URIs, saving and
 * scaling bitmaps, clipboard copy, section and class names, screen size, dp conversion and the
 * version code. convertClassName relies on convetSectName: it splits a numeric class code into a
 * section and a class number, and uses them only when no class name is given.
 */
package com.branolor.woxiao_teacher.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 常用工具
 */
public class ToolUtils {

    /**
     * Index 0 is empty, so section IDs 1 to 3 index the array directly.
     */
    private static final String[] SECT_NAMES = {"", "小学", "初中", "高中"};

    /**
     * SD卡是否存在
     */
    public static boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡根目录
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 创建文件夹, 已存在或创建成功返回true
     */
    public static boolean createFolder(String path) {
        File folder = new File(path);
        // An existing folder returns true without calling mkdirs. A plain file at that path gives
        // false, because mkdirs then fails.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * 头像Uri: iconPath/icon_&lt;type&gt;_&lt;id&gt;.jpg, 没有则为默认头像
     */
    public static Uri getIconToUri(Context ctx, String iconPath, int type, int id) {
        // The name is Constants.USER_ICON followed by type, "_" and id, so type 1 and id 25 end in
        // "1_25.jpg".
        File file = new File(iconPath, Constants.USER_ICON + type + "_" + id + ".jpg");
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        // Falls back to an android.resource URI for the bundled default icon, addressed by its
        // resource ID.
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.mipmap.no_body_icon);
    }

    /**
     * 图片文件的Uri
     */
    public static Uri getImageToUri(Context ctx, String path, String name) {
        return Uri.fromFile(new File(path, name));
    }

    /**
     * 文件是否存在
     */
    public static boolean existFile(String path, String name) {
        return new File(path, name).exists();
    }

    /**
     * 保存为jpg文件
     */
    public static boolean SaveImage(Bitmap bm, String path, String name) {
        // The result is not checked here; if the folder is missing, opening the stream throws and
        // the method returns false.
        createFolder(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path, name));
            bm.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGEQUALITY_DOWN, out);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e("ToolUtils", "SaveImage " + e.getMessage());
            return false;
        } finally {
            // The finally block closes the stream on both the success and the failure path; a
            // failure to close is only printed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 大图缩成聊天中显示的小图 (长边不超过120dp)
     */
    public static Bitmap cropChatImageToBitmap(Context ctx, Bitmap bm) {
        // The limit is in pixels, so 120 dp at density 2 gives 240.
        int max = dip2px(ctx, 120);
        int w = bm.getWidth();
        int h = bm.getHeight();
        // A bitmap already within the limit is returned as the same object, not as a copy.
        if (w <= max && h <= max) {
            return bm;
        }
        float scale = (float) max / Math.max(w, h);
        // Scaling by the longer side keeps the aspect ratio, so 960x480 with a limit of 240
        // becomes 240x120. Math.max keeps a very thin side such as 2000x1 at 1 pixel instead of
        // rounding it to 0.
        return zoomBitmap(bm, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }

    /**
     * 缩放到指定大小
     */
    public static Bitmap zoomBitmap(Bitmap bm, int width, int height) {
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creating the bitmap with the matrix sizes the result to the rotated bounds, so a
        // 90-degree turn swaps width and height.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copy(String text, Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 学段名称: 1 小学, 2 初中, 3 高中
     */
    public static String convetSectName(int sectID) {
        // 0, negative IDs and IDs from 4 upward all give "".
        if (sectID > 0 && sectID < SECT_NAMES.length) {
            return SECT_NAMES[sectID];
        }
        return "";
    }

    /**
     * 班级名称: 有班级名用班级名, 否则用学段加班号;
     * 班级代码为学段ID后接三位班号, 如 1101 为 小学101班
     */
    public static String convertClassName(int classCode, String className) {
        // A null or all-blank name falls through to the built name.
        if (className != null && !"".equals(className.trim())) {
            return className.trim();
        }
        // The code 2105 gives section 2, "初中", plus 105 and "班". A code below 1000, such as 101,
        // has section 0 and gives "101班".
        return convetSectName(classCode / 1000) + (classCode % 1000) + "班";
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, so 120 dp at density 1.5 gives 180.5, which
        // becomes 180.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 版本号 (versionCode)
     */
    public static String getAPPVersion(Context ctx) {
        try {
            // Returns versionCode as text, or "0" when the package cannot be found.
            return String.valueOf(ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
