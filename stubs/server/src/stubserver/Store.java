// Stand-in for the app's web API and media server: all its data, kept in memory, and the work done on it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Users and their tokens, children, relationships and invitations, moments, media files,
 * comments, notifications, storage, milestones and challenges. Every method is called with the
 * store's lock held (see Handler).
 */
final class Store {

    /** An answer with a status code of the app's own (see MyTotHttpResponseCodes) or of HTTP. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** A binary answer: bytes and their content type. */
    static final class Bin {
        final byte[] bytes;
        final String type;

        Bin(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** One part of a multipart body: its name, the file name if it is a file, and its bytes. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    static final class User {
        int id;
        String username, password, tempPassword, firstName = "", lastName = "", notificationToken;
        Boolean appRated;
        Integer partnerId, planId;
        byte[] avatar;
        int avatarVersion;
    }

    static final class Child {
        int id, creatorId, avatarVersion;
        String name, gender, birthday, relation;
        byte[] avatar;
    }

    static final class Moment {
        int id, childId;
        String type, caption, byDate;
        Integer milestoneId;
        long created, changed;
        boolean deleted;
    }

    static final class Media {
        int id, momentId, childId, creatorId;
        String type, privacy, originalName, noteText;
        Long duration;
        OffsetDateTime date;
        byte[] file, thumbnail;
    }

    static final class Comment {
        int id, mediaId, creatorId;
        String text;
        long created;
    }

    static final class Notice {
        int id, userId;
        String type;
        long created;
        boolean viewed;
        Boolean reaction;
        JsonObject data;
        Integer momentId;
        final List<Integer> mediaIds = new ArrayList<>();
    }

    static final class Link {
        int from, to;
        String familyRelation, userRelation;
        boolean accepted;
    }

    static final class Invitation {
        int inviterId;
        String familyRelation, userRelation;
        Integer usedBy;
        boolean declined;
    }

    static final class Grant {
        int id, userId;
        String type;
        long created, size;
        Integer invitedUserId;
    }

    static final class Milestone {
        int id, childId, catalog;
        String state = "WAIT";
        long created, stateChanged;
        Integer momentId;
    }

    static final class Challenge {
        int id, childId, results;
        String resultUrl;
        byte[] result;
        final List<Snapshot> snapshots = new ArrayList<>(); // newest first
    }

    static final class Snapshot {
        int id, challengeId;
        byte[] bytes;
        long created;
        boolean processed;
    }

    static final int BAD_REQUEST = 400, NOT_FOUND = 404, USERNAME_IS_BUSY = 462, USERNAME_IS_NOT_EXIST = 463,
            USERNAME_OR_PASSWORD_INVALID = 464, PASSWORD_INVALID = 465, USER_ALREADY_HAVE_PARTNER = 467,
            TARGET_USER_ALREADY_HAVE_PARTNER = 468, RELATION_REQUEST_ALREADY_SENT = 469,
            RELATION_ALREADY_ACCEPTED = 470, RELATION_NOT_EXIST = 474, INVITATION_TOKEN_EXPIRED = 475,
            FAMILY_ACCESS_ERROR = 477, INSUFFICIENT_STORAGE_ERROR = 478;
    static final int PAGE = 20, CHALLENGE_BATCH = 10, SNAPSHOTS_PER_RESULT = 3;
    static final long INVITATION_STORAGE = 1_000_000_000L;
    static final Object[][] PLANS = {
            {1, "storage_50gb", "0.99", 50_000_000_000L},
            {2, "storage_200gb", "2.99", 200_000_000_000L},
            {3, "storage_1tb", "9.99", 1_000_000_000_000L}};
    /** Milestones offered by a child's age: name, description, moment type, months from, months to. */
    static final Object[][] CATALOG = {
            {"First smile", "The first real smile", "FILE", 0, 3},
            {"Holds the head up", "Holds the head up alone", "FILE", 1, 4},
            {"Rolls over", "Rolls from the tummy onto the back", "FILE", 3, 6},
            {"First tooth", "The first tooth is out", "FILE", 4, 10},
            {"Sits up", "Sits without support", "FILE", 5, 9},
            {"First word", "Write down the first word", "NOTE", 9, 15},
            {"First steps", "Walks alone", "FILE", 9, 18},
            {"First birthday", "One year old", "FILE", 11, 13},
            {"First drawing", "Draws a picture", "FILE", 18, 36},
            {"Favourite song", "Write down the song the child sings most", "NOTE", 24, 48}};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final String base;
    /** The storage every account starts with, in bytes: the setting stub.initialStorage, else 5 GB. */
    private final long initialStorage = Long.getLong("stub.initialStorage", 5_000_000_000L);
    private int lastId;
    private long lastStamp;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Child> children = new LinkedHashMap<>();
    private final Map<Integer, Moment> moments = new LinkedHashMap<>();
    private final Map<Integer, Media> media = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final Map<String, Invitation> invitations = new HashMap<>();
    private final List<Grant> grants = new ArrayList<>();
    private final Map<Integer, Milestone> milestones = new LinkedHashMap<>();
    private final Map<Integer, Challenge> challenges = new LinkedHashMap<>();
    private final Map<Integer, Snapshot> snapshots = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    Store(String base) {
        this.base = base;
    }

    String site() {
        return base + "/media";
    }

    String lastMail(String username) {
        return mails.get(username.toLowerCase());
    }

    // ---------------------------------------------------------------- accounts

    /** The user behind a token, or null. */
    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    JsonElement signUp(JsonObject b) {
        String username = usernameOf(b);
        String password = decode(str(b, "password"));
        if (username == null || username.isBlank() || password == null || password.isEmpty()) {
            throw new HttpError(BAD_REQUEST);
        }
        if (findUser(username) != null) {
            throw new HttpError(USERNAME_IS_BUSY);
        }
        User u = newUser(username, password);
        u.notificationToken = str(b, "notificationToken");
        acceptInvitation(u, str(b, "invitationToken"), true);
        return authAnswer(u, false, null);
    }

    JsonElement logIn(JsonObject b) {
        User u = findUser(usernameOf(b));
        if (u == null) {
            throw new HttpError(USERNAME_IS_NOT_EXIST);
        }
        String password = decode(str(b, "password"));
        boolean temporary = password != null && password.equals(u.tempPassword);
        if (!temporary && (password == null || !password.equals(u.password))) {
            throw new HttpError(USERNAME_OR_PASSWORD_INVALID);
        }
        if (str(b, "notificationToken") != null) {
            u.notificationToken = str(b, "notificationToken");
        }
        return authAnswer(u, temporary, null);
    }

    /** The sign-in stand-in's ID token is taken at its word: it is the account's e-mail. */
    JsonElement connectWithGoogle(JsonObject b) {
        String email = str(b, "googleIdToken");
        if (email == null || email.isBlank()) {
            throw new HttpError(BAD_REQUEST);
        }
        User u = findUser(email);
        boolean existed = u != null;
        if (!existed) {
            u = newUser(email, null);
        }
        if (str(b, "notificationToken") != null) {
            u.notificationToken = str(b, "notificationToken");
        }
        acceptInvitation(u, str(b, "invitationToken"), true);
        return authAnswer(u, false, existed);
    }

    /** Issues a temporary password and "mails" it: printed, and kept for lastMail. */
    JsonElement requestPasswordReset(JsonObject b) {
        User u = findUser(usernameOf(b));
        if (u == null) {
            throw new HttpError(USERNAME_IS_NOT_EXIST);
        }
        u.tempPassword = UUID.randomUUID().toString().substring(0, 8);
        mails.put(u.username.toLowerCase(), u.tempPassword);
        System.out.println("[stub mail] to " + u.username + ": temporary password " + u.tempPassword);
        JsonObject user = new JsonObject();
        user.addProperty("username", u.username);
        return obj("user", user);
    }

    JsonElement profile(User u, JsonObject b) {
        acceptInvitation(u, str(b, "invitationToken"), true);
        long unviewed = notices.values().stream().filter(n -> n.userId == u.id && !n.viewed).count();
        return obj("user", userJson(u), "newNotificationsCount", unviewed);
    }

    JsonElement editUser(User u, JsonObject b) {
        setNames(u, b);
        return userJson(u);
    }

    JsonElement editUserProfile(User u, Map<String, Part> parts) {
        Part profile = parts.get("profile_object");
        if (profile != null) {
            setNames(u, JsonParser.parseString(profile.text()).getAsJsonObject());
        }
        Part avatar = parts.get("media_file");
        if (avatar != null) {
            u.avatar = avatar.bytes;
            u.avatarVersion++;
        }
        return userJson(u);
    }

    JsonElement changeEmail(User u, JsonObject b) {
        String username = usernameOf(b);
        if (username == null || username.isBlank()) {
            throw new HttpError(BAD_REQUEST);
        }
        User other = findUser(username);
        if (other != null && other != u) {
            throw new HttpError(USERNAME_IS_BUSY);
        }
        u.username = username;
        return authAnswer(u, false, null);
    }

    /** Both passwords arrive Base64-encoded; the old one may be the temporary password. */
    JsonElement changePassword(User u, JsonObject b) {
        String old = decode(str(b, "password"));
        String fresh = decode(str(b, "newPassword"));
        if (fresh == null || fresh.isEmpty()) {
            throw new HttpError(BAD_REQUEST);
        }
        if (old == null || !(old.equals(u.password) || old.equals(u.tempPassword))) {
            throw new HttpError(PASSWORD_INVALID);
        }
        u.password = fresh;
        u.tempPassword = null;
        tokens.values().removeIf(id -> id == u.id);
        return authAnswer(u, false, null);
    }

    JsonElement updateNotificationToken(User u, JsonObject b) {
        u.notificationToken = str(b, "notificationToken");
        return obj("notificationToken", u.notificationToken);
    }

    JsonElement updateRateState(User u, String state) {
        u.appRated = Boolean.valueOf(state);
        return null;
    }

    JsonObject userJson(User u) {
        String fullName = (u.firstName + " " + u.lastName).trim();
        return obj("id", u.id, "username", u.username, "firstName", u.firstName, "lastName", u.lastName,
                "fullName", fullName, "avatarUrl", u.avatar == null ? null
                        : site() + "/avatar/user/" + u.id + "/" + u.avatarVersion,
                "mediaServerUrl", site(), "appRated", u.appRated);
    }

    /** The caller's own user, with the push token that the server sends its pushes to. */
    JsonObject ownUserJson(User u) {
        JsonObject o = userJson(u);
        o.addProperty("notificationToken", u.notificationToken);
        return o;
    }

    private User newUser(String username, String password) {
        User u = new User();
        u.id = nextId();
        u.username = username;
        u.password = password;
        users.put(u.id, u);
        addGrant(u, "INITIAL", initialStorage, null);
        return u;
    }

    private JsonElement authAnswer(User u, boolean needPasswordChange, Boolean alreadyConnected) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return obj("accessToken", token, "user", userJson(u), "needPasswordChange", needPasswordChange,
                "alreadyConnected", alreadyConnected);
    }

