/*
 * Owns the socket session with the server: one instance per Application wraps a SocketClient,
 * turns outgoing commands into one-line JSON objects, and turns incoming lines into events. Sends
 * run in call order on a single writer thread. Lines arrive on the SocketClient reading thread,
 * where a pushed chat image is downloaded first, and are then handled on the main thread. Replies
 * become ServerEvent or SocketEvent result codes, while pushes are saved to the database, raise a
 * notification unless the matching page is open, and are then fired. Each event goes first to the
 * service bus, then to the UI bus.
 */
package com.branolor.woxiao_teacher.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.MyBroadcastReceiver;
import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.view.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与服务器的Socket通信: 连接, 登录, 发送指令, 处理服务器的回复和推送。
 * 结果以SocketEvent/ServerEvent在主线程发到 serviceEventBus 和 uiEventBus
 */
public class MyServerHandler {
    private static final String TAG = "MyServerHandler";

    /**
     * Public static lock that guards creation and replacement of the shared instance.
     */
    public static Object threadLock = new Object();
    private static MyServerHandler instance;

    public MyApp myApp;
    public SocketClient socketClient;
    /** 为true时断开后自动重连 */
    public volatile boolean onUse = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 发送在这个线程里进行, 不占用主线程
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    private MyServerHandler(Context context) {
        myApp = (MyApp) context;
        socketClient = new SocketClient(this);
    }

    public static MyServerHandler getInstance(Context context) {
        synchronized (threadLock) {
            Context app = context.getApplicationContext();
            // 属于另一个Application的旧实例停止使用
            if (instance == null || instance.myApp != app) {
                // Clearing onUse before stopping the network keeps the old instance from
                // reconnecting after its socket is closed.
                if (instance != null) {
                    instance.onUse = false;
                    instance.socketClient.netWorkStop();
                }
                instance = new MyServerHandler(app);
            }
            return instance;
        }
    }

    public void connectToServer() {
        socketClient.connect();
    }

    // ---------------- 发送 ----------------

