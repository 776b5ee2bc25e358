/*
 * Stand-in for the Alipay SDK's TaskPool (com.alipay.threadpool), with the members the SDK's
 * TaskQueueDrainer (in the app's sources) uses: the queue of tasks it runs in order, and the call it
 * makes when it stops. Nothing in the app makes a pool.
 */
package com.alipay.threadpool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TaskPool {

    final List<Runnable> taskQueue = Collections.synchronizedList(new ArrayList<Runnable>());

    static void onDrainFinished(TaskPool pool) {
    }
}
