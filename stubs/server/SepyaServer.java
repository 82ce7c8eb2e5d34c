// Stands in for the outside world the app talks to: its web service (api.service.example/*.php), the media hosts
// (services.example, services.memories.example, services.app-host.example), the share deep links
// (www.app-host.example), the Facebook graph (graph.facebook.com) and the Instagram media list (api.instagram.com).
// One port answers for every host name (Host is ignored). JDK only; the store is in memory and empty at each start.
// Start: java stubs/server/SepyaServer.java <dataDir> [port] [address]     (port default 80, every address)
// dataDir: sounds/<Artista-Album>/<Titulo>.<ext> ('_' stands for a space), recomendados/<image> (served as thumbnail
// and as recomendadosI full size), photos/<album>/<image> (Facebook albums and photos, Instagram media).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class SepyaServer {

    static final String MEDIA = "http://services.example/";
    static final String MEMORIES = "http://services.memories.example/";
    static final String GRAPH = "http://graph.facebook.com/";
    static final int PAGE = 10;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    static final Charset UTF8 = StandardCharsets.UTF_8;

    static class User { String id, nombre = "", email = "", foto = ""; }
    static class Clip { int id, posicion; String tipo, url; }
    static class Comment { int id, baul; String user, texto, fecha; }
    static class View { int count; String fecha; }
    static class Notif { int id, baul; String to, from, tipo, text, fecha; boolean nueva = true; }
    static class Baul {
        int id;
        String tipo, titulo = "", owner, creado, modificado, privacidad = "publico";
        boolean publicado;
        TreeMap<Integer, Clip> clips = new TreeMap<>();
        String urlSonido = "", idSonido = "", tituloSonido = "", artistaSonido = "";
        int tipoSonido;
        String texto = "", imageText = "", imageNonText = "";
        Set<String> shared = new LinkedHashSet<>();
        Map<String, String> favs = new LinkedHashMap<>();
        Map<String, View> views = new LinkedHashMap<>();
        Map<String, String[]> reports = new HashMap<>();
    }
    record Song(String id, String titulo, String artista, String album, Path file, String path) { }
    record Photo(String id, String url, int w, int h) { }
    record Album(String id, String name, List<Photo> photos) { }
    record Part(String filename, byte[] data) { }
    record Res(int status, String type, byte[] body) { }

    static class Req {
        Map<String, String> p = new HashMap<>();
        Map<String, Part> files = new HashMap<>();

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    static Path dataDir;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final TreeMap<Integer, Baul> bauls = new TreeMap<>();
    static final Map<Integer, Comment> comments = new LinkedHashMap<>();
    static final Map<String, Set<String>> following = new HashMap<>();
    static final List<Notif> notifs = new ArrayList<>();
    static final Map<String, byte[]> stored = new HashMap<>();
    static final List<Song> songs = new ArrayList<>();
    static final List<Album> albums = new ArrayList<>();
    static final List<String> recomendados = new ArrayList<>();
    static int seq;
    static int baulSeq;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("uso: java SepyaServer.java <dataDir> [port] [address]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        dataDir = Paths.get(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        loadData();
        HttpServer server = HttpServer.create(args.length > 2 ? new InetSocketAddress(args[2], port) : new InetSocketAddress(port), 0);
        server.createContext("/", SepyaServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("SepyaServer ready");
        System.out.flush();
    }

    /************************************* DATA FOLDER **********************************/

    static void loadData() throws IOException {
        for (Path folder : list(dataDir.resolve("sounds"))) {
            if (!Files.isDirectory(folder)) {
                continue;
            }
            String f = folder.getFileName().toString().replace('_', ' ');
            int dash = f.indexOf('-');
            String artista = dash < 0 ? f : f.substring(0, dash).trim();
            String album = dash < 0 ? f : f.substring(dash + 1).trim();
            for (Path file : list(folder)) {
                String n = file.getFileName().toString();
                int dot = n.lastIndexOf('.');
                if (Files.isRegularFile(file) && dot > 0) {
                    String id = String.valueOf(songs.size() + 1);
                    songs.add(new Song(id, n.substring(0, dot).replace('_', ' '), artista, album, file,
                            "biblioteca/" + id + ext(n, ".mp3")));
                }
            }
        }
        for (Path file : list(dataDir.resolve("recomendados"))) {
            if (Files.isRegularFile(file)) {
                recomendados.add("recomendados/" + file.getFileName());
            }
        }
        for (Path folder : list(dataDir.resolve("photos"))) {
            if (!Files.isDirectory(folder)) {
                continue;
            }
            String name = folder.getFileName().toString();
            Album album = new Album("album_" + (albums.size() + 1), name.replace('_', ' '), new ArrayList<>());
            for (Path file : list(folder)) {
                BufferedImage img = Files.isRegularFile(file) ? ImageIO.read(file.toFile()) : null;
                if (img != null) {
                    album.photos().add(new Photo("foto_" + (albums.size() + 1) + "_" + (album.photos().size() + 1),
                            MEDIA + "fotos/" + enc(name) + "/" + enc(file.getFileName().toString()),
                            img.getWidth(), img.getHeight()));
                }
            }
            albums.add(album);
        }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /************************************* HTTP **********************************/

    static void handle(HttpExchange ex) {
        try {
            Req r = parse(ex);
            Res res;
            synchronized (SepyaServer.class) {
                res = route(ex.getRequestURI().getPath(), r);
            }
            send(ex, res);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, text(500, "error interno"));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, Res res) throws IOException {
        ex.getResponseHeaders().set("Content-Type", res.type());
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD") || res.body().length == 0) {
            ex.sendResponseHeaders(res.status(), -1);
        } else {
            ex.sendResponseHeaders(res.status(), res.body().length);
            ex.getResponseBody().write(res.body());
        }
    }

    /** Parameters from the query string and the body (form or multipart), as PHP's $_REQUEST. */
    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), LATIN1, r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, LATIN1), charset(type, LATIN1), r.p);
        }
        return r;
    }

    static void form(String s, Charset cs, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            if (!k.isEmpty()) {
                try {
                    p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
                } catch (IllegalArgumentException e) {
                    p.put(k, v);
                }
            }
        }
    }

    static Charset charset(String contentType, Charset def) {
        Matcher m = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(contentType);
        try {
            return m.find() ? Charset.forName(m.group(1)) : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * Text parts without a charset are read as UTF-8 (US-ASCII parts are a subset of it). Every non-empty part is kept
     * as bytes too: httpmime 4.3's FileBody(file, mimeType) sends the audio with no filename.
     */
    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(LATIN1);
        byte[] next = ("\r\n--" + boundary).getBytes(LATIN1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start, headEnd - start, LATIN1);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (name != null && data.length > 0) {
                r.files.put(name, new Part(filename, data));
            }
            if (name != null && filename == null) {
                Matcher ct = Pattern.compile("(?im)^content-type:(.*)$").matcher(headers);
                r.p.put(name, new String(data, charset(ct.find() ? ct.group(1) : "", UTF8)));
            }
            pos = end + 2;
        }
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Res route(String path, Req r) throws IOException {
        String[] seg = path.replaceFirst("^/+", "").split("/");
        if (path.endsWith(".php")) {
            String name = seg[seg.length - 1];
            return api(name.substring(0, name.length() - 4), r);
        }
        if (path.startsWith("/v1/users/")) {
            return instagram(r);
        }
        if (seg.length == 3 && seg[0].matches("v\\d+(\\.\\d+)?")) {
            seg = new String[] {seg[1], seg[2]};
        }
        if (seg.length == 2 && Set.of("picture", "albums", "photos", "friends").contains(seg[1])) {
            return graph(seg[0], seg[1], r);
        }
        byte[] data = file(path.substring(1));
        return data == null ? text(404, "no existe") : new Res(200, mime(path), data);
    }

    /************************************* RESPONSES AND JSON **********************************/

    static Res ok(Object o) {
        return json(200, o);
    }

    static Res ok() {
        return json(200, obj("ok", 1));
    }

    static Res err(int status, String message) {
        return json(status, obj("error", message));
    }

    static Res json(int status, Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return new Res(status, "application/json; charset=utf-8", sb.toString().getBytes(UTF8));
    }

    static Res text(int status, String s) {
        return new Res(status, "text/plain; charset=utf-8", s.getBytes(UTF8));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                quote(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object e : c) {
                sb.append(sep);
                write(sb, e);
                sep = ",";
            }
            sb.append(']');
        } else {
            quote(sb, o.toString());
        }
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /************************************* FILES **********************************/

    /** A stored upload, a data-folder file or a generated picture, by its path relative to any host. */
    static byte[] file(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        if (stored.containsKey(path)) {
            return stored.get(path);
        }
        String[] s = path.split("/");
        Path f = null;
        if (s[0].equals("recomendados") && (s.length == 2 || s.length == 3 && s[1].equals("recomendadosI"))) {
            f = dataDir.resolve("recomendados").resolve(s[s.length - 1]);
        } else if (s[0].equals("fotos") && s.length == 3) {
            f = dataDir.resolve("photos").resolve(s[1]).resolve(s[2]);
        } else if (s[0].equals("biblioteca")) {
            f = songs.stream().filter(song -> song.path().equals(path)).map(Song::file).findFirst().orElse(null);
        } else if (s[0].equals("perfiles") && s.length == 2 && s[1].endsWith(".png")) {
            return png(s[1]);
        }
        return f != null && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** The local path of one of our own absolute URLs, or null. */
    static String localPath(String url) {
        try {
            String p = new URI(url).getPath();
            return p == null || p.length() < 2 ? null : p.substring(1);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores an upload as <dir>/<id_baul>_<n><ext> (URL-safe) and returns that relative path. */
    static String save(String dir, int idBaul, String ext, byte[] data) {
        String path = dir + "/" + idBaul + "_" + (++seq) + ext;
        stored.put(path, data);
        return path;
    }

    static String ext(String name, String def) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        String e = i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT);
        return e.matches("\\.[a-z0-9]{1,5}") ? e : def;
    }

    /** The extension of an upload that came without a filename, from its first bytes. */
    static String sniff(byte[] d) {
        String head = new String(d, 0, Math.min(d.length, 12), LATIN1);
        if (head.startsWith("RIFF")) {
            return ".wav";
        }
        if (head.startsWith("OggS")) {
            return ".ogg";
        }
        return head.length() >= 8 && head.substring(4, 8).equals("ftyp") ? ".m4a" : ".mp3";
    }

    static String mime(String path) {
        switch (ext(path, "")) {
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".png": return "image/png";
            case ".gif": return "image/gif";
            case ".wav": return "audio/wav";
            case ".mp3": return "audio/mpeg";
            case ".m4a": return "audio/mp4";
            case ".ogg": return "audio/ogg";
            default: return "application/octet-stream";
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, UTF8).replace("+", "%20");
    }

    /** A plain placeholder picture whose colour depends on the seed. */
    static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed.hashCode() & 0x7f7f7f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /************************************* FACEBOOK GRAPH AND INSTAGRAM **********************************/

    static Res graph(String id, String edge, Req r) throws IOException {
        // The Graph API resolves me from the access token to the account the token was issued for
        // and rejects tokens it does not know; this stub instead takes the token text itself as
        // the user id, so any non-empty token is accepted, and only a missing token gets the code
        // 2500 error.
        if (id.equals("me")) {
            id = r.s("access_token");
            if (id.isEmpty()) {
                return json(400, obj("error", obj("message", "An active access token must be used",
                        "type", "OAuthException", "code", 2500)));
            }
        }
        final String me = id;
        boolean oneAlbum = id.startsWith("album_");
        List<Object> data = new ArrayList<>();
        switch (edge) {
            // The Graph picture edge answers by default with a redirect to the image and honours
            // size parameters such as width and height; here the answer is always a 200 with a 64
            // by 64 single-colour PNG, whatever parameters came.
            case "picture":
                return new Res(200, "image/png", png(id));
            // Every album of the data folder is listed for whatever id is asked, whereas the Graph
            // API gives only the albums that belong to the requested node.
            case "albums":
                albums.forEach(a -> data.add(obj("id", a.id(), "name", a.name())));
                break;
            // The id only matters when it starts with album_; any other id, a user id included,
            // gets the photos of all albums, unlike the Graph API, which returns that node's own
            // photos.
            case "photos":
                for (Album a : albums) {
                    if (!oneAlbum || a.id().equals(id)) {
                        a.photos().forEach(p -> data.add(obj("id", p.id(), "picture", p.url(), "source", p.url(),
                                "images", List.of(obj("source", p.url(), "width", p.w(), "height", p.h())))));
                    }
                }
                break;
            // Reached here by the friends edge: every known user except the caller is listed,
            // whereas the Graph API lists only friends who also use the same app.
            default:
                users.values().stream().filter(u -> !u.id.equals(me)).forEach(u -> data.add(obj("id", u.id,
                        "name", u.nombre, "picture", obj("data", obj("url", GRAPH + u.id + "/picture")))));
        }
        return ok(obj("data", data));
    }

    /**
     * The Instagram v1 media endpoint takes the user from the id in the path and needs an
     * access_token; this stub ignores the path and any token, requires id_usuario instead, and
     * returns every photo of every album for any user.
     */
    static Res instagram(Req r) {
        String id = r.s("id_usuario");
        if (id.isEmpty()) {
            return json(400, obj("meta", obj("code", 400, "error_message", "falta id_usuario")));
        }
        User u = users.get(id);
        List<Object> data = new ArrayList<>();
        for (Album a : albums) {
            for (Photo p : a.photos()) {
                data.add(obj("id", "ig_" + p.id(), "user", obj("username", u == null ? id : u.nombre),
                        "images", obj("thumbnail", obj("url", p.url()), "standard_resolution", obj("url", p.url()))));
            }
        }
        return ok(obj("data", data));
    }

    /************************************* MODEL HELPERS **********************************/

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Baul baul(Req r) {
        return bauls.get(num(r.s("id_baul"), -1));
    }

    static boolean follows(String a, String b) {
        return following.getOrDefault(a, Set.of()).contains(b);
    }

    static List<User> followers(String id) {
        return users.values().stream().filter(u -> follows(u.id, id)).collect(Collectors.toList());
    }

    static List<User> followed(String id) {
        return following.getOrDefault(id, Set.of()).stream().map(users::get).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /** Owner, anyone for a published public item, or a user it was shared with. */
    static boolean canSee(Baul b, String viewer) {
        return b.owner.equals(viewer) || b.publicado && (b.privacidad.equals("publico") || b.shared.contains(viewer));
    }

    static boolean listed(Baul b, String viewer) {
        return b.publicado && canSee(b, viewer);
    }

    static boolean isPublic(Baul b) {
        return b.publicado && b.privacidad.equals("publico");
    }

    static String tu(Baul b) {
        return b.tipo.equals("frase") ? "tu frase" : "tu baul";
    }

    static void notify(String to, String from, String tipo, int baul, String text) {
        if (to.equals(from)) {
            return;
        }
        Notif n = new Notif();
        n.id = ++seq;
        n.to = to;
        n.from = from;
        n.tipo = tipo;
        n.baul = baul;
        n.text = text;
        n.fecha = now();
        notifs.add(n);
    }

    static Baul newBaul(String tipo, String owner) {
        Baul b = new Baul();
        b.id = ++baulSeq;
        b.tipo = tipo;
        b.owner = owner;
        b.creado = b.modificado = now();
        bauls.put(b.id, b);
        return b;
    }

    static void deleteBaul(Baul b) {
        bauls.remove(b.id);
        comments.values().removeIf(c -> c.baul == b.id);
        notifs.removeIf(n -> n.baul == b.id);
        stored.keySet().removeIf(k -> k.substring(k.indexOf('/') + 1).startsWith(b.id + "_"));
    }

    static void deleteUser(String id) {
        for (Baul b : new ArrayList<>(bauls.values())) {
            if (b.owner.equals(id)) {
                deleteBaul(b);
            }
        }
        for (Baul b : bauls.values()) {
            b.favs.remove(id);
            b.views.remove(id);
            b.shared.remove(id);
            b.reports.remove(id);
        }
        following.remove(id);
        following.values().forEach(s -> s.remove(id));
        comments.values().removeIf(c -> c.user.equals(id));
        notifs.removeIf(n -> n.to.equals(id) || n.from.equals(id));
        users.remove(id);
    }

    static void phrase(Baul b, Req r) {
        b.texto = r.s("texto").replace("''", "'");
        b.titulo = b.texto.length() > 50 ? b.texto.substring(0, 50) : b.texto;
        Part t = r.files.get("image_text");
        Part n = r.files.get("image_nontext");
        if (t != null) {
            b.imageText = MEDIA + save("frases", b.id, ext(t.filename(), ".jpg"), t.data());
        }
        if (n != null) {
            b.imageNonText = MEDIA + save("frases", b.id, ext(n.filename(), ".jpg"), n.data());
        }
        b.modificado = now();
    }

    /************************************* JSON SHAPES **********************************/

    static Map<String, Object> person(User u, String viewer) {
        return obj("id_usuario", u.id, "nombre", u.nombre, "foto", u.foto, "is_siguiendo", follows(viewer, u.id) ? 1 : 0);
    }

    static List<Object> persons(Collection<User> list, String viewer) {
        return list.stream().map(u -> person(u, viewer)).collect(Collectors.toList());
    }

    static List<Object> clips(Baul b) {
        if (b.tipo.equals("frase")) {
            return b.imageText.isEmpty() ? List.of() : List.of(obj("id_clip", "0", "id_baul", "" + b.id,
                    "posicion", 0, "tipo", "imagen", "url", b.imageText));
        }
        return b.clips.values().stream().map(c -> obj("id_clip", "" + c.id, "id_baul", "" + b.id,
                "posicion", c.posicion, "tipo", c.tipo, "url", c.url)).collect(Collectors.toList());
    }

    static int totalViews(Baul b) {
        return b.views.values().stream().mapToInt(v -> v.count).sum();
    }

    static List<Comment> commentsOf(Baul b) {
        List<Comment> list = comments.values().stream().filter(c -> c.baul == b.id).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    static Map<String, Object> feedItem(Baul b) {
        User u = users.get(b.owner);
        Map<String, Object> m = obj("id_baul", "" + b.id, "tipo", b.tipo, "titulo", b.titulo,
                "id_usuario", u.id, "nombre", u.nombre, "foto", u.foto,
                "fecha_creacion", b.creado, "fecha_modificacion", b.modificado, "privacidad", b.privacidad,
                "total_favoritos", b.favs.size(), "total_comentarios", commentsOf(b).size(), "total_vistos", totalViews(b));
        List<Object> clips = clips(b);
        if (!clips.isEmpty()) {
            m.put("clip", clips.get(0));
        }
        return m;
    }

    static List<Object> feedItems(Stream<Baul> s, int skip, int limit) {
        return s.skip(skip).limit(limit).map(SepyaServer::feedItem).collect(Collectors.toList());
    }

    static Stream<Baul> newest(Predicate<Baul> filter) {
        return bauls.descendingMap().values().stream().filter(filter);
    }

    static Map<String, Object> comment(Comment c, String viewer) {
        User u = users.get(c.user);
        return obj("id_comentario", "" + c.id, "id_baul", "" + c.baul, "id_usuario", u.id, "nombre", u.nombre,
                "foto", u.foto, "comentario", c.texto, "fecha", c.fecha, "is_owner", c.user.equals(viewer) ? 1 : 0);
    }

    static Map<String, Object> favorite(String id, String fecha, String viewer) {
        Map<String, Object> m = person(users.get(id), viewer);
        m.put("fecha", fecha);
        return m;
    }

    static List<Object> favorites(Baul b, String viewer) {
        return b.favs.entrySet().stream().map(e -> favorite(e.getKey(), e.getValue(), viewer)).collect(Collectors.toList());
    }

    static List<Object> comments(Baul b, String viewer) {
        return commentsOf(b).stream().map(c -> comment(c, viewer)).collect(Collectors.toList());
    }

    static List<Object> views(Baul b) {
        List<Object> list = new ArrayList<>();
        b.views.forEach((id, v) -> {
            User u = users.get(id);
            list.add(0, obj("id_usuario", u.id, "nombre", u.nombre, "foto", u.foto, "num_vistos", v.count, "fecha", v.fecha));
        });
        return list;
    }

    static Map<String, Object> baulJson(Baul b, String viewer) {
        if (!canSee(b, viewer)) {
            User u = users.get(b.owner);
            return obj("acceso", 0, "id_baul", "" + b.id, "titulo", b.titulo, "tipo", b.tipo, "id_usuario", u.id,
                    "nombre", u.nombre, "foto", u.foto, "is_favorito", 0, "clips", List.of(), "favoritos", List.of(),
                    "comentarios", List.of(), "vistos", List.of());
        }
        Map<String, Object> m = feedItem(b);
        m.putAll(obj("acceso", 1, "is_favorito", b.favs.containsKey(viewer) ? 1 : 0, "clips", clips(b),
                "url_sonido", b.urlSonido, "id_sonido", b.idSonido, "titulo_sonido", b.tituloSonido,
                "artista_sonido", b.artistaSonido, "tipo_sonido", b.tipoSonido, "texto", b.texto,
                "image_text", b.imageText, "image_nontext", b.imageNonText, "favoritos", favorites(b, viewer),
                "comentarios", comments(b, viewer), "vistos", views(b)));
        return m;
    }

    static Map<String, Object> profile(User u, String viewer) {
        boolean own = u.id.equals(viewer);
        Map<String, Object> m = person(u, viewer);
        m.put("seguidores", followers(u.id).size());
        m.put("seguidos", followed(u.id).size());
        m.put("baules_publicos", feedItems(newest(b -> b.owner.equals(u.id) && isPublic(b)), 0, Integer.MAX_VALUE));
        m.put("baules_privados", !own ? List.of() : feedItems(newest(b -> b.owner.equals(u.id) && b.publicado
                && b.privacidad.equals("privado")), 0, Integer.MAX_VALUE));
        m.put("baules_recibidos", !own ? List.of() : feedItems(newest(b -> !b.owner.equals(u.id) && b.publicado
                && b.privacidad.equals("privado") && b.shared.contains(u.id)), 0, Integer.MAX_VALUE));
        m.put("baules_favoritos", !own ? List.of() : feedItems(newest(b -> b.favs.containsKey(u.id)
                && listed(b, u.id)), 0, Integer.MAX_VALUE));
        return m;
    }

    static Map<String, Object> song(Song s) {
        return obj("id_sonido", s.id(), "titulo", s.titulo(), "artista", s.artista(), "url", MEDIA + s.path(), "tipo", 0);
    }

    static List<Object> songGroups(boolean byArtist) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Song s : songs) {
            groups.computeIfAbsent(byArtist ? s.artista() : s.album(), k -> new ArrayList<>()).add(song(s));
        }
        List<Object> list = new ArrayList<>();
        groups.forEach((titulo, sonidos) -> list.add(obj("titulo", titulo, "sonidos", sonidos)));
        return list;
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Res page(String title, String image) {
        String t = html(title);
        return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + t + "</title><meta property=\"og:title\" content=\"" + t + "\"><meta property=\"og:image\" content=\""
                + html(image) + "\"></head><body><h1>" + t + "</h1></body></html>").getBytes(UTF8));
    }

    /************************************* ENDPOINTS **********************************/

    static Res api(String name, Req r) throws IOException {
        String uid = r.s("id_usuario");
        User user = users.get(uid);
        Baul b = baul(r);
        switch (name) {
            case "getUsuario": {
                if (uid.isEmpty()) {
                    return err(400, "falta id_usuario");
                }
                if (user == null) {
                    user = new User();
                    user.id = uid;
                    user.foto = GRAPH + uid + "/picture?width=400&height=400";
                    users.put(uid, user);
                }
                if (r.p.containsKey("nombre")) {
                    user.nombre = r.s("nombre");
                }
                if (r.p.containsKey("email")) {
                    user.email = r.s("email");
                }
                if (!r.s("foto").isEmpty()) {
                    user.foto = r.s("foto");
                }
                Map<String, Object> m = person(user, uid);
                m.put("email", user.email);
                m.put("notificaciones", notifs.stream().filter(n -> n.to.equals(uid) && n.nueva).count());
                m.put("seguidores", followers(uid).size());
                m.put("seguidos", followed(uid).size());
                return ok(m);
            }
            case "getArtist":
                return ok(songGroups(true));
            case "getAlbum":
                return ok(songGroups(false));
            case "getSonidosDefault":
                return ok(songs.stream().map(SepyaServer::song).collect(Collectors.toList()));
            case "getFeed":
                return ok(feedItems(newest(SepyaServer::isPublic), Math.max(0, num(r.s("pagina"), 0)) * PAGE, PAGE));
            case "getWhatsHot":
                return ok(feedItems(newest(SepyaServer::isPublic).sorted(Comparator.comparingInt(x -> -totalViews(x))), 0, 30));
            case "getSeguidores":
                return ok(persons(followers(r.s("id_usuario_perfil")), uid));
            case "getSiguiendo":
                return ok(persons(followed(r.s("id_usuario_perfil")), uid));
            case "getNotificaciones": {
                List<Object> list = new ArrayList<>();
                for (int i = notifs.size() - 1; i >= 0 && list.size() < 50; i--) {
                    Notif n = notifs.get(i);
                    if (n.to.equals(uid)) {
                        User f = users.get(n.from);
                        list.add(obj("id_notificacion", "" + n.id, "tipo", n.tipo, "id_baul", n.baul == 0 ? "" : "" + n.baul,
                                "id_usuario_notificador", f.id, "nombre", f.nombre, "foto", f.foto,
                                "notificacion", n.text, "fecha", n.fecha, "nueva", n.nueva ? 1 : 0));
                    }
                }
                return ok(list);
            }
            case "cleanNotificaciones":
                notifs.stream().filter(n -> n.to.equals(uid)).forEach(n -> n.nueva = false);
                return ok();
            case "getPerfil": {
                User u = users.get(r.s("id_usuario_perfil"));
                return u == null ? err(404, "no existe") : ok(profile(u, uid));
            }
            case "setFollow": {
                String a = r.s("seguidor");
                User target = users.get(r.s("seguido"));
                if (a.equals(r.s("seguido"))) {
                    return err(400, "no puedes seguirte");
                }
                if (!users.containsKey(a) || target == null) {
                    return err(404, "no existe");
                }
                Set<String> set = following.computeIfAbsent(a, k -> new LinkedHashSet<>());
                if (!set.remove(target.id)) {
                    set.add(target.id);
                    notify(target.id, a, "perfil", 0, "te comenzo a seguir");
                }
                return ok(profile(target, a));
            }
            case "buscar": {
                String q = norm(r.s("busqueda"));
                String tipo = r.s("tipo");
                if (tipo.equals("personas")) {
                    return ok(persons(users.values().stream().filter(u -> norm(u.nombre).contains(q)).limit(50)
                            .collect(Collectors.toList()), uid));
                }
                String kind = tipo.equals("baules") ? "baul" : tipo.equals("frases") ? "frase" : "-";
                return ok(feedItems(newest(x -> x.tipo.equals(kind) && listed(x, uid)
                        && (norm(x.titulo).contains(q) || norm(x.texto).contains(q))), 0, 50));
            }
            case "getRecomendados":
                return ok(recomendados);
            case "deeplinkPerfil": {
                User u = users.get(uid);
                return u == null ? text(404, "no existe") : page(u.nombre, MEMORIES + "perfiles/" + u.id + ".png");
            }
            case "deeplink": {
                Baul d = bauls.get(num(r.s("idBaul"), -1));
                if (d == null) {
                    return text(404, "no existe");
                }
                List<Object> c = clips(d);
                return page(d.titulo, c.isEmpty() ? "" : (String) ((Map<?, ?>) c.get(0)).get("url"));
            }
            case "setBaul":
                if (user == null) {
                    return err(404, "usuario no existe");
                }
                Baul nb = newBaul("baul", uid);
                nb.titulo = r.s("titulo");
                return ok(feedItem(nb));
            case "setPhrase":
                if (user == null) {
                    return err(404, "usuario no existe");
                }
                if (!r.files.containsKey("image_text") || !r.files.containsKey("image_nontext")) {
                    return err(400, "faltan imagenes");
                }
                Baul np = newBaul("frase", uid);
                phrase(np, r);
                return ok(feedItem(np));
            case "setComentario": {
                if (b == null || user == null) {
                    return err(404, "no existe");
                }
                if (!canSee(b, uid)) {
                    return err(403, "sin acceso");
                }
                if (r.s("comentario").trim().isEmpty()) {
                    return err(400, "comentario vacio");
                }
                Comment c = new Comment();
                c.id = ++seq;
                c.baul = b.id;
                c.user = uid;
                c.texto = r.s("comentario");
                c.fecha = now();
                comments.put(c.id, c);
                notify(b.owner, uid, b.tipo, b.id, "comento " + tu(b));
                return ok(comment(c, uid));
            }
            case "updateComentario":
            case "deleteComentario": {
                Comment c = comments.get(num(r.s("id_comentario"), -1));
                if (c == null) {
                    return err(404, "no existe");
                }
                if (name.equals("deleteComentario")) {
                    comments.remove(c.id);
                    return ok(obj("ok", 1, "id_comentario", "" + c.id));
                }
                c.texto = r.s("comentario");
                return ok(comment(c, uid.isEmpty() ? c.user : uid));
            }
            case "deleteUsuario":
                if (user == null) {
                    return err(404, "no existe");
                }
                deleteUser(uid);
                return ok();
            default:
                break;
        }
        // every other endpoint works on one baul
        if (b == null) {
            return err(404, "no existe");
        }
        switch (name) {
            case "getBaul":
                return ok(baulJson(b, uid));
            case "updateBaul":
                if (r.p.containsKey("titulo")) {
                    b.titulo = r.s("titulo");
                }
                if (r.s("mod_clips").equalsIgnoreCase("true")) {
                    b.clips.clear();
                }
                b.modificado = now();
                return ok(feedItem(b));
            case "deleteBaul":
                deleteBaul(b);
                return ok();
            case "setClip": {
                int pos = num(r.s("posicion"), -1);
                if (pos < 0) {
                    return err(400, "falta posicion");
                }
                Clip c = new Clip();
                c.id = ++seq;
                c.posicion = pos;
                c.tipo = r.s("tipo");
                Part f = r.files.get("bitmap");
                c.url = f == null ? r.s("url") : MEDIA + save("clips", b.id, ext(f.filename(), ".jpg"), f.data());
                b.clips.put(pos, c);
                b.modificado = now();
                return ok(obj("id_clip", "" + c.id, "id_baul", "" + b.id, "posicion", pos, "tipo", c.tipo, "url", c.url));
            }
            case "updateSonido": {
                Part f = r.files.get("file");
                String path;
                if (f != null) {
                    String e = ext(f.filename(), sniff(f.data()));
                    path = save("sonidos", b.id, e, f.data());
                    b.idSonido = "";
                    b.tituloSonido = r.s("titulo");
                    b.artistaSonido = r.s("artista");
                    b.tipoSonido = num(r.s("type"), e.equals(".wav") ? 2 : 1);
                } else {
                    Song s = songs.stream().filter(x -> x.id().equals(r.s("id_sonido"))).findFirst().orElse(null);
                    if (s == null) {
                        return err(400, "falta el sonido");
                    }
                    path = s.path();
                    b.idSonido = s.id();
                    b.tituloSonido = s.titulo();
                    b.artistaSonido = s.artista();
                    b.tipoSonido = num(r.s("type"), 0);
                }
                b.urlSonido = MEDIA + path;
                b.modificado = now();
                return ok(obj("sonido", path));
            }
            case "updatePrivacidad": {
                b.privacidad = r.s("privacidad").equalsIgnoreCase("privado") ? "privado" : "publico";
                Set<String> ids = new LinkedHashSet<>();
                for (String id : r.s("usuarios").split("\\|")) {
                    if (users.containsKey(id.trim()) && !id.trim().equals(b.owner)) {
                        ids.add(id.trim());
                    }
                }
                for (String id : ids) {
                    if (!b.shared.contains(id)) {
                        notify(id, b.owner, b.tipo, b.id, b.tipo.equals("frase") ? "compartio una frase contigo"
                                : "compartio un baul contigo");
                    }
                }
                b.shared = ids;
                b.publicado = true;
                return ok();
            }
            case "getPrivacidadBaul":
                return ok(obj("privacidad", b.privacidad, "compartidos_user",
                        persons(b.shared.stream().map(users::get).collect(Collectors.toList()), b.owner)));
            case "getBaulFavoritos":
                return ok(obj("favoritos", canSee(b, uid) ? favorites(b, uid) : List.of()));
            case "getBaulComentarios":
                return ok(obj("comentarios", canSee(b, uid) ? comments(b, uid) : List.of()));
            case "getBaulVistos":
                return ok(obj("vistos", canSee(b, uid) ? views(b) : List.of()));
            case "updatePhrase":
                if (!b.owner.equals(uid)) {
                    return err(403, "no eres el autor");
                }
                phrase(b, r);
                return ok(feedItem(b));
            case "setBaulImage": {
                String tipo = r.s("tipo").equals("instagram") ? "instagram" : "facebook";
                String src = b.tipo.equals("frase") ? b.imageText : b.clips.values().stream()
                        .filter(c -> !"texto".equalsIgnoreCase(c.tipo)).map(c -> c.url).findFirst().orElse("");
                String local = localPath(src);
                byte[] img = local == null ? null : file(local);
                String path = "compartir/" + b.id + "_" + tipo + (img == null ? ".png" : ext(local, ".jpg"));
                stored.keySet().removeIf(k -> k.startsWith("compartir/" + b.id + "_" + tipo + "."));
                stored.put(path, img == null ? png(b.titulo) : img);
                return ok(obj("imagen", path));
            }
            default:
                break;
        }
        // the rest need a signed-in user too
        if (user == null) {
            return err(404, "usuario no existe");
        }
        if (!canSee(b, uid)) {
            return err(403, "sin acceso");
        }
        switch (name) {
            case "setFavorito": {
                boolean fav = b.favs.remove(uid) == null;
                String fecha = now();
                if (fav) {
                    b.favs.put(uid, fecha);
                    notify(b.owner, uid, b.tipo, b.id, "agrego " + tu(b) + " a favoritos");
                }
                Map<String, Object> m = obj("id_baul", "" + b.id);
                m.putAll(favorite(uid, fecha, uid));
                m.put("is_favorito", fav ? 1 : 0);
                m.put("total_favoritos", b.favs.size());
                return ok(m);
            }
            case "setVistaBaul": {
                View v = b.views.remove(uid);
                if (v == null) {
                    v = new View();
                    notify(b.owner, uid, b.tipo, b.id, "abrio " + tu(b));
                }
                v.count++;
                v.fecha = now();
                b.views.put(uid, v);
                return ok(obj("vistos", views(b), "total_vistos", totalViews(b)));
            }
            case "setInapropiado":
                if (b.reports.containsKey(uid)) {
                    return text(200, "duplicado");
                }
                b.reports.put(uid, new String[] {r.s("motivo"), r.s("comentario"), now()});
                return ok();
            default:
                return err(404, "no existe");
        }
    }
}
