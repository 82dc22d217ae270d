// Stand-in for MailChimp's Marketing API (3.0), its login/OAuth endpoints and the Mandrill transactional API, for
// local runs and tests: an in-memory store served on 127.0.0.1, JDK only. Start:
// java stubs/MailchimpStandIn.java [--port N] [--apikey K] [--transactional-key T] [--client-id C] [--client-secret S] [--dc us1]
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.*;
import java.util.regex.*;
import java.util.zip.*;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class MailchimpStandIn {
  static String apiKey = "standin-key-us1", txKey = "standin-tx-key", clientId = "standin-client",
      clientSecret = "standin-secret", dc = "us1", base;
  static final Object NONE = new Object();
  static final long START = System.currentTimeMillis();
  static long seq = 1000;
  static final Random RND = new Random();
  static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"),
      MD = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  // Marketing: collection path -> items; export files; tag ids per list
  static final Map<String, List<Doc>> store = new LinkedHashMap<>();
  static final Map<String, byte[]> downloads = new HashMap<>();
  static final Map<String, Long> tagIds = new HashMap<>();
  // Login: issued codes (client id, redirect uri) and tokens
  static final Map<String, String[]> codes = new HashMap<>();
  static final Set<String> tokens = new HashSet<>();
  // Mandrill: messages (search rows, state scheduled until send_at), contents, allowlist, templates, tracking domains
  static final List<Doc> messages = new ArrayList<>();
  static final Map<String, Doc> contents = new HashMap<>(), allowlist = new LinkedHashMap<>(),
      mdTemplates = new LinkedHashMap<>(), trackingDomains = new LinkedHashMap<>();

  static final Set<String> PREFIX = Set.of("ecommerce", "file-manager", "reporting", "activity-feed");
  static final Set<String> NUMERIC = Set.of("segments", "templates", "files", "folders", "notes");
  static final Set<String> BY_EMAIL = Set.of("members", "queue", "removed-subscribers");
  static final String[] KEYS = {"id", "merge_id", "feedback_id", "export_id", "domain", "contact_id", "email_address"};
  static final Set<String> RESERVED = Set.of("offset", "count", "fields", "exclude_fields", "sort_field", "sort_dir", "cursor");
  // a collection's response key, where not its last path segment with '-' -> '_'
  static final Map<String, String> KEY = kv("interest-categories=categories;account-exports=exports;"
      + "template-folders=folders;campaign-folders=folders;authorized-apps=apps;batch-webhooks=webhooks;"
      + "connected-sites=sites;verified-domains=domains;growth-history=history;removed-subscribers=subscribers;"
      + "messages=conversation_messages");
  // parent's collection -> field naming the parent
  static final Map<String, String> FK = kv("lists=list_id;campaigns=campaign_id;automations=workflow_id;"
      + "emails=email_id;stores=store_id;interest-categories=category_id;segments=segment_id;products=product_id;"
      + "carts=cart_id;orders=order_id;conversations=conversation_id;surveys=survey_id;members=email_id");
  static final Map<String, String> REQUIRED = kv("lists=name;members=email_address,status;merge-fields=name,type;"
      + "segments=name;campaigns=type;templates=name;interest-categories=title,type;interests=name;"
      + "template-folders=name;campaign-folders=name;webhooks=url;queue=email_address;removed-subscribers=email_address");
  // campaign action -> statuses it is allowed in > status it gives
  static final Map<String, String> ACTIONS = kv("schedule=save,paused>schedule;unschedule=schedule>save;send=save,paused,schedule>sent;"
      + "cancel-send=sending,schedule>canceled;pause=sending,schedule>paused;resume=paused>sending");
  // account export stage -> its collections
  static final Map<String, String> STAGES = kv("audiences=lists(/[^/]+/(members|merge-fields|interest-categories.*))?;"
      + "segments=lists/[^/]+/segments.*;gallery_files=file-manager/.*;templates=templates|template-folders;"
      + "landing_pages=landing-pages;surveys=lists/[^/]+/surveys|reporting/surveys;automations=automations.*;"
      + "campaigns=campaigns.*|campaign-folders");

  // a JSON object
  static class Doc extends LinkedHashMap<String, Object> {
    Doc() {
    }

    Doc(Map<String, Object> m) {
      super(m);
    }

    String str(String k) {
      return get(k) == null ? null : String.valueOf(get(k));
    }
  }

  // a non-2xx answer: error JSON, or the Location of a redirect
  static class Reply extends RuntimeException {
    final int status;
    final Object body;

    Reply(int status, Object body) {
      super(null, null, false, false);
      this.status = status;
      this.body = body;
    }
  }

  public static void main(String[] a) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (int i = 0; i + 1 < a.length; i += 2) o.put(a[i], a[i + 1]);
    apiKey = o.getOrDefault("--apikey", apiKey);
    txKey = o.getOrDefault("--transactional-key", txKey);
    clientId = o.getOrDefault("--client-id", clientId);
    clientSecret = o.getOrDefault("--client-secret", clientSecret);
    dc = o.getOrDefault("--dc", dc);
    int port = Integer.parseInt(o.getOrDefault("--port", "0"));
    System.setProperty("sun.net.httpserver.nodelay", "true");
    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    s.createContext("/", MailchimpStandIn::handle);
    s.setExecutor(Executors.newCachedThreadPool());
    s.start();
    base = "http://127.0.0.1:" + s.getAddress().getPort();
    System.out.println("LISTENING " + base);
    System.out.flush();
  }

  static void handle(HttpExchange ex) throws IOException {
    int status = 200;
    Object r;
    String path = ex.getRequestURI().getRawPath(), auth = ex.getRequestHeaders().getFirst("Authorization");
    Map<String, String> q = form(ex.getRequestURI().getRawQuery());
    String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
    byte[] out = null;
    synchronized (store) {
      try {
        if (path.matches("/3\\.0(/.*)?")) r = marketing(ex.getRequestMethod(), path.substring(4), q, body, auth);
        else if (path.startsWith("/oauth2/")) r = oauth(path.substring(8), q, body, auth);
        else if (path.matches("/api/1\\.[0-9]/.+")) r = mandrill(path.substring(9).replaceFirst("\\.json$", ""), body);
        else if (path.startsWith("/downloads/") && downloads.containsKey(path.substring(11))) r = downloads.get(path.substring(11));
        else throw notFound();
      } catch (Reply e) {
        status = e.status;
        r = e.body;
        if (status == 302) ex.getResponseHeaders().set("Location", String.valueOf(r));
        if (status == 302) r = null;
      } catch (Exception e) {
        status = 500;
        r = map("title", "Internal Server Error", "status", 500, "detail", String.valueOf(e));
      }
      if (r == NONE) status = 204;
      else if (r != null) out = r instanceof byte[] ? (byte[]) r : Json.write(r).getBytes(UTF_8);
    }
    if (out != null) ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/zip" : "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, out == null ? -1 : out.length);
    if (out != null) ex.getResponseBody().write(out);
    ex.close();
  }

  // ---- Marketing API

  static boolean authorized(String h, boolean basic) {
    String[] p = h == null ? new String[0] : h.trim().split("\\s+", 2);
    if (p.length < 2) return false;
    if (basic && p[0].equalsIgnoreCase("Basic")) {
      try {
        String u = new String(Base64.getDecoder().decode(p[1]), UTF_8);
        return apiKey.equals(u.substring(u.indexOf(':') + 1));
      } catch (IllegalArgumentException e) {
        return false;
      }
    }
    return (p[0].equalsIgnoreCase("OAuth") || p[0].equalsIgnoreCase("Bearer")) && tokens.contains(p[1]);
  }

  static Object marketing(String m, String rawPath, Map<String, String> q, String body, String auth) throws IOException {
    if (!authorized(auth, true)) {
      throw mcErr(401, "API Key Invalid", "Your API key may be invalid, or you've attempted to access the wrong datacenter.");
    }
    List<String> seg = new ArrayList<>();
    for (String s : rawPath.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
    boolean cursorAsk = q.containsKey("cursor") || rawPath.startsWith("/audiences/");
    String p = String.join("/", seg).replaceFirst("^audiences/([^/]+)/partners/segments", "lists/$1/segments");
    Doc in = parse(body, mcErr(400, "JSON Parse Error", "We encountered an unspecified JSON parsing error."));
    if (p.isEmpty()) return fields(account(), q);
    if (p.equals("search-members")) return searchMembers(q);
    Matcher x = Pattern.compile("campaigns/([^/]+)/actions/([a-z-]+)|templates/([^/]+)/default-content").matcher(p);
    if (x.matches() && x.group(1) != null && m.equals("POST")) return campaignAction(x.group(1), x.group(2), in);
    if (x.matches() && x.group(3) != null) {
      Doc t = found(find(items("templates"), x.group(3))), sections = new Doc();
      Matcher e = editable(null).matcher(String.valueOf(t.getOrDefault("html", "")));
      while (e.find()) sections.put(e.group(3), e.group(4));
      return map("sections", sections);
    }
    String[] ps = p.split("/");
    boolean isItem = (ps.length - (ps.length > 1 && PREFIX.contains(ps[0]) ? 1 : 0)) % 2 == 0;
    String coll = parents(isItem ? p.substring(0, p.lastIndexOf('/')) : p, null), kind = coll.replaceFirst(".*/", "");
    List<Doc> all = items(coll);
    Doc it = isItem ? find(all, p.replaceFirst(".*/", "")) : null;
    if (isItem && it == null && !(m.equals("PUT") && kind.equals("members"))) throw notFound();
    if (isItem ? !m.matches("GET|PUT|PATCH|DELETE") : !m.matches("GET|POST")) throw mcErr(405, "Method Not Allowed", "The requested method and resource are not compatible.");
    switch (m) {
      case "GET":
        if (it != null) return fields(refresh(coll, it), q);
        return page(coll, all, q, cursorAsk);
      case "POST":
        if (kind.equals("account-exports")) return export(in);
        if (coll.matches("lists/[^/]+/segments/[^/]+/members")) {
          Doc mem = find(items(coll.replaceFirst("segments/.*", "members")), in.str("email_address"));
          if (mem == null) throw invalid("email_address", "The email address is not a member of this list.");
          if (!all.contains(mem)) items(coll, true).add(mem);
          return mem;
        }
        if (coll.matches("lists/[^/]+/members/[^/]+/tags")) return memberTags(coll, all, in);
        if (kind.equals("email-members")) return map("status", "complete", "total_items", all.size());
        if (BY_EMAIL.contains(kind) && !kind.equals("members")) {
          validate(kind, in, true);
          if (find(all, in.str("email_address")) == null) create(coll, in);
          return NONE;
        }
        return create(coll, in);
      case "PUT":
        if (it == null) {
          in.putIfAbsent("status", in.remove("status_if_new"));
          return create(coll, in);
        }
        in.remove("status_if_new");
        // fall through: an existing item is merged
      case "PATCH":
        for (String k : new String[] {"id", "merge_id", "list_id", "web_id", "export_id"}) in.remove(k);
        validate(kind, in, false);
        merge(it, in);
        for (String k : new String[] {"last_changed", "updated_at", "date_edited"}) if (it.containsKey(k)) it.put(k, now());
        if (kind.equals("members")) it.put("id", md5(it.str("email_address").toLowerCase()));
        return refresh(coll, it);
      default:
        all.remove(it);
        String path = coll + "/" + idOf(it) + "/";
        store.keySet().removeIf(k -> k.startsWith(path));
        if (coll.matches("lists/[^/]+/members")) store.values().forEach(l -> l.removeIf(o -> o == it));
        return NONE;
    }
  }

  // 404 unless each parent item exists; the path with the parents' own ids; their ids (list_id ...) put in `put`
  static String parents(String coll, Doc put) {
    String[] s = coll.split("/");
    int i = s.length > 1 && PREFIX.contains(s[0]) ? 1 : 0;
    String path = i == 1 ? s[0] + "/" : "";
    for (; i + 1 < s.length; i += 2) {
      Doc par = found(find(items(path + s[i]), s[i + 1]));
      if (put != null && FK.containsKey(s[i])) put.putIfAbsent(FK.get(s[i]), idOf(par));
      path += s[i] + "/" + idOf(par) + "/";
    }
    return i < s.length ? path + s[i] : path.substring(0, path.length() - 1);
  }

  static Object idOf(Doc it) {
    for (String k : KEYS) if (it.get(k) != null) return it.get(k);
    return null;
  }

  static Doc find(List<Doc> all, String key) {
    for (Doc it : all) for (String k : KEYS) if (it.get(k) != null && String.valueOf(it.get(k)).equalsIgnoreCase(key)) return it;
    return null;
  }

  static Doc found(Doc it) {
    if (it == null) throw notFound();
    return it;
  }

  static List<Doc> items(String coll) {
    Matcher t = Pattern.compile("(lists/[^/]+/members)/([^/]+)/tags").matcher(coll);
    if (t.matches()) return (List<Doc>) found(find(items(t.group(1)), t.group(2))).computeIfAbsent("tags", k -> new ArrayList<>());
    return store.getOrDefault(coll, new ArrayList<>());
  }

  static List<Doc> items(String coll, boolean create) {
    return coll.endsWith("/tags") ? items(coll) : store.computeIfAbsent(coll, k -> new ArrayList<>());
  }

  static void validate(String kind, Doc in, boolean creating) {
    List<Object> errs = new ArrayList<>();
    for (String f : REQUIRED.getOrDefault(creating ? kind : "", "").split(",")) if (!f.isEmpty() && isEmpty(in.str(f))) errs.add(err(f, "This value should not be blank."));
    if (in.get("email_address") != null && !EMAIL.matcher(in.str("email_address")).matches()) errs.add(err("email_address", "Please provide a valid email address."));
    if (!errs.isEmpty()) throw invalid(errs);
  }

  static Doc create(String coll, Doc in) {
    String kind = coll.replaceFirst(".*/", ""), t = now(), em = in.str("email_address");
    validate(kind, in, true);
    List<Doc> all = items(coll, true);
    Doc it = new Doc();
    if (BY_EMAIL.contains(kind)) {
      if (kind.equals("members") && find(all, em) != null) {
        throw mcErr(400, "Member Exists", em + " is already a list member. Use PUT to insert or update list members.");
      }
      it.put("id", md5(em.toLowerCase()));
    } else if (kind.equals("merge-fields")) {
      long n = 1;
      for (Doc o : all) n = Math.max(n, num(o.get("merge_id"), 0) + 1);
      it.put("merge_id", n);
      in.put("tag", (in.get("tag") == null ? "MMERGE" + n : in.str("tag")).toUpperCase());
    } else if (kind.equals("feedback")) {
      it.put("feedback_id", seq++);
    } else if (NUMERIC.contains(kind)) {
      it.put("id", seq++);
    } else {
      it.put("id", coll.startsWith("ecommerce/") && in.get("id") != null ? in.get("id") : hex(10));
    }
    in.forEach((k, v) -> { if (!k.equals("id") && !k.equals("static_segment")) it.put(k, v); });
    parents(coll, it);
    if (kind.matches("lists|campaigns")) it.put("web_id", seq++);
    if (kind.matches("campaigns|automations|emails")) it.putAll(map("status", "save", "create_time", t, "emails_sent", 0));
    if (kind.matches("segments|snapshots") || coll.startsWith("ecommerce/")) it.putAll(map("created_at", t, "updated_at", t));
    switch (kind) {
      case "lists":
        it.put("date_created", t);
        break;
      case "members":
        it.putIfAbsent("email_type", "html");
        it.putIfAbsent("merge_fields", new Doc());
        it.putAll(map("unique_email_id", hex(10), "contact_id", hex(26), "timestamp_opt", t, "last_changed", t));
        List<Object> tags = new ArrayList<>();
        for (Object o : list(in.get("tags"))) tags.add(tag(it.str("list_id"), String.valueOf(o instanceof Map ? ((Map<?, ?>) o).get("name") : o)));
        it.put("tags", tags);
        break;
      case "campaigns":
        it.put("send_time", "");
        break;
      case "templates":
        it.putIfAbsent("type", "user");
        it.putAll(map("active", true, "date_created", t, "date_edited", t));
        break;
      case "segments":
        it.put("type", in.containsKey("options") ? "saved" : "static");
        List<Doc> members = items(coll.replaceFirst("segments$", "members")), sm = items(coll + "/" + it.get("id") + "/members", true);
        for (Object e : list(in.get("static_segment"))) {
          Doc mem = find(members, String.valueOf(e));
          if (mem != null && !sm.contains(mem)) sm.add(mem);
        }
        break;
      case "snapshots":
        List<Doc> copy = items(coll + "/" + it.get("id") + "/email-members", true);
        for (Doc mem : items(coll.replaceFirst("snapshots$", "members"))) copy.add(new Doc(mem));
        it.put("member_count", copy.size());
        break;
      case "queue":
      case "removed-subscribers":
        Object listId = field(found(find(items("automations"), it.str("workflow_id"))), "list_id");
        if (listId != null) it.putIfAbsent("list_id", listId);
        if (kind.equals("queue")) it.put("next_send", t);
        else store.forEach((k, v) -> { if (k.matches("automations/" + it.get("workflow_id") + "/emails/[^/]+/queue")) v.removeIf(o -> it.get("id").equals(o.get("id"))); });
        break;
    }
    all.add(it);
    return refresh(coll, it);
  }

  // server-computed fields, current on every answer
  static Doc refresh(String coll, Doc it) {
    if (coll.equals("lists")) {
      List<Doc> ms = items("lists/" + it.get("id") + "/members");
      it.put("stats", map("member_count", count(ms, "subscribed"), "unsubscribe_count", count(ms, "unsubscribed"),
          "cleaned_count", count(ms, "cleaned"), "total_contacts", ms.size()));
    } else if (coll.endsWith("/segments")) {
      it.put("member_count", items(coll + "/" + it.get("id") + "/members").size());
    } else if (coll.endsWith("/members") && it.get("tags") instanceof List) {
      it.put("tags_count", ((List<?>) it.get("tags")).size());
    }
    return it;
  }

  static int count(List<Doc> ms, String status) {
    int n = 0;
    for (Doc m : ms) if (status.equals(m.get("status"))) n++;
    return n;
  }

  static Doc tag(String listId, String name) {
    return map("id", tagIds.computeIfAbsent(listId + "/" + name, k -> seq++), "name", name, "date_added", now());
  }

  // filters (field=value, since_/before_<date field>), sort, offset/count or cursor paging, fields
  static Doc page(String coll, List<Doc> all, Map<String, String> q, boolean cursorAsk) {
    List<String[]> filters = new ArrayList<>();
    q.forEach((k, v) -> {
      String f = k.replaceFirst("^(since|before)_", "");
      if (!RESERVED.contains(k) && all.stream().anyMatch(it -> field(it, f) != null)) filters.add(new String[] {k, f, v});
    });
    List<Doc> l = new ArrayList<>();
    for (Doc it : all) {
      boolean ok = true;
      for (String[] f : filters) {
        Object v = field(it, f[1]);
        Long t = f[0].equals(f[1]) ? null : epoch(v), w = f[0].equals(f[1]) ? null : epoch(f[2]);
        if (f[0].equals(f[1])) ok &= v != null && String.valueOf(v).equalsIgnoreCase(f[2]);
        else ok &= t != null && w != null && (f[0].startsWith("since_") ? t > w : t <= w);
      }
      if (ok) l.add(it);
    }
    String sf = q.get("sort_field");
    if (sf != null) {
      Comparator<Doc> c = (a, b) -> cmp(field(a, sf), field(b, sf));
      l.sort("DESC".equalsIgnoreCase(q.get("sort_dir")) ? c.reversed() : c);
    }
    int start = (int) Math.min(l.size(), Math.max(0, num(q.get(isEmpty(q.get("cursor")) ? "offset" : "cursor"), 0)));
    int end = (int) Math.min(l.size(), start + Math.max(0, Math.min(1000, num(q.get("count"), 10))));
    List<Doc> pg = new ArrayList<>();
    for (Doc it : l.subList(start, end)) pg.add(refresh(coll, it));
    String key = coll.replaceFirst(".*/", "");
    Doc r = fields(map(KEY.getOrDefault(key, key.replace('-', '_')), pg, "total_items", l.size()), q);
    if (cursorAsk && end < l.size()) r.put("next_cursor", String.valueOf(end));
    return r;
  }

  // a field of the item (any case), else of a nested object (recipients.list_id ...)
  static Object field(Doc it, String name) {
    for (Map.Entry<String, Object> e : it.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    for (Object v : it.values()) {
      if (v instanceof Doc) for (Map.Entry<String, Object> e : ((Doc) v).entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    }
    return null;
  }

  static int cmp(Object a, Object b) {
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
  }

  static Doc fields(Doc o, Map<String, String> q) {
    if (q.get("fields") != null) o = (Doc) project(o, paths(q.get("fields")), true);
    if (q.get("exclude_fields") != null) o = (Doc) project(o, paths(q.get("exclude_fields")), false);
    return o;
  }

  static List<String[]> paths(String s) {
    List<String[]> l = new ArrayList<>();
    for (String p : s.split(",")) if (!p.isBlank()) l.add(p.trim().split("\\."));
    return l;
  }

  // keeps (keep) or drops the dotted paths, through arrays, in any case
  static Object project(Object o, List<String[]> ps, boolean keep) {
    if (o instanceof List) {
      List<Object> r = new ArrayList<>();
      for (Object e : (List<?>) o) r.add(project(e, ps, keep));
      return r;
    }
    if (!(o instanceof Doc)) return o;
    Doc r = new Doc();
    ((Doc) o).forEach((k, v) -> {
      List<String[]> sub = new ArrayList<>();
      boolean whole = false;
      for (String[] p : ps) {
        if (p[0].equalsIgnoreCase(k) && p.length == 1) whole = true;
        else if (p[0].equalsIgnoreCase(k)) sub.add(Arrays.copyOfRange(p, 1, p.length));
      }
      if (keep ? whole : !whole && sub.isEmpty()) r.put(k, v);
      else if (!whole && !sub.isEmpty()) r.put(k, project(v, sub, keep));
    });
    return r;
  }

  static Doc searchMembers(Map<String, String> q) {
    String ql = q.getOrDefault("query", "").toLowerCase();
    if (ql.isEmpty()) throw invalid("query", "This value should not be blank.");
    List<Doc> exact = new ArrayList<>(), full = new ArrayList<>();
    store.forEach((k, v) -> {
      if (!k.matches("lists/" + (q.get("list_id") == null ? "[^/]+" : Pattern.quote(q.get("list_id"))) + "/members")) return;
      for (Doc m : v) {
        String em = m.str("email_address").toLowerCase();
        if (em.equals(ql)) exact.add(m);
        else if (em.contains(ql) || m.get("merge_fields") instanceof Doc && ((Doc) m.get("merge_fields")).values().stream()
            .anyMatch(f -> f != null && String.valueOf(f).toLowerCase().contains(ql))) full.add(m);
      }
    });
    return fields(map("exact_matches", map("members", exact, "total_items", exact.size()),
        "full_search", map("members", full, "total_items", full.size())), q);
  }

  static Doc account() {
    int subscribers = 0;
    for (Map.Entry<String, List<Doc>> e : store.entrySet()) if (e.getKey().matches("lists/[^/]+/members")) subscribers += count(e.getValue(), "subscribed");
    return map("account_id", md5(apiKey).substring(0, 25), "account_name", "PridaNex stand-in", "username", clientId,
        "role", "owner", "member_since", iso(START), "total_subscribers", subscribers);
  }

  static Object campaignAction(String id, String act, Doc in) {
    Doc c = found(find(items("campaigns"), id));
    String st = c.str("status"), rule = ACTIONS.get(act);
    Long at = epoch(in.get("schedule_time"));
    Object tw = in.get("timewarp"), bd = in.get("batch_delivery"), listId = field(c, "list_id");
    List<Object> errs = new ArrayList<>();
    if (act.equals("test") && list(in.get("test_emails")).isEmpty()) errs.add(err("test_emails", "This value should not be blank."));
    if (act.equals("test") && !String.valueOf(in.get("send_type")).matches("html|plaintext")) errs.add(err("send_type", "Value must be one of: html, plaintext"));
    if (act.equals("schedule") && at == null) errs.add(err("schedule_time", "Please provide a valid UTC date and time in ISO 8601 format."));
    if (tw != null && !(tw instanceof Boolean)) errs.add(err("timewarp", "Schema describes boolean"));
    if (bd != null && !(bd instanceof Doc && ((Doc) bd).get("batch_delay") instanceof Long && ((Doc) bd).get("batch_count") instanceof Long)) {
      errs.add(err("batch_delivery", "Schema describes an object of integer batch_delay and batch_count"));
    }
    if (!errs.isEmpty()) throw invalid(errs);
    if (act.equals("test")) {
      ((List<Object>) c.computeIfAbsent("test_emails_sent", k -> new ArrayList<>())).addAll(list(in.get("test_emails")));
      c.put("test_send_type", in.get("send_type"));
      return NONE;
    }
    if (rule == null) throw notFound();
    if (Boolean.TRUE.equals(tw) && bd != null) throw bad("Timewarp and batch delivery cannot be used together.");
    if (!Arrays.asList(rule.replaceFirst(">.*", "").split(",")).contains(st)) throw bad("Cannot " + act + " a campaign in status " + st + ".");
    if (act.equals("send") && listId == null) throw bad("Your Campaign is not ready to send.");
    if (act.equals("send")) c.putAll(map("emails_sent", count(items("lists/" + listId + "/members"), "subscribed"), "send_time", now()));
    if (act.equals("unschedule")) c.put("send_time", "");
    if (act.equals("schedule")) {
      c.putAll(map("send_time", iso(at), "batch_delivery", bd));
      ((Doc) c.computeIfAbsent("settings", k -> new Doc())).put("timewarp", Boolean.TRUE.equals(tw));
    }
    c.put("status", rule.replaceFirst(".*>", ""));
    return NONE;
  }

  static Object memberTags(String coll, List<Doc> tags, Doc in) {
    if (!(in.get("tags") instanceof List)) throw invalid("tags", "Schema describes array");
    for (Object o : list(in.get("tags"))) {
      if (!(o instanceof Doc) || isEmpty(((Doc) o).str("name")) || !String.valueOf(((Doc) o).get("status")).matches("active|inactive")) {
        throw invalid("tags", "Each tag needs a name and a status of active or inactive.");
      }
    }
    for (Object o : list(in.get("tags"))) {
      String name = ((Doc) o).str("name");
      tags.removeIf(e -> e.str("name").equalsIgnoreCase(name));
      if (((Doc) o).get("status").equals("active")) tags.add(tag(coll.split("/")[1], name));
    }
    return NONE;
  }

  // a zip of the stages' collections as JSON, served at <server>/downloads/<export_id>
  static Object export(Doc in) throws IOException {
    List<Object> stages = list(in.get("include_stages"));
    if (stages.isEmpty()) throw invalid("include_stages", "This value should not be blank.");
    for (Object o : stages) if (!STAGES.containsKey(String.valueOf(o))) throw invalid("include_stages", o + " is not one of: " + new TreeSet<>(STAGES.keySet()));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Object o : stages) {
        Map<String, Object> data = new TreeMap<>();
        store.forEach((k, v) -> { if (k.matches(STAGES.get(String.valueOf(o)))) data.put(k, v); });
        zip.putNextEntry(new ZipEntry(o + ".json"));
        zip.write(Json.write(data).getBytes(UTF_8));
      }
    }
    long id = seq++;
    downloads.put(String.valueOf(id), bytes.toByteArray());
    Doc e = map("export_id", id, "started", now(), "finished_at", now(), "size_in_bytes", bytes.size(),
        "download_url", base + "/downloads/" + id, "include_stages", stages, "since_timestamp", in.get("since_timestamp"));
    items("account-exports", true).add(e);
    return e;
  }

  // mc:edit="<name>" elements (any name when null): group 1 open tag, 3 name, 4 content, 5 close tag
  static Pattern editable(String name) {
    return Pattern.compile("(<(\\w+)[^>]*\\bmc:edit=\"(" + (name == null ? "[^\"]+" : Pattern.quote(name)) + ")\"[^>]*>)(.*?)(</\\2>)", Pattern.DOTALL);
  }

  // ---- login / OAuth

  static Object oauth(String p, Map<String, String> q, String body, String auth) {
    if (p.equals("authorize")) {
      String r = q.get("redirect_uri");
      if (!clientId.equals(q.get("client_id"))) throw oauthErr(400, "invalid_client", "Invalid client id");
      if (isEmpty(r)) throw oauthErr(400, "invalid_request", "The redirect_uri is required");
      if (!"code".equals(q.get("response_type"))) throw oauthErr(400, "unsupported_response_type", "The response_type must be code");
      String code = hex(32), state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), UTF_8);
      codes.put(code, new String[] {clientId, r});
      throw new Reply(302, r + (r.contains("?") ? "&" : "?") + "code=" + code + state);
    }
    if (p.equals("token")) {
      Map<String, String> f = form(body);
      if (!"authorization_code".equals(f.get("grant_type"))) throw oauthErr(400, "unsupported_grant_type", "The grant_type must be authorization_code");
      if (!clientId.equals(f.get("client_id")) || !clientSecret.equals(f.get("client_secret"))) throw oauthErr(400, "invalid_client", "Invalid client credentials");
      String[] c = codes.remove(String.valueOf(f.get("code")));
      if (c == null || !c[1].equals(f.get("redirect_uri"))) throw oauthErr(400, "invalid_grant", "Invalid authorization code");
      String t = hex(32);
      tokens.add(t);
      return map("access_token", t, "expires_in", 0, "scope", null);
    }
    if (!p.equals("metadata")) throw notFound();
    if (!authorized(auth, false)) throw oauthErr(401, "invalid_token", "The access token is invalid or has expired");
    return map("dc", dc, "role", "owner", "accountname", "PridaNex stand-in", "user_id", 1,
        "login", map("login_id", 1, "login_name", clientId),
        "login_url", "https://login.mailchimp.com", "api_endpoint", "https://" + dc + ".api.mailchimp.com");
  }

  // ---- Mandrill (transactional)

  static Object mandrill(String call, String body) {
    Doc in = parse(body, mdErr(-1, "ValidationError", "You must specify a key value"));
    if (!txKey.equals(in.get("key"))) throw mdErr(-1, "Invalid_Key", "Invalid API key");
    long now = System.currentTimeMillis() / 1000;
    messages.forEach(r -> r.put("state", num(r.get("ts"), 0) > now ? "scheduled" : "sent"));
    switch (call) {
      case "users/info":
        Doc st = new Doc();
        for (int d : new int[] {1, 7, 30, 60, 90, 0}) st.put(d == 0 ? "all_time" : d == 1 ? "today" : "last_" + d + "_days", stats(rows(r -> d == 0 || now - num(r.get("ts"), 0) < d * 86400L)));
        return map("username", clientId, "created_at", md(START), "public_id", md5(txKey).substring(0, 22), "backlog", 0, "stats", st);
      case "users/senders":
      case "senders/list":
        return group(rows(r -> true), r -> r.str("sender"), "address");
      case "senders/domains":
        return group(rows(r -> true), r -> r.str("sender") == null ? null : r.str("sender").replaceFirst(".*@", ""), "domain");
      case "subaccounts/list":
        return group(rows(r -> true), r -> r.str("subaccount"), "id");
      case "senders/time-series":
      case "templates/time-series":
        boolean bySender = call.startsWith("senders");
        String v = bySender ? require(in, "address") : slug(require(in, "name"));
        return group(rows(r -> v.equalsIgnoreCase(r.str(bySender ? "sender" : "template"))), r -> md(num(r.get("ts"), 0) * 1000).substring(0, 13) + ":00:00", "time");
      case "tags/list":
        return group(rows(r -> true), null, "tag");
      case "tags/delete":
        String tag = require(in, "tag");
        for (Object g : group(rows(r -> true), null, "tag")) {
          if (!tag.equals(((Doc) g).get("tag"))) continue;
          rows(r -> true).forEach(r -> ((List<?>) r.get("tags")).remove(tag));
          return g;
        }
        throw mdErr(-1, "Invalid_Tag_Name", "No such tag \"" + tag + "\"");
      case "messages/send":
        return send(in.get("message") instanceof Doc ? (Doc) in.get("message") : null, null, in);
      case "messages/send-template":
        Doc tpl = template(require(in, "template_name")), msg = new Doc(in.get("message") instanceof Doc ? (Doc) in.get("message") : new Doc());
        String html = tpl.str("code");
        for (Object o : list(in.get("template_content"))) {
          Doc c = (Doc) o;
          html = editable(c.str("name")).matcher(String.valueOf(html)).replaceAll(m -> Matcher.quoteReplacement(m.group(1) + c.str("content") + m.group(5)));
        }
        msg.putIfAbsent("html", html);
        for (String k : new String[] {"subject", "from_email", "from_name", "text"}) msg.putIfAbsent(k, tpl.get(k));
        return send(msg, tpl.str("slug"), in);
      case "messages/search":
        Long from = epoch(in.get("date_from")), to = epoch(in.get("date_to"));
        long toSec = to == null ? Long.MAX_VALUE : to / 1000 + (in.str("date_to").length() <= 10 ? 86400 : 1);
        List<Object> senders = list(in.get("senders")), tags = list(in.get("tags"));
        List<Doc> found = rows(r -> (from == null || num(r.get("ts"), 0) >= from / 1000) && num(r.get("ts"), 0) < toSec
            && (senders.isEmpty() || senders.contains(r.get("sender"))) && (tags.isEmpty() || !Collections.disjoint(tags, (List<?>) r.get("tags")))
            && matches(r, in.str("query")));
        found.sort((a, b) -> Long.compare(num(b.get("ts"), 0), num(a.get("ts"), 0)));
        return found.subList(0, (int) Math.min(found.size(), Math.min(1000, num(in.get("limit"), 100))));
      case "messages/content":
        if (rows(r -> r.get("_id").equals(in.get("id"))).isEmpty()) throw mdErr(11, "Unknown_Message", "No message exists with the id '" + in.get("id") + "'");
        return contents.get(in.str("id"));
      case "messages/list-scheduled":
        return messages.stream().filter(r -> r.get("state").equals("scheduled") && (in.get("to") == null || in.str("to").equalsIgnoreCase(r.str("email"))))
            .map(r -> map("_id", r.get("_id"), "send_at", md(num(r.get("ts"), 0) * 1000), "from_email", r.get("sender"), "to", r.get("email"), "subject", r.get("subject"))).toArray();
      case "allowlists/list":
        return allowlist.values().stream().filter(e -> in.get("email") == null || e.str("email").startsWith(in.str("email"))).toArray();
      case "allowlists/add":
        String email = require(in, "email");
        boolean added = !allowlist.containsKey(email);
        if (added) allowlist.put(email, map("email", email, "detail", in.getOrDefault("comment", "Added manually"), "created_at", md(now * 1000)));
        return map("email", email, "whether_added", added);
      case "allowlists/delete":
        return map("email", require(in, "email"), "deleted", allowlist.remove(in.str("email")) != null);
      case "templates/list":
        return mdTemplates.values().stream().filter(t -> in.get("label") == null || list(t.get("labels")).contains(in.get("label"))).toArray();
      case "templates/info":
        return template(require(in, "name"));
      case "templates/delete":
        return mdTemplates.remove(template(require(in, "name")).str("slug"));
      case "templates/add":
      case "templates/update":
        String name = require(in, "name");
        Doc t = call.endsWith("update") ? template(name) : mdTemplates.get(slug(name));
        if (t != null && call.endsWith("add")) throw mdErr(6, "Invalid_Template", "A template with name \"" + name + "\" already exists");
        if (t == null) mdTemplates.put(slug(name), t = map("slug", slug(name), "name", name, "labels", new ArrayList<>(), "created_at", md(now * 1000)));
        for (String k : new String[] {"code", "subject", "from_email", "from_name", "text", "labels"}) if (in.containsKey(k) || !t.containsKey(k)) t.put(k, in.get(k));
        t.put("updated_at", md(now * 1000));
        if (!Boolean.FALSE.equals(in.get("publish"))) t.put("published_at", t.get("updated_at"));
        return t;
      case "urls/add-tracking-domain":
        return trackingDomains.computeIfAbsent(require(in, "domain"), k -> map("domain", k, "created_at", md(now * 1000), "valid_tracking", false));
      case "urls/tracking-domains":
        return trackingDomains.values();
      case "mctemplates/list":
        return items("templates");
      default:
        throw mdErr(-1, "ValidationError", "Unknown method \"" + call + "\"");
    }
  }

  static String require(Doc in, String k) {
    if (isEmpty(in.str(k))) throw mdErr(-2, "ValidationError", "Validation error: {\"" + k + "\":\"Please enter a value\"}");
    return in.str(k);
  }

  static Doc template(String name) {
    Doc t = mdTemplates.get(slug(name));
    if (t == null) throw mdErr(5, "Unknown_Template", "No such template \"" + name + "\"");
    return t;
  }

  static String slug(String name) {
    return name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
  }

  // one search row and one content per recipient
  static Object send(Doc msg, String tpl, Doc in) {
    if (msg == null || list(msg.get("to")).isEmpty()) throw mdErr(-2, "ValidationError", "Validation error: {\"message\":{\"to\":\"Please enter an array\"}}");
    Long at = epoch(in.get("send_at"));
    boolean later = at != null && at > System.currentTimeMillis();
    long ts = (later ? at : System.currentTimeMillis()) / 1000;
    List<Object> res = new ArrayList<>(), tags = new ArrayList<>();
    for (Object t : list(msg.get("tags"))) tags.add(String.valueOf(t));
    for (Object o : list(msg.get("to"))) {
      Doc to = o instanceof Doc ? (Doc) o : map("email", String.valueOf(o));
      String email = to.str("email"), id = hex(32), from = msg.str("from_email");
      boolean ok = email != null && EMAIL.matcher(email).matches();
      res.add(map("email", email, "status", !ok ? "invalid" : later ? "scheduled" : "sent", "_id", id, "reject_reason", null));
      if (!ok) continue;
      Doc r = map("ts", ts, "_id", id, "sender", from, "template", tpl, "subject", msg.get("subject"), "email", email,
          "tags", tags, "opens", 0, "clicks", 0, "state", later ? "scheduled" : "sent",
          "subaccount", msg.getOrDefault("subaccount", in.get("subaccount")), "metadata", msg.getOrDefault("metadata", new Doc()));
      contents.put(id, map("ts", ts, "_id", id, "from_email", from, "from_name", msg.get("from_name"), "subject", msg.get("subject"),
          "to", map("email", email, "name", to.get("name")), "tags", tags, "headers", msg.getOrDefault("headers", new Doc()),
          "text", msg.get("text"), "html", msg.get("html"), "attachments", list(msg.get("attachments"))));
      messages.add(r);
    }
    return res;
  }

  static List<Doc> rows(Predicate<Doc> p) {
    List<Doc> l = new ArrayList<>();
    for (Doc r : messages) if (r.get("state").equals("sent") && p.test(r)) l.add(r);
    return l;
  }

  // Mandrill search query: "*", free text (email, sender, subject, tags) or field:value (u_<name> for metadata)
  static boolean matches(Doc r, String query) {
    if (isEmpty(query) || query.equals("*")) return true;
    String f = query.contains(":") ? query.replaceFirst(":.*", "") : null, v = query.replaceFirst("^[^:]*:", "").replace("\"", "").toLowerCase();
    List<Object> vals = f == null ? Arrays.asList(r.get("email"), r.get("sender"), r.get("subject"), r.get("tags"))
        : Collections.singletonList(f.startsWith("u_") ? ((Map<?, ?>) r.get("metadata")).get(f.substring(2)) : r.get(f));
    return vals.stream().anyMatch(o -> o != null && String.valueOf(o).toLowerCase().contains(v));
  }

  // Mandrill's sending statistics of the given sent messages
  static Doc stats(List<Doc> rs) {
    Doc m = map("sent", rs.size());
    for (String k : "hard_bounces,soft_bounces,rejects,complaints,unsubs,opens,unique_opens,clicks,unique_clicks".split(",")) {
      m.put(k, rs.stream().mapToLong(r -> k.startsWith("unique_") ? Math.min(1, num(r.get(k.substring(7)), 0)) : num(r.get(k), 0)).sum());
    }
    return m;
  }

  // one row with stats per key (sender, domain, subaccount, hour; each tag when key is null)
  static List<Object> group(List<Doc> rows, Function<Doc, String> key, String name) {
    Map<String, List<Doc>> g = new TreeMap<>();
    for (Doc r : rows) {
      for (Object k : key == null ? (List<?>) r.get("tags") : Collections.singletonList(key.apply(r))) {
        if (k != null) g.computeIfAbsent(String.valueOf(k), x -> new ArrayList<>()).add(r);
      }
    }
    List<Object> l = new ArrayList<>();
    g.forEach((k, rs) -> {
      Doc row = map(name, k, "created_at", md(num(rs.get(0).get("ts"), 0) * 1000));
      row.putAll(stats(rs));
      l.add(row);
    });
    return l;
  }

  // ---- helpers

  static Reply mcErr(int status, String title, String detail) {
    return new Reply(status, map("type", "https://mailchimp.com/developer/marketing/docs/errors/", "title", title,
        "status", status, "detail", detail, "instance", UUID.randomUUID().toString()));
  }

  static Reply notFound() {
    return mcErr(404, "Resource Not Found", "The requested resource could not be found.");
  }

  static Reply bad(String detail) {
    return mcErr(400, "Bad Request", detail);
  }

  static Reply invalid(String field, String message) {
    return invalid(List.of(err(field, message)));
  }

  static Doc err(String field, String message) {
    return map("field", field, "message", message);
  }

  static Reply invalid(List<Object> errors) {
    Reply r = mcErr(400, "Invalid Resource", "The resource submitted could not be validated. For field-specific details, see the 'errors' array.");
    ((Doc) r.body).put("errors", errors);
    return r;
  }

  static Reply mdErr(int code, String name, String message) {
    return new Reply(500, map("status", "error", "code", code, "name", name, "message", message));
  }

  static Reply oauthErr(int status, String error, String description) {
    return new Reply(status, map("error", error, "error_description", description));
  }

  static Doc parse(String body, Reply error) {
    try {
      return body.isBlank() ? new Doc() : (Doc) Json.parse(body);
    } catch (RuntimeException e) {
      throw error;
    }
  }

  static void merge(Doc it, Doc in) {
    in.forEach((k, v) -> {
      if (it.get(k) instanceof Doc && v instanceof Doc) merge((Doc) it.get(k), (Doc) v);
      else it.put(k, v);
    });
  }

  static Doc map(Object... kv) {
    Doc m = new Doc();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Map<String, String> kv(String s) {
    Map<String, String> m = new HashMap<>();
    for (String p : s.split(";")) m.put(p.replaceFirst("=.*", ""), p.replaceFirst("^[^=]*=", ""));
    return m;
  }

  static Map<String, String> form(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String p : s == null ? new String[0] : s.split("&")) {
      if (!p.isEmpty()) m.put(URLDecoder.decode(p.replaceFirst("=.*", ""), UTF_8), URLDecoder.decode(p.contains("=") ? p.replaceFirst("^[^=]*=", "") : "", UTF_8));
    }
    return m;
  }

  static List<Object> list(Object o) {
    return o instanceof List ? (List<Object>) o : new ArrayList<>();
  }

  static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  static long num(Object o, long def) {
    try {
      return o instanceof Number ? ((Number) o).longValue() : o == null ? def : Long.parseLong(String.valueOf(o).trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  static String hex(int n) {
    StringBuilder b = new StringBuilder();
    while (b.length() < n) b.append(Integer.toHexString(RND.nextInt(16)));
    return b.toString();
  }

  static String md5(String s) {
    try {
      return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String now() {
    return iso(System.currentTimeMillis());
  }

  static String iso(long ms) {
    return Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC).format(ISO);
  }

  static String md(long ms) {
    return Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC).format(MD);
  }

  // ISO 8601 date or date-time (offset, Z, UTC/GMT or none = UTC) -> epoch millis, else null
  static Long epoch(Object o) {
    String s = String.valueOf(o).trim().replace(' ', 'T').replaceFirst("(UTC|GMT)$", "Z").replaceFirst("(UTC|GMT)(?=[+-])", "")
        .replaceFirst("(T.*[+-]\\d\\d)(\\d\\d)$", "$1:$2");
    try {
      return o == null ? null : s.length() == 10 ? LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
          : s.matches(".*(Z|[+-]\\d\\d:\\d\\d)") ? OffsetDateTime.parse(s).toInstant().toEpochMilli() : LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
    } catch (DateTimeException e) {
      return null;
    }
  }

  // JSON: objects -> Doc, arrays -> ArrayList, integers -> Long, other numbers -> Double
  static class Json {
    final String s;
    int i;

    Json(String s) {
      this.s = s;
    }

    static Object parse(String s) {
      Json j = new Json(s);
      Object v = j.value();
      if (j.more()) throw new IllegalArgumentException("Unexpected text at " + j.i);
      return v;
    }

    boolean more() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
      return i < s.length();
    }

    boolean next(char c) {
      return more() && s.charAt(i) == c && ++i > 0;
    }

    void expect(char c) {
      if (!next(c)) throw new IllegalArgumentException("Expected " + c + " at " + i);
    }

    Object value() {
      if (next('{')) {
        Doc m = new Doc();
        if (next('}')) return m;
        do {
          String k = (String) value();
          expect(':');
          m.put(k, value());
        } while (next(','));
        expect('}');
        return m;
      }
      if (next('[')) {
        List<Object> l = new ArrayList<>();
        if (next(']')) return l;
        do l.add(value()); while (next(','));
        expect(']');
        return l;
      }
      if (next('"')) {
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
          if (c != '\\') b.append(c);
          else if ((c = s.charAt(i++)) == 'u') b.append((char) Integer.parseInt(s.substring(i, i += 4), 16));
          else b.append("bfnrt".indexOf(c) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(c)) : c);
        }
        return b.toString();
      }
      for (Boolean w : new Boolean[] {true, false, null}) if (s.startsWith(String.valueOf(w), i) && (i += String.valueOf(w).length()) > 0) return w;
      int b = i;
      while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
      String n = s.substring(b, i);
      return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    static String write(Object o) {
      StringBuilder b = new StringBuilder();
      write(o, b);
      return b.toString();
    }

    static void write(Object o, StringBuilder b) {
      if (o instanceof Object[]) o = Arrays.asList((Object[]) o);
      if (o instanceof Map) {
        b.append('{');
        ((Map<?, ?>) o).forEach((k, v) -> {
          if (b.charAt(b.length() - 1) != '{') b.append(',');
          write(String.valueOf(k), b);
          write(v, b.append(':'));
        });
        b.append('}');
      } else if (o instanceof Collection) {
        b.append('[');
        for (Object e : (Collection<?>) o) write(e, b.charAt(b.length() - 1) == '[' ? b : b.append(','));
        b.append(']');
      } else if (o instanceof String) {
        b.append('"');
        for (char c : ((String) o).toCharArray()) {
          if (c == '"' || c == '\\') b.append('\\').append(c);
          else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
          else b.append(c);
        }
        b.append('"');
      } else {
        b.append(o);
      }
    }
  }
}
