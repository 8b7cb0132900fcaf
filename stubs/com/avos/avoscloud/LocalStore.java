/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), written for this project.
 * There is no LeanCloud server behind it: objects, users and files are stored on the device,
 * in the app's private files (context.getFilesDir()/avoscloud/).
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The on-device "server". Layout of the store directory ({@code <filesDir>/avoscloud/}):
 * <pre>
 *   schema.json              class defaults, e.g. {"Todo": {"top": false}}; written last when
 *                            the store is seeded, so its absence means a new store
 *   classes/&lt;Class&gt;.json     {"className": "...", "results": [row, ...]} in creation order
 *   files/&lt;objectId&gt;/&lt;name&gt;  the stored copy of an AVFile (its row is in classes/_File.json)
 *   auth.json                {"&lt;userId&gt;": "&lt;password&gt;"}
 *   session.json             {"currentUser": "&lt;userId&gt;"} (null when signed out)
 * </pre>
 * A row is LeanCloud REST JSON: "objectId", "createdAt"/"updatedAt" as ISO-8601 UTC strings,
 * then the fields. Strings, numbers and booleans are plain JSON values; a pointer is
 * {"__type": "Pointer", "className", "objectId"}, a file {"__type": "File", "objectId", "name",
 * "url"}. All work happens synchronously under one lock.
 */
final class LocalStore {

    /**
     * Ids of the two rows seed() writes, so a fetch by these ids is answered from the fixed seed
     * values below rather than from rows kept on a LeanCloud server.
     */
    static final String UPDATE_ID = "5a82be5e0b616000382d4181";
    static final String PAY_UTIL_ID = "5aec6afba22b9d0044381cc3";

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static File root;
    /** Class defaults from schema.json, read once per opening. */
    private static JSONObject schema;

    private LocalStore() {
    }

    private interface Op<R> {
        R run() throws AVException, JSONException, IOException;
    }

    /** Runs store work under the lock; file and JSON failures become AVException(OTHER_CAUSE). */
    private static <R> R call(Op<R> op) throws AVException {
        synchronized (LOCK) {
            try {
                return op.run();
            } catch (JSONException | IOException e) {
                throw new AVException(AVException.OTHER_CAUSE, "local store failure: " + e, e);
            }
        }
    }

    // ---------------------------------------------------------------- opening and seeding

