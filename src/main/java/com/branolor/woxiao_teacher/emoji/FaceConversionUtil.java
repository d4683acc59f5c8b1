/*
 * Replaces bracketed tags in text with small emoji images read from the app's assets. getFileText
 * fills a tag-to-file-name map from the table file. getExpressionString then finds tags in a
 * string and lays ImageSpans over the ones in the map, so the table must be loaded first or
 * nothing is replaced. The single instance from getInstace keeps its map across calls.
 */
package com.branolor.woxiao_teacher.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: 文字中的 [微笑] 这类标签换成表情图片
 * 表情表 assets/emoji.txt 每行 "图片文件名,[标签]", 图片在 assets/emoji/ 下
 */
public class FaceConversionUtil {

    private static final String EMOJI_TABLE = "emoji.txt";
    private static final String EMOJI_FOLDER = "emoji/";
    /** 表情显示大小 (dp) */
    private static final int EMOJI_SIZE = 20;

    private static FaceConversionUtil mFaceConversionUtil;

    /** 标签 -> 图片文件名 */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 读取表情表
     */
    public void getFileText(Context context) {
        BufferedReader br = null;
        try {
            // The table is read as UTF-8, so non-ASCII tags keep their text.
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_TABLE), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines that do not split into exactly two parts, such as blank lines or lines
                // with extra commas, are skipped. Both parts are trimmed, so spaces around the
                // comma do not matter.
                String[] parts = line.trim().split(",");
                if (parts.length == 2) {
                    // The tag is the key and the file name the value. A repeated tag keeps the
                    // last file name read.
                    emojiMap.put(parts[1].trim(), parts[0].trim());
                }
            }
        } catch (IOException e) {
            // An unreadable table is only logged, and entries read before the error stay in the
            // map.
            LogUtil.e("FaceConversionUtil", "getFileText " + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把文字中的表情标签换成图片
     */
    public SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        // Matches an opening bracket, one or more non-bracket characters and a closing bracket. In
        // "a[x]b" the match spans indexes 1 to 4, end exclusive. "[]" does not match, and in
        // "[[x]]" only the inner "[x]" does.
        Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(str);
        while (matcher.find()) {
            String fileName = emojiMap.get(matcher.group());
            // Bracketed text that is not in the table stays as plain text.
            if (fileName == null) {
                continue;
            }
            // Each match decodes its image from assets again; nothing is cached.
            Bitmap bitmap = getEmojiBitmap(context, fileName);
            if (bitmap != null) {
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either
                // edge.
                spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private Bitmap getEmojiBitmap(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(EMOJI_FOLDER + fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A file that is not a decodable image yields null, and the tag stays as text.
            if (bitmap == null) {
                return null;
            }
            // Scales to a square of EMOJI_SIZE dp converted to pixels, so emoji keep the same
            // physical size across screen densities.
            int size = ToolUtils.dip2px(context, EMOJI_SIZE);
            return ToolUtils.zoomBitmap(bitmap, size, size);
        } catch (IOException e) {
            LogUtil.e("FaceConversionUtil", "getEmojiBitmap " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
