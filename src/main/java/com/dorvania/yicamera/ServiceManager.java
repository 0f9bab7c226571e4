package com.dorvania.yicamera;

import com.syvolin.log.AntsLog;

/**
 * Starts the app's background services once the camera layer is up. Not the smart-service
 * purchase state of activity.smartservice.ServiceManager, which is a different class.
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager";
    private static volatile ServiceManager instance;

    private boolean started;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once per process; later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        AntsLog.i(TAG, "services started");
    }
}
