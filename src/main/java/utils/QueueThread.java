package utils;

import java.util.ArrayDeque;

import threads.NamedThread;

/**
 * A worker thread that runs enqueued tasks one at a time, in order. processPending() runs the
 * queued tasks on the caller's thread (used to flush before reading results).
 */
public class QueueThread extends NamedThread {
   private final ArrayDeque<Runnable> m_queue = new ArrayDeque<>();
   private final Object m_queueLock = new Object();
   private final Object m_processLock = new Object();

   public QueueThread(String name) {
      super(name);
      setDaemon(true);
   }

   public Object getQueueLock() {
      return m_queueLock;
   }

   public Object getProcessLock() {
      return m_processLock;
   }

   public void enqueue(Runnable task) {
      synchronized (m_queueLock) {
         m_queue.addLast(task);
         m_queueLock.notifyAll();
      }
   }

   public int queueSize() {
      synchronized (m_queueLock) {
         return m_queue.size();
      }
   }

   /** Runs every queued task now, on the calling thread. */
   public void processPending() {
      while (true) {
         Runnable task;
         synchronized (m_queueLock) {
            synchronized (m_processLock) {
               task = m_queue.pollFirst();
               if (task == null) {
                  return;
               }
               runTask(task);
            }
         }
      }
   }

   private void runTask(Runnable task) {
      synchronized (m_processLock) {
         try {
            task.run();
         } catch (RuntimeException e) {
            android.util.Log.e("TWS", "QueueThread " + getName() + " task failed", e);
         }
      }
   }

   @Override
   public void execute() {
      while (isActive()) {
         Runnable task;
         synchronized (m_queueLock) {
            while (m_queue.isEmpty() && isActive()) {
               try {
                  m_queueLock.wait();
               } catch (InterruptedException e) {
                  return;
               }
            }
            // Taken and run under both locks, queue lock first (the order LogManager uses).
            synchronized (m_processLock) {
               task = m_queue.pollFirst();
               if (task != null) {
                  runTask(task);
               }
            }
         }
      }
   }
}