    private void setNames(User u, JsonObject b) {
        if (str(b, "firstName") != null) {
            u.firstName = str(b, "firstName").trim();
        }
        if (str(b, "lastName") != null) {
            u.lastName = str(b, "lastName").trim();
        }
    }

    private User findUser(String username) {
        if (username == null) {
            return null;
        }
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(username.trim())).findFirst().orElse(null);
    }

    private static String usernameOf(JsonObject b) {
        return str(sub(b, "user"), "username");
    }

    private static String decode(String base64) {
        try {
            return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- children

    JsonElement createChild(User u, JsonObject b) {
        Child c = new Child();
        c.id = nextId();
        c.creatorId = u.id;
        c.name = str(b, "name");
        c.gender = str(b, "gender");
        c.birthday = str(b, "birthday");
        c.relation = str(b, "userFamilyRelation") != null ? str(b, "userFamilyRelation") : "UNDEFINED";
        children.put(c.id, c);
        refreshMilestones(c);
        return childJson(c, u);
    }

    JsonElement editChild(User u, JsonObject b) {
        Child c = adminChild(u, integer(b, "id"));
        setChildData(c, b);
        return childJson(c, u);
    }

    JsonElement editChildProfile(User u, Map<String, Part> parts) {
        Part profile = parts.get("profile_object");
        if (profile == null) {
            throw new HttpError(BAD_REQUEST);
        }
        JsonObject b = JsonParser.parseString(profile.text()).getAsJsonObject();
        Child c = adminChild(u, integer(b, "id"));
        setChildData(c, b);
        Part avatar = parts.get("media_file");
        if (avatar != null) {
            c.avatar = avatar.bytes;
            c.avatarVersion++;
        }
        return childJson(c, u);
    }

    JsonElement listChildren(User u) {
        JsonArray list = new JsonArray();
        for (Child c : new ArrayList<>(children.values())) {
            if (relation(u, c) != null) {
                if (isAdmin(u, c)) {
                    refreshMilestones(c);
                }
                list.add(childJson(c, u));
            }
        }
        return obj("childModels", list);
    }

    JsonElement deleteChild(User u, int id) {
        Child c = adminChild(u, id);
        for (Moment m : moments.values()) {
            if (m.childId == c.id && !m.deleted) {
                deleteMoment(m);
            }
        }
        milestones.values().removeIf(ms -> ms.childId == c.id);
        challenges.values().removeIf(ch -> ch.childId == c.id);
        children.remove(c.id);
        return null;
    }

    JsonObject childJson(Child c, User v) {
        List<Media> seen = media.values().stream().filter(md -> md.childId == c.id && canSee(v, md)).collect(Collectors.toList());
        long done = milestones.values().stream().filter(ms -> ms.childId == c.id && ms.state.equals("DONE")).count();
        User owner = users.get(c.creatorId);
        return obj("id", c.id, "name", c.name, "gender", c.gender, "birthday", c.birthday, "familyID", c.creatorId,
                "userFamilyRelation", relation(v, c), "admin", isAdmin(v, c),
                "photoCount", count(seen, "PHOTO"), "videoCount", count(seen, "VIDEO"), "noteCount", count(seen, "NOTE"),
                "milestoneCount", done, "avatarUrl", c.avatar == null ? null
                        : site() + "/avatar/child/" + c.id + "/" + c.avatarVersion,
                "mediaServerUrl", site(), "mediaFillProgressPercent", fillPercent(c),
                "storageUploadStatus", capacity(owner) > used(owner));
    }

    private void setChildData(Child c, JsonObject b) {
        if (str(b, "name") != null) {
            c.name = str(b, "name");
        }
        if (str(b, "birthday") != null) {
            c.birthday = str(b, "birthday");
        }
        if (str(b, "gender") != null) {
            c.gender = str(b, "gender");
        }
    }

    /** The share of the child's months of life that hold at least one media item. */
    private int fillPercent(Child c) {
        if (c.birthday == null) {
            return 0;
        }
        LocalDate birthday = LocalDate.parse(c.birthday);
        long months = Math.max(1, ChronoUnit.MONTHS.between(birthday, LocalDate.now()) + 1);
        long filled = media.values().stream().filter(md -> md.childId == c.id)
                .map(md -> ChronoUnit.MONTHS.between(birthday, md.date.toLocalDate())).filter(m -> m >= 0 && m < months)
                .distinct().count();
        return (int) Math.min(100, filled * 100 / months);
    }

    private static long count(List<Media> list, String type) {
        return list.stream().filter(md -> md.type.equals(type)).count();
    }

    private Child child(User v, Integer id) {
        Child c = id == null ? null : children.get(id);
        if (c == null) {
            throw new HttpError(NOT_FOUND);
        }
        if (relation(v, c) == null) {
            throw new HttpError(FAMILY_ACCESS_ERROR);
        }
        return c;
    }

    private Child adminChild(User v, Integer id) {
        Child c = child(v, id);
        if (!isAdmin(v, c)) {
            throw new HttpError(FAMILY_ACCESS_ERROR);
        }
        return c;
    }

    /** The creator of a child and the creator's partner. */
    private List<Integer> owners(Child c) {
        List<Integer> owners = new ArrayList<>(List.of(c.creatorId));
        User creator = users.get(c.creatorId);
        if (creator != null && creator.partnerId != null) {
            owners.add(creator.partnerId);
        }
        return owners;
    }

    private boolean isAdmin(User v, Child c) {
        return owners(c).contains(v.id);
    }

    /** The viewer's family relation to the child, or null when the viewer may not see it. */
    private String relation(User v, Child c) {
        if (v.id == c.creatorId) {
            return c.relation;
        }
        if (isAdmin(v, c)) {
            return partnerOf(c.relation);
        }
        for (int owner : owners(c)) {
            Link l = link(v.id, owner);
            if (l != null && l.accepted) {
                return l.familyRelation;
            }
        }
        return null;
    }

    /** Everyone who may see the child: its owners and the users whose link to an owner is accepted. */
    private Set<User> audience(Child c) {
        Set<Integer> ids = new LinkedHashSet<>(owners(c));
        for (Link l : links) {
            if (l.accepted && owners(c).contains(l.to)) {
                ids.add(l.from);
            }
        }
        return ids.stream().map(users::get).filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private boolean canSee(User v, Media md) {
        Child c = children.get(md.childId);
        String relation = c == null ? null : relation(v, c);
        if (relation == null) {
            return false;
        }
        boolean admin = isAdmin(v, c);
        switch (md.privacy == null ? "PARENT" : md.privacy) {
            case "CREATOR":
                return v.id == md.creatorId;
            case "FAMILY":
                return admin || !relation.equals("FRIEND");
            case "FAMILY_FRIEND":
                return true;
            case "FRIEND":
                return admin || relation.equals("FRIEND");
            default:
                return admin;
        }
    }

    private static String partnerOf(String relation) {
        return "MOM".equals(relation) ? "DAD" : "DAD".equals(relation) ? "MOM" : relation;
    }

    // ---------------------------------------------------------------- relationships

    JsonElement searchUsers(User u, JsonObject b) {
        String query = usernameOf(b) == null ? "" : usernameOf(b).trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (User o : users.values()) {
            String fullName = (o.firstName + " " + o.lastName).trim().toLowerCase();
            if (!query.isEmpty() && (o.username.toLowerCase().contains(query) || fullName.contains(query))) {
                list.add(relativeJson(u, o, true));
            }
        }
        return list.size() == 0 ? new JsonObject() : obj("relativeUserModels", list);
    }

    JsonElement listRelationships(User u) {
        JsonArray list = new JsonArray();
        for (User o : users.values()) {
            Link out = link(u.id, o.id), in = link(o.id, u.id);
            if (o != u && ((out != null && out.accepted) || in != null)) {
                list.add(relativeJson(u, o, false));
            }
        }
        return obj("relativeUserModels", list);
    }

    /** A request (or a two-way request, with the requester's proposed role) to see the other's children. */
    JsonElement requestRelationship(User u, JsonObject b) {
        User o = target(b);
        if (o == u) {
            throw new HttpError(BAD_REQUEST);
        }
        Link out = link(u.id, o.id);
        if (out != null) {
            throw new HttpError(out.accepted ? RELATION_ALREADY_ACCEPTED : RELATION_REQUEST_ALREADY_SENT);
        }
        Link l = new Link();
        l.from = u.id;
        l.to = o.id;
        l.familyRelation = str(b, "familyRelation");
        links.add(l);
        notify(o.id, "RELATION_REQUEST", obj("initiatorUser", userJson(u), "familyRelation", l.familyRelation));
        return relativeJson(u, o, true);
    }

    JsonElement acceptRelationship(User u, JsonObject b) {
        User o = target(b);
        Link l = link(o.id, u.id);
        if (l == null || l.accepted) {
            throw new HttpError(l == null ? RELATION_NOT_EXIST : RELATION_ALREADY_ACCEPTED);
        }
        String relation = str(b, "familyRelation") != null ? str(b, "familyRelation")
                : l.familyRelation != null ? l.familyRelation : "UNDEFINED";
        if (relation.equals("MOM") || relation.equals("DAD")) {
            if (u.partnerId != null) {
                throw new HttpError(USER_ALREADY_HAVE_PARTNER);
            }
            if (o.partnerId != null) {
                throw new HttpError(TARGET_USER_ALREADY_HAVE_PARTNER);
            }
            makePartners(o, u, relation);
        }
        l.accepted = true;
        l.familyRelation = relation;
        l.userRelation = str(b, "userRelation");
        notices.values().removeIf(n -> n.userId == u.id && n.type.equals("RELATION_REQUEST")
                && o.username.equals(str(sub(n.data, "initiatorUser"), "username")));
        notify(o.id, "RELATION_ACCEPT", obj("initiatorUser", userJson(u), "familyRelation", relation));
        return relativeJson(u, o, false);
    }

    JsonElement declineRelationship(User u, JsonObject b) {
        User o = target(b);
        Link l = link(o.id, u.id);
        if (l == null || l.accepted) {
            throw new HttpError(RELATION_NOT_EXIST);
        }
        links.remove(l);
        notices.values().removeIf(n -> n.userId == u.id && n.type.equals("RELATION_REQUEST")
                && o.username.equals(str(sub(n.data, "initiatorUser"), "username")));
        return relativeJson(u, o, false);
    }

    JsonElement deleteRelationship(User u, JsonObject b) {
        User o = target(b);
        if (!links.removeIf(l -> (l.from == u.id && l.to == o.id) || (l.from == o.id && l.to == u.id))) {
            throw new HttpError(RELATION_NOT_EXIST);
        }
        if (Objects.equals(u.partnerId, o.id)) {
            u.partnerId = null;
            o.partnerId = null;
        }
        notify(o.id, "RELATION_DELETE", obj("initiatorUser", userJson(u)));
        return relativeJson(u, o, false);
    }

    /** A one-time token that links whoever accepts it to the inviter, in the given role. */
    JsonElement sendInvitation(User u, JsonObject b) {
        Invitation inv = new Invitation();
        inv.inviterId = u.id;
        inv.familyRelation = str(b, "familyRelation");
        inv.userRelation = str(b, "userRelation");
        String token = UUID.randomUUID().toString().replace("-", "");
        invitations.put(token, inv);
        return obj("invitationToken", token, "familyRelation", inv.familyRelation, "userRelation", inv.userRelation);
    }

    JsonElement acceptInvitation(User u, JsonObject b) {
        User inviter = acceptInvitation(u, str(b, "invitationToken"), false);
        return relativeJson(u, inviter, false);
    }

    JsonElement declineInvitation(User u, JsonObject b) {
        Invitation inv = invitations.get(str(b, "invitationToken"));
        if (inv == null || inv.usedBy != null) {
            throw new HttpError(INVITATION_TOKEN_EXPIRED);
        }
        inv.declined = true;
        return null;
    }

    /**
     * Links the user to the inviter (again, harmlessly, if this user used the token before). Along
     * sign-up and log-in a spent token is ignored; on its own path it answers 475.
     */
    private User acceptInvitation(User u, String token, boolean quiet) {
        Invitation inv = token == null ? null : invitations.get(token);
        if (inv == null || inv.declined || inv.inviterId == u.id || (inv.usedBy != null && inv.usedBy != u.id)) {
            if (quiet) {
                return null;
            }
            throw new HttpError(INVITATION_TOKEN_EXPIRED);
        }
        User inviter = users.get(inv.inviterId);
        if (inv.usedBy != null) {
            return inviter;
        }
        inv.usedBy = u.id;
        String relation = inv.familyRelation != null ? inv.familyRelation : "UNDEFINED";
        if ((relation.equals("MOM") || relation.equals("DAD")) && u.partnerId == null && inviter.partnerId == null) {
            makePartners(u, inviter, relation);
        } else {
            Link l = link(u.id, inviter.id);
            if (l == null) {
                l = new Link();
                l.from = u.id;
                l.to = inviter.id;
                links.add(l);
            }
            l.accepted = true;
            l.familyRelation = relation;
            l.userRelation = inv.userRelation;
        }
        addGrant(inviter, "INVITATION", INVITATION_STORAGE, u.id);
        notify(inviter.id, "RELATION_ACCEPT", obj("initiatorUser", userJson(u), "familyRelation", relation));
        notify(inviter.id, "INVITATION_STORAGE", obj("appSystemUserModel", systemUser(), "invitedUser", userJson(u),
                "storageSize", INVITATION_STORAGE));
        return inviter;
    }

    /** Partners see each other's children as admins; a's role in b's family is the given one. */
    private void makePartners(User a, User b, String relationOfA) {
        a.partnerId = b.id;
        b.partnerId = a.id;
        for (User[] pair : new User[][]{{a, b}, {b, a}}) {
            Link l = link(pair[0].id, pair[1].id);
            if (l == null) {
                l = new Link();
                l.from = pair[0].id;
                l.to = pair[1].id;
                links.add(l);
            }
            l.accepted = true;
            l.familyRelation = pair[0] == a ? relationOfA : partnerOf(relationOfA);
        }
    }

    /**
     * The other user seen by u. In a search, requested/accepted/familyRelation describe u's own
     * request to the other (familyRelation = u's role); in the relationships list, requested means a
     * pending request from the other and familyRelation is preferably the other's role.
     */
    private JsonObject relativeJson(User u, User o, boolean search) {
        Link out = link(u.id, o.id), in = link(o.id, u.id);
        JsonObject r = obj("user", userJson(o), "twoWayRelation",
                out != null && out.accepted && in != null && in.accepted);
        if (search) {
            r.addProperty("requested", out != null);
            if (out != null) {
                add(r, "accepted", out.accepted);
                add(r, "familyRelation", out.familyRelation);
                add(r, "userRelation", out.userRelation);
            }
        } else {
            boolean pending = in != null && !in.accepted;
            r.addProperty("requested", pending);
            r.addProperty("accepted", (out != null && out.accepted) || (in != null && in.accepted));
            Link shown = in != null ? in : out;
            if (shown != null) {
                add(r, "familyRelation", shown.familyRelation);
                add(r, "userRelation", shown.userRelation);
            }
        }
        return r;
    }

    private User target(JsonObject b) {
        User o = findUser(usernameOf(b));
        if (o == null) {
            throw new HttpError(USERNAME_IS_NOT_EXIST);
        }
        return o;
    }

    private Link link(int from, int to) {
        return links.stream().filter(l -> l.from == from && l.to == to).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- moments and media

    JsonElement createMoment(User u, JsonObject b) {
        Child c = adminChild(u, integer(b, "childID"));
        String caption = str(b, "caption");
        Moment m = newMoment(c, str(b, "momentType") != null ? str(b, "momentType") : "FILE",
                caption == null || caption.isEmpty() ? null : caption);
        return momentJson(m, u);
    }

    /** Moments of a child changed since the given time (all on the first load), by id, page by page. */
    JsonElement momentsData(User u, int childId, JsonObject b) {
        Child c = child(u, childId);
        Long since = time(b, "lastMomentDataRequestTime");
        List<Moment> changed = moments.values().stream()
                .filter(m -> m.childId == c.id && (since == null ? !m.deleted : m.changed > since))
                .collect(Collectors.toList());
        int start = integer(b, "startListPosition") == null ? 0 : integer(b, "startListPosition");
        int end = Math.min(changed.size(), start + PAGE);
        JsonArray list = new JsonArray();
        for (Moment m : changed.subList(Math.min(start, end), end)) {
            list.add(m.deleted ? obj("id", m.id, "childID", m.childId) : momentJson(m, u));
        }
        return obj("momentModels", list, "childID", c.id, "childModel", childJson(c, u),
                "lastMomentDataRequestTime", iso(stamp()), "loadComplete", end >= changed.size());
    }

    /** A child's moments made up to the first page's server time, newest first. */
    JsonElement childMoments(User u, JsonObject b) {
        Child c = child(u, integer(b, "childID"));
        long until = time(b, "firstListServerResponseTime") != null ? time(b, "firstListServerResponseTime") : stamp();
        List<Moment> list = moments.values().stream().filter(m -> m.childId == c.id && !m.deleted && m.created <= until)
                .sorted(Comparator.comparingInt((Moment m) -> m.id).reversed()).collect(Collectors.toList());
        int start = integer(b, "startListPosition") == null ? 0 : integer(b, "startListPosition");
        return momentPage(u, c, list, start, until);
    }

    /** A child's moments changed after the given server time. */
    JsonElement newChildMoments(User u, JsonObject b) {
        Child c = child(u, integer(b, "childID"));
        Long since = time(b, "firstListServerResponseTime");
        List<Moment> list = moments.values().stream().filter(m -> m.childId == c.id && !m.deleted
                && (since == null || m.changed > since)).collect(Collectors.toList());
        return momentPage(u, c, list, 0, stamp());
    }

    JsonElement editCaption(User u, JsonObject b) {
        Moment m = moment(integer(b, "id"));
        adminChild(u, m.childId);
        String caption = str(b, "caption");
        m.caption = caption == null || caption.isEmpty() ? null : caption;
        m.changed = stamp();
        return momentJson(m, u);
    }

    JsonElement deleteMoment(User u, int id) {
        Moment m = moment(id);
        adminChild(u, m.childId);
        deleteMoment(m);
        return null;
    }

    /** The moment with the media of the given ids that the caller may see. */
    JsonElement mediaListByIds(User u, JsonObject b) {
        JsonArray list = new JsonArray();
        for (JsonElement id : array(b, "mediaIDs")) {
            Media md = media.get(id.getAsInt());
            if (md != null && canSee(u, md)) {
                list.add(mediaJson(md));
            }
        }
        return obj("id", integer(b, "id"), "mediaIDs", array(b, "mediaIDs"), "mediaModels", list);
    }

    /** A page of a child's media, newest first. */
    JsonElement childMediaData(User u, JsonObject b) {
        Child c = child(u, integer(b, "childID"));
        List<Media> list = media.values().stream().filter(md -> md.childId == c.id && canSee(u, md))
                .sorted(Comparator.comparing((Media md) -> md.date).reversed()).collect(Collectors.toList());
        int start = integer(b, "startListPosition") == null ? 0 : integer(b, "startListPosition");
        int end = Math.min(list.size(), start + PAGE);
        JsonArray page = new JsonArray();
        list.subList(Math.min(start, end), end).forEach(md -> page.add(mediaJson(md)));
        return obj("childID", c.id, "mediaModels", page, "startListPosition", start, "loadComplete", end >= list.size());
    }

    /**
     * Stores an uploaded photo or video with its thumbnail, in the given moment or in the child's
     * moment of that day. 478 when the family's storage cannot hold it.
     */
    JsonElement upload(User u, Map<String, Part> parts, boolean video) {
        Part properties = parts.get("media_properties");
        if (properties == null) {
            throw new HttpError(BAD_REQUEST);
        }
        JsonObject p = JsonParser.parseString(properties.text()).getAsJsonObject();
        Child c = adminChild(u, integer(p, "childID"));
        Part original = parts.get("original_media_file"), file = parts.get("media_file"), thumb = parts.get("thumbnail");
        Part main = video || file == null ? original : file;
        if (main == null) {
            throw new HttpError(BAD_REQUEST);
        }
        long size = main.bytes.length + (thumb == null ? 0 : thumb.bytes.length);
        User owner = users.get(c.creatorId);
        if (used(owner) + size > capacity(owner)) {
            throw new HttpError(INSUFFICIENT_STORAGE_ERROR);
        }
        Media md = newMedia(u, c, p, video ? "VIDEO" : "PHOTO");
        md.file = main.bytes;
        md.thumbnail = thumb != null ? thumb.bytes : video ? null : main.bytes;
        md.originalName = (original != null ? original : main).fileName;
        md.duration = str(p, "videoDuration") == null ? null : Long.valueOf(str(p, "videoDuration"));
        mediaAdded(u, c, md);
        return mediaJson(md);
    }

    JsonElement uploadNote(User u, JsonObject b) {
        Child c = adminChild(u, integer(b, "childID"));
        Media md = newMedia(u, c, b, "NOTE");
        md.noteText = str(b, "noteText") != null ? str(b, "noteText") : "";
        mediaAdded(u, c, md);
        return mediaJson(md);
    }

    JsonElement deleteMedia(User u, int id) {
        Media md = adminMedia(u, id);
        removeMedia(md);
        return null;
    }

    JsonElement editMedia(User u, JsonObject b) {
        Media md = adminMedia(u, integer(b, "id"));
        if (str(b, "privacyAccess") != null) {
            md.privacy = str(b, "privacyAccess");
        }
        if (str(b, "creationDate") != null) {
            md.date = OffsetDateTime.parse(str(b, "creationDate"));
        }
        if (md.type.equals("NOTE") && str(b, "noteText") != null) {
            md.noteText = str(b, "noteText");
        }
        touch(md.momentId);
        return mediaJson(md);
    }

    /** The bytes of a photo, video or thumbnail for someone who may see it. */
    Bin mediaFile(User u, int id, String kind) {
        Media md = media.get(id);
        if (md == null || md.file == null) {
            throw new HttpError(NOT_FOUND);
        }
        if (!canSee(u, md)) {
            throw new HttpError(FAMILY_ACCESS_ERROR);
        }
        byte[] bytes = kind.equals("thumbnail") && md.thumbnail != null ? md.thumbnail : md.file;
        return new Bin(bytes, kind.equals("video") ? "video/mp4" : Images.type(bytes));
    }

    Bin avatar(String kind, int id) {
        byte[] bytes = kind.equals("user") ? (users.containsKey(id) ? users.get(id).avatar : null)
                : (children.containsKey(id) ? children.get(id).avatar : null);
        if (bytes == null) {
            throw new HttpError(NOT_FOUND);
        }
        return new Bin(bytes, Images.type(bytes));
    }

    /** The images of app notifications, drawn once per name. */
    Bin notificationImage(String name) {
        return new Bin(images.computeIfAbsent(name, Images::placeholder), "image/png");
    }

    JsonObject momentJson(Moment m, User v) {
        List<Media> list = media.values().stream().filter(md -> md.momentId == m.id && canSee(v, md))
                .sorted(Comparator.comparing((Media md) -> md.date).reversed()).collect(Collectors.toList());
        JsonArray ids = new JsonArray(), models = new JsonArray();
        list.forEach(md -> {
            ids.add(md.id);
            models.add(mediaJson(md));
        });
        return obj("id", m.id, "childID", m.childId, "childMilestoneID", m.milestoneId, "momentType", m.type,
                "mediaServerSite", site(), "caption", m.caption, "mediaIDs", ids,
                "mediaModels", list.isEmpty() ? null : models, "admin", isAdmin(v, children.get(m.childId)));
    }

    JsonObject mediaJson(Media md) {
        Comment last = comments.values().stream().filter(cm -> cm.mediaId == md.id).reduce((a, b) -> b).orElse(null);
        return obj("id", md.id, "mediaType", md.type, "creationDate", iso(md.date),
                "familyID", children.get(md.childId).creatorId, "momentID", md.momentId, "childID", md.childId,
                "privacyAccess", md.privacy, "commentsCount", comments.values().stream().filter(cm -> cm.mediaId == md.id).count(),
                "lastComment", last == null ? null : commentJson(last), "originalName", md.originalName,
                "videoDuration", md.duration, "noteText", md.noteText);
    }

    private Moment newMoment(Child c, String type, String caption) {
        Moment m = new Moment();
        m.id = nextId();
        m.childId = c.id;
        m.type = type;
        m.caption = caption;
        m.created = m.changed = stamp();
        moments.put(m.id, m);
        return m;
    }

    /** A media item in the moment named by momentID, else a new note moment, or the child's moment of that day. */
    private Media newMedia(User u, Child c, JsonObject p, String type) {
        Media md = new Media();
        md.id = nextId();
        md.childId = c.id;
        md.creatorId = u.id;
        md.type = type;
        md.privacy = str(p, "privacyAccess") != null ? str(p, "privacyAccess") : "PARENT";
        md.date = str(p, "creationDate") != null ? OffsetDateTime.parse(str(p, "creationDate"))
                : OffsetDateTime.now(ZoneOffset.UTC);
        Moment m;
        if (integer(p, "momentID") != null) {
            m = moment(integer(p, "momentID"));
            if (m.childId != c.id) {
                throw new HttpError(BAD_REQUEST);
            }
        } else if (type.equals("NOTE")) {
            m = newMoment(c, "NOTE", null);
        } else {
            String day = md.date.toLocalDate().toString();
            m = moments.values().stream().filter(x -> x.childId == c.id && !x.deleted && day.equals(x.byDate))
                    .findFirst().orElseGet(() -> newMoment(c, "FILE", null));
            m.byDate = day;
        }
        md.momentId = m.id;
        return md;
    }

    /** Files the media, completes a waiting milestone and tells the child's audience. */
    private void mediaAdded(User u, Child c, Media md) {
        media.put(md.id, md);
        Moment m = moments.get(md.momentId);
        m.changed = stamp();
        Milestone ms = m.milestoneId == null ? null : milestones.get(m.milestoneId);
        if (ms != null && ms.state.equals("WAIT")) {
            ms.state = "DONE";
            ms.stateChanged = stamp();
            for (int owner : owners(c)) {
                if (owner != u.id) {
                    notify(owner, "CHILD_MILESTONE_COMPLETE", obj("appSystemUserModel", systemUser(),
                            "childModel", childJson(c, users.get(owner)), "milestoneName", CATALOG[ms.catalog][0]));
                }
            }
        }
        for (User r : audience(c)) {
            if (r == u || !canSee(r, md)) {
                continue;
            }
            if (md.type.equals("NOTE")) {
                Notice n = notify(r.id, "NEW_MEDIA_NOTE", obj("childModel", childJson(c, r), "noteModel", mediaJson(md)));
                n.mediaIds.add(md.id);
                continue;
            }
            Notice n = notices.values().stream().filter(x -> x.userId == r.id && !x.viewed
                    && x.type.equals("NEW_MEDIA_FILE") && Objects.equals(x.momentId, m.id)).findFirst().orElse(null);
            if (n == null) {
                n = notify(r.id, "NEW_MEDIA_FILE", null);
                n.momentId = m.id;
            }
            n.created = stamp();
            n.mediaIds.add(md.id);
            List<Media> items = n.mediaIds.stream().map(media::get).filter(Objects::nonNull)
                    .sorted(Comparator.comparing((Media x) -> x.date).reversed()).collect(Collectors.toList());
            JsonArray ids = new JsonArray(), models = new JsonArray();
            items.forEach(x -> {
                ids.add(x.id);
                models.add(mediaJson(x));
            });
            n.data = obj("childModel", childJson(c, r), "momentModel", obj("id", m.id, "childID", c.id,
                    "momentType", m.type, "caption", m.caption, "mediaServerSite", site(), "mediaIDs", ids, "mediaModels", models),
                    "photoCount", count(items, "PHOTO"), "videoCount", count(items, "VIDEO"));
        }
    }

    private void removeMedia(Media md) {
        media.remove(md.id);
        comments.values().removeIf(cm -> cm.mediaId == md.id);
        touch(md.momentId);
    }

    private void deleteMoment(Moment m) {
        new ArrayList<>(media.values()).stream().filter(md -> md.momentId == m.id).forEach(this::removeMedia);
        m.deleted = true;
        m.changed = stamp();
    }

    private void touch(int momentId) {
        Moment m = moments.get(momentId);
        if (m != null) {
            m.changed = stamp();
        }
    }

    private Moment moment(Integer id) {
        Moment m = id == null ? null : moments.get(id);
        if (m == null || m.deleted) {
            throw new HttpError(NOT_FOUND);
        }
        return m;
    }

    private Media adminMedia(User u, Integer id) {
        Media md = id == null ? null : media.get(id);
        if (md == null) {
            throw new HttpError(NOT_FOUND);
        }
        adminChild(u, md.childId);
        return md;
    }

    private JsonObject momentPage(User u, Child c, List<Moment> list, int start, long time) {
        int end = Math.min(list.size(), start + PAGE);
        JsonArray page = new JsonArray();
        list.subList(Math.min(start, end), end).forEach(m -> page.add(momentJson(m, u)));
        return obj("momentModels", page, "childID", c.id, "childModel", childJson(c, u),
                "firstListServerResponseTime", iso(time), "startListPosition", start, "loadComplete", end >= list.size());
    }

    // ---------------------------------------------------------------- comments

    /** A page of a media item's comments, newest first, as of the first page's server time. */
    JsonElement comments(User u, JsonObject b) {
        Media md = seenMedia(u, integer(b, "mediaID"));
        long until = time(b, "firstListServerResponseTime") != null ? time(b, "firstListServerResponseTime") : stamp();
        List<Comment> list = comments.values().stream().filter(cm -> cm.mediaId == md.id && cm.created <= until)
                .sorted(Comparator.comparingLong((Comment cm) -> cm.created).reversed()).collect(Collectors.toList());
        int start = integer(b, "startListPosition") == null ? 0 : integer(b, "startListPosition");
        int end = Math.min(list.size(), start + PAGE);
        JsonArray page = new JsonArray();
        list.subList(Math.min(start, end), end).forEach(cm -> page.add(commentJson(cm)));
        return obj("mediaID", md.id, "commentModels", page, "firstListServerResponseTime", iso(until),
                "startListPosition", start, "totalCommentsCount", list.size());
    }

    JsonElement addComment(User u, JsonObject b) {
        Media md = seenMedia(u, integer(b, "mediaID"));
        String text = str(b, "text");
        if (text == null || text.isEmpty()) {
            throw new HttpError(BAD_REQUEST);
        }
        Comment cm = new Comment();
        cm.id = nextId();
        cm.mediaId = md.id;
        cm.creatorId = u.id;
        cm.text = text;
        cm.created = stamp();
        Child c = children.get(md.childId);
        Set<Integer> told = new LinkedHashSet<>(owners(c));
        told.add(md.creatorId);
        comments.values().stream().filter(x -> x.mediaId == md.id).forEach(x -> told.add(x.creatorId));
        comments.put(cm.id, cm);
        touch(md.momentId);
        for (int id : told) {
            User r = users.get(id);
            if (r != null && r != u && canSee(r, md)) {
                Notice n = notify(id, "COMMENT", obj("initiatorUser", userJson(u), "mediaModel", mediaJson(md),
                        "childModel", childJson(c, r)));
                n.mediaIds.add(md.id);
            }
        }
        return commentJson(cm);
    }

    private JsonObject commentJson(Comment cm) {
        User creator = users.get(cm.creatorId);
        return obj("id", cm.id, "mediaID", cm.mediaId, "text", cm.text,
                "creator", creator == null ? null : userJson(creator), "creationDate", iso(cm.created));
    }

    private Media seenMedia(User u, Integer id) {
        Media md = id == null ? null : media.get(id);
        if (md == null) {
            throw new HttpError(NOT_FOUND);
        }
        if (!canSee(u, md)) {
            throw new HttpError(FAMILY_ACCESS_ERROR);
        }
        return md;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * A page of the user's notifications, newest first, as of the first page's server time (a
     * fresh first page when fresh is set). The ones sent are then viewed.
     */
    JsonElement notifications(User u, JsonObject b, boolean fresh) {
        Long given = fresh ? null : time(b, "firstListServerResponseTime");
        long until = given != null ? given : stamp();
        int start = fresh || integer(b, "startListPosition") == null ? 0 : integer(b, "startListPosition");
        List<Notice> list = notices.values().stream().filter(n -> n.userId == u.id && n.created <= until)
                .sorted(Comparator.comparingLong((Notice n) -> n.created).reversed()).collect(Collectors.toList());
        int end = Math.min(list.size(), start + PAGE);
        JsonArray page = new JsonArray();
        for (Notice n : list.subList(Math.min(start, end), end)) {
            page.add(noticeJson(n));
            n.viewed = true;
        }
        return obj("notificationModels", page, "firstListServerResponseTime", iso(until), "startListPosition", start,
                "loadComplete", end >= list.size());
    }

    /** One of the user's notifications; nothing when it is not theirs or its media are gone. */
    JsonElement notification(User u, int id) {
        Notice n = notices.get(id);
        if (n == null || n.userId != u.id || (!n.mediaIds.isEmpty() && n.mediaIds.stream().noneMatch(media::containsKey))) {
            return null;
        }
        n.viewed = true;
        return noticeJson(n);
    }

    JsonElement notificationReaction(User u, JsonObject b) {
        Notice n = integer(b, "id") == null ? null : notices.get(integer(b, "id"));
        if (n == null || n.userId != u.id) {
            throw new HttpError(NOT_FOUND);
        }
        n.reaction = b.has("userReaction") && !b.get("userReaction").isJsonNull() ? b.get("userReaction").getAsBoolean() : null;
        return noticeJson(n);
    }

    /**
     * The operators' path: raises a notification of any type for a user; the body's other fields
     * become the notification's (text, imageUrl, familyRelation, userRelation, dayCount, appVersion,
     * storageSize, milestoneName; childID attaches that child). A GIFT_STORAGE also grants its storageSize.
     */
    JsonElement operatorNotify(JsonObject b) {
        User u = findUser(str(b, "username"));
        String type = str(b, "notificationType");
        if (u == null || type == null) {
            throw new HttpError(u == null ? NOT_FOUND : BAD_REQUEST);
        }
        JsonObject data = b.deepCopy();
        data.remove("username");
        data.remove("notificationType");
        data.add("appSystemUserModel", systemUser());
        Integer childId = integer(b, "childID");
        if (childId != null) {
            data.add("childModel", childJson(child(u, childId), u));
        }
        if (type.equals("GIFT_STORAGE")) {
            Long size = b.has("storageSize") ? b.get("storageSize").getAsLong() : null;
            if (size == null) {
                throw new HttpError(BAD_REQUEST);
            }
            addGrant(u, "GIFT", size, null);
        }
        return noticeJson(notify(u.id, type, data));
    }

    private Notice notify(int userId, String type, JsonObject data) {
        Notice n = new Notice();
        n.id = nextId();
        n.userId = userId;
        n.type = type;
        n.created = stamp();
        n.data = data == null ? new JsonObject() : data;
        notices.put(n.id, n);
        return n;
    }

    private JsonObject noticeJson(Notice n) {
        JsonObject o = n.data.deepCopy();
        o.addProperty("id", n.id);
        o.addProperty("notificationType", n.type);
        o.addProperty("creationDate", iso(n.created));
        o.addProperty("viewedState", n.viewed);
        add(o, "userReaction", n.reaction);
        return o;
    }

    private JsonObject systemUser() {
        return obj("id", 1, "name", "The app team", "avatarUrl", site() + "/notification_image/system/team.png");
    }

    // ---------------------------------------------------------------- storage

    JsonElement storage(User u) {
        User partner = u.partnerId == null ? null : users.get(u.partnerId);
        JsonArray plans = new JsonArray();
        for (Object[] plan : PLANS) {
            plans.add(planJson(plan));
        }
        return obj("currentPhotoStorageSize", used(u, "PHOTO"), "currentVideoStorageSize", used(u, "VIDEO"),
                "invitationStorageSize", INVITATION_STORAGE, "userStorageSpaceModel", spaceJson(u),
                "partnerStorageSpaceModel", partner == null ? null : spaceJson(partner),
                "storageSubscriptionPlanModels", plans);
    }

    JsonElement checkSubscription(User u, JsonObject b) {
        plan(str(b, "subscriptionName"));
        return b;
    }

    JsonElement purchaseSubscription(User u, JsonObject b) {
        Object[] plan = plan(str(b, "subscriptionName"));
        if (str(b, "purchaseToken") == null) {
            throw new HttpError(BAD_REQUEST);
        }
        u.planId = (Integer) plan[0];
        return b;
    }

    private Object[] plan(String name) {
        for (Object[] plan : PLANS) {
            if (plan[1].equals(name)) {
                return plan;
            }
        }
        throw new HttpError(BAD_REQUEST);
    }

    private static JsonObject planJson(Object[] plan) {
        return obj("id", plan[0], "name", plan[1], "price", plan[2], "storageSize", plan[3]);
    }

    private JsonObject spaceJson(User u) {
        JsonArray free = new JsonArray();
        for (Grant g : grants) {
            if (g.userId == u.id) {
                free.add(obj("id", g.id, "freeSpaceType", g.type, "creationDate", iso(g.created), "storageSize", g.size,
                        "invitedUser", g.invitedUserId == null ? null : userJson(users.get(g.invitedUserId))));
            }
        }
        return obj("freeStorageSpaceModels", free, "storageSubscriptionPlanModel", u.planId == null ? null : planJson(PLANS[u.planId - 1]));
    }

    private void addGrant(User u, String type, long size, Integer invitedUserId) {
        Grant g = new Grant();
        g.id = nextId();
        g.userId = u.id;
        g.type = type;
        g.size = size;
        g.created = stamp();
        g.invitedUserId = invitedUserId;
        grants.add(g);
    }

    /** The space of a user and the partner: grants and subscription plans. */
    private long capacity(User u) {
        long total = 0;
        for (User x : new User[]{u, u.partnerId == null ? null : users.get(u.partnerId)}) {
            if (x != null) {
                total += grants.stream().filter(g -> g.userId == x.id).mapToLong(g -> g.size).sum();
                total += x.planId == null ? 0 : (Long) PLANS[x.planId - 1][3];
            }
        }
        return total;
    }

    /** The stored bytes of the photos and videos of the children of a user and the partner. */
    private long used(User u) {
        return used(u, "PHOTO") + used(u, "VIDEO");
    }

    private long used(User u, String type) {
        return media.values().stream().filter(md -> md.type.equals(type)).filter(md -> {
            Child c = children.get(md.childId);
            return c != null && (c.creatorId == u.id || Objects.equals(c.creatorId, u.partnerId));
        }).mapToLong(md -> md.file.length + (md.thumbnail == null ? 0 : md.thumbnail.length)).sum();
    }

    // ---------------------------------------------------------------- milestones

    JsonElement milestones(User u) {
        JsonArray list = new JsonArray();
        for (Child c : new ArrayList<>(children.values())) {
            if (isAdmin(u, c)) {
                refreshMilestones(c);
                milestones.values().stream().filter(ms -> ms.childId == c.id && !ms.state.equals("DELETE"))
                        .forEach(ms -> list.add(milestoneJson(ms, u)));
            }
        }
        return obj("childMilestoneModels", list);
    }

    JsonElement createMilestoneMoment(User u, int id) {
        Milestone ms = adminMilestone(u, id);
        Moment m = ms.momentId == null ? null : moments.get(ms.momentId);
        if (m == null || m.deleted) {
            m = newMoment(children.get(ms.childId), (String) CATALOG[ms.catalog][2], (String) CATALOG[ms.catalog][0]);
            m.milestoneId = ms.id;
            ms.momentId = m.id;
        }
        return momentJson(m, u);
    }

    JsonElement setMilestoneState(User u, int id, String state) {
        Milestone ms = adminMilestone(u, id);
        ms.state = state;
        ms.stateChanged = stamp();
        if (state.equals("DELETE") && ms.momentId != null && !moments.get(ms.momentId).deleted) {
            deleteMoment(moments.get(ms.momentId));
        }
        return milestoneJson(ms, u);
    }

    /** Offers the catalogue's milestones that fit the child's age today, once each. */
    private void refreshMilestones(Child c) {
        if (c.birthday == null) {
            return;
        }
        long months = ChronoUnit.MONTHS.between(LocalDate.parse(c.birthday), LocalDate.now());
        for (int i = 0; i < CATALOG.length; i++) {
            final int index = i;
            if (months >= (Integer) CATALOG[i][3] && months <= (Integer) CATALOG[i][4]
                    && milestones.values().stream().noneMatch(ms -> ms.childId == c.id && ms.catalog == index)) {
                Milestone ms = new Milestone();
                ms.id = nextId();
                ms.childId = c.id;
                ms.catalog = i;
                ms.created = ms.stateChanged = stamp();
                milestones.put(ms.id, ms);
                for (int owner : owners(c)) {
                    notify(owner, "NEW_CHILD_MILESTONE", obj("appSystemUserModel", systemUser(),
                            "childModel", childJson(c, users.get(owner)), "milestoneName", CATALOG[i][0]));
                }
            }
        }
    }

    private JsonObject milestoneJson(Milestone ms, User u) {
        Object[] entry = CATALOG[ms.catalog];
        Moment m = ms.momentId == null ? null : moments.get(ms.momentId);
        return obj("id", ms.id, "childModel", childJson(children.get(ms.childId), u),
                "creationDate", Instant.ofEpochMilli(ms.created).atZone(ZoneOffset.UTC).toLocalDate().toString(),
                "milestoneState", ms.state, "milestoneStateChangeDate", iso(ms.stateChanged), "milestoneType", "AGE",
                "milestoneName", entry[0], "milestoneDescription", entry[1], "milestoneMomentType", entry[2],
                "momentModel", m == null || m.deleted ? null : momentJson(m, u),
                "minChildAgeInMonths", entry[3], "maxChildAgeInMonths", entry[4]);
    }

    private Milestone adminMilestone(User u, int id) {
        Milestone ms = milestones.get(id);
        if (ms == null) {
            throw new HttpError(NOT_FOUND);
        }
        adminChild(u, ms.childId);
        return ms;
    }

    // ---------------------------------------------------------------- child challenge

    JsonElement challengeByChild(User u, int childId) {
        Child c = child(u, childId);
        Challenge ch = challenges.values().stream().filter(x -> x.childId == c.id).findFirst().orElse(null);
        if (ch == null) {
            ch = new Challenge();
            ch.id = nextId();
            ch.childId = c.id;
            challenges.put(ch.id, ch);
        }
        List<Snapshot> first = ch.snapshots.subList(0, Math.min(CHALLENGE_BATCH, ch.snapshots.size()));
        return challengeJson(ch, ch.snapshots.isEmpty() ? null : first);
    }

    JsonElement challengeMediaList(User u, JsonObject b) {
        Challenge ch = challenge(u, integer(b, "id"), false);
        List<Snapshot> list = new ArrayList<>();
        for (JsonElement id : array(b, "mediaIDs")) {
            Snapshot s = snapshots.get(id.getAsInt());
            if (s != null && s.challengeId == ch.id) {
                list.add(s);
            }
        }
        return challengeJson(ch, list);
    }

    /** Keeps a snapshot; every few snapshots the result, an animated GIF of them all, is built anew. */
    JsonElement challengeUpload(User u, int id, Map<String, Part> parts) {
        Challenge ch = challenge(u, id, true);
        Part file = parts.get("media_file");
        if (file == null) {
            throw new HttpError(BAD_REQUEST);
        }
        Snapshot s = new Snapshot();
        s.id = nextId();
        s.challengeId = ch.id;
        s.bytes = file.bytes;
        s.created = stamp();
        snapshots.put(s.id, s);
        ch.snapshots.add(0, s);
        if (ch.snapshots.stream().filter(x -> !x.processed).count() >= SNAPSHOTS_PER_RESULT) {
            List<byte[]> frames = new ArrayList<>();
            for (int i = ch.snapshots.size() - 1; i >= 0; i--) {
                frames.add(ch.snapshots.get(i).bytes);
                ch.snapshots.get(i).processed = true;
            }
            ch.result = Images.gif(frames);
            ch.results++;
            ch.resultUrl = "challenge_" + ch.id + "_result_" + ch.results + ".gif";
            Child c = children.get(ch.childId);
            for (int owner : owners(c)) {
                notify(owner, "NEW_CHILD_CHALLENGE_RESULT", obj("appSystemUserModel", systemUser(),
                        "childModel", childJson(c, users.get(owner))));
            }
        }
        return challengeJson(ch, List.of(s));
    }

    Bin challengeSnapshot(User u, int id) {
        Snapshot s = snapshots.get(id);
        if (s == null) {
            throw new HttpError(NOT_FOUND);
        }
        challenge(u, s.challengeId, false);
        return new Bin(s.bytes, Images.type(s.bytes));
    }

    JsonElement deleteChallengeSnapshot(User u, int id) {
        Snapshot s = snapshots.get(id);
        if (s == null) {
            throw new HttpError(NOT_FOUND);
        }
        Challenge ch = challenge(u, s.challengeId, true);
        if (s.processed) {
            throw new HttpError(BAD_REQUEST);
        }
        ch.snapshots.remove(s);
        snapshots.remove(s.id);
        return null;
    }

    Bin challengeResult(User u, int id, String name) {
        Challenge ch = challenge(u, id, false);
        if (ch.result == null || !name.equals(ch.resultUrl)) {
            throw new HttpError(NOT_FOUND);
        }
        return new Bin(ch.result, Images.type(ch.result));
    }

    private JsonObject challengeJson(Challenge ch, List<Snapshot> models) {
        JsonArray ids = new JsonArray();
        ch.snapshots.forEach(s -> ids.add(s.id));
        JsonArray list = null;
        if (models != null) {
            list = new JsonArray();
            for (Snapshot s : models) {
                list.add(obj("id", s.id, "creationDate", iso(s.created), "processed", s.processed));
            }
        }
        long pending = ch.snapshots.stream().filter(s -> !s.processed).count();
        return obj("id", ch.id, "mediaServerSite", site(), "mediaIDs", ids, "childChallengeMediaModels", list,
                "mediaCountForResult", SNAPSHOTS_PER_RESULT - pending, "resultUrl", ch.resultUrl);
    }

    private Challenge challenge(User u, Integer id, boolean admin) {
        Challenge ch = id == null ? null : challenges.get(id);
        if (ch == null) {
            throw new HttpError(NOT_FOUND);
        }
        if (admin) {
            adminChild(u, ch.childId);
        } else {
            child(u, ch.childId);
        }
        return ch;
    }

    // ---------------------------------------------------------------- helpers

    private int nextId() {
        return ++lastId;
    }

    /** A strictly growing server time in milliseconds, so that "changed since" never misses a change. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    static String iso(OffsetDateTime time) {
        return ISO.format(time);
    }

    private static Long time(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : OffsetDateTime.parse(s).toInstant().toEpochMilli();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            add(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** Adds a value unless it is null, as the app's Gson writes and expects. */
    static void add(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value != null) {
            o.addProperty(key, value.toString());
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Integer.valueOf(s);
    }

    static JsonObject sub(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
