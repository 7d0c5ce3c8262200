/*
 * Collects a timestamp and a sensor result string and exposes them as a JSON object through a().
 * start stores the current time under "t" and the latest sensorResult under "data", queues one
 * SensorTask if the queue is empty, and launches a worker thread when none is running. The worker
 * drains the queue, copies each task's result into sensorResult, then clears the thread field. The
 * params map, the queue, sensorResult and the thread field are shared between the caller and the
 * worker thread.
 */
package com.alipay.deviceid.module.x;

import android.content.Context;
import android.util.Log;

import com.alipay.rds.v2.face.RDSClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class cn extends ch {
    /**
     * Fixed key order for toJson; only these keys of params are emitted.
     */
    public static final String[] KEYS = {
            "t", "data"
    };

    private Map<String, Object> params;

    private String sensorResult = "";

    private Thread thread;

    /**
     * Pending tasks; start adds at most one, and only while the queue is empty, and the worker
     * removes tasks from the front.
     */
    private LinkedList<SensorTask> queue;

    final class SensorTask {

        private Context context;

        String result = "";


        public SensorTask(Context context) {
            this.context = context;
        }


    }


    @Override
    public final Object a() {
        return toJson();
    }


    public cn() {
        this.queue = new LinkedList<SensorTask>();
        this.params = new HashMap<String, Object>();

    }

    /**
     * A String value is put as-is, a ch value is replaced by its own a() output, and null or other
     * types are left out. After start has run, the result has both keys, e.g.
     * {"t":"<millis>","data":""} before any task result has been copied.
     */
    private JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Refreshed here so the output carries the worker's latest result rather than the value
        // captured at start.
        this.params.put("data", sensorResult);
        for (String key : KEYS) {
            Object value = this.params.get(key);
            if (value != null && value instanceof String) {
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    Log.e("RDSInfo", e.toString());
                }
            } else if (value != null && value instanceof ch) {
                try {
                    jsonObject.put(key, ((ch) value).a());
                } catch (JSONException e) {

                }
            }
        }

        return jsonObject;
    }


    /**
     * Synchronized on this instance, so concurrent start calls don't interleave their map and
     * queue updates; the worker's run method takes no lock.
     */
    public final synchronized void start(final Context context) {
        this.params.put("t", String.valueOf(System.currentTimeMillis()));
        this.params.put("data", sensorResult);
        // A task is already pending, so only the timestamp is refreshed; this caps the queue at
        // one waiting task.
        if (!this.queue.isEmpty())
            return;
        this.queue.addLast(new SensorTask(context));
        // A non-null thread means a worker is still running and will take the new task; the worker
        // resets this field to null when it exits.
        if (this.thread == null) {
            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!queue.isEmpty()) {
                            SensorTask task = queue.pollFirst();
                            if (task != null) {
                                sensorResult = task.result;
                                if (RDSClient.isDebug()) {
                                    StringBuilder sb = new StringBuilder("sensorResult=");
                                    sb.append(sensorResult);
                                }
                            }
                        }
                    } catch (Throwable e) {

                    }

                    // Lets the next start call launch a new worker.
                    thread = null;
                }
            });

            // Any throwable that escapes run is dropped here.
            this.thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {

                }
            });
            this.thread.start();
        }
    }

}
