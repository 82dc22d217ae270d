package PridaNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs the operation classes ConnectorFactory registers, page after page for a SELECT. */
public class RequestExecutor {
  private final Session session;
  private final ExecutorService pool;

  /** The pool runs the pages of parallel paging; null for one made per request as the options ask. */
  public RequestExecutor(Session session, ExecutorService pool) {
    this.session = session;
    this.pool = pool;
  }

  /** The registered class of the operation (LISTTABLES, EXECUTEOPERATION ...). */
  static Class findOperation(String operation) throws ConnectorException {
    for (Map.Entry<String, Class> e : ConnectorFactory.operationClasses.entrySet()) {
      if (e.getKey().endsWith("." + operation)) {
        return e.getValue();
      }
    }
    throw ErrorFactory2.create(327682, ErrorCategory.DATA_SOURCE, "Invalid operation name: [{0}]", new Object[] {operation});
  }

  /** Runs the operation once and gives the rows it committed. */
  public List<HashMap> run(String operation, Map<String, String> inputs, Hashtable<String, Object> objects)
      throws ConnectorException {
    RequestContext context = new RequestContext(inputs, objects);
    try {
      ((RequestHandler) findOperation(operation).getDeclaredConstructor().newInstance()).execute(context);
    } catch (DriverException e) {
      throw ExceptionUtils.wrap(e);
    } catch (ReflectiveOperationException e) {
      throw ExceptionUtils.wrap(e);
    }
    return context.getRows();
  }

  /**
   * Reads the pages of a SELECT: one after the other while the handler gives a next-page token (up to maxRows
   * rows), or, when the handler asks for parallel paging, the pages at offset, offset + size ... until a page is
   * short, several at a time when the options allow it.
   */
  public List<HashMap> select(Map<String, String> inputs, Hashtable<String, Object> objects, PageProvider provider,
      ParallelOptions options, int maxRows) throws ConnectorException {
    objects.put("PageProvider", provider);
    List<HashMap> rows = new ArrayList<HashMap>(run("EXECUTEOPERATION", inputs, objects));
    String token = provider.getNextToken();
    if (provider instanceof ParallelPageProvider && token != null && ((ParallelPageProvider) provider).getPageSize() > 0) {
      return parallel(inputs, objects, (ParallelPageProvider) provider, options, rows);
    }
    while (token != null && (maxRows <= 0 || rows.size() < maxRows)) {
      provider.setNextToken(null);
      rows.addAll(run("EXECUTEOPERATION", page(inputs, token), objects));
      token = provider.getNextToken();
    }
    return rows;
  }

  private static Map<String, String> page(Map<String, String> inputs, String token) {
    Map<String, String> copy = new HashMap<String, String>(inputs);
    copy.put("rows@next", token);
    return copy;
  }

  private List<HashMap> parallel(Map<String, String> inputs, Hashtable<String, Object> objects, ParallelPageProvider provider,
      ParallelOptions options, List<HashMap> rows) throws ConnectorException {
    int size = provider.getPageSize();
    int threads = options != null && options.isParallel() ? Math.max(1, options.getThreadCount()) : 1;
    ExecutorService threadPool = pool != null || threads == 1 ? pool : Executors.newFixedThreadPool(threads);
    try {
      for (int offset = provider.getOffset(); ; offset += size * threads) {
        List<Future<List<HashMap>>> pages = new ArrayList<Future<List<HashMap>>>();
        List<List<HashMap>> done = new ArrayList<List<HashMap>>();
        for (int i = 0; i < threads; i++) {
          Map<String, String> next = page(inputs, String.valueOf(offset + i * size));
          if (threadPool == null) {
            done.add(run("EXECUTEOPERATION", next, objects));
          } else {
            pages.add(threadPool.submit(() -> run("EXECUTEOPERATION", next, objects)));
          }
        }
        for (Future<List<HashMap>> page : pages) {
          done.add(page.get());
        }
        for (List<HashMap> page : done) {
          rows.addAll(page);
          if (page.size() < size) {
            return rows;
          }
        }
      }
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw ExceptionUtils.wrap(e.getCause() != null ? e.getCause() : e);
    } finally {
      if (threadPool != null && threadPool != pool) {
        threadPool.shutdown();
      }
    }
  }
}