    private static String json(Object... keyValues) {
        // Reads its arguments as key, value pairs: json("Cmd", "Test") yields {"Cmd":"Test"}. An
        // odd count throws ArrayIndexOutOfBoundsException, and a null value removes its key, so
        // the JSON simply lacks that key.
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, such as one for a non-finite double, is only logged, and the pairs
            // already put are still returned.
            LogUtil.e(TAG, e.getMessage());
        }
        return o.toString();
    }

    /** 发送一行; 发不出去时以 failWhat 的ServerEvent回复 -1 (failWhat为0时不回复) */
    private void send(final String line, final int failWhat) {
        // The single-thread executor keeps sends in call order and off the caller's thread; a
        // failed write reports -1, the same code handle uses when a reply lacks Result.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                if (!socketClient.send(line) && failWhat > 0) {
                    post(new ServerEvent(failWhat, -1));
                }
            }
        });
    }

    public void login_Connect(String sessionKey) {
        // Both the server reply and a send failure arrive as ServerEvent 1.
        send(json("Cmd", "Login", "SessionKey", sessionKey), 1);
    }

    /** 在线测试, 回复为SocketEvent 2; 未连接时先连接 */
    public void send_Ative_Test() {
        // When offline it only reconnects, and only when a non-empty session key is stored; no
        // test line is sent in that call.
        if (!socketClient.isOnLine) {
            if (!"".equals(myApp.getMySharedPreference().getSessionKey())) {
                connectToServer();
            }
            return;
        }
        // A failWhat of 0 means a failed test write raises no event; a reply arrives as
        // SocketEvent 2.
        send(json("Cmd", "Test"), 0);
    }

    public void send_HomeWork(String sessionKey, int userID, int classID, int courseID, String content,
                              String sdate, String reserve) {
        send(json("Cmd", "HomeWork", "SessionKey", sessionKey, "UserID", userID, "ClassID", classID,
                "CourseID", courseID, "Content", content, "SDate", sdate, "Reserve", reserve), 5);
    }

    public void send_Notice(String sessionKey, int userID, String userName, String range, String content,
                            String sdate, String reserve) {
        send(json("Cmd", "Notice", "SessionKey", sessionKey, "UserID", userID, "UserName", userName,
                "Range", range, "Content", content, "SDate", sdate, "Reserve", reserve), 6);
    }

    public void send_TeacherNotice(String sessionKey, int userID, String userName, int sendMode, String targetIDs,
                                   String content, String sdate, String reserve) {
        send(json("Cmd", "TeacherNotice", "SessionKey", sessionKey, "UserID", userID, "UserName", userName,
                "SendMode", sendMode, "TargetIDs", targetIDs, "Content", content, "SDate", sdate,
                "Reserve", reserve), 7);
    }

    /** 先存入聊天记录, 再发送; 结果为ServerEvent 8 */
    public void send_Chat(String sessionKey, ChatMsgEntity msg) {
        // The message is stored with flag 0 before sending, so it appears in the history even if
        // the send fails.
        WoXiaoDbHelper.getInstance(myApp).addChatMsg(myApp.getMySharedPreference().getUserID(), msg, 0);
        send(json("Cmd", "Chat", "SessionKey", sessionKey, "TargetType", msg.getTarget_Type(),
                "TargetID", msg.getTarget_ID(), "MsgType", msg.getChat_Msg_Type(), "Content", msg.getContent(),
                "SDate", msg.getsDate()), 8);
    }

    /** 把发送的内容放到状态报告那一行 */
    public void addStatusReport(String content) {
        WoXiaoDbHelper.getInstance(myApp).updateStatusReport(myApp.getMySharedPreference().getUserID(), content);
    }

    // ---------------- 接收 (SocketClient的读线程调用) ----------------

    void onConnected() {
        // Hops to the main thread so the alarm is set and SocketEvent 0 is fired there; fire is
        // called directly because this code already runs on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setAlarm();
                fire(new SocketEvent(0));
            }
        });
    }

    void onDisconnected() {
        post(new SocketEvent(1));
    }

    void onLine(String line) {
        // A line that is not a JSON object is logged and dropped without any event.
        final JSONObject o;
        try {
            o = new JSONObject(line);
        } catch (JSONException e) {
            LogUtil.e(TAG, "bad line: " + line);
            return;
        }
        // 图片聊天先下载小图
        if ("PushChat".equals(o.optString("Cmd")) && o.optInt("MsgType") == 1) {
            // The thumbnail is saved under <SD
            // path>/<userID>/ChatImg/<FromType><FromID>/<ImageID>.jpg; for example FromType 1 and
            // FromID 25 give the folder 125.
            String path = myApp.getMySharedPreference().getAppSDCardPath() + "/"
                    + myApp.getMySharedPreference().getUserID() + "/ChatImg/"
                    + o.optInt("FromType") + o.optInt("FromID");
            String imageID = o.optString("Content");
            // Downloads on the reading thread, so the thumbnail is on disk before ServerEvent 2
            // reaches the UI, and no further line is read until the download ends; a failed
            // download is ignored and the chat is still handled.
            MyHttpHandler.download(new MyHttpHandler(myApp).getImageUrl(2, myApp.getMySharedPreference().getSessionKey())
                    + "&Size=1&ImageID=" + imageID, path, imageID + ".jpg");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handle(o);
            }
        });
    }

    private void handle(JSONObject o) {
        // Runs before the command switch, so every parsed line, even one with an unknown Cmd,
        // updates the last message time.
        myApp.getMySharedPreference().setLastMessageTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        String cmd = o.optString("Cmd");
        if ("Login".equals(cmd)) {
            // A reply without Result becomes -1, the same code a failed send produces.
            fire(new ServerEvent(1, o.optInt("Result", -1)));
        } else if ("Test".equals(cmd)) {
            fire(new SocketEvent(2, o.optString("Msg")));
        } else if ("HomeWork".equals(cmd)) {
            fire(new ServerEvent(5, o.optInt("Result", -1)));
        } else if ("Notice".equals(cmd)) {
            fire(new ServerEvent(6, o.optInt("Result", -1)));
        } else if ("TeacherNotice".equals(cmd)) {
            fire(new ServerEvent(7, o.optInt("Result", -1)));
        } else if ("Chat".equals(cmd)) {
            fire(new ServerEvent(8, o.optInt("Result", -1)));
        } else if ("PushChat".equals(cmd)) {
            receiveChat(o);
        } else if ("PushNotice".equals(cmd)) {
            receiveNotice(o);
        } else if ("PushHomeWork".equals(cmd)) {
            receiveHomeWork(o);
        } else {
            LogUtil.e(TAG, "unknown Cmd: " + cmd);
        }
    }

    private void receiveChat(JSONObject o) {
        ChatMsgEntity msg = new ChatMsgEntity();
        msg.setChat_Msg_InOrOut(ChatMsgViewAdapter.MSG_ITEMS_IN);
        msg.setChat_Msg_Type(o.optInt("MsgType"));
        msg.setContent(o.optString("Content"));
        msg.setTarget_Type(o.optInt("FromType"));
        msg.setTarget_ID(o.optInt("FromID"));
        msg.setsDate(WoXiaoDbHelper.normalDate(o.optString("SDate")));
        // An open conversation stores flag 0 and skips the notification; any other conversation
        // stores 1 and notifies. ServerEvent 2 is fired in both cases.
        boolean open = isOpenChat(msg.getTarget_Type(), msg.getTarget_ID());
        WoXiaoDbHelper.getInstance(myApp).addChatMsg(myApp.getMySharedPreference().getUserID(), msg, open ? 0 : 1);
        notifyUnlessOpen(open);
        fire(new ServerEvent(2, msg));
    }

    private void receiveNotice(JSONObject o) {
        int userID = myApp.getMySharedPreference().getUserID();
        String content = o.optString("Content");
        WoXiaoDbHelper.getInstance(myApp).addNotice(userID, o.optString("SendUserName"), content,
                o.optString("SDate"), o.optInt("MsgID"));
        // A notice counts as open when the current chat target is type 2 with the user's own id;
        // for example type 2 and id 37 for user 37.
        notifyUnlessOpen(isOpenChat(2, userID));
        fire(new ServerEvent(3, content));
    }

    private void receiveHomeWork(JSONObject o) {
        HomeWorkEntity hw = new HomeWorkEntity();
        hw.setSchoolName(o.optString("SchoolName"));
        hw.setSectID(o.optInt("SectID"));
        hw.setCourseID(o.optInt("CourseID"));
        hw.setCourseName(o.optString("CourseName"));
        hw.setStudName(o.optString("StudName"));
        hw.setContent(o.optString("Content"));
        hw.setsDate(WoXiaoDbHelper.normalDate(o.optString("SDate")));
        hw.setTeacherID(o.optInt("TeacherID"));
        WoXiaoDbHelper.getInstance(myApp).addHomeWork(myApp.getMySharedPreference().getUserID(), hw, o.optInt("MsgID"));
        // Homework counts as open for target type 3 with the pushed CourseID.
        notifyUnlessOpen(isOpenChat(3, hw.getCourseID()));
        fire(new ServerEvent(4, hw));
    }

    private boolean isOpenChat(int targetType, int targetID) {
        // Both the stored current chat type and the stored id must equal the given pair.
        return myApp.getCurrent_Chat_TargetType() == targetType && myApp.getCurrent_Chat_TargetID() == targetID;
    }

    private void notifyUnlessOpen(boolean open) {
        if (!open) {
            Notifier.setMessageNotification(myApp);
        }
    }

    /** 连接成功后设置定时唤醒 (每ALARMTIMING一次 ALARMSERVICE 广播) */
    private void setAlarm() {
        Intent intent = new Intent(myApp, MyBroadcastReceiver.class);
        intent.setAction(Constants.ALARMSERVICE);
        // Every call uses the same intent and request code 0, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and setRepeating replaces the previous alarm instead of adding another
        // after each reconnect.
        PendingIntent operation = PendingIntent.getBroadcast(myApp, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) myApp.getSystemService(Context.ALARM_SERVICE);
        // The first trigger comes one ALARMTIMING after now and then repeats at that interval;
        // RTC_WAKEUP wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.ALARMTIMING,
                Constants.ALARMTIMING, operation);
    }

    private void post(final MyServerEvent event) {
        // Lets the reader and writer threads hand events to the main thread, where fire must run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fire(event);
            }
        });
    }

    private void fire(MyServerEvent event) {
        // Service bus subscribers see each event before UI bus subscribers.
        myApp.getServiceEventBus().post(event);
        myApp.getUiEventBus().post(event);
    }
}
