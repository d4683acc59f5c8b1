/*
 * Reads and writes the app's local SQLite data through the writable database from DBHelper: the
 * logged-in user, courses, teacher and parent contacts, chat history, the chat list, notices and
 * homework. Most tables tie rows to an account through Own_User_ID or User_ID, and most queries
 * filter on it. New messages, notices and homework are first inserted into their own table. Each
 * then goes through updateChatList, which keeps one Chat_List row per owner, target type and
 * target ID with the latest preview and date. Dates are stored both as text and as epoch
 * milliseconds in SDate2, and the chat, history and homework orderings use SDate2.
 */
package com.branolor.woxiao_teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地数据库读写 (DBHelper的数据库之上)
 */
public class WoXiaoDbHelper {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Lazy singleton. The first caller's context is reduced to the application context.
     */
    private static WoXiaoDbHelper instance;
    private Context mContext;

    private WoXiaoDbHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WoXiaoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WoXiaoDbHelper(context);
        }
        return instance;
    }

    /**
     * Fetches the database from DBHelper on every call instead of caching a handle. Methods that
     * need one handle, such as those running transactions, keep it in a local.
     */
    private SQLiteDatabase db() {
        return DBHelper.getInstance(mContext).getWritableDatabase();
    }

    /** 把 yyyyMMdd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss 统一成 yyyy-MM-dd HH:mm:ss, 空的用当前时间 */
    public static String normalDate(String sDate) {
        // Null input, or fewer than 8 characters after trimming, counts as no usable date, and the
        // current time is used. For example, a 5-character string yields now.
        if (sDate == null || sDate.trim().length() < 8) {
            return DateUtils.getCurrentDateTime(DATE_FORMAT);
        }
        return DateUtils.getDateToString(sDate.trim(), DATE_FORMAT);
    }

    private static long dateToLong(String sDate) {
        // Converts a string already in DATE_FORMAT to epoch milliseconds. Callers pass normalDate
        // output so the parse pattern matches.
        return DateUtils.getStringToDate(sDate, DATE_FORMAT).getTime();
    }

    private static String[] args(Object... values) {
        // rawQuery takes only string arguments, so each value goes through String.valueOf. For
        // example, args(7, 3) gives "7" and "3", and a null value becomes "null".
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private String queryString(String sql, String[] selectionArgs) {
        String result = "";
        Cursor c = db().rawQuery(sql, selectionArgs);
        // Only the first column of the first row is read. No row and SQL NULL both leave "", so
        // callers cannot tell a missing value from an empty one.
        if (c.moveToFirst() && c.getString(0) != null) {
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    public String getTeacherName(int userID, int teacherID) {
        return queryString("select TeacherName from Contacts_Teacher where Own_User_ID=? and TeacherID=?",
                args(userID, teacherID));
    }

    public String getUserName(int userID) {
        // The logged-in user's display name is kept in the TeacherName column of Users.
        return queryString("select TeacherName from Users where User_ID=?", args(userID));
    }

    public List<CourseEntity> getCourseList() {
        List<CourseEntity> list = new ArrayList<CourseEntity>();
        Cursor c = db().rawQuery("select CourseID,CourseName from Course", null);
        while (c.moveToNext()) {
            CourseEntity course = new CourseEntity();
            course.setCourseID(c.getInt(0));
            course.setCourseName(c.getString(1));
            list.add(course);
        }
        c.close();
        return list;
    }

    /** 登录成功后保存用户和课程 */
    public void saveLogin(int userID, String mobile, String md5pwd, String teacherName, String sex,
                          String sessionKey, List<CourseEntity> courses) {
        // One transaction: if any statement throws, endTransaction runs without
        // setTransactionSuccessful and rolls back. The previous user row and course list then stay
        // as they were.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Delete then insert replaces only this user's row. LoginStatus is set to 1 and
            // LastLoginTime to now.
            db.execSQL("delete from Users where User_ID=?", new Object[]{userID});
            db.execSQL("insert into Users (User_ID,Mobile,Password,TeacherName,Session_Key,Sex,LoginStatus,LastLoginTime) values(?,?,?,?,?,?,?,?)",
                    new Object[]{userID, mobile, md5pwd, teacherName, sessionKey, sex, 1,
                            DateUtils.getCurrentDateTime(DATE_FORMAT)});
            // Course has no owner column, so the whole table is replaced with the courses from the
            // latest login.
            db.execSQL("delete from Course");
            for (CourseEntity course : courses) {
                db.execSQL("insert into Course (CourseID,CourseName) values(?,?)",
                        new Object[]{course.getCourseID(), course.getCourseName()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateUserMobile(int userID, String mobile) {
        db().execSQL("update Users set Mobile=? where User_ID=?", new Object[]{mobile, userID});
    }

    /**
     * This column order must match the indexes read in toTeacher and the value order in
     * replaceContacts_Teacher. The insert puts Own_User_ID first, giving 11 placeholders.
     */
    private static final String TEACHER_COLUMNS = "TeacherID,TeacherName,TeacherName_PinYin,TeacherName_PinYin_Index,"
            + "TeacherMobile,TeacherMobileShort,Sex,Personal_MSG,SchoolID,SchoolName";
    /**
     * The same contract holds for toFamily and replaceContacts_Family: 12 columns plus
     * Own_User_ID, so 13 placeholders.
     */
    private static final String FAMILY_COLUMNS = "UserID,UserName,UserName_PinYin,UserName_PinYin_Index,"
            + "UserMobile,sex,Personal_MSG,StudID,appSectID,ClassID,SectName,StudName";

    private static String str(Cursor c, int i) {
        // Maps SQL NULL to "" so the entities built below never carry null text.
        return c.getString(i) == null ? "" : c.getString(i);
    }

    private Contacts_TeacherEntity toTeacher(Cursor c) {
        Contacts_TeacherEntity t = new Contacts_TeacherEntity();
        t.setTeacherID(c.getInt(0));
        t.setTeacherName(str(c, 1));
        t.setTeacherName_PinYin(str(c, 2));
        t.setTeacherName_PinYin_Index(str(c, 3));
        t.setTeacherMobile(str(c, 4));
        t.setTeacherMobileShort(str(c, 5));
        t.setSex(str(c, 6));
        t.setPersonal_MSG(str(c, 7));
        t.setSchoolID(c.getInt(8));
        t.setSchoolName(str(c, 9));
        return t;
    }

    private Contacts_FamilyEntity toFamily(Cursor c) {
        Contacts_FamilyEntity f = new Contacts_FamilyEntity();
        f.setUserID(c.getInt(0));
        f.setUserName(str(c, 1));
        f.setUserName_PinYin(str(c, 2));
        f.setUserName_PinYin_Index(str(c, 3));
        f.setMobile(str(c, 4));
        f.setSex(str(c, 5));
        f.setPersonal_MSG(str(c, 6));
        f.setStudID(c.getInt(7));
        f.setAppSectID(c.getInt(8));
        f.setClassID(str(c, 9));
        f.setSectName(str(c, 10));
        f.setStudName(str(c, 11));
        return f;
    }

    public List<Contacts_TeacherEntity> getContacts_TeacherList(int userID) {
        List<Contacts_TeacherEntity> list = new ArrayList<Contacts_TeacherEntity>();
        // Sorted by pinyin index and then by full pinyin, so the teacher adapter's first match for
        // an initial is the start of that letter's group.
        Cursor c = db().rawQuery("select " + TEACHER_COLUMNS + " from Contacts_Teacher where Own_User_ID=?"
                + " order by TeacherName_PinYin_Index,TeacherName_PinYin", args(userID));
        while (c.moveToNext()) {
            list.add(toTeacher(c));
        }
        c.close();
        return list;
    }

    public List<Contacts_FamilyEntity> getContacts_FamilyList(int userID) {
        List<Contacts_FamilyEntity> list = new ArrayList<Contacts_FamilyEntity>();
        Cursor c = db().rawQuery("select " + FAMILY_COLUMNS + " from Contacts_Family where Own_User_ID=?"
                + " order by UserName_PinYin_Index,UserName_PinYin", args(userID));
        while (c.moveToNext()) {
            list.add(toFamily(c));
        }
        c.close();
        return list;
    }

    /**
     * Returns null when this owner has no such teacher. If several rows match, the first row the
     * cursor returns is used.
     */
    public Contacts_TeacherEntity getContacts_Teacher(int userID, int id) {
        Contacts_TeacherEntity t = null;
        Cursor c = db().rawQuery("select " + TEACHER_COLUMNS + " from Contacts_Teacher where Own_User_ID=? and TeacherID=?",
                args(userID, id));
        if (c.moveToFirst()) {
            t = toTeacher(c);
        }
        c.close();
        return t;
    }

    public Contacts_FamilyEntity getContacts_Family(int userID, int id) {
        Contacts_FamilyEntity f = null;
        Cursor c = db().rawQuery("select " + FAMILY_COLUMNS + " from Contacts_Family where Own_User_ID=? and UserID=?",
                args(userID, id));
        if (c.moveToFirst()) {
            f = toFamily(c);
        }
        c.close();
        return f;
    }

    /** 用服务器的教师列表替换该用户的教师联系人 */
    public void replaceContacts_Teacher(int userID, JSONArray array) throws JSONException {
        // The delete and every insert commit together. If an array element is not an object,
        // getJSONObject throws, the transaction rolls back, and the old contacts stay in place.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.execSQL("delete from Contacts_Teacher where Own_User_ID=?", new Object[]{userID});
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optInt and optString give 0 and "" for missing keys, so an incomplete entry is
                // stored with defaults instead of failing.
                db.execSQL("insert into Contacts_Teacher (Own_User_ID," + TEACHER_COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{userID, o.optInt("TeacherID"), o.optString("TeacherName"),
                                o.optString("TeacherName_PinYin"), o.optString("TeacherName_PinYin_Index"),
                                o.optString("TeacherMobile"), o.optString("TeacherMobileShort"), o.optString("Sex"),
                                o.optString("Personal_MSG"), o.optInt("SchoolID"), o.optString("SchoolName")});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 用服务器的家长列表替换该用户的家长联系人 */
    public void replaceContacts_Family(int userID, JSONArray array) throws JSONException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.execSQL("delete from Contacts_Family where Own_User_ID=?", new Object[]{userID});
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Some JSON keys differ in case from the column names; for example, AppSectID is
                // stored into appSectID and Sex into sex.
                db.execSQL("insert into Contacts_Family (Own_User_ID," + FAMILY_COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{userID, o.optInt("UserID"), o.optString("UserName"),
                                o.optString("UserName_PinYin"), o.optString("UserName_PinYin_Index"),
                                o.optString("UserMobile"), o.optString("Sex"), o.optString("Personal_MSG"),
                                o.optInt("StudID"), o.optInt("AppSectID"), o.optString("ClassID"),
                                o.optString("SectName"), o.optString("StudName")});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<ChatMsgEntity> getChatList(int userID) {
        List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
        // Newest conversation first by SDate2. The HaveNew column reaches callers through
        // setChat_Msg_Type.
        Cursor c = db().rawQuery("select TargetType,Target_User_ID,PreviewMSG,LastChatDate,HaveNew from Chat_List"
                + " where Own_User_ID=? order by SDate2 desc", args(userID));
        while (c.moveToNext()) {
            ChatMsgEntity msg = new ChatMsgEntity();
            msg.setTarget_Type(c.getInt(0));
            msg.setTarget_ID(c.getInt(1));
            msg.setContent(str(c, 2));
            msg.setsDate(str(c, 3));
            msg.setChat_Msg_Type(c.getInt(4));
            list.add(msg);
        }
        c.close();
        return list;
    }

    /** 最后limit条聊天记录, 按时间先后 */
    public List<ChatMsgEntity> getChatHistory(int userID, int targetType, int targetID, int limit) {
        List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
        // Takes the newest limit rows, with rowid breaking ties between messages from the same
        // second, then reverses them so the list runs oldest to newest. With 50 stored messages
        // and limit 20, the result is messages 31 to 50 in send order.
        Cursor c = db().rawQuery("select MSG_Type,InOut,MSG,SDate from Chat_History"
                + " where Own_User_ID=? and TargetType=? and Target_User_ID=? order by SDate2 desc,rowid desc limit ?",
                args(userID, targetType, targetID, limit));
        while (c.moveToNext()) {
            ChatMsgEntity msg = new ChatMsgEntity();
            msg.setChat_Msg_Type(c.getInt(0));
            msg.setChat_Msg_InOrOut(c.getInt(1));
            msg.setContent(str(c, 2));
            msg.setsDate(str(c, 3));
            msg.setTarget_Type(targetType);
            msg.setTarget_ID(targetID);
            list.add(msg);
        }
        c.close();
        Collections.reverse(list);
        return list;
    }

    /** 聊天记录加一条, 并更新聊天列表 (图片显示为[图片]) */
    public void addChatMsg(int userID, ChatMsgEntity msg, int haveNew) {
        // Normalizing first stamps a missing or short date with the current time and keeps the
        // text and millisecond forms consistent.
        String sDate = normalDate(msg.getsDate());
        long sDate2 = dateToLong(sDate);
        SQLiteDatabase db = db();
        // The history insert and the chat-list update are separate statements, not a single
        // transaction.
        db.execSQL("insert into Chat_History (Own_User_ID,Target_User_ID,TargetType,MSG_Type,InOut,MSG,SDate,SDate2) values(?,?,?,?,?,?,?,?)",
                new Object[]{userID, msg.getTarget_ID(), msg.getTarget_Type(), msg.getChat_Msg_Type(),
                        msg.getChat_Msg_InOrOut(), msg.getContent(), sDate, sDate2});
        // Image messages get a fixed label as their preview instead of their content.
        String preview = msg.getChat_Msg_Type() == ChatMsgViewAdapter.MSG_TYPE_IMAGE ? "[图片]" : msg.getContent();
        updateChatList(userID, msg.getTarget_Type(), msg.getTarget_ID(), preview, sDate, haveNew);
    }

    private void updateChatList(int userID, int targetType, int targetID, String preview, String sDate, int haveNew) {
        long sDate2 = dateToLong(sDate);
        SQLiteDatabase db = db();
        // A count check keeps one Chat_List row per owner, target type and target ID. An existing
        // row has its preview, date, SDate2 and HaveNew overwritten; otherwise a row is inserted.
        Cursor c = db.rawQuery("select count(*) from Chat_List where Own_User_ID=? and TargetType=? and Target_User_ID=?",
                args(userID, targetType, targetID));
        c.moveToFirst();
        boolean exists = c.getInt(0) > 0;
        c.close();
        if (exists) {
            db.execSQL("update Chat_List set LastChatDate=?,HaveNew=?,PreviewMSG=?,SDate2=? where Own_User_ID=? and TargetType=? and Target_User_ID=?",
                    new Object[]{sDate, haveNew, preview, sDate2, userID, targetType, targetID});
        } else {
            db.execSQL("insert into Chat_List (Own_User_ID,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,SDate2) values(?,?,?,?,?,?,?)",
                    new Object[]{userID, targetID, targetType, sDate, haveNew, preview, sDate2});
        }
    }

    /**
     * Sets HaveNew to 0 for a single conversation; other rows are untouched.
     */
    public void clearHaveNew(int userID, int targetType, int targetID) {
        db().execSQL("update Chat_List set HaveNew=0 where Own_User_ID=? and TargetType=? and Target_User_ID=?",
                new Object[]{userID, targetType, targetID});
    }

    /** 收到的同事通知, 聊天列表类型2 (目标为自己) */
    public void addNotice(int userID, String sendUserName, String content, String sDate, int msgID) {
        // A notice appears in the chat list as type 2, with the owner's own ID as target, HaveNew
        // set to 1 and the full content as preview.
        sDate = normalDate(sDate);
        db().execSQL("insert into Notice (Own_User_ID,Send_UserName,Content,SDate,Readed,Msg_ID,SDate2) values(?,?,?,?,?,?,?)",
                new Object[]{userID, sendUserName, content, sDate, 0, msgID, dateToLong(sDate)});
        updateChatList(userID, 2, userID, content, sDate, 1);
    }

    /** 收到的作业, 聊天列表类型3 (目标为课程) */
    public void addHomeWork(int userID, HomeWorkEntity hw, int msgID) {
        // Homework appears as type 3 keyed by course ID, so all homework for one course shares a
        // single chat-list row.
        String sDate = normalDate(hw.getsDate());
        db().execSQL("insert into HomeWork (Own_User_ID,SchoolName,SectID,CourseID,StudName,Content,SDate,Readed,TeacherID,Msg_ID,SDate2) values(?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{userID, hw.getSchoolName(), hw.getSectID(), hw.getCourseID(), hw.getStudName(),
                        hw.getContent(), sDate, 0, hw.getTeacherID(), msgID, dateToLong(sDate)});
        updateChatList(userID, 3, hw.getCourseID(), hw.getContent(), sDate, 1);
    }

    /** 作业, 新的在前 */
    public List<HomeWorkEntity> getHomeWorkList(int userID, int courseID, int limit) {
        List<HomeWorkEntity> list = new ArrayList<HomeWorkEntity>();
        // The course name comes from a correlated subquery. A course missing from Course yields
        // NULL, which str turns into "".
        Cursor c = db().rawQuery("select h.CourseID,(select CourseName from Course where CourseID=h.CourseID),h.SectID,"
                + "h.SchoolName,h.StudName,h.SDate,h.Content,h.TeacherID from HomeWork h"
                + " where h.Own_User_ID=? and h.CourseID=? order by h.SDate2 desc,h.rowid desc limit ?",
                args(userID, courseID, limit));
        while (c.moveToNext()) {
            HomeWorkEntity hw = new HomeWorkEntity();
            hw.setCourseID(c.getInt(0));
            hw.setCourseName(str(c, 1));
            hw.setSectID(c.getInt(2));
            hw.setSchoolName(str(c, 3));
            hw.setStudName(str(c, 4));
            hw.setsDate(str(c, 5));
            hw.setContent(str(c, 6));
            hw.setTeacherID(c.getInt(7));
            list.add(hw);
        }
        c.close();
        return list;
    }

    /** 状态报告: 聊天列表类型4的一行, 预览为最后发送的内容 */
    public void updateStatusReport(int userID, String content) {
        // The timestamp is always the current time; the caller supplies none.
        String now = DateUtils.getCurrentDateTime(DATE_FORMAT);
        SQLiteDatabase db = db();
        // Keeps one type 4 row per owner. An update leaves HaveNew as it was, while a new row
        // starts at 0 with the owner as its target.
        Cursor c = db.rawQuery("select count(*) from Chat_List where Own_User_ID=? and TargetType=4", args(userID));
        c.moveToFirst();
        boolean exists = c.getInt(0) > 0;
        c.close();
        if (exists) {
            db.execSQL("update Chat_List set PreviewMSG=?,LastChatDate=?,SDate2=? where Own_User_ID=? and TargetType=4",
                    new Object[]{content, now, dateToLong(now), userID});
        } else {
            db.execSQL("insert into Chat_List (Own_User_ID,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,SDate2) values(?,?,?,?,?,?,?)",
                    new Object[]{userID, userID, 4, now, 0, content, dateToLong(now)});
        }
    }
}
