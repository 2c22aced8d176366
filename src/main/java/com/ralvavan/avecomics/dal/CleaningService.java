/*
 * Started service that runs the storage cleanup once per start request and then stops itself.
 * AFMemoryManager.checkMemoryUsage starts it when the limit is exceeded.
 */
package com.ralvavan.avecomics.dal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvavan.avecomics.dal.account.AFAccountManager;

public class CleaningService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles start requests on platform versions that call onStart, with the same effect as
     * onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
        stopSelf(startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        stopSelf(startId);
        // The system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    /**
     * The soft clean always runs first. The full clean runs only if the folder is still over the
     * limit, and it keeps the folder named after the current account's email.
     */
    private void handleCommand(Intent intent) {
        AFMemoryManager memoryMnger = AFMemoryManager.getInstance();
        memoryMnger.softCleanMemory();
        if (memoryMnger != null && memoryMnger.isAllowedMemoryFull())
            memoryMnger.cleanMemory(AFAccountManager.getInstance().getUserAccount().getEmail());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