    static void open(File dir) {
        synchronized (LOCK) {
            root = dir;
            schema = null;
            try {
                Files.createDirectories(new File(dir, "classes").toPath());
                Files.createDirectories(new File(dir, "files").toPath());
                if (!new File(dir, "schema.json").exists()) {
                    seed();
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot open the store at " + dir, e);
            }
        }
    }

    private static File root() {
        if (root == null) {
            throw new IllegalStateException("AVOSCloud.initialize(context, appId, appKey) has not been called");
        }
        return root;
    }

    /** The rows the app reads by fixed id, and the class defaults it relies on. */
    private static void seed() throws JSONException, IOException {
        // The update notice is fixed here at ver "1" with must false, and this row never changes
        // unless the app saves it, whereas on the server this row holds whatever was last entered
        // there.
        JSONObject update = new JSONObject();
        update.put("objectId", UPDATE_ID);
        update.put("ver", "1");
        update.put("must", false);
        update.put("title", "Target 1.0");
        update.put("content", "目标打卡、日迹记录与统计。");
        update.put("url", "https://app.example/");
        addSeedRow("Update", update);

        JSONObject payUtil = new JSONObject();
        payUtil.put("objectId", PAY_UTIL_ID);
        payUtil.put("message", "永久版一次购买，永久使用全部功能，不再受试用次数限制。");
        addSeedRow("payUtil", payUtil);

        JSONObject defaults = new JSONObject();
        defaults.put("Todo", new JSONObject().put("top", false));
        writeJson(new File(root, "schema.json"), defaults);
    }

    /** Adds the row unless its id is already there; its dates come from the id's timestamp. */
    private static void addSeedRow(String className, JSONObject row) throws JSONException, IOException {
        JSONArray rows = readRows(className);
        String id = row.getString("objectId");
        if (indexOf(rows, id) >= 0) {
            return;
        }
        String created = formatDate(new Date(Long.parseLong(id.substring(0, 8), 16) * 1000L));
        row.put("createdAt", created);
        row.put("updatedAt", created);
        rows.put(row);
        writeRows(className, rows);
    }

    /** The class default for a key absent from an object, or null. */
    static Object classDefault(String className, String key) {
        synchronized (LOCK) {
            if (root == null || className == null) {
                return null;
            }
            try {
                if (schema == null) {
                    File file = new File(root, "schema.json");
                    schema = file.exists() ? readJson(file) : new JSONObject();
                }
                JSONObject defaults = schema.optJSONObject(className);
                if (defaults == null || !defaults.has(key)) {
                    return null;
                }
                return new Reader().decode(defaults.get(key));
            } catch (JSONException | IOException e) {
                AVOSCloud.log("reading class defaults: " + e);
                return null;
            }
        }
    }

    // ---------------------------------------------------------------- checks

    static boolean isReservedKey(String key) {
        return "objectId".equals(key) || "createdAt".equals(key) || "updatedAt".equals(key);
    }

    static void checkValue(Object value) {
        if (value instanceof String || value instanceof Boolean || value instanceof Number
                || value instanceof AVObject || value instanceof AVFile) {
            return;
        }
        throw new IllegalArgumentException("unsupported value type: " + value.getClass().getName());
    }

    // ---------------------------------------------------------------- files on disk

    private static JSONObject readJson(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void writeJson(File file, JSONObject json) throws IOException, JSONException {
        Files.write(file.toPath(), json.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private static File classFile(String className) {
        return new File(new File(root(), "classes"), className + ".json");
    }

    private static JSONArray readRows(String className) throws IOException, JSONException {
        File file = classFile(className);
        if (!file.exists()) {
            return new JSONArray();
        }
        return readJson(file).getJSONArray("results");
    }

    private static void writeRows(String className, JSONArray rows) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("className", className);
        json.put("results", rows);
        writeJson(classFile(className), json);
    }

    private static int indexOf(JSONArray rows, String objectId) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("objectId").equals(objectId)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONArray without(JSONArray rows, int index) throws JSONException {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (i != index) {
                rest.put(rows.get(i));
            }
        }
        return rest;
    }

    /** 24 hex digits, the first 8 the creation second, like the server's ids. */
    private static String newObjectId(JSONArray rows) throws JSONException {
        while (true) {
            StringBuilder id = new StringBuilder(String.format(Locale.ROOT, "%08x", System.currentTimeMillis() / 1000L));
            byte[] random = new byte[8];
            RANDOM.nextBytes(random);
            for (byte b : random) {
                id.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            if (indexOf(rows, id.toString()) < 0) {
                return id.toString();
            }
        }
    }

    // ---------------------------------------------------------------- values

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String formatDate(Date date) {
        return isoFormat().format(date);
    }

    static Date parseDate(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        try {
            return isoFormat().parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    private static JSONObject pointer(String className, String objectId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__type", "Pointer");
        json.put("className", className);
        json.put("objectId", objectId);
        return json;
    }

    /** A value as stored in a row. Pointed objects and files must be saved already. */
    private static Object encode(Object value) throws JSONException {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            return pointer(object.className, object.objectId);
        }
        if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            JSONObject json = new JSONObject();
            json.put("__type", "File");
            json.put("objectId", file.objectId);
            json.put("name", file.name);
            json.put("url", file.url);
            return json;
        }
        return value;
    }

    /**
     * Turns stored values back into objects within one operation: class files are read once,
     * and a pointer met twice (or a cycle) gives the same object.
     */
    static final class Reader {
        private final Map<String, JSONArray> tables = new HashMap<>();
        private final Map<String, AVObject> seen = new HashMap<>();

        JSONArray table(String className) throws IOException, JSONException {
            JSONArray rows = tables.get(className);
            if (rows == null) {
                rows = readRows(className);
                tables.put(className, rows);
            }
            return rows;
        }

        JSONObject find(String className, String objectId) throws IOException, JSONException {
            JSONArray rows = table(className);
            int index = indexOf(rows, objectId);
            return index < 0 ? null : rows.getJSONObject(index);
        }

        /** Replaces the object's values with the row's; changes not saved yet are dropped. */
        void fill(AVObject object, JSONObject row) throws IOException, JSONException {
            object.objectId = row.getString("objectId");
            object.createdAt = parseDate(row.optString("createdAt", null));
            object.updatedAt = parseDate(row.optString("updatedAt", null));
            seen.put(object.className + "/" + object.objectId, object);
            object.data.clear();
            object.dirtyKeys.clear();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (isReservedKey(key)) {
                    continue;
                }
                Object value = decode(row.get(key));
                if (value != null) {
                    object.data.put(key, value);
                }
            }
        }

        /** A new object of the registered subclass for the row. */
        AVObject object(String className, JSONObject row) throws IOException, JSONException {
            AVObject object = AVObject.newInstance(className);
            fill(object, row);
            return object;
        }

        Object decode(Object json) throws IOException, JSONException {
            if (json == null || json == JSONObject.NULL) {
                return null;
            }
            if (json instanceof Long && (Long) json >= Integer.MIN_VALUE && (Long) json <= Integer.MAX_VALUE) {
                return ((Long) json).intValue();
            }
            if (!(json instanceof JSONObject)) {
                return json;
            }
            JSONObject typed = (JSONObject) json;
            String type = typed.optString("__type");
            if ("Pointer".equals(type)) {
                String className = typed.getString("className");
                String objectId = typed.optString("objectId", null);
                AVObject known = seen.get(className + "/" + objectId);
                if (known != null) {
                    return known;
                }
                AVObject object = AVObject.createWithoutData(className, objectId);
                JSONObject row = objectId == null ? null : find(className, objectId);
                if (row != null) {
                    fill(object, row);
                }
                return object;
            }
            if ("File".equals(type)) {
                return AVFile.stored(typed.optString("objectId", null), typed.optString("name", null),
                        typed.optString("url", null));
            }
            return typed;
        }
    }

    // ---------------------------------------------------------------- objects

    /** Inserts (no objectId) or updates (only the keys put since the last save or fetch). */
    static void save(final AVObject object) throws AVException {
        call(() -> {
            saveLocked(object);
            return null;
        });
    }

    private static void saveLocked(AVObject object) throws AVException, JSONException, IOException {
        // Like the server's SDK: new objects and files an object points to are saved first.
        for (Object value : new ArrayList<>(object.data.values())) {
            if (value instanceof AVObject && value != object && ((AVObject) value).objectId == null) {
                saveLocked((AVObject) value);
            } else if (value instanceof AVFile && ((AVFile) value).objectId == null) {
                saveFileLocked((AVFile) value);
            }
        }
        boolean isUser = "_User".equals(object.className);
        String password = object instanceof AVUser ? ((AVUser) object).pendingPassword : null;
        JSONArray rows = readRows(object.className);
        Date now = new Date();
        JSONObject row;
        if (object.objectId == null) {
            // Only the username is checked for uniqueness here; the LeanCloud server also refuses
            // a sign-up whose e-mail another user already has (203).
            if (isUser) {
                String username = object.getString("username");
                if (userIndexBy(rows, "username", username, null) >= 0) {
                    throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
                }
            }
            row = new JSONObject();
            row.put("objectId", newObjectId(rows));
            row.put("createdAt", formatDate(now));
            row.put("updatedAt", formatDate(now));
            JSONObject defaults = classDefaults(object.className);
            Iterator<String> keys = defaults.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, defaults.get(key));
            }
            for (Map.Entry<String, Object> entry : object.data.entrySet()) {
                row.put(entry.getKey(), encode(entry.getValue()));
            }
            rows.put(row);
            object.createdAt = now;
        } else {
            int index = indexOf(rows, object.objectId);
            if (index < 0) {
                throw new AVException(AVException.OBJECT_NOT_FOUND,
                        "Could not find object " + object.className + "/" + object.objectId + ".");
            }
            row = rows.getJSONObject(index);
            if (isUser) {
                checkUserUpdate(object, rows);
            }
            for (String key : object.dirtyKeys) {
                Object value = object.data.get(key);
                if (value == null) {
                    row.remove(key);
                } else {
                    row.put(key, encode(value));
                }
            }
            row.put("updatedAt", formatDate(now));
            if (object.createdAt == null) {
                object.createdAt = parseDate(row.optString("createdAt", null));
            }
        }
        writeRows(object.className, rows);
        object.objectId = row.getString("objectId");
        object.updatedAt = now;
        object.dirtyKeys.clear();
        if (password != null) {
            storePassword(object.objectId, password);
            ((AVUser) object).pendingPassword = null;
        }
        AVOSCloud.log("saved " + object.className + "/" + object.objectId);
    }

