package PridaNex;

import java.util.Vector;

/**
 * Writes queued log entries, in order, on its own thread: run() takes entries as they come and returns once none
 * has come for a while, and flush() writes what is queued at once. Subclasses say where the lines go.
 */
abstract class AbstractRecordParser implements Runnable {
  private static final long IDLE_MILLIS = 200;
  protected final String appName;
  protected final String fileName;
  private final Vector pending;
  private boolean open;
  private boolean writing;

  AbstractRecordParser(String appName, String fileName, Vector pending) {
    this.appName = appName;
    this.fileName = fileName;
    this.pending = pending;
  }

  /** Writes one line; last is true when no other entry is queued behind it. */
  protected abstract void handle(int level, String message, boolean last) throws Exception;

  protected abstract void begin() throws Exception;

  protected abstract void finish() throws Exception;

  public void run() {
    try {
      while (true) {
        LogEntry entry;
        boolean last;
        synchronized (pending) {
          if (pending.isEmpty()) {
            pending.wait(IDLE_MILLIS);
          }
          if (pending.isEmpty()) {
            if (open) {
              open = false;
              finish();
            }
            return;
          }
          entry = take();
          last = pending.isEmpty();
          writing = true;
        }
        try {
          handle(entry.level, entry.message, last);
        } finally {
          synchronized (pending) {
            writing = false;
            pending.notifyAll();
          }
        }
      }
    } catch (Exception e) {
      // a log has nowhere to report its own failure; the next entry starts a new writer thread
    }
  }

  /** Writes every queued entry now, after the one the writer thread may have in hand. */
  public void flush() {
    synchronized (pending) {
      try {
        while (writing) {
          pending.wait();
        }
        while (!pending.isEmpty()) {
          LogEntry entry = take();
          handle(entry.level, entry.message, pending.isEmpty());
        }
      } catch (Exception e) {
        // as in run()
      }
    }
  }

  private LogEntry take() throws Exception {
    if (!open) {
      begin();
      open = true;
    }
    return (LogEntry) pending.remove(0);
  }
}
