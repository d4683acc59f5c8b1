/*
 * Performs blocking HTTP calls to the school web service without tying up the calling thread. Each
 * public request starts a new Thread that goes through the static request method, which does a
 * GET, or a POST when a body is given, and yields the response bytes or null. Results come back
 * either as Handler messages with a one-key Bundle or as HttpEvents posted through a main-thread
 * Handler to the UI event bus. The init methods write contact JSON into the database, and
 * downloadIcon later reads those tables, so icons cover only contacts stored before it is called.
 */
package com.branolor.woxiao_teacher.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联网获取数据 (Web服务), 在后台线程请求, 结果交回主线程
 */
public class MyHttpHandler {
    private static final String TAG = "MyHttpHandler";
    /**
     * Static Handler bound to the main Looper; postEvent goes through it so UI bus subscribers
     * receive HttpEvents on the main thread, whichever worker produced them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private MyApp myApp;

    public MyHttpHandler(Context context) {
        // Keeps only the application context; the cast requires the Application class to be MyApp
        // and throws ClassCastException otherwise.
        mContext = context.getApplicationContext();
        myApp = (MyApp) mContext;
    }

    public static String getJSONUrl(int type, String sessionKey) {
        // Builds the list endpoint, where type selects the list; for example type 4 with key K
        // gives GetJson.ashx?Type=4&SessionKey=K for the taught classes.
        return Constants.HTTPURL + "GetJson.ashx?Type=" + type + "&SessionKey=" + sessionKey;
    }

    public String getImageUrl(int type, String sessionKey) {
        return Constants.HTTPURL + "Image.ashx?Type=" + type + "&SessionKey=" + sessionKey;
    }

    public String getValidateActivityUrl(int type, String mobile, String md5pwd) {
        return Constants.HTTPURL + "Validate.ashx?Type=" + type + "&Mobile=" + mobile + "&Pwd=" + md5pwd;
    }

    /** 请求结果的正文, 失败时为null */
    static byte[] request(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 10 s and each read up to 20 s; a timeout surfaces as an
            // IOException and so ends in a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // A null body keeps the default GET; any non-null body, even an empty one, switches to
            // a form-encoded POST.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Only status 200 counts as success; every other code, including other 2xx codes, is
            // logged and turned into null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, url + " HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the stream in 4 KB chunks until read returns -1, so the whole body is held in
            // memory before it is returned.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            LogUtil.e(TAG, url + " err:" + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String getString(String url) {
        byte[] bytes = request(url, null);
        return bytes == null ? null : new String(bytes, java.nio.charset.Charset.forName("UTF-8"));
    }

