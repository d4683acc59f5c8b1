/*
 * Background service that keeps the server connection alive. On creation it registers on the
 * service event bus and, if a session key is stored, connects through MyServerHandler; it then
 * answers connect events by logging in with that key. A guard thread listens on loopback port
 * 8910, and whenever its connected peer hangs up it starts GuardService again. onStartCommand
 * restarts that thread and GuardService when the thread is not running. onDestroy closes both
 * sockets and unregisters from the bus.
 */
package com.branolor.woxiao_teacher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 系统服务 处理各种长时间异步事件指令
 */

public class CoreService extends Service {
	private static final String TAG = "CoreService";

	private MyApp myApp;
	private MyServerHandler myServerHandler;
	private Socket guardSocket;

	public CoreService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only used in started mode.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public void onCreate() {
		super.onCreate();
		myApp = (MyApp) getApplication();
		if (guardThread == null) {
			// The thread is created but not started here, so the first onStartCommand finds it not
			// alive and replaces it with a started CoreServiceSocket.
			guardThread = new Thread(new CoreServiceSocket());
		}
		// 使用EventBus
		myServerHandler = MyServerHandler.getInstance(this.getApplicationContext());
        // Registering makes onEvent receive the MyServerEvents posted on the service bus.
        myApp.getServiceEventBus().register(this);

        // 先建立连接
		if (!myApp.getMySharedPreference().getSessionKey().equals("")) {
			LogUtil.d(TAG, "Service connectToServer ");
			synchronized (MyServerHandler.threadLock) {
				// onUse is set under the same lock as the connect call.
				MyServerHandler.getInstance(this).onUse = true;

				myServerHandler.connectToServer();

			}
		}
		LogUtil.d(TAG, "Service onCreate");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (guardThread != null) {
			if (!guardThread.isAlive()) {
				LogUtil.d(TAG, "CoreService onStart");
				Intent guardService = new Intent(this, GuardService.class);
				guardThread = new CoreServiceSocket();
				guardThread.start();
				this.startService(guardService);
			}
		}
		LogUtil.d(TAG, "Service onStartCommand");
		// START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
		// without guaranteeing that onStartCommand runs again.
		return START_STICKY_COMPATIBILITY;
	}

	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "CoreServiceSocket onDestroy");
		// the guard thread sets guardSocket to null as soon as the peer hangs up
		Socket guardSocket = this.guardSocket;
		// Only a CoreServiceSocket owns a server socket; the plain Thread wrapper created in
		// onCreate yields null here.
		ServerSocket serverSocket = guardThread instanceof CoreServiceSocket ? ((CoreServiceSocket) guardThread).serverSocket : null;
		try {
			// closing the server socket ends the guard thread and frees port 8910 for the next instance
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (guardSocket != null) {
				if (guardSocket.isConnected()) {
					guardSocket.shutdownOutput();
					guardSocket.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		myApp.getServiceEventBus().unregister(this);
	}

	/**
	 * EventBus calls this for posts on the service bus. SocketEvent codes 0 to 2 track the
	 * connection, and ServerEvent code 1 carries a login result.
	 */
	public void onEvent(MyServerEvent event) {
		if (event instanceof SocketEvent) {
			// socket里的事件 Socket连接状态有关
			LogUtil.e(TAG, "onEventBackgroundThread SocketEvent what is " + event.what);
			SocketEvent socketEvent = (SocketEvent) event;
			switch (socketEvent.getWhat()) {
			case 0: // 连接成功
				// A fresh connection is authenticated with the stored session key.
				myServerHandler.login_Connect(myApp.getMySharedPreference()
						.getSessionKey());
				break;
			case 1: // 连接断开
				LogUtil.d(TAG, getString(R.string.sockent_disconnect));
				break;
			case 2: // 在线测试消息
				LogUtil.d(TAG, socketEvent.getMsg());
				break;
			default:
				LogUtil.d(TAG, getString(R.string.sockent_disconnect));
				break;
			}
		} else if (event instanceof ServerEvent) {
			// 收到服务器消息处理 目前的消息只要是登录相关
			ServerEvent serverEvent = (ServerEvent) event;
			switch (serverEvent.getWhat()) {
			// 收到服务器登录后返回的信息
			case 1:
				// Integer.valueOf throws NumberFormatException when obj is not a decimal integer.
				// A result of 0 means success; any other value means failure.
				int resultCode = Integer.valueOf(serverEvent.getObj()
						.toString());
				if (resultCode == 0) {
					LogUtil.e(TAG, "ConnectLogin 登录成功");
				}else{
					LogUtil.e(TAG, "ConnectLogin 登录失败");
				}
				break;
			default:
				break;
			}

			LogUtil.e(TAG, "onEventBackgroundThread ServerEvent what is "
					+ event.what);

		}
	}

	// 启动守护进程
	private Thread guardThread = null;

	class CoreServiceSocket extends Thread {
		private ServerSocket serverSocket;

		public void run() {
			super.run();
			Intent guardService = new Intent(CoreService.this,
					GuardService.class);
			try {
				// A failure on this first open is swallowed. The loop retries once while
				// serverSocket is still null, and a second failure ends the thread through the
				// outer catch.
				serverSocket = openServerSocket();
			} catch (IOException e) {
			}
			try {
				while (true) {
					if (serverSocket == null) {
						serverSocket = openServerSocket();
					}
					guardSocket = serverSocket.accept();
					InputStreamReader reader = new InputStreamReader(
							guardSocket.getInputStream());
					LogUtil.d(TAG, "CoreServiceSocket reading.....");
					// Blocks until the peer closes the connection (read returns -1) or sends a
					// zero char; any data read is discarded.
					do {
					} while (reader.read() > 0);
					guardSocket.close();
					guardSocket = null;
					LogUtil.d(TAG, "CoreServiceSocket Break--------------");
					// Each disconnect restarts GuardService, then the loop waits for the next
					// connection.
					CoreService.this.startService(guardService);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "CoreServiceSocket " + " err:" + e.getMessage());
				try {
					if (serverSocket != null) {
						serverSocket.close();
					}
				} catch (IOException e1) {
				}
				// The thread then ends, leaving onStartCommand to start a new one.
				serverSocket = null;
			}

		}

		private ServerSocket openServerSocket() throws IOException {
			return new ServerSocket(8910, 50,
					InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		}

	}
}
