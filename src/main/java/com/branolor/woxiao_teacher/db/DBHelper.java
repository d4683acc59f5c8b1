/*
 * Creates and migrates the app's SQLite database. onCreate builds every table and index at the
 * current schema, and onUpgrade switches on the version stored on the device, each case adding the
 * tables and columns that version lacks. After the switch, updateSDate2 fills the integer SDate2
 * column from the text dates in HomeWork, Notice, Chat_History and Chat_List. It then seeds
 * Chat_List with notice, homework and status-report rows for each user who has no row of that
 * kind. One shared instance is handed out by getInstance.
 */
package com.branolor.woxiao_teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branolor.woxiao_teacher.util.DateUtils;

import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored on the device, so
     * the switch there has to take every older version to the new schema, and onCreate must
     * produce that same schema for fresh installs.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DataBase = "woxiao_teacher_db";
    /**
     * Created lazily on the first getInstance call and then returned on every later call, whatever
     * Context those calls pass.
     */
    private static DBHelper instance;

    /**
     * Public, so callers can still build helpers apart from the shared instance; each opens the
     * database under the same name and version.
     */
    public DBHelper(Context context) {
	super(context, DataBase, null, DATABASE_VERSION);
    }
    
    public static DBHelper getInstance(Context context){
	if(instance == null){
	    instance = new DBHelper(context);
	}

	return instance;
    }

    /**
     * Runs only when no database of this name exists yet, and builds the full current schema in
     * one pass. None of the tables declares a primary key, which is why updateSDate2 addresses
     * rows by SQLite's rowid.
     */
    public void onCreate(SQLiteDatabase db) {
	String sql = "";
	// 添加课程表
	sql = "CREATE TABLE [Course] ("
		+ "  [CourseID] INT," 
		+ "  [CourseName] NVARCHAR2(10)" 
		+ ")";
	
	// HomeWork.CourseID refers to these ids, and updateSDate2 groups homework by that column.
	db.execSQL(sql);
	// 添加作业表
	sql = "CREATE TABLE [HomeWork] ("
		+ "  [Own_User_ID] INT," 
		+ "  [SchoolName] NVARCHAR2(30)," 
		+ "  [SectID] INT," 
		+ "  [CourseID] int,"
		+ "  [StudName] NVARCHAR2(30)," 
		+ "  [Content] TEXT," 
		+ "  [SDate] DATETIME,"
		+ "  [Readed] INT," 
		+ "  [TeacherID] INT ,[Msg_ID] INTEGER ,[SDate2] INTEGER"
		+ ")";
	// SDate keeps the date as text while SDate2 holds it as an integer, which updateSDate2 fills
	// in, sorts by and copies into Chat_List.
	db.execSQL(sql);
	// The index leads with Own_User_ID, the column that the homework and notice queries in
	// updateSDate2 filter on.
	sql = "CREATE INDEX [IX_HomeWork] ON [HomeWork] ([Own_User_ID], [SDate])";
	db.execSQL(sql);

	// 添加通知表
	sql = "CREATE TABLE [Notice] ("
		+ "  [Own_User_ID] INT," 
		+ "  [Send_UserName] NVARCHAR2(40)," 
		+ "  [Content] TEXT," 
		+ "  [SDate] DATETIME,"
		+ "  [Readed] INT ,[Msg_ID] INTEGER ,[SDate2] INTEGER"
		+ ")";
	db.execSQL(sql);
	sql = "CREATE INDEX [IX_Notice] ON [Notice] ([Own_User_ID], [SDate])";
	db.execSQL(sql);

	// 添加用户表
	sql = "CREATE TABLE [Users] ("
		+ "  [User_ID] INT," 
		+ "  [Mobile] char(11)," 
		+ "  [Password] VARCHAR(80)," 
		+ "  [TeacherName] NVARCHAR2(50)," 
		+ "  [Session_Key] VARCHAR(36),"
		+ "[TeacherMobileShort] [char(11)],"
		+ "   [Icon] IMAGE," 
		+ "  [Sex] VARCHAR(2)," 
		+ "  [LoginStatus] TINYINT," 
		+ "  [LastLoginTime] DATETIME,"
		+ "  [GPS_X] FLOAT,"
		+ "  [GPS_Y] FLOAT, "
		+ "[Personal_MSG] [NVARCHAR2(100)]"
		+ ")";
	// updateSDate2 walks this table's User_ID values to decide whose chat list to seed.
	db.execSQL(sql);
	
	sql = "CREATE TABLE [Contacts_Teacher] ("
		+ "  [Own_User_ID] INT,  "
		+ " [TeacherID] INT,  "
		+ " [TeacherName] [NVARCHAR2(30)],"
                + "[TeacherMobile] [char(11)], "
                + "[TeacherMobileShort] [char(11)],  "
		+ " [Sex] [VARCHAR(2)], "
                + "[Personal_MSG]  [NVARCHAR2(100)],"
                + "[SchoolID] INT,"
                + "[SchoolName] [NVARCHAR2(20)],"
                + "[TeacherName_PinYin_Index] [NVARCHAR2(1)],"
                + "[TeacherName_PinYin] [NVARCHAR2(30)]"
		+ ")";
	// TeacherMobileShort is built in here, while upgrades from versions 3 to 6 add it to an
	// existing table by ALTER.
	db.execSQL(sql);
	sql = "CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])";
	db.execSQL(sql);
	
	sql = "CREATE TABLE [Contacts_Family] ("
		+ "[Own_User_ID] int,"
                +"[UserID] int,"
                +"[UserMobile] [char(11)],"
                +"[UserName] [Nvarchar2(30)],"
                +"[sex] [varchar(2)],"
                +"[Personal_MSG]  [NVARCHAR2(100)],"
                +"[UserName_PinYin_Index] [NVARCHAR2(1)],"
                +"[UserName_PinYin] [NVARCHAR2(30)],"
                +"[StudID] int ,"
                +"[appSectID] int,"
                +"[ClassID] [char(3)],"
                +"[SectName][NVARCHAR2(30)],"
                +"[StudName][NVARCHAR2(30)]"
		+ ")";
	db.execSQL(sql);
	sql = "CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])";
	db.execSQL(sql);
	
	sql = "CREATE TABLE [Chat_List] ("
		+ "  [Own_User_ID] INT,  "
		+ "[Target_User_ID] INT,  "
		+ "[TargetType] TINYINT,  "
		+ "[LastChatDate] DATETIME,  "
		+ "[HaveNew] INT,  "
		+ "[PreviewMSG] NVARCHAR2(20),[SDate2] INTEGER"
		+ ")";
	// TargetType separates kinds of Chat_List entries: updateSDate2 writes 2 for notices, 3 for
	// homework per course and 4 for the status-report entry, each with HaveNew set to 1.
	db.execSQL(sql);
	sql = "CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
	db.execSQL(sql);
	
	sql = "CREATE TABLE [Chat_History] ("
		+ "  [Own_User_ID] INT,   "
		+ "[Target_User_ID] INT,  "
		+ "[TargetType] TINYINT,   "
		+ "[MSG_Type] TINYINT,  "
		+ "[InOut] TINYINT,  "
		+ "[MSG] TEXT,  "
		+ "[SDate] DATETIME ,[Msg_ID] INTEGER ,[SDate2] INTEGER"
		+ ")";
	db.execSQL(sql);

	sql = "CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
	db.execSQL(sql);
	
	sql = "CREATE TABLE [CustomModuleJson] ("
		+ "[Own_User_ID] INT, "
		+ "[JsonType] INT, "
		+ "[JsonStr] TEXT"
		+ ")";
	// One JSON string per owner and JsonType; every upgrade case creates this table as well.
	db.execSQL(sql);

	sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
	db.execSQL(sql);
	
	
    }

    /**
     * Logs the version pair, then runs the single case matching oldVersion and finally backfills
     * with updateSDate2. Cases end in break instead of falling through, so the steps for later
     * versions are written out again inside each earlier case.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            System.out.println("upgrade a database:" +oldVersion+"    "+newVersion);
            // updateSDate2 runs only inside this guard, so it is skipped when the two versions are
            // equal.
            if(oldVersion != newVersion){
                String sql = null;
                
                // each case performs the complete upgrade from its version
                switch(oldVersion){
                // At version 2 none of the contact and chat tables exist, so they are created with
                // their latest columns, TeacherMobileShort on Contacts_Teacher included; Users
                // gets it by ALTER, and HomeWork and Notice get Msg_ID and SDate2 by ALTER.
                case 2:
                    sql="CREATE TABLE [Contacts_Teacher] ("
                                    + "  [Own_User_ID] INT,   "
                                    	+ "[TeacherID] INT,   "
                                    	+ "[TeacherName] [NVARCHAR2(30)],"
                                    	+ "[TeacherMobile] [char(11)], "
									+ "[TeacherMobileShort] [char(11)],  "
                                    + "[Sex] [VARCHAR(2)], "
                                    	+ "[Personal_MSG]  [NVARCHAR2(100)],"
                                    	+ "[SchoolID] INT,"
                                    	+ "[SchoolName] [NVARCHAR2(20)],"
                                    	+ "[TeacherName_PinYin_Index] [NVARCHAR2(1)],"
                                    	+ "[TeacherName_PinYin] [NVARCHAR2(30)]"
                                    + ")";
                    db.execSQL(sql);
                    sql = "CREATE INDEX [IX_Contacts_Teacher] ON [Contacts_Teacher] ([Own_User_ID])";
                    db.execSQL(sql);
                    sql="CREATE TABLE [Contacts_Family] ("
                                    + "[Own_User_ID] int,"
                                    +"[UserID] int,"
                                    +"[UserMobile] [char(11)],"
                                    +"[UserName] [Nvarchar2(30)],"
                                    +"[sex] [varchar(2)],"
                                    +"[Personal_MSG]  [NVARCHAR2(100)],"
                                    +"[UserName_PinYin_Index] [NVARCHAR2(1)],"
                                    +"[UserName_PinYin] [NVARCHAR2(30)],"
                                    +"[StudID] int ,"
                                    +"[appSectID] int,"
                                    +"[ClassID] [char(3)],"
                                    +"[SectName][NVARCHAR2(30)],"
                                    +"[StudName][NVARCHAR2(30)]"
                                    + ")";
                    db.execSQL(sql);
                    sql = "CREATE INDEX [IX_Contacts_Family] ON [Contacts_Family] ([Own_User_ID])";
                    db.execSQL(sql);
                    sql="CREATE TABLE [Chat_List] ("
                            + "  [Own_User_ID] INT,  "
                            + "[Target_User_ID] INT,  "
                            + "[TargetType] TINYINT,  "
                            + "[LastChatDate] DATETIME,  "
                            + "[HaveNew] INT,  "
                            + "[PreviewMSG] NVARCHAR2(20) ,[SDate2] INTEGER"
                            + ")";
                    db.execSQL(sql);
                    sql = "CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
                    db.execSQL(sql);
                    sql="CREATE TABLE [Chat_History] ("
                                    + "  [Own_User_ID] INT,   "
                                    	+ "[Target_User_ID] INT,  "
                                    	+ "[TargetType] TINYINT,   "
                                    	+ "[MSG_Type] TINYINT,  "
                                    	+ "[InOut] TINYINT,  "
                                    	+ "[MSG] TEXT,  "
                                    	+ "[SDate] DATETIME ,[Msg_ID] INTEGER ,[SDate2] INTEGER"
                                    	+ ")";
                    db.execSQL(sql);
                    sql = "CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
                    db.execSQL(sql);
                    
                    sql = "ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    sql = "ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Notice ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    
                    sql="CREATE TABLE [CustomModuleJson] ("
                    	+ "[Own_User_ID] INT, "
                    	+ "[JsonType] INT, "
                    	+ "[JsonStr] TEXT"
                    	+ ")";
                    db.execSQL(sql);

                    sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                    db.execSQL(sql);
                    break;
                    
                // Version 3 lacks Chat_List and Chat_History, so both are created here;
                // Contacts_Teacher already exists and only gets TeacherMobileShort by ALTER.
                case 3:
                sql="CREATE TABLE [Chat_List] ("
                                + "  [Own_User_ID] INT,  "
                                + "[Target_User_ID] INT,  "
                                + "[TargetType] TINYINT,  "
                                + "[LastChatDate] DATETIME,  "
                                + "[HaveNew] INT,  "
                                + "[PreviewMSG] NVARCHAR2(20),[SDate2] INTEGER"
                                + ")";
                db.execSQL(sql);
                sql = "CREATE INDEX [IX_Chat_List] ON [Chat_List] ([Own_User_ID])";
                db.execSQL(sql);
                // Chat_History is created here without Msg_ID; the ALTER further down adds it,
                // leaving the same set of columns onCreate gives, in a different order.
                sql="CREATE TABLE [Chat_History] ("
                                + "  [Own_User_ID] INT,   "
                                    + "[Target_User_ID] INT,  "
                                    + "[TargetType] TINYINT,   "
                                    + "[MSG_Type] TINYINT,  "
                                    + "[InOut] TINYINT,  "
                                    + "[MSG] TEXT,  "
                                    + "[SDate] DATETIME ,[SDate2] INTEGER"
                                    + ")";
                db.execSQL(sql);
                sql = "CREATE INDEX [IX_Chat_History] ON [Chat_History] ([Own_User_ID], [Target_User_ID], [Sdate])";
                db.execSQL(sql);
                sql = "delete from chat_history";
                db.execSQL(sql);
                sql = "delete from chat_list";
                db.execSQL(sql);
                sql = "ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
                db.execSQL(sql);
                sql = "ALTER TABLE Contacts_Teacher ADD COLUMN TeacherMobileShort char(11)";
                db.execSQL(sql);
                sql = "ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER";
                db.execSQL(sql);
                sql = "ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER";
                db.execSQL(sql);
                sql = "ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER";
                db.execSQL(sql);
                sql = "ALTER TABLE Notice ADD COLUMN SDate2 INTEGER";
                db.execSQL(sql);
                sql = "ALTER TABLE Chat_History ADD COLUMN Msg_ID INTEGER";
                db.execSQL(sql);
		
                sql="CREATE TABLE [CustomModuleJson] ("
                	+ "[Own_User_ID] INT, "
                	+ "[JsonType] INT, "
                	+ "[JsonStr] TEXT"
                	+ ")";
                db.execSQL(sql);

                sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                db.execSQL(sql);
                break;

		
                // From version 4, Chat_List gets SDate2 and Chat_History gets Msg_ID and SDate2,
                // but both tables are emptied first. updateSDate2 therefore finds no Chat_List
                // rows and seeds fresh notice, homework and status entries for each user.
                case 4:
		    sql = "delete from chat_history";
		    db.execSQL(sql);
		    sql = "delete from chat_list";
		    db.execSQL(sql);
		    
		    
		    sql = "ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER";
		    db.execSQL(sql);
                    sql = "ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
		
                    sql = "ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Notice ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    
                    sql = "ALTER TABLE Chat_List ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Chat_History ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Chat_History ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    
                    sql = "ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Contacts_Teacher ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    //新加自定义模块Json
                    sql="CREATE TABLE [CustomModuleJson] ("
                    	+ "[Own_User_ID] INT, "
                    	+ "[JsonType] INT, "
                    	+ "[JsonStr] TEXT"
                    	+ ")";
                    db.execSQL(sql);

                    sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                    db.execSQL(sql);
                    break;
		
		// Version 5 gets the same column additions as version 4 but keeps its chat rows;
		// updateSDate2 then fills their SDate2 from the stored text dates.
		case 5:
		    sql = "ALTER TABLE HomeWork ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE HomeWork ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    
                    sql = "ALTER TABLE Notice ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Notice ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    
                    sql = "ALTER TABLE Chat_List ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Chat_History ADD COLUMN Msg_ID INTEGER";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Chat_History ADD COLUMN SDate2 INTEGER";
                    db.execSQL(sql);
                    
		    sql = "ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Contacts_Teacher ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    //新加自定义模块Json
                    sql="CREATE TABLE [CustomModuleJson] ("
                    	+ "[Own_User_ID] INT, "
                    	+ "[JsonType] INT, "
                    	+ "[JsonStr] TEXT"
                    	+ ")";
                    db.execSQL(sql);

                    sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                    db.execSQL(sql);
                    break;
		    
		// Version 6 already has the SDate2 and Msg_ID columns and only needs TeacherMobileShort on
		// two tables plus CustomModuleJson.
		case 6:
		    
		    sql = "ALTER TABLE Users ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    sql = "ALTER TABLE Contacts_Teacher ADD COLUMN TeacherMobileShort char(11)";
                    db.execSQL(sql);
                    //新加自定义模块Json
                    sql="CREATE TABLE [CustomModuleJson] ("
                    	+ "[Own_User_ID] INT, "
                    	+ "[JsonType] INT, "
                    	+ "[JsonStr] TEXT"
                    	+ ")";
                    db.execSQL(sql);

                    sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                    db.execSQL(sql);
                    break;
                    
	    	// Version 7 only lacks CustomModuleJson.
	    	case 7:
		    //新加自定义模块Json
                    sql="CREATE TABLE [CustomModuleJson] ("
                    	+ "[Own_User_ID] INT, "
                    	+ "[JsonType] INT, "
                    	+ "[JsonStr] TEXT"
                    	+ ")";
                    db.execSQL(sql);

                    sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                    db.execSQL(sql);
                    break;
                    
	    	// Reached only when the stored version is 8 and a different version is requested.
	    	case 8:
		    //新加自定义模块Json
                    sql="CREATE TABLE [CustomModuleJson] ("
                    	+ "[Own_User_ID] INT, "
                    	+ "[JsonType] INT, "
                    	+ "[JsonStr] TEXT"
                    	+ ")";
                    db.execSQL(sql);

                    sql = "CREATE INDEX [IX_CustomModuleJson] ON [CustomModuleJson] ([Own_User_ID])";
                    db.execSQL(sql);
                    break;

                // Any other stored version gets no schema change here, though updateSDate2 below
                // still runs.
                default:
                    break;
                }
                
                // The backfill comes after the schema steps because it reads and writes the SDate2
                // columns those steps add.
                updateSDate2(db);
                
            }
            
    }
    
    /**
     * Converts text dates into the integer SDate2 for every row still lacking it, table by table,
     * then gives each user in Users one Chat_List entry per missing kind. Rows are selected and
     * updated by rowid because these tables have no key. Only rows with SDate2 null are rewritten,
     * so a repeated call leaves already filled rows as they are.
     */
    public void updateSDate2(SQLiteDatabase db){
        String sql = "select rowid,sdate from Homework where SDate2 is null";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            // Parses SDate with the pattern yyyy-MM-dd HH:mm:ss and writes the resulting getTime()
            // number into SDate2 of the same rowid, so both columns describe the same moment.
            sql = "update Homework set sdate2=" + DateUtils.getStringToDate(c.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + c.getInt(0);
            db.execSQL(sql);
        }
        // Each cursor is closed before its variable is reassigned to the next table's query.
        c.close();
        
        sql = "select rowid,sdate from Notice where SDate2 is null";
        c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            sql = "update Notice set sdate2=" + DateUtils.getStringToDate(c.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + c.getInt(0);
            db.execSQL(sql);
        }
        c.close();
        
        sql = "select rowid,sdate from Chat_History where SDate2 is null";
        c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            sql = "update Chat_History set sdate2=" + DateUtils.getStringToDate(c.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + c.getInt(0);
            db.execSQL(sql);
        }
        c.close();
        
        // Chat_List has no SDate column, so LastChatDate is the source of its SDate2.
        sql = "select rowid,lastchatdate from Chat_List where SDate2 is null";
        c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            sql = "update Chat_List set sdate2=" + DateUtils.getStringToDate(c.getString(1), "yyyy-MM-dd HH:mm:ss").getTime() + " where rowid=" + c.getInt(0);
            db.execSQL(sql);
        }
        c.close();
        
        // Seeding runs per user id found in Users and only after the backfill, because the notice
        // pick orders by sdate2 and each inserted row copies an sdate2 value.
        String tmpSql = "select User_ID from Users ";
        Cursor cursor = db.rawQuery(tmpSql, null);
        while(cursor.moveToNext()){
            //通知
            String tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
            // TargetType is bound as the string 2 for notices. count(*) returns one row, so the
            // loop below runs once and its body acts on that count.
            Cursor tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{"2","" + cursor.getInt(0)});
            while(tmpCursor.moveToNext()){
                if(tmpCursor.getInt(0) <= 0){
                    // Only the owner's newest notice by sdate2 is taken; if the owner has no
                    // notices, no row is inserted.
                    String tmpNoticeSql = "select own_user_id,SDate,content,sdate2 from Notice where own_user_id=? order by sdate2 desc limit 1";
                    Cursor tmpNoticeCursor = db.rawQuery(tmpNoticeSql, new String[]{"" + cursor.getInt(0)});
                    if(tmpNoticeCursor.moveToFirst()){
                        String insertSql = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
                        // The notice row uses the owner id for both Own_User_ID and
                        // Target_User_ID, sets HaveNew to 1 and takes the notice content as
                        // preview. It keeps the notice's SDate2, and LastChatDate is SDate
                        // formatted by DateUtils.getDateToString.
                        db.execSQL(insertSql, new Object[]{tmpNoticeCursor.getInt(0),tmpNoticeCursor.getInt(0),2,DateUtils.getDateToString(tmpNoticeCursor.getString(1), "yyyy-MM-dd HH:mm:ss"),1,tmpNoticeCursor.getString(2),tmpNoticeCursor.getLong(3)});
                    }
                    tmpNoticeCursor.close();
                }
            }
            tmpCursor.close();
            //作业
            tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
            tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{"3","" + cursor.getInt(0)});
            while(tmpCursor.moveToNext()){
                if(tmpCursor.getInt(0) <= 0){
                    // Groups the owner's homework by courseid, giving one Chat_List row per course
                    // with Target_User_ID set to the course id. For example, homework in courses 3
                    // and 7 yields two rows. Each max() is evaluated over its own column within
                    // the group.
                    String tmpHomeworkSql = "select max(own_user_id) as own_user_id,courseid,max(sdate) as sdate,max(content) as content,max(sdate2) as sdate2 from HomeWork where own_user_id=? group by courseid";
                    Cursor tmpHomeworkCursor = db.rawQuery(tmpHomeworkSql, new String[]{"" + cursor.getInt(0)});
                    while(tmpHomeworkCursor.moveToNext()){
                        String insertSql = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
                        db.execSQL(insertSql, new Object[]{tmpHomeworkCursor.getInt(0),tmpHomeworkCursor.getInt(1),3,DateUtils.getDateToString(tmpHomeworkCursor.getString(2), "yyyy-MM-dd HH:mm:ss"),1,tmpHomeworkCursor.getString(3),tmpHomeworkCursor.getLong(4)});
                    }
                    tmpHomeworkCursor.close();
                    
                }
            }
            tmpCursor.close();
            
            //状态报告(插入一条数据)
            tmpChat_ListSql = "select count(*) from Chat_List where TargetType=? and own_user_id=?";
            // Type 4 gets exactly one row whenever the user has none, whether or not the user has
            // any notices or homework.
            tmpCursor = db.rawQuery(tmpChat_ListSql, new String[]{"4","" + cursor.getInt(0)});
            while(tmpCursor.moveToNext()){
                if(tmpCursor.getInt(0) <= 0){
                    String insertSql = "insert into Chat_List (own_user_id,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,sdate2) values(?,?,?,?,?,?,?)";
                    // The row uses the user id as its target, the current time for both
                    // LastChatDate and sdate2, and a fixed preview text.
                    db.execSQL(insertSql, new Object[]{cursor.getInt(0),cursor.getInt(0),4,DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),1,"[已发送的通知与状态报告]",new Date().getTime()});
                }
            }
            tmpCursor.close();
           
        }
        // The Users cursor stays open until every per-user insert is done, since the loop reads
        // its current user id throughout.
        cursor.close();
    }
    
    
}
