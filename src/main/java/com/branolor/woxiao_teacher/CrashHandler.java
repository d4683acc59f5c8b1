/*
 * Writes each uncaught exception to a timestamped log file and then hands it to whichever default
 * handler was installed before this one. getInstance returns one shared instance. init must run
 * before any crash, because saveCrashInfo reads the preferences and the files directory through
 * the context that init stores.
 */
package com.branolor.woxiao_teacher;

import android.content.Context;

import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常处理: 把异常写入应用SD卡目录下的 crash 文件夹, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each build an
     * instance.
     */
    private static CrashHandler instance;

    private Context mContext;
    /**
     * The default handler that was set before init ran. It is null when there was none, and then
     * uncaughtException only writes the log.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If this object is already installed, the step is skipped. Without the check, a second
        // init would store this object as its own previous handler, and uncaughtException would
        // call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        String path = new MySharedPreference(mContext).getAppSDCardPath();
        // An empty preference falls back to the app's internal files directory, so the log still
        // gets written somewhere.
        if ("".equals(path)) {
            path = mContext.getFilesDir().getAbsolutePath();
        }
        path = path + "/crash";
        ToolUtils.createFolder(path);
        // Names have one-second precision and FileWriter truncates, so two crashes in the same
        // second leave only the later trace. An IOException here is only logged.
        File file = new File(path, "crash-" + DateUtils.getCurrentDateTime("yyyyMMddHHmmss") + ".log");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            writer.println(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            ex.printStackTrace(writer);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveCrashInfo " + e.getMessage());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
