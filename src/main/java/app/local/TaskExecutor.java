package app.local;

import config.AppSettings;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private volatile static TaskExecutor instance;
    private ThreadPoolExecutor executor;
    private long keepAliveTime = 10L;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    private int corePoolSize = 0;
    private int maxPoolSize = 1000;

    private TaskExecutor() {
        // With zero core threads and an unbounded queue, extra threads start only when the queue
        // is full, which never happens. At most one thread runs tasks, in submission order. It
        // exits after 10 idle seconds.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,keepAliveTime,timeUnit,new LinkedBlockingQueue<Runnable>(),Executors.defaultThreadFactory(),new ThreadPoolExecutor.AbortPolicy());
    }

    public static TaskExecutor getInstance() {
        if(instance == null){
            synchronized (TaskExecutor.class){
                if(instance == null){
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    public void execute(Runnable runnable) {
        // Null tasks are dropped silently.
        if(runnable == null){
            return;
        }
        executor.execute(runnable);
    }

    /** Receives the time the QR tab draws from. */
    public interface KeyCallback {
        void onKey(String key);
    }

    /**
     * Hands callback, on the worker thread, the time for the QR code: the network time when one is
     * stored, else the phone's.
     */
    public void execute(KeyCallback callback) {
        execute(() -> callback.onKey(AppSettings.hasNetworkCode() ? AppSettings.getNetworkTime() : DeviceTimeUtil.currentDateTime()));
    }

}
