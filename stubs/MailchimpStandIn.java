// Stand-in for MailChimp's Marketing API (3.0), its login/OAuth endpoints and the Mandrill transactional API,
// for local runs and tests: an in-memory store on 127.0.0.1, JDK only. Start with
// java stubs/MailchimpStandIn.java [--port N] [--apikey K] [--transactional-key T] [--client-id C] [--client-secret S] [--dc us1]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({"unchecked", "rawtypes"})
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

  // Marketing store: collection path -> items; sub-resource documents; export files; tag ids per list
  static final Map<String, List<Map<String, Object>>> store = new LinkedHashMap<>();
  static final Map<String, Map<String, Object>> singles = new HashMap<>();
  static final Map<String, byte[]> downloads = new HashMap<>();
  static final Map<String, Long> tagIds = new HashMap<>();
  // Login: issued codes (client id, redirect uri) and tokens
  static final Map<String, String[]> codes = new HashMap<>();
  static final Set<String> tokens = new HashSet<>();
  // Mandrill: sent messages (search rows), their contents, scheduled ones, and the account's lists
  static final List<Map<String, Object>> messages = new ArrayList<>(), scheduled = new ArrayList<>();
  static final Map<String, Map<String, Object>> contents = new HashMap<>(), allowlist = new LinkedHashMap<>(),
      mdTemplates = new LinkedHashMap<>(), subaccounts = new LinkedHashMap<>(), trackingDomains = new LinkedHashMap<>();

  static final Set<String> PREFIX = Set.of("ecommerce", "file-manager", "reporting", "activity-feed");
  static final Set<String> NUMERIC = Set.of("segments", "templates", "files", "folders", "notes");
  static final Set<String> BY_EMAIL = Set.of("members", "queue", "removed-subscribers");
  static final String[] KEYS = {"id", "merge_id", "feedback_id", "export_id", "domain", "contact_id", "email_address"};
  static final Set<String> RESERVED = Set.of("offset", "count", "fields", "exclude_fields", "sort_field", "sort_dir", "cursor");
  // MailChimp's response key of a collection where it is not the last path segment with '-' -> '_'
  static final Map<String, String> KEY = kv("interest-categories=categories;account-exports=exports;"
      + "template-folders=folders;campaign-folders=folders;authorized-apps=apps;batch-webhooks=webhooks;"
      + "connected-sites=sites;verified-domains=domains;chimp-chatter=activity;growth-history=history;"
      + "open-details=members;email-activity=emails;unsubscribed=unsubscribes;click-details=urls_clicked;"
      + "removed-subscribers=subscribers;sub-reports=reports;messages=conversation_messages");
  // field naming the parent item, by the parent's collection
  static final Map<String, String> FK = kv("lists=list_id;campaigns=campaign_id;automations=workflow_id;emails=email_id;"
      + "stores=store_id;interest-categories=category_id;segments=segment_id;products=product_id;carts=cart_id;"
      + "orders=order_id;conversations=conversation_id;surveys=survey_id;promo-rules=promo_rule_id;members=email_id");
  static final Map<String, String> REQUIRED = kv("lists=name;members=email_address,status;merge-fields=name,type;"
      + "segments=name;campaigns=type;templates=name;interest-categories=title,type;interests=name;"
      + "template-folders=name;campaign-folders=name;stores=id,list_id,name,currency_code;"
      + "carts=id,customer,currency_code,order_total,lines;customers=id,email_address,opt_in_status;"
      + "products=id,title,variants;orders=id,customer,currency_code,order_total,lines;"
      + "lines=id,product_id,product_variant_id,quantity,price;webhooks=url;notes=note;feedback=message;"
      + "queue=email_address;removed-subscribers=email_address");
  static final Map<String, String> VALUES = kv("campaigns.type=regular,plaintext,absplit,rss,variate;"
      + "members.status=subscribed,unsubscribed,cleaned,pending,transactional,archived;members.email_type=html,text;"
      + "merge-fields.type=text,number,address,phone,date,url,imageurl,radio,dropdown,birthday,zip;"
      + "interest-categories.type=checkboxes,dropdown,radio,hidden");
  // campaign action -> statuses it is allowed from > status it gives
  static final Map<String, String> ACTIONS = kv("unschedule=schedule>save;send=save,paused,schedule>sent;"
      + "cancel-send=sending,schedule>canceled;pause=sending,schedule>paused;resume=paused>sending");
  // account export stage -> collections it holds
  static final Map<String, String> STAGES = kv("audiences=lists(/[^/]+/(members|merge-fields|interest-categories"
      + "(/[^/]+/interests)?))?;segments=lists/[^/]+/segments(/[^/]+/members)?;gallery_files=file-manager/(files|folders);"
      + "templates=templates|template-folders;landing_pages=landing-pages;surveys=lists/[^/]+/surveys|reporting/surveys;"
      + "reports=reports(/.*)?;automations=automations(/.*)?;campaigns=campaigns(/.*)?|campaign-folders");

  public static void main(String[] a) throws Exception {
    int port = 0;
    for (int i = 0; i < a.length; i += 2) {
      String v = i + 1 < a.length ? a[i + 1] : "";
      switch (a[i]) {
        case "--port": port = Integer.parseInt(v); break;
        case "--apikey": apiKey = v; break;
        case "--transactional-key": txKey = v; break;
        case "--client-id": clientId = v; break;
        case "--client-secret": clientSecret = v; break;
        case "--dc": dc = v; break;
        default: throw new IllegalArgumentException("Unknown option " + a[i]);
      }
    }
    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    s.createContext("/", MailchimpStandIn::handle);
    s.setExecutor(Executors.newCachedThreadPool());
    s.start();
    base = "http://127.0.0.1:" + s.getAddress().getPort();
    System.out.println("LISTENING " + base);
    System.out.flush();
  }

  // A non-200 answer: MailChimp / Mandrill / OAuth error JSON, or a redirect
  static final class Reply extends RuntimeException {
    final int status;
    final Object body;
    final String location;

    Reply(int status, Object body, String location) {
      super(null, null, false, false);
      this.status = status;
      this.body = body;
      this.location = location;
    }
  }

  static void handle(HttpExchange ex) {
    int status = 200;
    byte[] out = null;
    String type = "application/json; charset=utf-8";
    try {
      String path = ex.getRequestURI().getRawPath(), m = ex.getRequestMethod();
      Map<String, String> q = form(ex.getRequestURI().getRawQuery());
      String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
      synchronized (store) {
        try {
          Object r;
          if (path.equals("/3.0") || path.startsWith("/3.0/")) {
            auth(ex.getRequestHeaders().getFirst("Authorization"));
            r = marketing(m, path.substring(4), q, body);
          } else if (path.startsWith("/oauth2/")) {
            r = oauth(path.substring(8), q, body, ex.getRequestHeaders().getFirst("Authorization"));
          } else if (path.matches("/api/1\\.[0-9]/.+")) {
            r = mandrill(path.substring(9).replaceFirst("\\.json$", ""), body);
          } else if (path.startsWith("/downloads/") && downloads.containsKey(path.substring(11))) {
            r = downloads.get(path.substring(11));
            type = "application/zip";
          } else {
            throw notFound();
          }
          if (r == NONE) {
            status = 204;
          } else {
            out = r instanceof byte[] ? (byte[]) r : Json.write(r).getBytes(UTF_8);
          }
        } catch (Reply e) {
          status = e.status;
          out = e.body == null ? null : Json.write(e.body).getBytes(UTF_8);
          if (e.location != null) ex.getResponseHeaders().set("Location", e.location);
        }
      }
    } catch (Exception e) {
      status = 500;
      out = Json.write(map("title", "Internal Server Error", "status", 500, "detail", String.valueOf(e))).getBytes(UTF_8);
    }
    try {
      if (out != null) ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, out == null ? -1 : out.length);
      if (out != null) ex.getResponseBody().write(out);
    } catch (Exception ignored) {
      // client went away
    }
    ex.close();
  }

  // ---------------------------------------------------------------- Marketing API

  static void auth(String h) {
    String[] p = h == null ? new String[0] : h.trim().split("\\s+", 2);
    if (p.length == 2 && p[0].equalsIgnoreCase("Basic")) {
      try {
        String u = new String(Base64.getDecoder().decode(p[1]), UTF_8);
        if (apiKey.equals(u.substring(u.indexOf(':') + 1))) return;
      } catch (IllegalArgumentException e) {
        // not base64: refused below
      }
    } else if (p.length == 2 && (p[0].equalsIgnoreCase("OAuth") || p[0].equalsIgnoreCase("Bearer")) && tokens.contains(p[1])) {
      return;
    }
    throw mcErr(401, "API Key Invalid", "Your API key may be invalid, or you've attempted to access the wrong datacenter.");
  }

  static Object marketing(String m, String rawPath, Map<String, String> q, String body) throws Exception {
    List<String> seg = new ArrayList<>();
    for (String s : rawPath.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
    boolean cursorAsk = q.containsKey("cursor") || !seg.isEmpty() && seg.get(0).equals("audiences");
    String p = String.join("/", seg).replaceFirst("^audiences/([^/]+)/partners/segments", "lists/$1/segments");
    Map<String, Object> in;
    try {
      in = body.isBlank() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(body);
    } catch (RuntimeException e) {
      throw mcErr(400, "JSON Parse Error", "We encountered an unspecified JSON parsing error.");
    }
    if (p.isEmpty() || p.equals("ping")) return p.isEmpty() ? fields(account(), q) : map("health_status", "Everything's Chimpy!");
    if (p.equals("search-members")) return searchMembers(q);
    Matcher x;
    if (m.equals("POST") && (x = Pattern.compile("campaigns/([^/]+)/actions/([a-z-]+)").matcher(p)).matches()) {
      return campaignAction(x.group(1), x.group(2), in);
    }
    if ((x = Pattern.compile("templates/([^/]+)/default-content").matcher(p)).matches()) {
      Map<String, Object> t = find(items("templates", false), x.group(1));
      if (t == null) throw notFound();
      Map<String, Object> sections = new LinkedHashMap<>();
      Matcher e = editable(null).matcher(String.valueOf(t.getOrDefault("html", "")));
      while (e.find()) sections.put(e.group(3), e.group(4));
      return fields(map("sections", sections), q);
    }
    int depth = seg.size() - (seg.size() > 1 && PREFIX.contains(seg.get(0)) ? 1 : 0);
    boolean isItem = depth % 2 == 0;
    String coll = parents(isItem ? p.substring(0, p.lastIndexOf('/')) : p, null);
    String kind = coll.substring(coll.lastIndexOf('/') + 1);
    List<Map<String, Object>> all = items(coll, false);
    Map<String, Object> it = isItem ? find(all, p.substring(p.lastIndexOf('/') + 1)) : null;
    if (isItem && it == null && !(m.equals("PUT") && (kind.equals("members") || coll.startsWith("ecommerce/")))) throw notFound();
    switch (m) {
      case "GET":
        if (it != null) {
          refresh(coll, it);
          return fields(it, q);
        }
        return singles.containsKey(p) ? fields(singles.get(p), q) : page(coll, all, q, cursorAsk);
      case "POST":
        if (isItem) throw mcErr(405, "Method Not Allowed", "The requested method and resource are not compatible.");
        if (kind.equals("account-exports")) return export(in);
        if (coll.matches("lists/[^/]+/segments/[^/]+/members")) return segmentMember(coll, in);
        if (coll.matches("lists/[^/]+/members/[^/]+/tags")) return memberTags(coll, in);
        if (BY_EMAIL.contains(kind) && !kind.equals("members")) {
          validate(kind, in, true);
          if (find(all, s(in, "email_address")) == null) create(coll, in);
          return NONE;
        }
        return create(coll, in);
      case "PUT":
        if (!isItem) {
          singles.put(p, in);
          return in;
        }
        if (it == null) {
          if (kind.equals("members")) in.putIfAbsent("status", in.get("status_if_new"));
          in.remove("status_if_new");
          if (coll.startsWith("ecommerce/")) in.put("id", p.substring(p.lastIndexOf('/') + 1));
          return create(coll, in);
        }
        in.remove("status_if_new");
        // fall through: an existing item is merged
      case "PATCH":
        if (it == null) throw notFound();
        for (String k : new String[] {"id", "merge_id", "list_id", "web_id", "export_id"}) in.remove(k);
        validate(kind, in, false);
        merge(it, in);
        for (String k : new String[] {"last_changed", "updated_at", "date_edited"}) if (it.containsKey(k)) it.put(k, now());
        if (kind.equals("members")) it.put("id", md5(s(it, "email_address").toLowerCase()));
        refresh(coll, it);
        return it;
      case "DELETE":
        if (it == null) throw notFound();
        all.remove(it);
        String path = coll + "/" + idOf(it);
        store.keySet().removeIf(k -> k.startsWith(path + "/"));
        singles.keySet().removeIf(k -> k.startsWith(path + "/"));
        if (coll.matches("lists/[^/]+/members")) for (List<Map<String, Object>> l : store.values()) l.removeIf(o -> o == it);
        return NONE;
      default:
        throw mcErr(405, "Method Not Allowed", "The requested method and resource are not compatible.");
    }
  }

  // Checks that every parent item of a collection path exists; returns the path with each parent's own id,
  // and puts the parent ids (list_id, campaign_id ...) into `put` when given
  static String parents(String coll, Map<String, Object> put) {
    String[] s = coll.split("/");
    int i = s.length > 1 && PREFIX.contains(s[0]) ? 1 : 0;
    String path = i == 1 ? s[0] : "";
    for (; i + 1 < s.length; i += 2) {
      String c = path.isEmpty() ? s[i] : path + "/" + s[i];
      Map<String, Object> par = find(items(c, false), s[i + 1]);
      if (par == null) throw notFound();
      if (put != null && FK.containsKey(s[i])) put.putIfAbsent(FK.get(s[i]), idOf(par));
      path = c + "/" + idOf(par);
    }
    return i < s.length ? (path.isEmpty() ? s[i] : path + "/" + s[i]) : path;
  }

  static Object idOf(Map<String, Object> it) {
    for (String k : KEYS) if (it.get(k) != null) return it.get(k);
    return null;
  }

  static Map<String, Object> find(List<Map<String, Object>> all, String key) {
    if (key == null) return null;
    for (Map<String, Object> it : all) {
      for (String k : KEYS) if (it.get(k) != null && key.equalsIgnoreCase(String.valueOf(it.get(k)))) return it;
    }
    return null;
  }

  static List<Map<String, Object>> items(String coll, boolean create) {
    Matcher t = Pattern.compile("(lists/[^/]+/members)/([^/]+)/tags").matcher(coll);
    if (t.matches()) {
      Map<String, Object> member = find(items(t.group(1), false), t.group(2));
      if (member == null) throw notFound();
      return (List<Map<String, Object>>) member.computeIfAbsent("tags", k -> new ArrayList<>());
    }
    if (coll.equals("reports")) {
      List<Map<String, Object>> l = new ArrayList<>();
      for (Map<String, Object> c : items("campaigns", false)) {
        if (c.get("status").equals("sent")) l.add(map("id", c.get("id"), "campaign_title", field(c, "title"), "type", c.get("type"),
            "list_id", field(c, "list_id"), "subject_line", field(c, "subject_line"), "emails_sent", c.get("emails_sent"), "send_time", c.get("send_time")));
      }
      return l;
    }
    if (coll.equals("ecommerce/orders")) {
      List<Map<String, Object>> l = new ArrayList<>();
      store.forEach((k, v) -> { if (k.matches("ecommerce/stores/[^/]+/orders")) l.addAll(v); });
      return l;
    }
    return create ? store.computeIfAbsent(coll, k -> new ArrayList<>()) : store.getOrDefault(coll, new ArrayList<>());
  }

  static void validate(String kind, Map<String, Object> in, boolean creating) {
    List<Object> errs = new ArrayList<>();
    if (creating && REQUIRED.containsKey(kind)) {
      for (String f : REQUIRED.get(kind).split(",")) {
        if (in.get(f) == null || String.valueOf(in.get(f)).isEmpty()) errs.add(map("field", f, "message", "This value should not be blank."));
      }
    }
    in.forEach((k, v) -> {
      String allowed = VALUES.get(kind + "." + k);
      if (allowed != null && v != null && !Arrays.asList(allowed.split(",")).contains(String.valueOf(v))) {
        errs.add(map("field", k, "message", "Value must be one of: " + allowed.replace(",", ", ")));
      }
    });
    if (in.get("email_address") != null && !EMAIL.matcher(String.valueOf(in.get("email_address"))).matches()) {
      errs.add(map("field", "email_address", "message", "Please provide a valid email address."));
    }
    if (!errs.isEmpty()) throw invalid(errs);
  }

  static Map<String, Object> create(String coll, Map<String, Object> in) {
    String kind = coll.substring(coll.lastIndexOf('/') + 1), t = now();
    validate(kind, in, true);
    List<Map<String, Object>> all = items(coll, true);
    Map<String, Object> it = new LinkedHashMap<>();
    if (BY_EMAIL.contains(kind)) {
      String em = s(in, "email_address");
      if (kind.equals("members") && find(all, em) != null) {
        throw mcErr(400, "Member Exists", em + " is already a list member. Use PUT to insert or update list members.");
      }
      it.put("id", md5(em.toLowerCase()));
    } else if (kind.equals("merge-fields")) {
      long n = 1;
      for (Map<String, Object> o : all) n = Math.max(n, num(o.get("merge_id"), 0) + 1);
      String tag = (in.get("tag") == null ? "MMERGE" + n : s(in, "tag")).toUpperCase();
      for (Map<String, Object> o : all) {
        if (tag.equals(o.get("tag"))) throw invalid(List.of(map("field", "tag", "message", "A Merge Field with the tag \"" + tag + "\" already exists for this list.")));
      }
      it.put("merge_id", n);
      in.put("tag", tag);
    } else if (kind.equals("feedback")) {
      it.put("feedback_id", seq++);
    } else if (NUMERIC.contains(kind)) {
      it.put("id", seq++);
    } else if (!kind.equals("verified-domains")) {
      it.put("id", coll.startsWith("ecommerce/") && in.get("id") != null ? in.get("id") : hex(10));
    }
    in.forEach((k, v) -> { if (!k.equals("id")) it.put(k, v); });
    parents(coll, it);
    switch (kind) {
      case "lists":
        it.put("web_id", seq++);
        it.put("date_created", t);
        break;
      case "members":
        it.putIfAbsent("email_type", "html");
        it.putIfAbsent("merge_fields", new LinkedHashMap<>());
        it.put("unique_email_id", hex(10));
        it.put("contact_id", hex(26));
        it.put("timestamp_opt", t);
        it.put("last_changed", t);
        List<Object> tags = new ArrayList<>();
        for (Object o : list(in.get("tags"))) tags.add(tag(s(it, "list_id"), String.valueOf(o instanceof Map ? ((Map) o).get("name") : o)));
        it.put("tags", tags);
        break;
      case "campaigns":
        it.put("web_id", seq++);
        it.put("status", "save");
        it.put("create_time", t);
        it.put("send_time", "");
        it.put("emails_sent", 0);
        it.putIfAbsent("content_type", "template");
        break;
      case "automations":
      case "emails":
        it.put("status", "save");
        it.put("create_time", t);
        it.put("emails_sent", 0);
        break;
      case "templates":
        it.putIfAbsent("type", "user");
        it.put("active", true);
        it.put("date_created", t);
        it.put("date_edited", t);
        break;
      case "segments":
        it.put("type", in.containsKey("options") ? "saved" : "static");
        it.put("created_at", t);
        it.put("updated_at", t);
        it.remove("static_segment");
        break;
      case "snapshots":
        it.put("created_at", t);
        break;
      case "queue":
      case "removed-subscribers":
        Map<String, Object> wf = find(items("automations", false), s(it, "workflow_id"));
        if (wf != null && field(wf, "list_id") != null) it.putIfAbsent("list_id", field(wf, "list_id"));
        if (kind.equals("queue")) it.put("next_send", t);
        else store.forEach((k, v) -> { if (k.matches("automations/" + it.get("workflow_id") + "/emails/[^/]+/queue")) v.removeIf(o -> it.get("id").equals(o.get("id"))); });
        break;
      default:
        if (coll.startsWith("ecommerce/")) {
          it.put("created_at", t);
          it.put("updated_at", t);
        }
    }
    all.add(it);
    if (kind.equals("segments")) {
      List<Map<String, Object>> members = items(coll.replaceFirst("segments$", "members"), false), sm = items(coll + "/" + it.get("id") + "/members", true);
      for (Object e : list(in.get("static_segment"))) {
        Map<String, Object> mem = find(members, String.valueOf(e));
        if (mem != null && !sm.contains(mem)) sm.add(mem);
      }
    } else if (kind.equals("snapshots")) {
      List<Map<String, Object>> copy = items(coll + "/" + it.get("id") + "/email-members", true);
      for (Map<String, Object> mem : items(coll.replaceFirst("snapshots$", "members"), false)) copy.add(new LinkedHashMap<>(mem));
      it.put("member_count", copy.size());
    }
    refresh(coll, it);
    return it;
  }

  // Server-computed fields kept current on every read
  static void refresh(String coll, Map<String, Object> it) {
    if (coll.equals("lists")) {
      List<Map<String, Object>> ms = items("lists/" + it.get("id") + "/members", false);
      int campaigns = 0;
      for (Map<String, Object> c : items("campaigns", false)) if (String.valueOf(it.get("id")).equals(String.valueOf(field(c, "list_id")))) campaigns++;
      it.put("stats", map("member_count", count(ms, "subscribed"), "unsubscribe_count", count(ms, "unsubscribed"),
          "cleaned_count", count(ms, "cleaned"), "total_contacts", ms.size(), "campaign_count", campaigns,
          "merge_field_count", items("lists/" + it.get("id") + "/merge-fields", false).size()));
    } else if (coll.endsWith("/segments")) {
      it.put("member_count", items(coll + "/" + it.get("id") + "/members", false).size());
    } else if (coll.endsWith("/members") && it.get("tags") instanceof List) {
      it.put("tags_count", ((List) it.get("tags")).size());
    }
  }

  static int count(List<Map<String, Object>> ms, String status) {
    int n = 0;
    for (Map<String, Object> m : ms) if (status.equals(m.get("status"))) n++;
    return n;
  }

  static Map<String, Object> tag(String listId, String name) {
    Long id = tagIds.computeIfAbsent(listId + "/" + name, k -> seq++);
    return map("id", id, "name", name, "date_added", now());
  }

  static Object page(String coll, List<Map<String, Object>> all, Map<String, String> q, boolean cursorAsk) {
    List<String[]> filters = new ArrayList<>();
    for (Map.Entry<String, String> e : q.entrySet()) {
      String k = e.getKey();
      boolean date = k.startsWith("since_") || k.startsWith("before_");
      String f = date ? k.substring(k.indexOf('_') + 1) : k;
      if (RESERVED.contains(k)) continue;
      for (Map<String, Object> it : all) {
        if (field(it, f) != null) {
          filters.add(new String[] {date ? k.substring(0, k.indexOf('_')) : "", f, e.getValue()});
          break;
        }
      }
    }
    List<Map<String, Object>> l = new ArrayList<>();
    for (Map<String, Object> it : all) {
      boolean ok = true;
      for (String[] f : filters) {
        Object v = field(it, f[1]);
        Long t = epoch(v), w = epoch(f[2]);
        if (f[0].equals("since")) ok &= t != null && w != null && t > w;
        else if (f[0].equals("before")) ok &= t != null && w != null && t <= w;
        else ok &= same(v, f[2]);
      }
      if (ok) l.add(it);
    }
    String sf = q.get("sort_field");
    if (sf != null) {
      Comparator<Map<String, Object>> c = (a, b) -> cmp(field(a, sf), field(b, sf));
      l.sort("DESC".equalsIgnoreCase(q.get("sort_dir")) ? c.reversed() : c);
    }
    int count = (int) Math.min(1000, num(q.get("count"), 10));
    int start = (int) Math.min(l.size(), Math.max(0, num(q.get(isEmpty(q.get("cursor")) ? "offset" : "cursor"), 0)));
    int end = Math.min(l.size(), start + Math.max(0, count));
    for (Map<String, Object> it : l.subList(start, end)) refresh(coll, it);
    String key = coll.substring(coll.lastIndexOf('/') + 1);
    Map<String, Object> r = fields(map(KEY.getOrDefault(key, key.replace('-', '_')), new ArrayList<>(l.subList(start, end)), "total_items", l.size()), q);
    if (cursorAsk && end < l.size()) r.put("next_cursor", String.valueOf(end));
    return r;
  }

  // a top-level field of an item (any case), else one inside a nested object (recipients.list_id ...)
  static Object field(Map<String, Object> it, String name) {
    for (Map.Entry<String, Object> e : it.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    for (Object v : it.values()) {
      if (v instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    }
    return null;
  }

  static boolean same(Object v, String want) {
    if (v instanceof List) {
      for (Object e : (List) v) if (same(e instanceof Map ? ((Map) e).get("name") : e, want)) return true;
      return false;
    }
    return v != null && String.valueOf(v).equalsIgnoreCase(want);
  }

  static int cmp(Object a, Object b) {
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
  }

  static Map<String, Object> fields(Map<String, Object> o, Map<String, String> q) {
    if (q.get("fields") != null) o = (Map<String, Object>) project(o, paths(q.get("fields")), true);
    if (q.get("exclude_fields") != null) o = (Map<String, Object>) project(o, paths(q.get("exclude_fields")), false);
    return o;
  }

  static List<String[]> paths(String s) {
    List<String[]> l = new ArrayList<>();
    for (String p : s.split(",")) if (!p.isBlank()) l.add(p.trim().split("\\."));
    return l;
  }

  // keeps (keep) or drops the dotted paths, through arrays, names matched in any case
  static Object project(Object o, List<String[]> ps, boolean keep) {
    if (o instanceof List) {
      List<Object> r = new ArrayList<>();
      for (Object e : (List) o) r.add(project(e, ps, keep));
      return r;
    }
    if (!(o instanceof Map)) return o;
    Map<String, Object> r = new LinkedHashMap<>();
    for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
      List<String[]> sub = new ArrayList<>();
      boolean whole = false;
      for (String[] p : ps) {
        if (!p[0].equalsIgnoreCase(e.getKey())) continue;
        if (p.length == 1) whole = true;
        else sub.add(Arrays.copyOfRange(p, 1, p.length));
      }
      if (keep ? whole : !whole && sub.isEmpty()) r.put(e.getKey(), e.getValue());
      else if (!whole && !sub.isEmpty()) r.put(e.getKey(), project(e.getValue(), sub, keep));
    }
    return r;
  }

  static Object searchMembers(Map<String, String> q) {
    String query = q.get("query");
    if (isEmpty(query)) throw invalid(List.of(map("field", "query", "message", "This value should not be blank.")));
    String ql = query.toLowerCase();
    List<Object> exact = new ArrayList<>(), full = new ArrayList<>();
    store.forEach((k, v) -> {
      if (!k.matches("lists/[^/]+/members") || q.get("list_id") != null && !k.equals("lists/" + q.get("list_id") + "/members")) return;
      for (Map<String, Object> m : v) {
        String em = String.valueOf(m.get("email_address")).toLowerCase();
        boolean hit = em.contains(ql);
        if (m.get("merge_fields") instanceof Map) {
          for (Object f : ((Map) m.get("merge_fields")).values()) hit |= f != null && String.valueOf(f).toLowerCase().contains(ql);
        }
        if (em.equals(ql)) exact.add(m);
        if (hit) full.add(m);
      }
    });
    return fields(map("exact_matches", map("members", exact, "total_items", exact.size()),
        "full_search", map("members", full, "total_items", full.size())), q);
  }

  static Map<String, Object> account() {
    int subscribers = 0;
    for (Map.Entry<String, List<Map<String, Object>>> e : store.entrySet()) {
      if (e.getKey().matches("lists/[^/]+/members")) subscribers += count(e.getValue(), "subscribed");
    }
    return map("account_id", md5(apiKey).substring(0, 25), "login_id", "1", "account_name", "PridaNex stand-in",
        "email", "owner@example.com", "username", clientId, "role", "owner", "member_since", iso(START),
        "pricing_plan_type", "monthly", "account_timezone", "UTC", "pro_enabled", false, "total_subscribers", subscribers);
  }

  static Object campaignAction(String id, String act, Map<String, Object> in) {
    Map<String, Object> c = find(items("campaigns", false), id);
    if (c == null) throw notFound();
    String st = s(c, "status");
    List<Object> errs = new ArrayList<>();
    if (act.equals("test")) {
      List<Object> emails = list(in.get("test_emails"));
      if (emails.isEmpty()) errs.add(map("field", "test_emails", "message", "This value should not be blank."));
      if (!"html".equals(in.get("send_type")) && !"plaintext".equals(in.get("send_type"))) {
        errs.add(map("field", "send_type", "message", "Value must be one of: html, plaintext"));
      }
      if (!errs.isEmpty()) throw invalid(errs);
      ((List<Object>) c.computeIfAbsent("test_emails_sent", k -> new ArrayList<>())).addAll(emails);
      c.put("test_send_type", in.get("send_type"));
      return NONE;
    }
    if (act.equals("schedule")) {
      Long at = epoch(in.get("schedule_time"));
      Object tw = in.get("timewarp"), bd = in.get("batch_delivery");
      if (at == null) errs.add(map("field", "schedule_time", "message", "Please provide a valid UTC date and time in ISO 8601 format."));
      if (tw != null && !(tw instanceof Boolean)) errs.add(map("field", "timewarp", "message", "Schema describes boolean, " + kind(tw) + " found instead"));
      if (bd != null && !(bd instanceof Map && ((Map) bd).get("batch_delay") instanceof Long && ((Map) bd).get("batch_count") instanceof Long)) {
        errs.add(map("field", "batch_delivery", "message", "Schema describes object with integer batch_delay and batch_count"));
      }
      if (!errs.isEmpty()) throw invalid(errs);
      if (Boolean.TRUE.equals(tw) && bd != null) throw bad("Timewarp and batch delivery cannot be used together.");
      if (!st.equals("save") && !st.equals("paused")) throw bad("This campaign cannot be scheduled in its current status (" + st + ").");
      c.put("status", "schedule");
      c.put("send_time", iso(at));
      ((Map<String, Object>) c.computeIfAbsent("settings", k -> new LinkedHashMap<>())).put("timewarp", Boolean.TRUE.equals(tw));
      if (bd != null) c.put("batch_delivery", bd);
      else c.remove("batch_delivery");
      return NONE;
    }
    String rule = ACTIONS.get(act);
    if (rule == null) throw notFound();
    if (!Arrays.asList(rule.substring(0, rule.indexOf('>')).split(",")).contains(st)) {
      throw bad("This campaign cannot be " + act + " in its current status (" + st + ").");
    }
    if (act.equals("send")) {
      Object listId = field(c, "list_id");
      if (listId == null || find(items("lists", false), String.valueOf(listId)) == null) throw bad("Your Campaign is not ready to send.");
      c.put("emails_sent", count(items("lists/" + listId + "/members", false), "subscribed"));
      c.put("send_time", now());
    }
    if (act.equals("unschedule")) c.put("send_time", "");
    c.put("status", rule.substring(rule.indexOf('>') + 1));
    return NONE;
  }

  static Object segmentMember(String coll, Map<String, Object> in) {
    validate("members", in, false);
    Map<String, Object> mem = find(items(coll.replaceFirst("segments/[^/]+/members$", "members"), false), s(in, "email_address"));
    if (mem == null) throw invalid(List.of(map("field", "email_address", "message", "The email address is not a member of this list.")));
    List<Map<String, Object>> sm = items(coll, true);
    if (!sm.contains(mem)) sm.add(mem);
    return mem;
  }

  static Object memberTags(String coll, Map<String, Object> in) {
    List<Map<String, Object>> tags = items(coll, true);
    List<Object> errs = new ArrayList<>();
    if (!(in.get("tags") instanceof List)) errs.add(map("field", "tags", "message", "Schema describes array, " + kind(in.get("tags")) + " found instead"));
    for (Object o : list(in.get("tags"))) {
      Map<String, Object> t = o instanceof Map ? (Map<String, Object>) o : Map.of();
      if (isEmpty(s(t, "name")) || !"active".equals(t.get("status")) && !"inactive".equals(t.get("status"))) {
        errs.add(map("field", "tags", "message", "Each tag needs a name and a status of active or inactive."));
      }
    }
    if (!errs.isEmpty()) throw invalid(errs);
    for (Object o : list(in.get("tags"))) {
      Map<String, Object> t = (Map<String, Object>) o;
      tags.removeIf(e -> String.valueOf(e.get("name")).equalsIgnoreCase(s(t, "name")));
      if (t.get("status").equals("active")) tags.add(tag(coll.split("/")[1], s(t, "name")));
    }
    return NONE;
  }

  static Object export(Map<String, Object> in) throws Exception {
    List<Object> stages = list(in.get("include_stages")), errs = new ArrayList<>();
    if (stages.isEmpty()) errs.add(map("field", "include_stages", "message", "This value should not be blank."));
    for (Object o : stages) {
      if (!STAGES.containsKey(String.valueOf(o))) errs.add(map("field", "include_stages", "message", o + " is not one of: " + String.join(", ", new TreeSet<>(STAGES.keySet()))));
    }
    if (!errs.isEmpty()) throw invalid(errs);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Object o : stages) {
        Pattern pt = Pattern.compile(STAGES.get(String.valueOf(o)));
        Map<String, Object> data = new TreeMap<>();
        store.forEach((k, v) -> { if (pt.matcher(k).matches()) data.put(k, v); });
        zip.putNextEntry(new ZipEntry(o + ".json"));
        zip.write(Json.write(data).getBytes(UTF_8));
        zip.closeEntry();
      }
    }
    long id = seq++;
    downloads.put(String.valueOf(id), bytes.toByteArray());
    Map<String, Object> e = map("export_id", id, "started", now(), "finished_at", now(), "size_in_bytes", bytes.size(),
        "download_url", base + "/downloads/" + id, "include_stages", stages, "since_timestamp", in.get("since_timestamp"));
    items("account-exports", true).add(e);
    return e;
  }

  // elements with mc:edit="<name>" (any name when null): groups 1 open tag, 3 name, 4 content, 5 close tag
  static Pattern editable(String name) {
    return Pattern.compile("(<(\\w+)[^>]*\\bmc:edit=\"(" + (name == null ? "[^\"]+" : Pattern.quote(name)) + ")\"[^>]*>)(.*?)(</\\2>)", Pattern.DOTALL);
  }

  // ---------------------------------------------------------------- login / OAuth

  static Object oauth(String p, Map<String, String> q, String body, String authHeader) {
    if (p.equals("authorize")) {
      String r = q.get("redirect_uri");
      if (!clientId.equals(q.get("client_id"))) throw new Reply(400, map("error", "invalid_client", "error_description", "Invalid client id"), null);
      if (isEmpty(r)) throw new Reply(400, map("error", "invalid_request", "error_description", "The redirect_uri is required"), null);
      if (!"code".equals(q.get("response_type"))) throw new Reply(400, map("error", "unsupported_response_type", "error_description", "The response_type must be code"), null);
      String code = hex(32);
      codes.put(code, new String[] {q.get("client_id"), r});
      String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), UTF_8);
      throw new Reply(302, null, r + (r.contains("?") ? "&" : "?") + "code=" + code + state);
    }
    if (p.equals("token")) {
      Map<String, String> f = form(body);
      if (!"authorization_code".equals(f.get("grant_type"))) throw new Reply(400, map("error", "unsupported_grant_type", "error_description", "The grant_type must be authorization_code"), null);
      if (!clientId.equals(f.get("client_id")) || !clientSecret.equals(f.get("client_secret"))) {
        throw new Reply(400, map("error", "invalid_client", "error_description", "Invalid client credentials"), null);
      }
      String[] c = codes.remove(String.valueOf(f.get("code")));
      if (c == null || !c[1].equals(f.get("redirect_uri"))) throw new Reply(400, map("error", "invalid_grant", "error_description", "Invalid authorization code"), null);
      String t = hex(32);
      tokens.add(t);
      return map("access_token", t, "expires_in", 0, "scope", null);
    }
    if (p.equals("metadata")) {
      String[] h = authHeader == null ? new String[0] : authHeader.trim().split("\\s+", 2);
      if (h.length < 2 || !h[0].equalsIgnoreCase("OAuth") && !h[0].equalsIgnoreCase("Bearer") || !tokens.contains(h[1])) {
        throw new Reply(401, map("error", "invalid_token", "error_description", "The access token is invalid or has expired"), null);
      }
      return map("dc", dc, "role", "owner", "accountname", "PridaNex stand-in", "user_id", 1,
          "login", map("email", "owner@example.com", "avatar", null, "login_id", 1, "login_name", clientId, "login_email", "owner@example.com"),
          "login_url", "https://login.mailchimp.com", "api_endpoint", "https://" + dc + ".api.mailchimp.com");
    }
    throw notFound();
  }

  // ---------------------------------------------------------------- Mandrill (transactional)

  static Object mandrill(String call, String body) {
    Map<String, Object> in;
    try {
      in = (Map<String, Object>) Json.parse(body.isBlank() ? "{}" : body);
    } catch (RuntimeException e) {
      throw mdErr(-1, "ValidationError", "You must specify a key value");
    }
    if (!txKey.equals(in.get("key"))) throw mdErr(-1, "Invalid_Key", "Invalid API key");
    long nowSec = System.currentTimeMillis() / 1000;
    for (Iterator<Map<String, Object>> i = scheduled.iterator(); i.hasNext(); ) {
      Map<String, Object> m = i.next();
      if (epoch(m.get("send_at")) / 1000 <= nowSec) {
        i.remove();
        Map<String, Object> r = (Map<String, Object>) m.get("record");
        r.put("state", "sent");
        messages.add(r);
      }
    }
    String name = s(in, "name");
    switch (call) {
      case "users/ping":
        return "PONG!";
      case "users/info":
        Map<String, Object> st = new LinkedHashMap<>();
        String[] periods = {"today", "last_7_days", "last_30_days", "last_60_days", "last_90_days", "all_time"};
        int[] days = {1, 7, 30, 60, 90, Integer.MAX_VALUE};
        for (int i = 0; i < days.length; i++) {
          long d = days[i];
          st.put(periods[i], stats(rows(r -> nowSec - num(r.get("ts"), 0) < d * 86400)));
        }
        return map("username", clientId, "created_at", md(START), "public_id", md5(txKey).substring(0, 22), "backlog", 0, "stats", st);
      case "users/senders":
      case "senders/list":
        return group(r -> Collections.singletonList(s(r, "sender")), "address", true);
      case "senders/domains":
        List<Object> domains = new ArrayList<>();
        for (Object o : group(r -> Collections.singletonList(s(r, "sender") == null ? null : s(r, "sender").replaceFirst(".*@", "")), "domain", true)) {
          Map<String, Object> g = (Map<String, Object>) o;
          domains.add(map("domain", g.get("domain"), "created_at", g.get("created_at"), "last_tested_at", null,
              "spf", map("valid", false), "dkim", map("valid", false), "verified_at", null, "valid_signing", false));
        }
        return domains;
      case "senders/time-series":
        return series("sender", require(in, "address"));
      case "templates/time-series":
        return series("template", slug(require(in, "name")));
      case "tags/list":
        return group(r -> (List<String>) r.get("tags"), "tag", false);
      case "tags/delete":
        String tag = require(in, "tag");
        for (Object g : group(r -> (List<String>) r.get("tags"), "tag", false)) {
          if (!tag.equals(((Map) g).get("tag"))) continue;
          for (Map<String, Object> r : messages) ((List) r.get("tags")).remove(tag);
          for (Map<String, Object> c : contents.values()) ((List) c.get("tags")).remove(tag);
          return g;
        }
        throw mdErr(-1, "Invalid_Tag_Name", "No such tag \"" + tag + "\"");
      case "messages/send":
        return send((Map<String, Object>) in.get("message"), null, in);
      case "messages/send-template":
        Map<String, Object> tpl = template(require(in, "template_name"));
        Map<String, Object> msg = new LinkedHashMap<>(in.get("message") instanceof Map ? (Map<String, Object>) in.get("message") : Map.of());
        String html = s(tpl, "publish_code") == null ? s(tpl, "code") : s(tpl, "publish_code");
        for (Object o : list(in.get("template_content"))) {
          Map<String, Object> c = (Map<String, Object>) o;
          html = editable(s(c, "name")).matcher(String.valueOf(html)).replaceAll(m -> Matcher.quoteReplacement(m.group(1) + s(c, "content") + m.group(5)));
        }
        msg.putIfAbsent("html", html);
        for (String k : new String[] {"subject", "from_email", "from_name", "text"}) msg.putIfAbsent(k, tpl.get(k));
        return send(msg, s(tpl, "slug"), in);
      case "messages/search":
        Long from = epoch(in.get("date_from")), to = epoch(in.get("date_to"));
        if (in.get("date_from") != null && from == null || in.get("date_to") != null && to == null) throw mdErr(-2, "ValidationError", "Validation error: date_from and date_to must be dates (YYYY-MM-DD)");
        long toSec = to == null ? Long.MAX_VALUE : to / 1000 + (String.valueOf(in.get("date_to")).length() <= 10 ? 86400 : 1);
        List<Object> senders = list(in.get("senders")), tags = list(in.get("tags"));
        List<Map<String, Object>> found = rows(r -> (from == null || num(r.get("ts"), 0) >= from / 1000) && num(r.get("ts"), 0) < toSec
            && (senders.isEmpty() || senders.contains(r.get("sender"))) && (tags.isEmpty() || !Collections.disjoint(tags, (List) r.get("tags")))
            && matches(r, s(in, "query")));
        found.sort((a, b) -> Long.compare(num(b.get("ts"), 0), num(a.get("ts"), 0)));
        return new ArrayList<>(found.subList(0, (int) Math.min(found.size(), Math.min(1000, num(in.get("limit"), 100)))));
      case "messages/info":
      case "messages/content":
        String id = s(in, "id");
        for (Map<String, Object> r : messages) if (r.get("_id").equals(id)) return call.endsWith("info") ? r : contents.get(id);
        throw mdErr(11, "Unknown_Message", "No message exists with the id '" + id + "'");
      case "messages/list-scheduled":
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : scheduled) {
          if (in.get("to") == null || String.valueOf(in.get("to")).equalsIgnoreCase(s(m, "to"))) {
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.remove("record");
            l.add(c);
          }
        }
        return l;
      case "messages/cancel-scheduled":
        for (Map<String, Object> m : scheduled) {
          if (m.get("_id").equals(in.get("id"))) {
            scheduled.remove(m);
            contents.remove(in.get("id"));
            m.remove("record");
            return m;
          }
        }
        throw mdErr(11, "Unknown_Message", "No message exists with the id '" + in.get("id") + "'");
      case "allowlists/list":
        List<Object> al = new ArrayList<>();
        for (Map<String, Object> e : allowlist.values()) if (in.get("email") == null || s(e, "email").startsWith(s(in, "email"))) al.add(e);
        return al;
      case "allowlists/add":
        String email = require(in, "email");
        boolean added = !allowlist.containsKey(email);
        if (added) allowlist.put(email, map("email", email, "detail", in.get("comment") == null ? "Added manually" : in.get("comment"), "created_at", md(System.currentTimeMillis())));
        return map("email", email, "whether_added", added);
      case "allowlists/delete":
        return map("email", require(in, "email"), "deleted", allowlist.remove(s(in, "email")) != null);
      case "templates/list":
        List<Object> tl = new ArrayList<>();
        for (Map<String, Object> t : mdTemplates.values()) if (in.get("label") == null || list(t.get("labels")).contains(in.get("label"))) tl.add(t);
        return tl;
      case "templates/info":
        return template(require(in, "name"));
      case "templates/delete":
        return mdTemplates.remove(s(template(require(in, "name")), "slug"));
      case "templates/add":
      case "templates/update":
        Map<String, Object> t = call.endsWith("add") ? null : template(require(in, "name"));
        if (t == null) {
          if (mdTemplates.containsKey(slug(require(in, "name")))) throw mdErr(6, "Invalid_Template", "A template with name \"" + name + "\" already exists");
          t = map("slug", slug(name), "name", name, "labels", new ArrayList<>(), "created_at", md(System.currentTimeMillis()), "publish_name", null, "published_at", null);
          mdTemplates.put(slug(name), t);
        }
        for (String k : new String[] {"code", "subject", "from_email", "from_name", "text", "labels"}) if (in.containsKey(k) || !t.containsKey(k)) t.put(k, in.get(k));
        t.put("updated_at", md(System.currentTimeMillis()));
        if (!Boolean.FALSE.equals(in.get("publish"))) {
          for (String k : new String[] {"name", "code", "subject", "from_email", "from_name", "text"}) t.put("publish_" + k, t.get(k));
          t.put("published_at", t.get("updated_at"));
        }
        return t;
      case "subaccounts/add":
        String sid = require(in, "id");
        if (subaccounts.containsKey(sid)) throw mdErr(-2, "ValidationError", "A subaccount with id " + sid + " already exists");
        subaccounts.put(sid, map("id", sid, "name", in.getOrDefault("name", sid), "notes", in.get("notes"), "custom_quota", in.get("custom_quota"),
            "status", "active", "created_at", md(System.currentTimeMillis())));
        // fall through: answers with the subaccount as listed
      case "subaccounts/list":
        List<Object> sl = new ArrayList<>();
        for (Map<String, Object> a : subaccounts.values()) {
          String q = s(in, "q");
          if (call.endsWith("add") ? !a.get("id").equals(in.get("id")) : q != null && !s(a, "id").contains(q) && !s(a, "name").contains(q)) continue;
          Map<String, Object> r = new LinkedHashMap<>(a);
          List<Map<String, Object>> sent = rows(m -> a.get("id").equals(m.get("subaccount")));
          r.put("sent_weekly", rows(m -> a.get("id").equals(m.get("subaccount")) && nowSec - num(m.get("ts"), 0) < 7 * 86400).size());
          r.put("sent_monthly", rows(m -> a.get("id").equals(m.get("subaccount")) && nowSec - num(m.get("ts"), 0) < 30 * 86400).size());
          r.put("sent_total", sent.size());
          r.put("first_sent_at", sent.isEmpty() ? null : md(num(sent.get(0).get("ts"), 0) * 1000));
          sl.add(r);
        }
        return call.endsWith("add") ? sl.get(0) : sl;
      case "urls/add-tracking-domain":
        String dom = require(in, "domain");
        return trackingDomains.computeIfAbsent(dom, k -> map("domain", k, "created_at", md(System.currentTimeMillis()), "last_tested_at", null,
            "cname", map("valid", false, "valid_after", null, "error", null), "valid_tracking", false));
      case "urls/tracking-domains":
        return new ArrayList<>(trackingDomains.values());
      case "mctemplates/list":
        List<Object> mt = new ArrayList<>();
        for (Map<String, Object> m : items("templates", false)) {
          mt.add(map("id", m.get("id"), "name", m.get("name"), "type", m.get("type"), "category", m.get("category"),
              "created_at", m.get("date_created"), "updated_at", m.get("date_edited"), "active", m.get("active")));
        }
        return mt;
      default:
        throw mdErr(-1, "ValidationError", "Unknown method \"" + call + "\"");
    }
  }

  static String require(Map<String, Object> in, String k) {
    if (isEmpty(s(in, k))) throw mdErr(-2, "ValidationError", "Validation error: {\"" + k + "\":\"Please enter a value\"}");
    return s(in, k);
  }

  static Map<String, Object> template(String name) {
    Map<String, Object> t = mdTemplates.get(slug(name));
    if (t == null) throw mdErr(5, "Unknown_Template", "No such template \"" + name + "\"");
    return t;
  }

  static String slug(String name) {
    return name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
  }

  static Object send(Map<String, Object> msg, String tpl, Map<String, Object> in) {
    if (msg == null || list(msg.get("to")).isEmpty()) throw mdErr(-2, "ValidationError", "Validation error: {\"message\":{\"to\":\"Please enter an array\"}}");
    Long at = epoch(in.get("send_at"));
    boolean later = at != null && at > System.currentTimeMillis();
    List<Object> res = new ArrayList<>();
    for (Object o : list(msg.get("to"))) {
      Map<String, Object> to = o instanceof Map ? (Map<String, Object>) o : Map.of("email", String.valueOf(o));
      String email = s(to, "email"), id = hex(32);
      boolean ok = email != null && EMAIL.matcher(email).matches();
      res.add(map("email", email, "status", !ok ? "invalid" : later ? "scheduled" : "sent", "_id", id, "reject_reason", null));
      if (!ok) continue;
      long ts = (later ? at : System.currentTimeMillis()) / 1000;
      List<Object> tags = new ArrayList<>();
      for (Object t : list(msg.get("tags"))) tags.add(String.valueOf(t));
      Map<String, Object> r = map("ts", ts, "_id", id, "sender", msg.get("from_email"), "template", tpl, "subject", msg.get("subject"),
          "email", email, "tags", tags, "opens", 0, "clicks", 0, "state", later ? "scheduled" : "sent",
          "subaccount", msg.get("subaccount") == null ? in.get("subaccount") : msg.get("subaccount"),
          "metadata", msg.get("metadata") == null ? Map.of() : msg.get("metadata"), "smtp_events", List.of(), "resends", List.of());
      Map<String, Object> headers = new LinkedHashMap<>(msg.get("headers") instanceof Map ? (Map<String, Object>) msg.get("headers") : Map.of());
      headers.put("From", msg.get("from_name") == null ? msg.get("from_email") : msg.get("from_name") + " <" + msg.get("from_email") + ">");
      headers.put("To", email);
      headers.put("Subject", msg.get("subject"));
      contents.put(id, map("ts", ts, "_id", id, "from_email", msg.get("from_email"), "from_name", msg.get("from_name"),
          "subject", msg.get("subject"), "to", map("email", email, "name", to.get("name")), "tags", tags, "headers", headers,
          "text", msg.get("text"), "html", msg.get("html"), "attachments", list(msg.get("attachments")), "images", list(msg.get("images"))));
      if (later) scheduled.add(map("_id", id, "created_at", md(System.currentTimeMillis()), "send_at", md(at), "from_email", msg.get("from_email"), "to", email, "subject", msg.get("subject"), "record", r));
      else messages.add(r);
    }
    return res;
  }

  static List<Map<String, Object>> rows(Predicate<Map<String, Object>> p) {
    List<Map<String, Object>> l = new ArrayList<>();
    for (Map<String, Object> r : messages) if (p.test(r)) l.add(r);
    return l;
  }

  static boolean matches(Map<String, Object> r, String query) {
    if (isEmpty(query) || query.trim().equals("*")) return true;
    for (String term : query.trim().split("\\s+AND\\s+")) {
      int c = term.indexOf(':');
      String f = c > 0 ? term.substring(0, c) : null, v = (c > 0 ? term.substring(c + 1) : term).replace("\"", "").toLowerCase();
      List<Object> vals = new ArrayList<>();
      if (f == null) vals.addAll(List.of(String.valueOf(r.get("email")), String.valueOf(r.get("sender")), String.valueOf(r.get("subject")), r.get("tags")));
      else vals.add(f.startsWith("u_") ? ((Map) r.get("metadata")).get(f.substring(2)) : r.get(f.equals("full_email") ? "email" : f));
      boolean hit = false;
      for (Object o : vals) hit |= o != null && String.valueOf(o).toLowerCase().contains(v);
      if (!hit) return false;
    }
    return true;
  }

  static Map<String, Object> stats(List<Map<String, Object>> rs) {
    long opens = 0, clicks = 0, uo = 0, uc = 0;
    for (Map<String, Object> r : rs) {
      opens += num(r.get("opens"), 0);
      clicks += num(r.get("clicks"), 0);
      uo += num(r.get("opens"), 0) > 0 ? 1 : 0;
      uc += num(r.get("clicks"), 0) > 0 ? 1 : 0;
    }
    Map<String, Object> m = new LinkedHashMap<>();
    for (String st : new String[] {"sent", "hard_bounces", "soft_bounces", "rejects", "complaints", "unsubs"}) {
      String state = st.equals("hard_bounces") || st.equals("soft_bounces") ? "bounced" : st.equals("rejects") ? "rejected" : st.equals("complaints") ? "spam" : st;
      m.put(st, st.equals("soft_bounces") ? 0 : rs.stream().filter(r -> state.equals(r.get("state"))).count());
    }
    m.putAll(map("opens", opens, "unique_opens", uo, "clicks", clicks, "unique_clicks", uc));
    return m;
  }

  // one row per key (sender, tag, domain ...) with the statistics of its sent messages
  static List<Object> group(Function<Map<String, Object>, List<String>> keys, String name, boolean created) {
    Map<String, List<Map<String, Object>>> g = new TreeMap<>();
    for (Map<String, Object> r : messages) for (String k : keys.apply(r)) if (k != null) g.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
    List<Object> l = new ArrayList<>();
    g.forEach((k, rs) -> {
      Map<String, Object> row = map(name, k);
      if (created) row.put("created_at", md(num(rs.get(0).get("ts"), 0) * 1000));
      row.putAll(stats(rs));
      l.add(row);
    });
    return l;
  }

  static List<Object> series(String field, String value) {
    Map<String, List<Map<String, Object>>> g = new TreeMap<>();
    for (Map<String, Object> r : rows(r -> value.equalsIgnoreCase(s(r, field)))) {
      g.computeIfAbsent(md(num(r.get("ts"), 0) * 1000).substring(0, 13) + ":00:00", x -> new ArrayList<>()).add(r);
    }
    List<Object> l = new ArrayList<>();
    g.forEach((hour, rs) -> {
      Map<String, Object> row = map("time", hour);
      row.putAll(stats(rs));
      l.add(row);
    });
    return l;
  }

  // ---------------------------------------------------------------- helpers

  static Reply mcErr(int status, String title, String detail) {
    return new Reply(status, map("type", "https://mailchimp.com/developer/marketing/docs/errors/", "title", title,
        "status", status, "detail", detail, "instance", UUID.randomUUID().toString()), null);
  }

  static Reply notFound() {
    return mcErr(404, "Resource Not Found", "The requested resource could not be found.");
  }

  static Reply bad(String detail) {
    return mcErr(400, "Bad Request", detail);
  }

  static Reply invalid(List<Object> errors) {
    Reply r = mcErr(400, "Invalid Resource", "The resource submitted could not be validated. For field-specific details, see the 'errors' array.");
    ((Map<String, Object>) r.body).put("errors", errors);
    return r;
  }

  static Reply mdErr(int code, String name, String message) {
    return new Reply(500, map("status", "error", "code", code, "name", name, "message", message), null);
  }

  static void merge(Map<String, Object> it, Map<String, Object> in) {
    in.forEach((k, v) -> {
      if (it.get(k) instanceof Map && v instanceof Map) merge((Map<String, Object>) it.get(k), (Map<String, Object>) v);
      else it.put(k, v);
    });
  }

  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Map<String, String> kv(String s) {
    Map<String, String> m = new HashMap<>();
    for (String p : s.split(";")) m.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
    return m;
  }

  static Map<String, String> form(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    if (s != null) {
      for (String p : s.split("&")) {
        if (p.isEmpty()) continue;
        int i = p.indexOf('=');
        m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
      }
    }
    return m;
  }

  static List<Object> list(Object o) {
    return o instanceof List ? (List<Object>) o : new ArrayList<>();
  }

  static String s(Map<String, ?> m, String k) {
    Object v = m == null ? null : m.get(k);
    return v == null ? null : String.valueOf(v);
  }

  static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  static String kind(Object o) {
    return o == null ? "null" : o instanceof String ? "string" : o instanceof Map ? "object" : o instanceof List ? "array" : o instanceof Boolean ? "boolean" : "number";
  }

  static long num(Object o, long def) {
    if (o instanceof Number) return ((Number) o).longValue();
    try {
      return o == null ? def : Long.parseLong(String.valueOf(o).trim());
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
      StringBuilder b = new StringBuilder();
      for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
      return b.toString();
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

  // ISO 8601 date or date-time (offset, 'Z', UTC/GMT or none = UTC; ' ' for 'T') -> epoch millis, else null
  static Long epoch(Object o) {
    if (o == null) return null;
    String s = String.valueOf(o).trim().replace(' ', 'T').replaceFirst("(UTC|GMT)$", "Z").replaceFirst("(UTC|GMT)(?=[+-])", "")
        .replaceFirst("(T.*[+-]\\d\\d)(\\d\\d)$", "$1:$2");
    try {
      return OffsetDateTime.parse(s).toInstant().toEpochMilli();
    } catch (Exception e) {
      // next form
    }
    try {
      return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
    } catch (Exception e) {
      // next form
    }
    try {
      return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    } catch (Exception e) {
      return null;
    }
  }

  // Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long, other numbers -> Double
  static final class Json {
    final String s;
    int i;

    Json(String s) {
      this.s = s;
    }

    static Object parse(String s) {
      Json j = new Json(s);
      Object v = j.value();
      j.ws();
      if (j.i != s.length()) throw new IllegalArgumentException("Unexpected text at " + j.i);
      return v;
    }

    void ws() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    char peek() {
      ws();
      if (i >= s.length()) throw new IllegalArgumentException("Unexpected end");
      return s.charAt(i);
    }

    boolean next(char c) {
      if (peek() != c) return false;
      i++;
      return true;
    }

    void expect(char c) {
      if (!next(c)) throw new IllegalArgumentException("Expected " + c + " at " + i);
    }

    Object value() {
      char c = peek();
      if (next('{')) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (next('}')) return m;
        do {
          ws();
          String k = string();
          expect(':');
          m.put(k, value());
        } while (next(','));
        expect('}');
        return m;
      }
      if (next('[')) {
        List<Object> l = new ArrayList<>();
        if (next(']')) return l;
        do {
          l.add(value());
        } while (next(','));
        expect(']');
        return l;
      }
      if (c == '"') return string();
      for (String w : new String[] {"true", "false", "null"}) {
        if (s.startsWith(w, i)) {
          i += w.length();
          return w.equals("null") ? null : Boolean.valueOf(w);
        }
      }
      int b = i;
      while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
      String n = s.substring(b, i);
      if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
      return Double.parseDouble(n);
    }

    String string() {
      expect('"');
      StringBuilder b = new StringBuilder();
      for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
        if (c != '\\') {
          b.append(c);
          continue;
        }
        char e = s.charAt(i++);
        int k = "bfnrt".indexOf(e);
        if (e == 'u') {
          b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
          i += 4;
        } else {
          b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
        }
      }
      return b.toString();
    }

    static String write(Object o) {
      StringBuilder b = new StringBuilder();
      write(o, b);
      return b.toString();
    }

    static void write(Object o, StringBuilder b) {
      if (o instanceof Map) {
        b.append('{');
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
          if (b.charAt(b.length() - 1) != '{') b.append(',');
          write(String.valueOf(e.getKey()), b);
          b.append(':');
          write(e.getValue(), b);
        }
        b.append('}');
      } else if (o instanceof Collection) {
        b.append('[');
        for (Object e : (Collection<?>) o) {
          if (b.charAt(b.length() - 1) != '[') b.append(',');
          write(e, b);
        }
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
