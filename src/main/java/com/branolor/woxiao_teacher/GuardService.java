/*
 * Watches a local TCP connection to port 8910 on a background thread and restarts CoreService when
 * that connection cannot be made or ends. onStartCommand keeps at most one guard thread alive, and
 * each guard run makes one restart request and then finishes.
 */
package com.branolor.woxiao_teacher;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * 守护服务: 连接CoreService的守护端口 127.0.0.1:8910, 连接断开时重新启动CoreService
 */
public class GuardService extends Service {
	private static final String TAG = "GuardService";

	private Thread guardThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A guard thread that is still running is reused, so repeated start commands do not open
		// extra connections.
		if (guardThread == null || !guardThread.isAlive()) {
			guardThread = new Thread(new Runnable() {
				public void run() {
					guard();
				}
			}, TAG);
			guardThread.start();
		}
		return START_STICKY;
	}

	private void guard() {
		Socket socket = null;
		// CoreService的端口可能稍后才打开, 先重试几次
		for (int i = 0; i < 10 && socket == null; i++) {
			try {
				// Up to 10 attempts with 500 ms pauses, about five seconds in all. If every
				// attempt fails, socket stays null and the restart below still happens.
				socket = new Socket("127.0.0.1", 8910);
			} catch (IOException e) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					// An interrupt ends the guard without restarting CoreService.
					return;
				}
			}
		}
		if (socket != null) {
			LogUtil.d(TAG, "GuardService connected");
			try {
				InputStream in = socket.getInputStream();
				// read returns -1 only at end of stream, so this loop blocks until the peer closes
				// the connection or an error occurs.
				while (in.read() >= 0) {
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "GuardService err:" + e.getMessage());
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		LogUtil.d(TAG, "GuardService break, start CoreService");
		// startService is posted to the main looper instead of being called from this worker
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				startService(new Intent(GuardService.this, CoreService.class));
			}
		});
	}
}
