// Stands in for the app's REST server: an in-memory HTTP server on 127.0.0.1 seeded from stubs/seed.json.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's server: accounts, catalogue, the user's books and notices, and the files books point
 * to (PDF, WAV, AVI and PNG made here, or uploaded). Calls outside PUBLIC need "Authorization:
 * Bearer token" and answer 401 without it; refused input answers {"status":false,"message":..}.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final Set<String> PUBLIC = Set.of("api/register", "api/login", "api/logout", "api/forgot-password",
            "api/app-version", "api/feeds", "api/category-books", "api/home-list-books", "api/search");

    static class User { int id; String fullName, email, password, contact, image, pushToken; Set<Integer> interests = new TreeSet<>(); }
    static class Category { int id; String name, image; }
    static class HomeList { int id; String title; List<Integer> bookIds; }
    static class Book { int id; String name, authorName, description, type, url, featuredImage, publishedDate; Integer categoryId, uploaderId; int readCount; }
    /** A favourite, or a review (rating and optional comment) of one user for one book. */
    static class Mark { int userId, bookId; String comment, createdAt; double rating; }
    static class Notice { int id, userId; String name, description, type, createdAt; Integer bookId; boolean seen; }
    static class Seed { String appVersion = "30"; List<User> users; List<Category> categories; List<HomeList> homeLists; List<Book> books; List<Mark> favourites, reviews; List<Notice> notifications; }

    static class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    /**
     * All data lives in this object, loaded from the seed file at start. Nothing is written back,
     * so every change is lost at stop, and a new instance starts again from the seed.
     */
    private final Seed db;
    /**
     * Tokens exist only in this map. Login and register each add one, and only logout removes one.
     * A new instance knows none of them, so a login stored from an earlier run answers 401.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private StubServer(int port) throws IOException {
        try (Reader seed = Files.newBufferedReader(Paths.get(System.getProperty("stubserver.seed", "stubs/seed.json")))) {
            db = GSON.fromJson(seed, Seed.class);
        }
        // The server is bound to the loopback address only, so only clients on the same machine
        // reach it. Port 0 takes a free port, which port() and baseUrl() read back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    /** The push token the server keeps for the user, for tests. */
    public String pushToken(String email) { return byEmail(email).pushToken; }

    /** Sets the app version the server reports, for tests. */
    public void setAppVersion(String version) { db.appVersion = version; }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8085).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            // Files are not stored. Unless a file was uploaded, it is made on request from its
            // name, so any name ending in .pdf, .wav, .avi or .png is served even when no book
            // points to it.
            if (path.startsWith("files/")) {
                byte[] file = file(path.substring(6));
                if (file == null) throw new Refusal(404, "File not found.");
                String type = URLConnection.guessContentTypeFromName(path);
                if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
                send(ex, 200, type == null ? "application/octet-stream" : type, file);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            read(ex, p, files);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            User me = user(tokens.getOrDefault(bearer, 0));
            if (me == null && !PUBLIC.contains(path)) throw new Refusal(401, "Unauthenticated.");
            send(ex, 200, "application/json", GSON.toJson(route(path, p, files, me, bearer)).getBytes(UTF_8));
        } catch (Refusal r) {
            send(ex, r.code, "application/json", GSON.toJson(map("status", false, "message", r.getMessage())).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 422, "application/json", GSON.toJson(map("status", false, "message", "Invalid input: " + e.getMessage())).getBytes(UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files, User me, String bearer) {
        switch (path) {
            case "api/register": {
                if (blank(p.get("name")) || blank(p.get("email")) || blank(p.get("password")))
                    throw new Refusal(422, "Name, email and password are required.");
                if (byEmail(p.get("email")) != null) throw new Refusal(422, "The email has already been taken.");
                User u = new User();
                u.id = db.users.size() + 1;
                u.fullName = p.get("name");
                u.email = p.get("email");
                u.password = p.get("password");
                u.contact = p.get("contact");
                // No image is stored for a new user. Because the name ends in .png, the files path
                // draws a cover-like picture for it.
                u.image = "avatar" + u.id + ".png";
                db.users.add(u);
                return account(u, "Registered successfully.", token(u));
            }
            case "api/login": {
                User u = byEmail(p.get("email"));
                if (u == null || !u.password.equals(p.get("password")))
                    throw new Refusal(422, "These credentials do not match our records.");
                return account(u, "Logged in successfully.", token(u));
            }
            case "api/logout":
                tokens.remove(bearer);
                return ok("Logged out successfully.");
            case "api/forgot-password":
                if (byEmail(p.get("email")) == null) throw new Refusal(404, "We can't find a user with that email address.");
                // No mail is sent and no reset link exists here; the answer only echoes the
                // address once it matches a user.
                return ok("A password reset link has been sent to " + p.get("email") + ".");
            case "api/app-version":
                // The version is the seed's, or "30" when the seed omits it, and it changes only
                // through setAppVersion.
                return map("status", true, "app_version", db.appVersion);
            case "api/home":
                return map("status", true,
                        "unseen_notice", db.notifications.stream().filter(n -> n.userId == me.id && !n.seen).count(),
                        "total_book", db.books.size(),
                        "categories", list(db.categories.stream().map(c -> map("id", c.id, "name", c.name, "image", url(c.image)))),
                        "home_lists", list(db.homeLists.stream().map(h -> map("id", h.id, "title", h.title,
                                "books", items(h.bookIds.stream().map(this::book))))));
            case "api/feeds": {
                List<Map<String, Object>> feeds = new ArrayList<>();
                db.favourites.forEach(f -> feeds.add(feed("fab", f.userId, f.bookId, f.createdAt)));
                db.reviews.stream().filter(r -> r.comment != null).forEach(r -> feeds.add(feed("review", r.userId, r.bookId, r.createdAt)));
                db.books.stream().filter(b -> b.uploaderId != null).forEach(b -> feeds.add(feed("uploaded", b.uploaderId, b.id, b.publishedDate)));
                feeds.sort(Comparator.comparing((Map<String, Object> f) -> (String) f.get("updated_time")).reversed());
                return map("status", true, "data", feeds);
            }
            case "api/book": {
                Book b = book(Integer.parseInt(p.get("book_id")));
                Map<String, Object> book = item(b);
                book.put("url", url(b.url));
                book.put("type", b.type);
                book.put("published_date", b.publishedDate);
                book.put("category", db.categories.stream().filter(c -> Objects.equals(c.id, b.categoryId)).map(c -> c.name).findFirst().orElse(null));
                book.put("favourite", mark(db.favourites, me, b) != null ? 1 : 0);
                book.put("comments", comments(b.id));
                return map("status", true, "book", book, "similar_books",
                        items(db.books.stream().filter(s -> s != b && b.categoryId != null && b.categoryId.equals(s.categoryId))));
            }
            case "api/category-books": {
                int id = Integer.parseInt(p.get("category_id"));
                if (db.categories.stream().noneMatch(c -> c.id == id)) throw new Refusal(404, "Category not found.");
                return map("status", true, "books", items(db.books.stream().filter(b -> Objects.equals(b.categoryId, id))));
            }
            case "api/home-list-books": {
                int id = Integer.parseInt(p.get("home_list_id"));
                HomeList h = db.homeLists.stream().filter(l -> l.id == id).findFirst().orElseThrow(() -> new Refusal(404, "List not found."));
                return map("status", true, "books", items(h.bookIds.stream().map(this::book)));
            }
            case "api/search": {
                String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return map("status", true, "data", items(db.books.stream().filter(b ->
                        b.name.toLowerCase(Locale.ROOT).contains(q) || b.authorName.toLowerCase(Locale.ROOT).contains(q))));
            }
            case "api/favourite": {
                Book b = book(Integer.parseInt(p.get("book_id")));
                Mark f = mark(db.favourites, me, b);
                if ("1".equals(p.get("status"))) {
                    if (f == null) db.favourites.add(mark(me, b));
                    return ok("Book added to reading list.");
                }
                db.favourites.remove(f);
                return ok("Book removed from reading list.");
            }
            case "api/favourites":
                return map("status", true, "books", items(db.favourites.stream().filter(f -> f.userId == me.id).map(f -> book(f.bookId))));
            case "api/read": {
                Book b = book(Integer.parseInt(p.get("book_id")));
                return ok(b.name + " has been read " + ++b.readCount + " times.");
            }
            case "api/rating":
            case "api/review": {
                Book b = book(Integer.parseInt(p.get("book_id")));
                Mark r = mark(db.reviews, me, b);
                if (r == null) db.reviews.add(r = mark(me, b));
                if (path.equals("api/rating")) {
                    r.rating = Double.parseDouble(p.get("rating"));
                } else {
                    r.comment = p.get("review");
                    r.createdAt = now();
                }
                return route("api/book", p, files, me, bearer);
            }
            case "api/interests": {
                if (p.containsKey("articles")) {
                    Set<Integer> chosen = new TreeSet<>();
                    for (String id : p.get("articles").split(","))
                        if (!id.isBlank()) chosen.add(Integer.parseInt(id.trim()));
                    me.interests = chosen;
                    return ok("Interests saved.");
                }
                return map("status", true, "data", list(db.categories.stream().map(c ->
                        map("id", c.id, "name", c.name, "status", me.interests.contains(c.id) ? 1 : 0))));
            }
            case "api/library":
                return map("status", true, "articles", list(db.books.stream().filter(b -> Objects.equals(b.uploaderId, me.id)).map(b ->
                        map("id", b.id, "title", b.name, "author", b.authorName, "description", b.description,
                                "rating", rating(b.id), "image", url(b.featuredImage)))));
            case "api/upload": {
                if (blank(p.get("title")) || blank(p.get("abstract")) || !files.containsKey("image") || !files.containsKey("url"))
                    throw new Refusal(422, "Title, abstract, cover image and file are required.");
                Book b = new Book();
                b.id = db.books.size() + 1;
                b.name = p.get("title");
                b.description = p.get("abstract");
                b.authorName = me.fullName;
                b.type = "File";
                // Uploads stay in memory under these names and are served back byte for byte until
                // stop. The cover name has no extension, so handle guesses its content type from
                // the bytes.
                b.url = save("upload" + b.id + ".pdf", files.get("url"));
                b.featuredImage = save("upload" + b.id + "-cover", files.get("image"));
                b.uploaderId = me.id;
                b.publishedDate = now();
                db.books.add(b);
                return ok("Book uploaded.");
            }
            case "api/notifications":
                return map("status", true, "data", list(db.notifications.stream().filter(n -> n.userId == me.id)
                        .sorted(Comparator.comparing((Notice n) -> n.createdAt).reversed())
                        .map(n -> map("id", n.id, "name", n.name, "description", n.description, "created_at", n.createdAt,
                                "type", n.type, "book_id", n.bookId, "seen", n.seen ? 1 : 0))));
            case "api/notification-seen": {
                int id = Integer.parseInt(p.get("notification_id"));
                db.notifications.stream().filter(n -> n.id == id && n.userId == me.id).findFirst()
                        .orElseThrow(() -> new Refusal(404, "Notification not found.")).seen = true;
                return ok("Notification marked as seen.");
            }
            case "api/fcm-token":
                me.pushToken = p.get("token");
                return ok("Token saved.");
            case "api/profile": {
                User other = byEmail(p.get("email"));
                if (blank(p.get("name")) || blank(p.get("email"))) throw new Refusal(422, "Name and email are required.");
                if (other != null && other != me) throw new Refusal(422, "The email has already been taken.");
                me.fullName = p.get("name");
                me.email = p.get("email");
                return account(me, "Profile updated.", bearer);
            }
            case "api/password":
                if (!me.password.equals(p.get("old_password"))) throw new Refusal(422, "The old password does not match.");
                if (blank(p.get("new_password"))) throw new Refusal(422, "Enter a new password.");
                me.password = p.get("new_password");
                return ok("Password updated.");
            case "api/profile-photo":
                if (!files.containsKey("image")) throw new Refusal(422, "Choose an image.");
                me.image = save("photo" + me.id + "-" + uploads.size(), files.get("image"));
                return account(me, "Profile photo updated.", bearer);
            default:
                throw new Refusal(404, "Not found.");
        }
    }

    private Map<String, Object> account(User u, String message, String token) {
        return map("status", true, "message", message, "user",
                map("id", u.id, "full_name", u.fullName, "email", u.email, "image_url", url(u.image), "token", token));
    }

    private String token(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private User user(int id) { return db.users.stream().filter(u -> u.id == id).findFirst().orElse(null); }

    private User byEmail(String email) { return db.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null); }

    private Book book(int id) {
        return db.books.stream().filter(b -> b.id == id).findFirst().orElseThrow(() -> new Refusal(404, "Book not found."));
    }

    private static Mark mark(List<Mark> marks, User u, Book b) {
        return marks.stream().filter(m -> m.userId == u.id && m.bookId == b.id).findFirst().orElse(null);
    }

    private static Mark mark(User u, Book b) {
        Mark m = new Mark();
        m.userId = u.id;
        m.bookId = b.id;
        m.createdAt = now();
        return m;
    }

    /** Average of the book's given ratings, to one decimal; 0.0 when it has none. */
    private double rating(int bookId) {
        double avg = db.reviews.stream().filter(r -> r.bookId == bookId && r.rating > 0).mapToDouble(r -> r.rating).average().orElse(0);
        return Math.round(avg * 10) / 10.0;
    }

    /** A book as lists show it. */
    private Map<String, Object> item(Book b) {
        return map("id", b.id, "name", b.name, "author_name", b.authorName, "description", b.description,
                "featured_image", url(b.featuredImage), "rating", String.valueOf(rating(b.id)));
    }

    private List<Object> items(Stream<Book> books) { return list(books.map(this::item)); }

    private List<Object> comments(int bookId) {
        return list(db.reviews.stream().filter(r -> r.bookId == bookId && r.comment != null)
                .sorted(Comparator.comparing((Mark r) -> r.createdAt).reversed())
                .map(r -> map("user_id", r.userId, "comment", r.comment, "rating", r.rating, "created_at", r.createdAt, "user", person(r.userId))));
    }

    private Map<String, Object> person(int userId) {
        User u = user(userId);
        return map("first_name", u.fullName.split(" ")[0], "image", url(u.image));
    }

    private Map<String, Object> feed(String type, int userId, int bookId, String time) {
        Map<String, Object> book = item(book(bookId));
        book.put("favourite_count", db.favourites.stream().filter(f -> f.bookId == bookId).count());
        book.put("comments", comments(bookId));
        return map("type", type, "user", person(userId), "book", book, "updated_time", time);
    }

    private String url(String file) { return file == null ? null : baseUrl() + "files/" + file; }

    private String save(String name, byte[] data) {
        uploads.put(name, data);
        return name;
    }

    /** An uploaded file, or one made from its name: the book's title goes into a PDF. */
    private byte[] file(String name) {
        if (uploads.containsKey(name)) return uploads.get(name);
        String title = db.books.stream().filter(b -> name.equals(b.url)).map(b -> b.name).findFirst().orElse(name);
        // The seed is the name's hash, so one name always gives the same tone, colour and video.
        int seed = name.hashCode();
        if (name.endsWith(".pdf")) return pdf(title);
        if (name.endsWith(".wav")) return wav(seed);
        if (name.endsWith(".avi")) return avi(seed);
        if (name.endsWith(".png")) return png(seed);
        return null;
    }

    /** A three-page PDF 1.4 with the title, a chapter line and "Page i of 3" on each page. */
    static byte[] pdf(String title) {
        String t = title.replaceAll("[\\\\()]", "\\\\$0");
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 5 0 R 7 0 R] /Count 3 >>"));
        for (int i = 1; i <= 3; i++) {
            String text = "BT /F1 16 Tf 30 340 Td (" + t + ") Tj 0 -40 Td (Chapter " + i + ") Tj /F1 10 Tf 0 -260 Td (Page " + i + " of 3) Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 9 0 R >> >> /Contents "
                    + (objects.size() + 2) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        return (pdf.toString() + xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n"
                + pdf.length() + "\n%%EOF\n").getBytes(ISO_8859_1);
    }

    /** Three seconds of a sine tone, 8 kHz 16-bit mono. */
    static byte[] wav(int seed) {
        int rate = 8000, n = rate * 3;
        ByteBuffer b = le(44 + 2 * n).put(ascii("RIFF")).putInt(36 + 2 * n).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(2 * n);
        double hz = 220 + Math.floorMod(seed, 440);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    /** Two seconds of uncompressed 32x24 video at 10 frames a second: a light bar moving across. */
    static byte[] avi(int seed) {
        int w = 32, h = 24, frames = 20, size = w * h * 3, movi = 4 + frames * (size + 8);
        ByteBuffer b = le(220 + movi).put(ascii("RIFF")).putInt(212 + movi).put(ascii("AVI LIST")).putInt(192).put(ascii("hdrlavih")).putInt(56)
                .putInt(100000).putInt(10 * size).putInt(0).putInt(0).putInt(frames).putInt(0).putInt(1).putInt(size).putInt(w).putInt(h)
                .putLong(0).putLong(0).put(ascii("LIST")).putInt(116).put(ascii("strlstrh")).putInt(56).put(ascii("vidsDIB "))
                .putInt(0).putInt(0).putInt(0).putInt(1).putInt(10).putInt(0).putInt(frames).putInt(size).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h)
                .put(ascii("strf")).putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(size)
                .putLong(0).putLong(0).put(ascii("LIST")).putInt(movi).put(ascii("movi"));
        for (int f = 0; f < frames; f++) {
            b.put(ascii("00db")).putInt(size);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int c = colour(seed, Math.floorMod(x - f, w) < 6);
                    b.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16));
                }
        }
        return b.array();
    }

    /** A 120x180 cover: a colour taken from the name with a light band. */
    static byte[] png(int seed) {
        int w = 120, h = 180;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = colour(seed, y > h / 5 && y < 2 * h / 5);
                    z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        png.writeBytes(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(ascii(type));
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static int colour(int seed, boolean light) {
        int c = 0x404040 + (seed & 0x7f7f7f);
        return light ? c + 0x303030 : c;
    }

    /** Reads the query and a url-encoded or multipart body: text into p, file parts into files. */
    private static void read(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            form(new String(body, UTF_8), p);
            return;
        }
        byte[] mark = ascii("--" + type.substring(type.indexOf("boundary=") + 9));
        for (int at = find(body, mark, 0), next; at >= 0; at = next) {
            int start = at + mark.length + 2, head = find(body, ascii("\r\n\r\n"), start);
            next = find(body, mark, start);
            if (next < 0 || head < 0) break;
            String headers = new String(body, start, head - start, UTF_8);
            byte[] value = Arrays.copyOfRange(body, head + 4, next - 2);
            if (attribute(headers, "filename") != null) files.put(attribute(headers, "name"), value);
            else p.put(attribute(headers, "name"), new String(value, UTF_8));
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++)
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) return i;
        return -1;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, Object> ok(String message) { return map("status", true, "message", message); }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static List<Object> list(Stream<?> s) { return s.collect(Collectors.toList()); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    private static byte[] ascii(String s) { return s.getBytes(ISO_8859_1); }

    private static ByteBuffer le(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }
}
