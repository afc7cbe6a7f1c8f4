/*
 * Stand-ins for the servers the app reaches, served by two MockWebServers that this JVM uses as its
 * http and https proxies (the app's URLs stay unchanged):
 *   https://search.4shared.com  GET /v1_2/files            file search over stubs/data/catalog.json
 *   https://api.4shared.com     /v1_2/files/{id}/preview, /download (GET, Range) and HEAD (resume check)
 *   https://www.4shared.com     /file/{id}/...             download pages (og:audio link for audio files)
 *   https://www.backend.example GET /4Shared/get_oauth_token.php   issues OAuth tokens
 *   http://www.adserver.example /apps/common/ads.php       ad configs (stubs/data/ads.xml)
 *   http://www.tracker.example  /apps/common/install_log.php, visit_log.php
 * Data comes from the classpath folder /standins (stubs/data).
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class StandIns {
  private static final List<String> HTTPS_HOSTS =
      List.of("search.4shared.com", "api.4shared.com", "www.4shared.com", "www.backend.example");
  private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
  private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
  private static StandIns instance;

  private record Entry(String id, String name, String mimeType, byte[] data, JsonObject id3) {}

  /** One request as a stand-in received it. */
  public static final class Seen {
    public final String method;
    /** Absolute, e.g. https://api.4shared.com/v1_2/files/a1/download?x=y */
    public final String url;
    public final Headers headers;

    Seen(String method, String url, Headers headers) {
      this.method = method;
      this.url = url;
      this.headers = headers;
    }

    @Override public String toString() { return method + " " + url; }
  }

  private final List<Seen> seen = new CopyOnWriteArrayList<>();
  private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
  private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
  private final Map<String, Entry> catalog = new LinkedHashMap<>();
  private final SecureRandom random = new SecureRandom();
  private final MockWebServer httpProxy = new MockWebServer();
  private final MockWebServer httpsProxy = new MockWebServer();
  private volatile long throttleBytes, throttleMillis;

  private StandIns() {}

  /** Starts every stand-in once per JVM (later calls return the same instance) and points this JVM at them. */
  public static synchronized StandIns start() {
    if (instance == null) {
      try {
        StandIns s = new StandIns();
        s.boot();
        instance = s;
      } catch (Exception e) {
        throw new IllegalStateException("stand-in servers failed to start", e);
      }
    }
    return instance;
  }

  /** Every request the stand-ins received, in arrival order (thread-safe copy). */
  public List<Seen> seen() { return List.copyOf(seen); }

  public void clearSeen() { seen.clear(); }

  /** Slows the file download bodies: bytesPerPeriod every periodMillis; 0 turns it off. */
  public void throttleDownloads(long bytesPerPeriod, long periodMillis) {
    throttleMillis = periodMillis;
    throttleBytes = bytesPerPeriod;
  }

  /** While down, every request to that host (e.g. "www.backend.example") gets 503. */
  public void setDown(String host, boolean down) {
    if (down) downHosts.add(host.toLowerCase()); else downHosts.remove(host.toLowerCase());
  }

  private void boot() throws Exception {
    MWS_LOG.setLevel(Level.WARNING);
    JsonArray entries = JsonParser.parseReader(
        new InputStreamReader(resource("catalog.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    for (JsonElement el : entries) {
      JsonObject o = el.getAsJsonObject();
      catalog.put(o.get("id").getAsString(), new Entry(o.get("id").getAsString(), o.get("name").getAsString(),
          o.get("mimeType").getAsString(), bytes("files/" + o.get("file").getAsString()),
          o.has("id3") ? o.getAsJsonObject("id3") : null));
    }

    HeldCertificate root = new HeldCertificate.Builder()
        .certificateAuthority(0).commonName("Stand-in Root CA").build();
    HeldCertificate.Builder leaf = new HeldCertificate.Builder().commonName("stand-ins").signedBy(root);
    HTTPS_HOSTS.forEach(leaf::addSubjectAlternativeName);
    HandshakeCertificates serverCerts =
        new HandshakeCertificates.Builder().heldCertificate(leaf.build(), root.certificate()).build();

    String password = "standins";
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("standins-root", root.certificate());
    Path trustFile = Files.createTempFile("standins-trust", ".p12");
    trustFile.toFile().deleteOnExit();
    try (OutputStream out = Files.newOutputStream(trustFile)) {
      trust.store(out, password.toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    System.setProperty("javax.net.ssl.trustStorePassword", password);

    // Robolectric puts Conscrypt first, which breaks MockWebServer's JDK TLS: step it aside while starting.
    Provider[] providers = Security.getProviders();
    Provider conscrypt = null;
    int position = 0;
    for (int i = 0; i < providers.length; i++) {
      if ("Conscrypt".equals(providers[i].getName())) { conscrypt = providers[i]; position = i + 1; }
    }
    if (conscrypt != null) Security.removeProvider(conscrypt.getName());
    try {
      SSLContext jdk = SSLContext.getInstance("TLS");
      jdk.init(null, null, null);
      // Creating a (client) SSLSocket runs the JDK TLS static set-up (NamedGroup, SignatureScheme) without Conscrypt.
      jdk.getServerSocketFactory().createServerSocket().close();
      jdk.getSocketFactory().createSocket().close();
      SSLContext serverTls = SSLContext.getInstance("TLS");
      serverTls.init(new KeyManager[] {serverCerts.keyManager()}, new TrustManager[] {serverCerts.trustManager()}, null);

      httpProxy.setDispatcher(new Handler(false));
      httpProxy.start(InetAddress.getByName("127.0.0.1"), 0);
      httpsProxy.setDispatcher(new Handler(true));
      httpsProxy.setProtocols(List.of(Protocol.HTTP_1_1));
      httpsProxy.useHttps(serverTls.getSocketFactory(), true);
      httpsProxy.start(InetAddress.getByName("127.0.0.1"), 0);
    } finally {
      if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
    }
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(httpProxy.getPort()));
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(httpsProxy.getPort()));
  }

  private final class Handler extends Dispatcher {
    private final boolean tls;

    Handler(boolean tls) { this.tls = tls; }

    @Override public MockResponse peek() {
      // Answering CONNECT with this policy makes MockWebServer start TLS after the tunnel is set up.
      return tls ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
    }

    @Override public MockResponse dispatch(RecordedRequest r) {
      if ("CONNECT".equals(r.getMethod())) return new MockResponse();
      String url;
      if (tls) {
        url = "https://" + String.valueOf(r.getHeader("Host")).replaceFirst(":443$", "") + r.getPath();
      } else { // absolute-form proxy request line: GET http://host/path?q HTTP/1.1
        String[] line = r.getRequestLine().split(" ");
        url = line.length > 1 && line[1].startsWith("http") ? line[1] : "http://" + r.getHeader("Host") + r.getPath();
      }
      seen.add(new Seen(r.getMethod(), url, r.getHeaders()));
      HttpUrl u = HttpUrl.parse(url);
      if (u == null) return text(404, "not found");
      if (downHosts.contains(u.host())) return text(503, "down");
      try {
        return route(r, u);
      } catch (RuntimeException e) {
        return text(500, String.valueOf(e));
      }
    }
  }

  private MockResponse route(RecordedRequest r, HttpUrl u) {
    List<String> seg = u.pathSegments();
    boolean get = "GET".equals(r.getMethod());
    switch (u.scheme() + "://" + u.host()) {
      case "https://search.4shared.com":
        if (get && seg.equals(List.of("v1_2", "files"))) return search(r, query(u.encodedQuery()));
        break;
      case "https://api.4shared.com":
        if (seg.size() == 4 && seg.get(0).equals("v1_2") && seg.get(1).equals("files")) return api(r, seg.get(2), seg.get(3));
        break;
      case "https://www.4shared.com":
        if (get && seg.size() >= 2 && seg.get(0).equals("file") && catalog.containsKey(seg.get(1))) return page(catalog.get(seg.get(1)));
        break;
      case "https://www.backend.example":
        if (get && u.encodedPath().equals("/4Shared/get_oauth_token.php")) {
          String token = hex(16), secret = hex(16);
          issuedTokens.add(token);
          JsonObject o = new JsonObject();
          o.addProperty("oauth_token", token);
          o.addProperty("oauth_secret", secret);
          return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
        }
        break;
      case "http://www.adserver.example":
        if (get && u.encodedPath().equals("/apps/common/ads.php")) {
          return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(new Buffer().write(bytes("ads.xml")));
        }
        break;
      case "http://www.tracker.example":
        if (get && List.of("/apps/common/install_log.php", "/apps/common/visit_log.php").contains(u.encodedPath())) return text(200, "OK");
        break;
      default:
    }
    return text(404, "not found");
  }

  private MockResponse search(RecordedRequest r, Map<String, String> q) {
    String needle = q.getOrDefault("query", "").toLowerCase();
    int category = intOr(q.get("category"), 0), offset = intOr(q.get("offset"), 0), limit = intOr(q.get("limit"), 20);
    JsonArray files = new JsonArray();
    catalog.values().stream()
        .filter(e -> e.name.toLowerCase().contains(needle) && inCategory(e.mimeType, category))
        .skip(Math.max(offset, 0)).limit(Math.max(limit, 0))
        .forEach(e -> {
          JsonObject o = new JsonObject();
          o.addProperty("id", e.id);
          o.addProperty("name", e.name);
          o.addProperty("size", e.data.length);
          o.addProperty("downloadPage", "https://www.4shared.com/file/" + e.id + "/");
          o.addProperty("mimeType", e.mimeType);
          if (e.id3 != null) o.add("id3", e.id3.deepCopy());
          files.add(o);
        });
    JsonObject body = new JsonObject();
    body.add("files", files);
    byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
    MockResponse resp = new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8");
    String acceptEncoding = r.getHeader("Accept-Encoding");
    if (acceptEncoding == null || !acceptEncoding.contains("gzip")) return resp.setBody(new Buffer().write(json));
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(json);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return resp.setHeader("Content-Encoding", "gzip").setBody(new Buffer().write(gz.toByteArray()));
  }

  private static boolean inCategory(String mime, int category) {
    switch (category) {
      case 1: return mime.startsWith("audio/");
      case 2: return mime.startsWith("video/");
      case 3: return mime.startsWith("image/");
      case 4: return Set.of("application/zip", "application/x-zip-compressed", "application/x-rar-compressed",
          "application/vnd.rar", "application/x-7z-compressed", "application/x-tar", "application/gzip",
          "application/x-gzip").contains(mime);
      case 5: return Set.of("application/pdf", "text/plain", "application/msword", "application/rtf",
          "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/epub+zip").contains(mime);
      case 6: return Set.of("application/x-msdownload", "application/x-executable", "application/x-msi",
          "application/x-sh").contains(mime);
      case 7: return mime.equals("text/html") || mime.equals("application/xhtml+xml");
      case 8: return mime.equals("application/vnd.android.package-archive");
      default: return true; // 0 (all) and unknown codes
    }
  }

  private MockResponse api(RecordedRequest r, String id, String action) {
    Map<String, String> oauth = new HashMap<>();
    Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(r.getHeader("Authorization")));
    while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
    if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) return text(401, "unauthorized");
    boolean get = "GET".equals(r.getMethod()), head = "HEAD".equals(r.getMethod());
    boolean preview = get && action.equals("preview"), download = (get || head) && action.equals("download");
    if (!preview && !download) return text(404, "not found");
    if (download && !issuedTokens.contains(String.valueOf(oauth.get("oauth_token")))) return text(401, "unauthorized");
    Entry e = catalog.get(id);
    if (e == null) return text(404, "no such file");
    long len = e.data.length;
    if (head) { // resume check: the file's size and range support, with no body.
      return new MockResponse().setHeader("Accept-Ranges", "bytes").setHeader("Content-Length", len);
    }
    MockResponse resp = new MockResponse().setHeader("Content-Type", e.mimeType).setHeader("Accept-Ranges", "bytes");
    long from = 0;
    Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(r.getHeader("Range")));
    if (download && range.matches()) {
      from = Long.parseLong(range.group(1));
      if (from >= len) return text(416, "range not satisfiable").setHeader("Content-Range", "bytes */" + len);
      resp.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
    }
    resp.setBody(new Buffer().write(e.data, (int) from, (int) (len - from)));
    long bytes = throttleBytes, millis = throttleMillis;
    if (download && bytes > 0) resp.throttleBody(bytes, millis, TimeUnit.MILLISECONDS);
    return resp;
  }

  private static MockResponse page(Entry e) {
    String og = e.mimeType.startsWith("audio/")
        ? "<meta property=\"og:audio\" content=\"https://api.4shared.com/v1_2/files/" + e.id + "/preview\">\n" : "";
    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
        "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + e.name + "</title>\n" + og
            + "</head><body><h1>" + e.name + "</h1><p>" + e.data.length + " bytes, " + e.mimeType + "</p></body></html>\n");
  }

  private static MockResponse text(int code, String body) {
    return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
  }

  private static Map<String, String> query(String encoded) {
    Map<String, String> q = new HashMap<>();
    if (encoded == null) return q;
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
      q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return q;
  }

  private static int intOr(String s, int fallback) {
    try {
      return s == null ? fallback : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  private String hex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  private static InputStream resource(String name) {
    InputStream in = StandIns.class.getResourceAsStream("/standins/" + name);
    if (in == null) throw new IllegalStateException("missing classpath resource /standins/" + name);
    return in;
  }

  private static byte[] bytes(String name) {
    try (InputStream in = resource(name)) {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
