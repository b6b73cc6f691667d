// Stand-in for the app's web API and media server: its paths, the auth header, multipart bodies and Range requests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every path of the app's URL strings. The paths of the media server (appended to the
 * mediaServerUrl that users and children carry, the base URL + "/media") are answered with or
 * without that prefix. Every call but the open ones needs the auth header.
 */
final class Handler implements HttpHandler {

    /** What a path does with a request: a JsonElement, a Store.Bin or null (an empty 200). */
    private interface Action {
        Object run(Request r) throws IOException;
    }

    private record Route(Pattern path, boolean open, Action action) {
    }

    /** One request: its path match, its caller and its body. */
    private static final class Request {
        final Matcher match;
        final Store.User user;
        final byte[] body;
        final String contentType;

        Request(Matcher match, Store.User user, byte[] body, String contentType) {
            this.match = match;
            this.user = user;
            this.body = body;
            this.contentType = contentType;
        }

        int id(int group) {
            return Integer.parseInt(match.group(group));
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        Map<String, Store.Part> parts() {
            return parseParts(body, contentType);
        }
    }

    private static final Gson GSON = new Gson();
    private final Store store;
    private final String authKey;
    private final String authPrefix;
    private final List<Route> routes = new ArrayList<>();

    Handler(Store store, String authKey, String authPrefix) {
        this.store = store;
        this.authKey = authKey;
        this.authPrefix = authPrefix;
        open("/auth/login", r -> store.logIn(r.json()));
        open("/auth/sign_up", r -> store.signUp(r.json()));
        open("/auth/google", r -> store.connectWithGoogle(r.json()));
        open("/auth/password_reset", r -> store.requestPasswordReset(r.json()));
        open("/operator/notify", r -> store.operatorNotify(r.json()));

        on("/user", r -> store.ownUserJson(r.user));
        on("/user/profile_(?:information|data)", r -> store.profile(r.user, r.json()));
        on("/user/edit", r -> store.editUser(r.user, r.json()));
        on("/user/change_email", r -> store.changeEmail(r.user, r.json()));
        on("/user/change_password", r -> store.changePassword(r.user, r.json()));
        on("/user/notification_token", r -> store.updateNotificationToken(r.user, r.json()));
        on("/user/app_rate_state/(\\w+)", r -> store.updateRateState(r.user, r.match.group(1)));

        on("/child/create", r -> store.createChild(r.user, r.json()));
        on("/child/edit", r -> store.editChild(r.user, r.json()));
        on("/child/list", r -> store.listChildren(r.user));
        on("/child/delete/(\\d+)", r -> store.deleteChild(r.user, r.id(1)));
        on("/profile/child", r -> store.editChildProfile(r.user, r.parts()));
        on("/profile/user", r -> store.editUserProfile(r.user, r.parts()));
        on("/avatar/(user|child)/(\\d+)/\\d+", r -> store.avatar(r.match.group(1), r.id(2)));

        on("/relationship/search_users", r -> store.searchUsers(r.user, r.json()));
        on("/relationship/list", r -> store.listRelationships(r.user));
        on("/relationship/request(?:_two_way)?", r -> store.requestRelationship(r.user, r.json()));
        on("/relationship/accept", r -> store.acceptRelationship(r.user, r.json()));
        on("/relationship/decline", r -> store.declineRelationship(r.user, r.json()));
        on("/relationship/delete", r -> store.deleteRelationship(r.user, r.json()));
        on("/relationship/invitation/send", r -> store.sendInvitation(r.user, r.json()));
        on("/relationship/invitation/accept", r -> store.acceptInvitation(r.user, r.json()));
        on("/relationship/invitation/decline", r -> store.declineInvitation(r.user, r.json()));

        on("/moment/create", r -> store.createMoment(r.user, r.json()));
        on("/moment/data/(\\d+)", r -> store.momentsData(r.user, r.id(1), r.json()));
        on("/moment/list", r -> store.childMoments(r.user, r.json()));
        on("/moment/new", r -> store.newChildMoments(r.user, r.json()));
        on("/moment/caption", r -> store.editCaption(r.user, r.json()));
        on("/moment/delete/(\\d+)", r -> store.deleteMoment(r.user, r.id(1)));
        on("/moment/media_list(?:_by_tag)?", r -> store.mediaListByIds(r.user, r.json()));
        on("/media_data", r -> store.childMediaData(r.user, r.json()));

        on("/upload/photo", r -> store.upload(r.user, r.parts(), false));
        on("/upload/video", r -> store.upload(r.user, r.parts(), true));
        on("/upload/note", r -> store.uploadNote(r.user, r.json()));
        on("/delete/(\\d+)", r -> store.deleteMedia(r.user, r.id(1)));
        on("/edit/(?:privacy|date|note)", r -> store.editMedia(r.user, r.json()));
        on("/(photo|thumbnail|video)/(\\d+)", r -> store.mediaFile(r.user, r.id(2), r.match.group(1)));
        on("/notification_image/(?:system|custom)/([\\w.-]+)", r -> store.notificationImage(r.match.group(1)));
        on("/storage", r -> store.storage(r.user));

        on("/comment/list", r -> store.comments(r.user, r.json()));
        on("/comment/add", r -> store.addComment(r.user, r.json()));

        on("/notification/list", r -> store.notifications(r.user, r.json(), false));
        on("/notification/new", r -> store.notifications(r.user, r.json(), true));
        on("/notification/(\\d+)", r -> store.notification(r.user, r.id(1)));
        on("/notification/reaction", r -> store.notificationReaction(r.user, r.json()));

        on("/subscription/check", r -> store.checkSubscription(r.user, r.json()));
        on("/subscription/purchase", r -> store.purchaseSubscription(r.user, r.json()));

        on("/milestone/list", r -> store.milestones(r.user));
        on("/milestone/(\\d+)/moment", r -> store.createMilestoneMoment(r.user, r.id(1)));
        on("/milestone/(\\d+)/decline", r -> store.setMilestoneState(r.user, r.id(1), "DECLINE"));
        on("/milestone/(\\d+)/delete", r -> store.setMilestoneState(r.user, r.id(1), "DELETE"));

        on("/challenge/child/(\\d+)", r -> store.challengeByChild(r.user, r.id(1)));
        on("/challenge/media_list", r -> store.challengeMediaList(r.user, r.json()));
        on("/challenge/(\\d+)/upload", r -> store.challengeUpload(r.user, r.id(1), r.parts()));
        on("/challenge/media/(\\d+)", r -> store.challengeSnapshot(r.user, r.id(1)));
        on("/challenge/media/(\\d+)/delete", r -> store.deleteChallengeSnapshot(r.user, r.id(1)));
        on("/challenge/(\\d+)/result/([\\w.-]+)", r -> store.challengeResult(r.user, r.id(1), r.match.group(2)));
    }

