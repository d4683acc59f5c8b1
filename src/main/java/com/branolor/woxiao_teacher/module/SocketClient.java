/*
 * Keeps one line-based connection to the configured server on a dedicated thread. connect starts
 * the loop, each received non-blank line goes to the handler's onLine, and the handler's onUse
 * flag decides whether the loop waits RECONNECT_DELAY and tries again after a drop. The reader
 * thread owns each socket's lifetime. send and netWorkStop may run on other threads and reach the
 * current connection through the socket and out fields, which are only swapped or cleared under
 * this object's lock.
 */
package com.branolor.woxiao_teacher.module;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * 与服务器的Socket长连接: 每行一个JSON, 读线程把每行交给MyServerHandler;
 * 断开后, 只要MyServerHandler.onUse, 稍等再重连
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** 断开后重连前的等待 (毫秒) */
    private static final int RECONNECT_DELAY = 1000;

    /**
     * Written by the reader thread and read from other threads; volatile so each change is seen
     * without locking.
     */
    public volatile boolean isOnLine = false;

    private final MyServerHandler handler;
    private volatile Socket socket;
    private OutputStream out;
    private Thread readThread;

    SocketClient(MyServerHandler handler) {
        this.handler = handler;
    }

    /** 开启连接线程 (已在连接或已连接时什么也不做) */
    synchronized void connect() {
        // A live reader thread is already connecting, reading or waiting to reconnect, so a second
        // call must not start a competing loop.
        if (readThread != null && readThread.isAlive()) {
            return;
        }
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, TAG);
        readThread.start();
    }

    private void runConnection() {
        while (true) {
            // A fresh Socket is made for each attempt, because a closed socket cannot be connected
            // again.
            Socket s = new Socket();
            try {
                // Gives up after 10000 ms. The IOException lands in the catch below, and the loop
                // goes on to the close and retry checks.
                s.connect(new InetSocketAddress(Constants.SERVER_IP, Constants.SERVER_PORT), 10000);
                // Both fields are published together under the lock, so send never pairs a socket
                // with another connection's stream.
                synchronized (this) {
                    socket = s;
                    out = s.getOutputStream();
                }
                isOnLine = true;
                LogUtil.d(TAG, "connected");
                handler.onConnected();
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                String line;
                // readLine returns null when the server closes the stream or after netWorkStop
                // shuts the input, which ends this connection.
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        handler.onLine(line);
                    }
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "socket err:" + e.getMessage());
            }
            // Reached after both a normal end and an error, so every attempt's socket gets closed.
            closeSocket(s);
            // Only a connection that had come online reports onDisconnected; a failed connect
            // attempt produces no callback.
            if (isOnLine) {
                isOnLine = false;
                handler.onDisconnected();
            }
            if (!handler.onUse) {
                break;
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                break;
            }
            // Checked again after the wait, so a handler that stopped being in use during the
            // delay gets no new connection.
            if (!handler.onUse) {
                break;
            }
        }
    }

    private synchronized void closeSocket(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
        }
        // Clears the shared fields only if they still belong to s, so closing an older socket
        // cannot wipe out a newer connection.
        if (socket == s) {
            socket = null;
            out = null;
        }
    }

    /** 发送一行JSON, 未连接或写失败时返回false */
    synchronized boolean send(String line) {
        if (out == null) {
            return false;
        }
        try {
            // The trailing newline matches the one-line-per-message framing used for reading. The
            // lock keeps lines from two callers from interleaving.
            out.write((line + "\n").getBytes(UTF8));
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "send err:" + e.getMessage());
            return false;
        }
    }

    /** 断开当前连接; onUse时读线程随后重连 */
    public void netWorkStop() {
        // Read once into a local, because the reader thread may null the field at any moment.
        Socket s = socket;
        if (s != null) {
            try {
                // Ending input first makes the blocked readLine return, so the reader thread moves
                // on to its own close and reconnect steps.
                s.shutdownInput();
            } catch (IOException e) {
            }
            closeSocket(s);
        }
    }
}
