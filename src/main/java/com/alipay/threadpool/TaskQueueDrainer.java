/*
 * Runnable that empties a TaskPool's shared task queue on the calling thread, taking tasks from
 * the head one at a time and running each, then calls TaskPool.onDrainFinished however the loop
 * ends.
 */
package com.alipay.threadpool;

/**
 * 单工作线程扫描队列并加工
 * 
 */
final class TaskQueueDrainer
  implements Runnable
{
  final TaskPool pool;
  
  TaskQueueDrainer(TaskPool paramTaskPool)
  {
    this.pool = paramTaskPool;
  }
  
  @Override
  public final void run()
  {
    try
    {
      //设置线程优先级
      android.os.Process.setThreadPriority(0);
      while (!this.pool.taskQueue.isEmpty())
      {
      	//取出第一个任务
      	Runnable localRunnable = (Runnable)this.pool.taskQueue.get(0);
      	//移除第一个任务
        this.pool.taskQueue.remove(0);
        //真正的执行任务
        if (localRunnable != null) {
          localRunnable.run();
        }
      }
      return;
    }
    catch (Exception localException)
    {
      return;
    }
    finally
    {
      // Runs after the queue empties and also when a task throws; in the latter case the loop
      // stops and any tasks still queued stay in the queue.
      TaskPool.onDrainFinished(this.pool);
    }
  }
}