    /** A changed username must be free (202). */
    private static void checkUserUpdate(AVObject user, JSONArray rows) throws AVException, JSONException {
        if (user.dirtyKeys.contains("username")) {
            String username = user.getString("username");
            if (userIndexBy(rows, "username", username, user.objectId) >= 0) {
                throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            }
        }
    }

    private static int userIndexBy(JSONArray rows, String key, String value, String exceptId) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value.equals(row.optString(key, null)) && !row.getString("objectId").equals(exceptId)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject classDefaults(String className) throws IOException, JSONException {
        if (schema == null) {
            File file = new File(root(), "schema.json");
            schema = file.exists() ? readJson(file) : new JSONObject();
        }
        JSONObject defaults = schema.optJSONObject(className);
        return defaults == null ? new JSONObject() : defaults;
    }

    /** Fills the object from its row; 101 when the row does not exist. */
    static void fetch(final AVObject object) throws AVException {
        call(() -> {
            if (object.objectId == null) {
                throw new AVException(AVException.MISSING_OBJECT_ID, "The object has no objectId.");
            }
            Reader reader = new Reader();
            JSONObject row = reader.find(object.className, object.objectId);
            if (row == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND,
                        "Could not find object " + object.className + "/" + object.objectId + ".");
            }
            reader.fill(object, row);
            return null;
        });
    }

    /** Removes the row (a row that is already gone is no error, as on the server). */
    static void delete(final AVObject object) throws AVException {
        call(() -> {
            if (object.objectId == null) {
                throw new AVException(AVException.MISSING_OBJECT_ID, "The object has no objectId.");
            }
            JSONArray rows = readRows(object.className);
            int index = indexOf(rows, object.objectId);
            if (index >= 0) {
                writeRows(object.className, without(rows, index));
            }
            AVOSCloud.log("deleted " + object.className + "/" + object.objectId);
            return null;
        });
    }

    // ---------------------------------------------------------------- queries

    static List<AVObject> find(final AVQuery<?> query) throws AVException {
        return call(() -> {
            Reader reader = new Reader();
            JSONArray rows = reader.table(query.className);
            List<JSONObject> matching = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                boolean all = true;
                for (AVQuery.Condition condition : query.conditions) {
                    if (!matches(row, condition.key, condition.value)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    matching.add(row);
                }
            }
            if (query.descendingKey != null) {
                // A stable sort on a number, highest first: ties keep creation order, rows without it come last.
                final String key = query.descendingKey;
                // Only numbers, or strings that parse as numbers, are ordered here, and any other
                // value sorts as lowest; the server orders a descending query by a field of any
                // type.
                matching.sort((a, b) -> Double.compare(b.optDouble(key, Double.NEGATIVE_INFINITY),
                        a.optDouble(key, Double.NEGATIVE_INFINITY)));
            }
            List<AVObject> result = new ArrayList<>();
            int limit = query.effectiveLimit();
            for (JSONObject row : matching) {
                if (result.size() >= limit) {
                    break;
                }
                result.add(reader.object(query.className, row));
            }
            return result;
        });
    }

    private static boolean matches(JSONObject row, String key, Object expected) throws JSONException {
        Object actual = row.opt(key);
        if (actual == JSONObject.NULL) {
            actual = null;
        }
        if (expected == null) {
            return actual == null;
        }
        if (actual == null) {
            return false;
        }
        if (expected instanceof AVObject || expected instanceof AVFile) {
            // A pointer matches by objectId, whatever class name the pointer was built with.
            String id = expected instanceof AVObject ? ((AVObject) expected).objectId : ((AVFile) expected).objectId;
            return actual instanceof JSONObject && id != null && id.equals(((JSONObject) actual).optString("objectId", null));
        }
        if (expected instanceof Number) {
            if (!(actual instanceof Number)) {
                return false;
            }
            Number a = (Number) actual;
            Number e = (Number) expected;
            if (isIntegral(a) && isIntegral(e)) {
                return a.longValue() == e.longValue();
            }
            return a.doubleValue() == e.doubleValue();
        }
        return expected.equals(actual);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    // ---------------------------------------------------------------- users

    private static JSONObject readAuth() throws IOException, JSONException {
        File file = new File(root(), "auth.json");
        return file.exists() ? readJson(file) : new JSONObject();
    }

    private static void storePassword(String userId, String password) throws IOException, JSONException {
        JSONObject auth = readAuth();
        auth.put(userId, password);
        writeJson(new File(root(), "auth.json"), auth);
    }

    /** The user with that name and password: 211 when there is no such user, 210 when the password differs. */
    static AVUser logIn(final String username, final String password) throws AVException {
        // No session token is issued here, unlike the server's login, which returns one with the
        // user.
        return call(() -> {
            Reader reader = new Reader();
            JSONArray users = reader.table("_User");
            int index = username == null ? -1 : userIndexBy(users, "username", username, null);
            if (index < 0) {
                throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
            }
            JSONObject row = users.getJSONObject(index);
            String stored = readAuth().optString(row.getString("objectId"), null);
            if (stored == null || !stored.equals(password)) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            return (AVUser) reader.object("_User", row);
        });
    }

    /** The signed-in user kept in session.json, read from its row; null when signed out or gone. */
    static AVUser loadSessionUser() {
        synchronized (LOCK) {
            File file = new File(root(), "session.json");
            if (!file.exists()) {
                return null;
            }
            try {
                String id = readJson(file).optString("currentUser", null);
                if (id == null) {
                    return null;
                }
                Reader reader = new Reader();
                JSONObject row = reader.find("_User", id);
                return row == null ? null : (AVUser) reader.object("_User", row);
            } catch (IOException | JSONException e) {
                AVOSCloud.log("reading the session: " + e);
                return null;
            }
        }
    }

    static void writeSession(final String userId) throws AVException {
        call(() -> {
            JSONObject session = new JSONObject();
            session.put("currentUser", userId == null ? JSONObject.NULL : userId);
            writeJson(new File(root(), "session.json"), session);
            return null;
        });
    }

    /**
     * Records a request about the user with that e-mail as a row of {@code requestClass}
     * (204 when the e-mail is empty, 205 when no user has it). No mail is sent.
     */
    static void recordUserRequest(final String requestClass, final String email) throws AVException {
        call(() -> {
            if (email == null || email.isEmpty()) {
                throw new AVException(AVException.EMAIL_MISSING, "The email is missing, and must be specified.");
            }
            JSONArray users = readRows("_User");
            int index = userIndexBy(users, "email", email, null);
            if (index < 0) {
                throw new AVException(AVException.EMAIL_NOT_FOUND, "Could not find user with the email " + email + ".");
            }
            JSONArray rows = readRows(requestClass);
            String now = formatDate(new Date());
            JSONObject row = new JSONObject();
            row.put("objectId", newObjectId(rows));
            row.put("createdAt", now);
            row.put("updatedAt", now);
            row.put("email", email);
            row.put("user", pointer("_User", users.getJSONObject(index).getString("objectId")));
            rows.put(row);
            writeRows(requestClass, rows);
            return null;
        });
    }

    // ---------------------------------------------------------------- files

    static void saveFile(final AVFile file) throws AVException {
        call(() -> {
            saveFileLocked(file);
            return null;
        });
    }

    /** Copies the local file to files/&lt;objectId&gt;/&lt;name&gt; and adds its _File row (once). */
    private static void saveFileLocked(AVFile file) throws AVException, IOException, JSONException {
        if (file.objectId != null) {
            return;
        }
        File source = new File(file.localPath);
        if (!source.isFile()) {
            throw new AVException(AVException.OTHER_CAUSE, "Local file not found: " + file.localPath);
        }
        JSONArray rows = readRows("_File");
        String id = newObjectId(rows);
        String storedName = file.name == null ? "" : new File(file.name).getName();
        if (storedName.isEmpty() || storedName.equals("..")) {
            storedName = "file";
        }
        File dir = new File(new File(root(), "files"), id);
        Files.createDirectories(dir.toPath());
        File copy = new File(dir, storedName);
        Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String now = formatDate(new Date());
        JSONObject row = new JSONObject();
        row.put("objectId", id);
        row.put("createdAt", now);
        row.put("updatedAt", now);
        row.put("name", file.name);
        row.put("key", "files/" + id + "/" + storedName);
        row.put("size", copy.length());
        // The url is a file: URI of the copy on this device, where the server gives an http
        // address for the uploaded file.
        row.put("url", copy.toURI().toString());
        rows.put(row);
        writeRows("_File", rows);
        file.objectId = id;
        file.url = row.getString("url");
        AVOSCloud.log("saved file " + id);
    }

    /** The stored copy's bytes (101 when it is gone), or the local file's before saving. */
    static byte[] readFile(final AVFile file) throws AVException {
        return call(() -> {
            if (file.objectId == null) {
                return Files.readAllBytes(new File(file.localPath).toPath());
            }
            JSONArray rows = readRows("_File");
            int index = indexOf(rows, file.objectId);
            File copy = index < 0 ? null : new File(root(), rows.getJSONObject(index).getString("key"));
            if (copy == null || !copy.isFile()) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find file " + file.objectId + ".");
            }
            return Files.readAllBytes(copy.toPath());
        });
    }

    static void deleteFile(final AVFile file) throws AVException {
        call(() -> {
            if (file.objectId == null) {
                return null;
            }
            JSONArray rows = readRows("_File");
            int index = indexOf(rows, file.objectId);
            if (index >= 0) {
                writeRows("_File", without(rows, index));
            }
            File dir = new File(new File(root(), "files"), file.objectId);
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    Files.deleteIfExists(child.toPath());
                }
            }
            Files.deleteIfExists(dir.toPath());
            return null;
        });
    }
}
