/*
 * Formats log messages and queues them in a shared vector that a writer object, chosen by log
 * type, drains on a daemon thread. logMessage builds the line, hands it to the listener, then
 * queues it unless the log type is 3. The first queued entry creates the writer, and a later
 * append starts a new thread for that same writer if the old one has died. The pending vector is
 * the lock shared by queuing, flushing and writer start-up.
 */
package PridaNex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Encapsulates management of a log file.
 * <p>
 *
 */
class LogWriter
{
	/**
	 * SimpleDateFormat is not thread-safe, so every use is synchronized on this shared instance.
	 */
	private static final SimpleDateFormat timestampFormat =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	///////////////////////////////////////////////////////////////////////////
	// Instance attributes
	///////////////////////////////////////////////////////////////////////////

	private Vector pending;
	private String name;
	private String fileName;
	private String[] ignoredTerms;
	private int refCount;
	private long droppedCount = 0;
	private long maxBytes;
	private int fileCount;
	private AbstractRecordParser writer;
	private Thread writerThread;
	private LogListener listener;
	private LogSettings settings;
	private String prefix;
	private int logType;
	private String appName;
	private String tagFormat;

	public LogWriter(String name, String fileName, int logType)
	{
		pending = new Vector();
		this.name = name;
		this.fileName = fileName;
		ignoredTerms = new String[0];
		maxBytes = 0L;
		refCount = 0;
		writer = null;
		writerThread = null;

		this.logType = logType;
	}

	public int acquire ()
	{
		return ++refCount;
	}

	public int release ()
	{
		return --refCount;
	}

	public void setMaxBytes (long maxBytes)
	{
		this.maxBytes = maxBytes;
	}

	public void setFileCount (int fileCount)
	{
		this.fileCount = fileCount;
	}

	public void setAppName (String name)
	{
		this.appName = name;
	}

	public void setListener (LogListener listener)
	{
		this.listener = listener;
	}

	public void setSettings (LogSettings settings)
	{
		this.settings = settings;
	}

	public String getName ()
	{
		return name;
	}

	public void setPrefix (String prefix)
	{
		this.prefix = prefix;
	}

	public void setIgnoredTerms (String terms)
	{
		if (!StringUtils.isNullOrEmpty(terms))
		{
			ignoredTerms = StringUtils.split(terms, ';');
		}
		else
		{
			ignoredTerms = new String[0];
		}
	}

	public boolean hasFileName ()
	{
		if (StringUtils.isNullOrEmpty(fileName))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Blocks until the writer thread ends; if interrupted, the interrupt flag is restored rather
	 * than lost.
	 */
	public void awaitWriter ()
	{
		if (writerThread != null)
		{
			try {
				writerThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void log (int level, String msg)
	{
		logMessage(level, msg, null, true);
	}

	public void logMessage (int level, String msg, String[] args, boolean addTimestamp)
	{
		if (msg == null)
		{
			return;
		}

		String formattedMsg = msg;
		if ((args != null) && (args.length > 0))
		{
			formattedMsg = StringUtils.format(msg, args);
		}

		StringBuilder buffer = new StringBuilder();
		String timestamp;
		
		if(!StringUtils.isNullOrEmpty(prefix)) buffer.append(prefix);
		// log types 3 and 4 get no timestamp
		if (!addTimestamp || logType == 3 || logType == 4)
		{
			buffer.append(formattedMsg);
		}
		else
		{
			synchronized (timestampFormat) {
				timestamp = timestampFormat.format(new Date());
			}

			//  Write any leading CR, LF, and TAB separately prior to the
			//    timestamp so that the table formatting is preserved.
			int endIndex = 0;
			char c;
			// Leading CR, LF and TAB go ahead of the timestamp; for level 2 and message "\n\tDone"
			// the line becomes "\n\t", then the timestamp, a tab, "2", a tab and "Done", all after
			// any prefix.
			for (endIndex = 0; endIndex < formattedMsg.length(); ++endIndex) {
				c = formattedMsg.charAt(endIndex);
				if ((c == '\r') || (c == '\n') || (c == '\t')) {
					buffer.append(c);
				} else {
					break;
				}
			}

			buffer.append(timestamp).append("\t").append(level).append("\t").append(formattedMsg.substring(endIndex));
		}
		
		// The listener sees every non-null message, including log type 3 ones that are never
		// queued.
		if (listener != null) {
			listener.onMessage(buffer.toString(), level);
		}

		if (logType != 3) synchronized (pending) {
			// At 25000 queued entries new messages are only counted. The next accepted message
			// first queues a "Dropped N messages" notice through log(), which re-enters logMessage
			// while this thread already holds the reentrant pending lock. droppedCount is zeroed
			// before that call so the nested call does not report again, and the notice lands
			// ahead of the message.
			if (pending.size() >= 25000) {
				++droppedCount;
			} else {
				if (droppedCount > 0) {
					String drops = "Dropped " + droppedCount
							+ " messages due to exceeding the maximum log messages size.";
					droppedCount = 0;
					log(level, drops);
				}

				appendEntry(level, buffer.toString());
			}
		}
		
	}

	public void flush ()
	{
		if (writer != null)
		{
			// Holding the pending lock keeps entries from being appended while the writer flushes.
			synchronized (pending)
			{
				writer.flush();
			}
		}
	}

	private void appendEntry (int level, String message)
	{
		synchronized(pending)
		{
			pending.add(new LogEntry(level, message));
			ensureWriterStarted();
			// notifyAll requires the pending monitor to be held, which the enclosing synchronized
			// block provides; it wakes any thread waiting on pending.
			notifyWaiters(pending);
		}
	}

	private void ensureWriterStarted ()
	{
		// The writer is created once and kept. Types 2, 4 and 5 pick dedicated writers; any other
		// type gets a tagged writer when tagFormat is set, or else a rolling file writer limited
		// by maxBytes and fileCount.
		if (writer == null)
		{
			if (logType == 2)
			{
				writer = new DirectLogWriter(appName, fileName, pending);
			}
			else if (logType == 4)
			{
				writer = new PlainLogWriter(appName, fileName, pending);
			}
			else if (logType == 5)
			{
				writer = new CallbackRecordParser(appName, fileName, pending, settings);
			}
			else
			{
				if (!StringUtils.isNullOrEmpty(tagFormat))
				{
					writer = new TaggedLogWriter(appName, fileName, tagFormat, pending);
				}
				else
				{
					writer = new RollingFileWriter(appName, fileName, maxBytes, fileCount, pending);
				}
			}
		}

		if (writerThread == null || !writerThread.isAlive())
		{
			writerThread = new Thread(writer);
			writerThread.setDaemon(true);
			writerThread.start();
		}
	}

	private static void notifyWaiters(Object monitor)
	{
		monitor.notifyAll();
	}
}
