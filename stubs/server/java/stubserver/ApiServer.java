/*
 * REPLACEMENT of the app's API server and of the external-IP lookup, which cannot be had here (see
 * README). Written from the app's own calls: it answers every address in MaxGoalFunction.sAPI_*,
 * every path of the api/ classes, the picture upload, and "/ip". It keeps its state in memory and
 * reads its data (countries, matches, ads, app version, video link) from stubs/server/data.json.
 * SMS and e-mails are not sent: they are printed, and the codes are kept for lastCode().
 * Listens on 127.0.0.1:8765, the address in the app's res/values/settings.xml.
 * Run alone: java -cp <test class path> stubserver.ApiServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    public static final int PORT = 8765;
    public static final String ADDRESS = "http://127.0.0.1:" + PORT;
    /** The value the app reads as "nothing stored" (its string Text_17). */
    static final String NONE = "-";

    private static ApiServer running;

    /** The data file's content; tests may change it, e.g. the app's version or an ad. */
    public final JsonObject data;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** The address's query of the last request to each path, as a server's access log keeps it. */
    private final Map<String, String> lastQueries = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static class User {
        String id, userName, email, password, fullName = "", dob = "", picture = "";
        String phoneCountry = "", phoneNo = "", pendingCountry, pendingPhone, token;
        boolean phoneVerified;
        final Set<String> bookmarks = new HashSet<>();
    }

    private ApiServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once for this JVM and returns it. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            String file = System.getProperty("stubserver.data", "stubs/server/data.json");
            ApiServer server = new ApiServer(JsonParser.parseString(
                    new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stubserver");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("[server] listening on " + ADDRESS);
    }

    /** The last code "sent" to this phone and not used yet, or null. */
    public synchronized String lastCode(String phoneCountry, String phoneNo) {
        return codes.get(phoneCountry + phoneNo);
    }

    /** The query that the address of the last request to this path carried ("null" for none). */
    public String lastQuery(String path) {
        return lastQueries.get(path);
    }

    /** The push token kept for this user, or null. */
    public synchronized String tokenOf(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            lastQueries.put(path, String.valueOf(exchange.getRequestURI().getRawQuery()));
            if (path.startsWith("/ads/") && path.endsWith(".png")) {
                send(exchange, "image/png", adPicture(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/pictures/")) {
                send(exchange, "image/jpeg", picture(path.substring(10)));
            } else if (path.equals("/ip")) {
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                sendJson(exchange, ip);
            } else {
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> params = contentType.startsWith("multipart/form-data")
                        ? new HashMap<>() : parse(new String(body, StandardCharsets.UTF_8));
                params.putAll(parse(exchange.getRequestURI().getRawQuery()));
                sendJson(exchange, answer(path, params, contentType, body));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> p, String contentType, byte[] body) {
        switch (path) {
            case "/getCountryList":
                return success(data.get("countries"));
            case "/register":
                return register(p);
            case "/login":
                return login(p);
            case "/sendCode":
                return sendCode(p.get("phone_country"), p.get("phone_no"));
            case "/verifyCode":
                return verifyCode(p);
            case "/forgotPassword":
                return forgotPassword(p.get("email"));
            case "/changePassword":
                return changePassword(p);
            case "/profile":
                return profile(p);
            case "/changePhone":
                return changePhone(p);
            case "/uploadPicture":
                return uploadPicture(contentType, body);
            case "/getVersionAndroid":
                return success(data.get("app"));
            case "/getWelcomeScreenAds":
                return ad("welcome");
            case "/getTopAds":
                return ad("top");
            case "/getMiddleAds":
                return ad("middle");
            case "/getBottomAds":
                return ad("bottom");
            case "/getAds":
                return ad("banner");
            case "/getYoutubeLink":
                JsonObject link = new JsonObject();
                link.add("link", data.get("video_link"));
                return success(link);
            case "/getLiveMatch":
                return liveMatches(users.get(p.get("user_id")));
            case "/bookmark":
                return bookmark(p);
            case "/addTokenAndroid":
                return addToken(p);
            case "/getLiveStreamRTMP":
                return liveStream(p);
            default:
                return error("Unknown call " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject register(Map<String, String> p) {
        if (isEmpty(p.get("user_name")) || isEmpty(p.get("email")) || isEmpty(p.get("password"))) {
            return error("Please fill in the user name, e-mail and password");
        }
        if (!p.get("password").equals(p.get("confirm_password"))) {
            return error("The passwords do not match");
        }
        if (userByEmail(p.get("email")) != null) {
            return error("This e-mail is already registered");
        }
        User user = new User();
        user.id = String.valueOf(1000 + users.size() + 1);
        user.userName = p.get("user_name");
        user.email = p.get("email");
        user.password = p.get("password");
        user.phoneCountry = value(p.get("phone_country"));
        user.phoneNo = value(p.get("phone_no"));
        users.put(user.id, user);
        return success(profileOf(user));
    }

    private JsonObject login(Map<String, String> p) {
        User user = userByEmail(p.get("email"));
        if (user == null || !user.password.equals(p.get("password"))) {
            return error("Wrong e-mail or password");
        }
        JsonObject profile = profileOf(user);
        profile.addProperty("phone_validation", user.phoneVerified ? "1" : "0");
        return success(profile);
    }

    private JsonObject sendCode(String phoneCountry, String phoneNo) {
        if (isEmpty(phoneNo)) {
            return error("Please enter a phone number");
        }
        boolean knownCountry = false;
        for (JsonElement country : data.getAsJsonArray("countries")) {
            knownCountry |= country.getAsJsonObject().get("phone_code").getAsString().equals(phoneCountry);
        }
        if (!knownCountry) {
            return error("Please choose the phone's country");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phoneCountry + phoneNo, code);
        System.out.println("[server] SMS to +" + phoneCountry + phoneNo + ": your MaxGoal Live code is " + code);
        return success("A verification code was sent to +" + phoneCountry + phoneNo);
    }

    /**
     * A right code verifies the number for the user who has it, answering with that user's id, or
     * for the user who asked to change to it, answering with a message.
     */
    private JsonObject verifyCode(Map<String, String> p) {
        String key = p.get("phone_country") + p.get("phone_no");
        if (isEmpty(p.get("code")) || !p.get("code").trim().equals(codes.get(key))) {
            return error("The verification code is wrong");
        }
        for (User user : users.values()) {
            if (key.equals(user.pendingCountry + user.pendingPhone)) {
                user.phoneCountry = user.pendingCountry;
                user.phoneNo = user.pendingPhone;
                user.pendingCountry = user.pendingPhone = null;
                codes.remove(key);
                user.phoneVerified = true;
                return success("The phone number is verified");
            }
            if (key.equals(user.phoneCountry + user.phoneNo)) {
                codes.remove(key);
                user.phoneVerified = true;
                JsonObject verified = new JsonObject();
                verified.addProperty("user_id", user.id);
                verified.addProperty("message", "The phone number is verified");
                return success(verified);
            }
        }
        return error("No account has this phone number");
    }

    private JsonObject forgotPassword(String email) {
        if (userByEmail(email) == null) {
            return error("No account has this e-mail");
        }
        System.out.println("[server] e-mail to " + email + ": a link to reset your password");
        return success("A link to reset the password was sent to " + email);
    }

    private JsonObject changePassword(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user == null) {
            return error("Please log in again");
        }
        if (isEmpty(p.get("new_password")) || !p.get("new_password").equals(p.get("confirm_password"))) {
            return error("The passwords do not match");
        }
        user.password = p.get("new_password");
        return success("The password was changed");
    }

    /**
     * With only user_id the profile is returned; with user_name, full_name or dob it is updated
     * first.
     */
    private JsonObject profile(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user == null) {
            return error("Please log in again");
        }
        if (p.containsKey("user_name")) {
            user.userName = p.get("user_name");
        }
        if (p.containsKey("full_name")) {
            user.fullName = value(p.get("full_name"));
        }
        if (p.containsKey("dob")) {
            user.dob = value(p.get("dob"));
        }
        return success(profileOf(user));
    }

    /** The number becomes the user's once verifyCode accepts the code sent to it. */
    private JsonObject changePhone(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user == null) {
            return error("Please log in again");
        }
        user.pendingCountry = p.get("phone_country");
        user.pendingPhone = p.get("phone_no");
        return sendCode(user.pendingCountry, user.pendingPhone);
    }

    private JsonObject uploadPicture(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        User user = parts.containsKey("user_id") ? users.get(new String(parts.get("user_id"), StandardCharsets.UTF_8)) : null;
        if (user == null || !parts.containsKey("picture")) {
            return error("The picture could not be saved");
        }
        String name = user.id + "_" + (pictures.size() + 1) + ".jpg";
        pictures.put(name, parts.get("picture"));
        user.picture = ADDRESS + "/pictures/" + name;
        return success("The profile picture was updated");
    }

    private JsonObject profileOf(User user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", user.id);
        profile.addProperty("email", user.email);
        profile.addProperty("user_name", user.userName);
        profile.addProperty("full_name", orNone(user.fullName));
        profile.addProperty("picture", orNone(user.picture));
        for (String unused : new String[]{"contact", "address1", "address2", "address3"}) {
            profile.addProperty(unused, NONE);
        }
        profile.addProperty("dob", orNone(user.dob));
        profile.addProperty("phone_country", orNone(user.phoneCountry));
        profile.addProperty("phone_no", orNone(user.phoneNo));
        return profile;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(String.valueOf(email).trim())) {
                return user;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- matches, ads, push

    /**
     * Matches that have not ended, by kick-off; NowPlaying follows their times and the clock.
     */
    private JsonObject liveMatches(User user) {
        SimpleDateFormat dateTime = utc("yyyy-MM-dd HH:mm:ss");
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("matches")) {
            matches.add(element.getAsJsonObject());
        }
        matches.sort((a, b) -> Integer.compare(a.get("start_minutes").getAsInt(), b.get("start_minutes").getAsInt()));
        for (JsonObject match : matches) {
            Date start = new Date(startMillis + match.get("start_minutes").getAsLong() * 60000);
            Date stop = new Date(start.getTime() + match.get("length_minutes").getAsLong() * 60000);
            if (stop.getTime() <= now) {
                continue;
            }
            String id = match.get("id").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("Away", match.get("away").getAsString());
            row.addProperty("AwayLogo", "");
            row.addProperty("Channel", match.get("channel").getAsString());
            row.addProperty("Home", match.get("home").getAsString());
            row.addProperty("HomeLogo", "");
            row.addProperty("IsLive", match.get("live").getAsInt());
            row.addProperty("League", match.get("league").getAsString());
            row.addProperty("MatchID", id);
            row.addProperty("Name", match.get("home").getAsString() + " vs " + match.get("away").getAsString());
            row.addProperty("NowPlaying", start.getTime() <= now ? 1 : 0);
            row.addProperty("Bookmarked", user != null && user.bookmarks.contains(id) ? 1 : 0);
            row.addProperty("Time", utc("HH:mm").format(start));
            row.addProperty("TimeStart", dateTime.format(start));
            row.addProperty("TimeStop", dateTime.format(stop));
            row.addProperty("Type", match.get("type").getAsString());
            row.addProperty("Date", utc("yyyy-MM-dd").format(start));
            row.addProperty("UTCTimeStart", dateTime.format(start));
            row.addProperty("UTCTimeStop", dateTime.format(stop));
            list.add(row);
        }
        return success(list);
    }

    private JsonObject bookmark(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user == null) {
            return error("Please log in to bookmark");
        }
        if (match(p.get("match_id")) == null) {
            return error("Unknown match");
        }
        if ("1".equals(p.get("value"))) {
            user.bookmarks.add(p.get("match_id"));
            return success("Bookmarked");
        }
        user.bookmarks.remove(p.get("match_id"));
        return success("Bookmark removed");
    }

    private JsonObject addToken(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user == null || isEmpty(p.get("token"))) {
            return error("Please log in first");
        }
        user.token = p.get("token");
        return success("Token saved");
    }

    /** The address is the channel's stream, named for this user and IP. */
    private JsonObject liveStream(Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        if (user == null) {
            return error("Please log in to watch");
        }
        boolean known = false;
        for (JsonElement match : data.getAsJsonArray("matches")) {
            known |= match.getAsJsonObject().get("channel").getAsString().equals(p.get("channel"));
        }
        if (!known || isEmpty(p.get("ip"))) {
            return error("This stream is not available");
        }
        JsonObject stream = new JsonObject();
        stream.addProperty("StreamURL", data.get("stream_address").getAsString() + "/" + p.get("channel"));
        stream.addProperty("StreamName", user.id + "_" + p.get("ip").replace('.', '_').replace(':', '_'));
        return success(stream);
    }

    private JsonObject match(String id) {
        for (JsonElement match : data.getAsJsonArray("matches")) {
            if (match.getAsJsonObject().get("id").getAsString().equals(id)) {
                return match.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject ad(String name) {
        JsonElement ad = data.getAsJsonObject("ads").get(name);
        if (ad == null || ad.isJsonNull()) {
            return error("No ad at the moment");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("picture", ADDRESS + "/ads/" + name + ".png");
        reply.addProperty("link", ad.getAsJsonObject().get("link").getAsString());
        return success(reply);
    }

    /** A placeholder picture: the ad's colour, filled. */
    private byte[] adPicture(String name) throws IOException {
        JsonElement ad = data.getAsJsonObject("ads").get(name);
        if (ad == null || ad.isJsonNull()) {
            return null;
        }
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(ad.getAsJsonObject().get("color").getAsString()).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private synchronized byte[] picture(String name) {
        return pictures.get(name);
    }

    // ---------------------------------------------------------------- HTTP and JSON

    /** Without the data a call needs, the server fails (HTTP 500). */
    private static JsonObject success(Object value) {
        if (value == null) {
            throw new IllegalStateException("no data for this call");
        }
        JsonObject reply = new JsonObject();
        if (value instanceof JsonElement) {
            reply.add("success", (JsonElement) value);
        } else {
            reply.addProperty("success", String.valueOf(value));
        }
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The app sends "-" (or "") for a field that holds nothing. */
    private static String value(String sent) {
        return sent == null || sent.trim().equals(NONE) ? "" : sent.trim();
    }

    private static String orNone(String value) {
        return value == null || value.isEmpty() ? NONE : value;
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] content) throws IOException {
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