    private void open(String path, Action action) {
        routes.add(new Route(Pattern.compile(path), true, action));
    }

    private void on(String path, Action action) {
        routes.add(new Route(Pattern.compile(path), false, action));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            path = path.substring("/media".length());
        }
        int code = 200;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer = null;
            boolean found = false;
            for (Route route : routes) {
                Matcher match = route.path().matcher(path);
                if (match.matches()) {
                    found = true;
                    synchronized (store) {
                        Store.User user = route.open() ? null : caller(exchange);
                        answer = route.action().run(new Request(match, user, body,
                                exchange.getRequestHeaders().getFirst("Content-Type")));
                    }
                    break;
                }
            }
            if (!found) {
                throw new Store.HttpError(Store.NOT_FOUND);
            }
            if (answer instanceof Store.Bin) {
                code = sendBytes(exchange, (Store.Bin) answer);
            } else {
                exchange.getResponseHeaders().set("Cache-Control", "no-store");
                send(exchange, 200, "application/json; charset=utf-8",
                        answer == null ? new byte[0] : GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Store.HttpError e) {
            code = e.code;
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException
                 | java.time.format.DateTimeParseException e) {
            code = Store.BAD_REQUEST;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
        }
        if (code >= 400) {
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            // Volley loses the status of an error answer without a body, so it carries its code.
            send(exchange, code, "application/json; charset=utf-8",
                    ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
    }

    /** The user of the auth header's token; 401 when it is missing or unknown. */
    private Store.User caller(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst(authKey);
        Store.User user = value != null && value.startsWith(authPrefix) ? store.byToken(value.substring(authPrefix.length())) : null;
        if (user == null) {
            throw new Store.HttpError(401);
        }
        return user;
    }

    /** Sends bytes whole, or the one range asked for (206, or 416 when it lies outside). */
    private static int sendBytes(HttpExchange exchange, Store.Bin bin) throws IOException {
        byte[] bytes = bin.bytes;
        exchange.getResponseHeaders().set("Content-Type", bin.type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, null, bytes);
            return 200;
        }
        // Only the first of several comma-separated ranges is served, and the answer covers that
        // range alone; the HTTP range standard also lets a server answer a request for several
        // ranges with a multipart/byteranges body that holds each of them.
        String[] bounds = range.substring("bytes=".length()).split(",")[0].trim().split("-", 2);
        long length = bytes.length, start, end;
        if (bounds[0].isEmpty()) {
            start = Math.max(0, length - Long.parseLong(bounds[1]));
            end = length - 1;
        } else {
            start = Long.parseLong(bounds[0]);
            end = bounds.length < 2 || bounds[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1]), length - 1);
        }
        if (start >= length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(exchange, 416, null, new byte[0]);
            return 416;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        send(exchange, 206, null, Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
        return 206;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * The parts of a multipart/form-data body by name, each with its file name if it has one. A
     * url-encoded form (what the upload client sends when no part is a file) gives text parts.
     */
    static Map<String, Store.Part> parseParts(byte[] body, String contentType) {
        Map<String, Store.Part> parts = new HashMap<>();
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    String name = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                    parts.put(name, new Store.Part(name, null,
                            URLDecoder.decode(kv[1], StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
                }
            }
            return parts;
        }
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundaryMatch.find()) {
            throw new Store.HttpError(Store.BAD_REQUEST);
        }
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd < 0 ? headersStart : headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bfilename=\"([^\"]*)\"").matcher(headers);
            int contentEnd = next - 2 >= headersEnd + 4 ? next - 2 : next; // the CRLF before the delimiter
            if (name.find()) {
                parts.put(name.group(1), new Store.Part(name.group(1), fileName.find() ? fileName.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, contentEnd)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
