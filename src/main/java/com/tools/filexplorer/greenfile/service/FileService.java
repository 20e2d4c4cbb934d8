package com.tools.filexplorer.greenfile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.tools.filexplorer.greenfile.Constants;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.TaskCallback;

/**
 * Receives the files another phone sends from its Send tab. It listens on Constants.FILE_PORT and
 * takes one file per connection: the sender writes the file's name (DataOutputStream.writeUTF),
 * its length in bytes (writeLong), then the bytes, and closes. Each file is written into
 * ReciverFile on the external storage, one connection after another on the listening thread.
 */
public class FileService extends Service {

    public class LocalBinder extends Binder {
        public FileService getService() {
            return FileService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    // Registered on the main thread, called on the listening thread.
    private final List<TaskCallback> callbacks = new CopyOnWriteArrayList<>();

    private ServerSocket serverSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        // Opening the socket does not block: it is listening once onCreate returns. Only the
        // accepts wait, on their own thread.
        try {
            serverSocket = new ServerSocket(Constants.FILE_PORT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen(serverSocket);
            }
        }, "FileService").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the socket ends the accept on the listening thread, which then returns.
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void registerCallback(TaskCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(TaskCallback callback) {
        callbacks.remove(callback);
    }

    private void listen(ServerSocket server) {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                // Closed by onDestroy.
                break;
            }
            receive(socket);
        }
    }

    private void receive(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String name = in.readUTF();
            long length = in.readLong();

            File folder = new File(Environment.getExternalStorageDirectory(), "ReciverFile");
            folder.mkdirs();
            OutputStream out = new FileOutputStream(new File(folder, name));
            try {
                byte[] buffer = new byte[8192];
                long received = 0;
                int reported = -1;
                while (received < length) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, length - received));
                    if (read == -1) throw new EOFException(name + ": " + received + " of " + length + " bytes");
                    out.write(buffer, 0, read);
                    received += read;

                    int percent = (int) (received * 100 / length);
                    if (percent != reported) {
                        reported = percent;
                        for (TaskCallback callback : callbacks) {
                            callback.onProgress(name, percent);
                        }
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Also after a broken connection, so a progress dialog closes and the lists show what
        // arrived.
        for (TaskCallback callback : callbacks) {
            callback.onFinished();
        }
        sendBroadcast(new Intent("com.tools.filexplorer.greenfile.RECIVER_FILE_REFRESH_ACTION"));
    }
}