    /** 下载到path/fileName, 在调用者的线程里执行 */
    static boolean download(String url, String path, String fileName) {
        // Blocks the caller for the whole transfer; MyServerHandler calls this directly from its
        // socket reading thread.
        byte[] bytes = request(url, null);
        if (bytes == null) {
            return false;
        }
        try {
            // The mkdirs result is ignored; a folder that cannot be created shows up when opening
            // the file throws IOException, and the method then returns false. An existing file
            // with the same name is overwritten.
            new File(path).mkdirs();
            FileOutputStream out = new FileOutputStream(new File(path, fileName));
            out.write(bytes);
            out.close();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "download " + fileName + " err:" + e.getMessage());
            return false;
        }
    }

    private static void sendMessage(final Handler handler, int what, String key, String value) {
        // obtainMessage ties the message to this handler, so the reply runs on that handler's
        // Looper thread rather than on the worker thread.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private void postEvent(final HttpEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                myApp.getUiEventBus().post(event);
            }
        });
    }

    /** GET请求, 结果为Bundle "JSON" (失败时为空串) */
    public void getHttpJson(final String url, final Handler handler, final int what) {
        // Starts a new thread per call; a failed request is reported as an empty string, the same
        // as an empty response body.
        new Thread() {
            public void run() {
                String json = getString(url);
                sendMessage(handler, what, "JSON", json == null ? "" : json);
            }
        }.start();
    }

    public void login(String mobile, String md5pwd, Handler handler, int what) {
        getHttpJson(Constants.HTTPURL + "Login.ashx?Mobile=" + mobile + "&Pwd=" + md5pwd, handler, what);
    }

    /** POST请求 (params为表单, 可为null), 结果为Bundle "Result" (失败时为"3") */
    public void postHttp(final String url, final Map<String, String> params, final Handler handler, final int what) {
        new Thread() {
            public void run() {
                // Builds an application/x-www-form-urlencoded body; with null params it stays
                // empty but still goes out as a POST.
                StringBuilder form = new StringBuilder();
                try {
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (form.length() > 0) {
                                form.append('&');
                            }
                            // URLEncoder escapes both key and value and turns spaces into plus
                            // signs, so Name "a b&c" becomes Name=a+b%26c.
                            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
                byte[] bytes = request(url, form.toString().getBytes(java.nio.charset.Charset.forName("UTF-8")));
                // The reply body is trimmed, so surrounding whitespace or line breaks do not
                // change the result code.
                sendMessage(handler, what, "Result",
                        bytes == null ? "3" : new String(bytes, java.nio.charset.Charset.forName("UTF-8")).trim());
            }
        }.start();
    }

    /** 下载文件, 成功发what, 失败发9999 */
    public void downloadFile(final String url, final String path, final String fileName, final Handler handler, final int what) {
        new Thread() {
            public void run() {
                // Reports success with the caller's what and any failure with 9999, so a caller
                // must not use 9999 as its own code.
                handler.sendEmptyMessage(download(url, path, fileName) ? what : 9999);
            }
        }.start();
    }

    public void initContacts_Teacher(String json) {
        // The array is parsed before the database call, so malformed JSON is logged and the stored
        // teacher contacts stay as they were; the parent variant below behaves the same.
        try {
            WoXiaoDbHelper.getInstance(mContext).replaceContacts_Teacher(
                    myApp.getMySharedPreference().getUserID(), new JSONArray(json));
        } catch (JSONException e) {
            LogUtil.e(TAG, "initContacts_Teacher " + e.getMessage());
        }
    }

    public void initContacts_Family(String json) {
        try {
            WoXiaoDbHelper.getInstance(mContext).replaceContacts_Family(
                    myApp.getMySharedPreference().getUserID(), new JSONArray(json));
        } catch (JSONException e) {
            LogUtil.e(TAG, "initContacts_Family " + e.getMessage());
        }
    }

    /** 下载所有联系人头像到 AppIconPath/icon_类型_ID.jpg (教师1, 家长0) */
    public void downloadIcon(final String sessionKey) {
        int userID = myApp.getMySharedPreference().getUserID();
        final String iconPath = myApp.getMySharedPreference().getAppIconPath();
        // The id list is collected on the calling thread, which also does the database reads,
        // before the download thread starts.
        final List<int[]> icons = new ArrayList<int[]>();
        for (Contacts_TeacherEntity t : WoXiaoDbHelper.getInstance(mContext).getContacts_TeacherList(userID)) {
            icons.add(new int[]{1, t.getTeacherID()});
        }
        for (Contacts_FamilyEntity f : WoXiaoDbHelper.getInstance(mContext).getContacts_FamilyList(userID)) {
            icons.add(new int[]{0, f.getUserID()});
        }
        new Thread() {
            public void run() {
                // Downloads run one after another and each result is ignored, so one failed avatar
                // does not stop the rest.
                for (int[] icon : icons) {
                    download(getImageUrl(1, sessionKey) + "&UserType=" + icon[0] + "&UserID=" + icon[1],
                            iconPath, "icon_" + icon[0] + "_" + icon[1] + ".jpg");
                }
            }
        }.start();
    }

    /** 取JSON列表并用Gson解析, 失败或空时为null, 结果为HttpEvent(what) */
    private <T> void getList(final int type, final String sessionKey, final Type listType, final int what,
                             final boolean emptyAsNull) {
        new Thread() {
            public void run() {
                // Stays null when the request fails or Gson throws; Gson also returns null for an
                // empty or literal null body.
                List<T> list = null;
                String json = getString(getJSONUrl(type, sessionKey));
                try {
                    if (json != null) {
                        list = new Gson().fromJson(json, listType);
                    }
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "type " + type + " " + e.getMessage());
                }
                // With emptyAsNull an empty array [] is reported as null, the same as a failure;
                // without it, as for status reports, subscribers receive an empty list.
                if (list != null && list.isEmpty() && emptyAsNull) {
                    list = null;
                }
                postEvent(new HttpEvent(what, list));
            }
        }.start();
    }

    /** 任课班级 HttpEvent 1 */
    public void getCrsClass(String sessionKey) {
        // Each anonymous TypeToken subclass captures the full generic type so Gson builds the
        // right element class; web type 4 maps to event 1, and below 7 maps to 2, 5 to 3 and 6 to
        // 4.
        getList(4, sessionKey, new TypeToken<List<CrsClassEntity>>() {
        }.getType(), 1, true);
    }

    /** 全部教师 HttpEvent 2 */
    public void getAllTeacher(String sessionKey) {
        getList(7, sessionKey, new TypeToken<List<SelectorItemsEntity>>() {
        }.getType(), 2, true);
    }

    /** 部门 HttpEvent 3 */
    public void getSchDepts(String sessionKey) {
        getList(5, sessionKey, new TypeToken<List<SelectorItemsEntity>>() {
        }.getType(), 3, true);
    }

    /** 分组 HttpEvent 4 */
    public void getTeacherGroup(String sessionKey) {
        getList(6, sessionKey, new TypeToken<List<SelectorItemsEntity>>() {
        }.getType(), 4, true);
    }

    /** 状态报告 HttpEvent 5 */
    public void getStatusReport(String sessionKey) {
        // Web type 11 maps to event 5; emptyAsNull is false, so an empty report list still arrives
        // as a list.
        getList(11, sessionKey, new TypeToken<List<Message_BodyEntity>>() {
        }.getType(), 5, false);
    }

    /** 应用 HttpEvent 6 (每项 {标题, 地址}) */
    public void getWebApps(final String sessionKey) {
        new Thread() {
            public void run() {
                List<String[]> list = null;
                String json = getString(getJSONUrl(12, sessionKey));
                try {
                    if (json != null) {
                        // Each element becomes a String[] of title and url; optString returns an
                        // empty string for a missing key, so an item without Url still yields its
                        // title with an empty address.
                        JSONArray array = new JSONArray(json);
                        list = new ArrayList<String[]>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            list.add(new String[]{o.optString("Title"), o.optString("Url")});
                        }
                    }
                } catch (JSONException e) {
                    // One malformed element discards the whole list, so the event carries null; an
                    // empty array gives an empty list.
                    list = null;
                }
                postEvent(new HttpEvent(6, list));
            }
        }.start();
    }
}
