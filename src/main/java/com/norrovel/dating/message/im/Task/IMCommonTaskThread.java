package com.norrovel.dating.message.im.Task;

import android.util.Log;

import com.norrovel.dating.message.db.MessageDao;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the IM tasks in order, each with a store of its own. mIMUserID is the imUserID of the chat
 * open on screen, which the tasks get as mObj.
 */
public class IMCommonTaskThread extends Thread {

    public volatile String mIMUserID;
    private final LinkedBlockingQueue<IMCommonTask> tasks = new LinkedBlockingQueue<>();

    public IMCommonTaskThread() {
        super("IMCommonTaskThread");
        setDaemon(true);
    }

    public void add(IMCommonTask task) {
        tasks.add(task);
    }

    @Override
    public void run() {
        while (true) {
            IMCommonTask task;
            try {
                task = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            MessageDao messageDao = new MessageDao();
            try {
                task.mObj = mIMUserID;
                task.execute(messageDao);
            } catch (RuntimeException e) {
                Log.e("IMCommonTaskThread", "task failed", e);
            } finally {
                messageDao.closeRealm();
            }
        }
    }
}
