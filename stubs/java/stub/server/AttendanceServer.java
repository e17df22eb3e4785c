/*
 * Answers the app's calls from one HttpServer context: handle reads the JSON body, route picks the
 * call by URL path under the server's lock, and the reply map goes back as JSON with HTTP 200, or
 * 404 for an unknown path; a RuntimeException becomes code 500, still with HTTP 200. Most calls
 * first run check, which compares the version hash and then looks for an open session by session
 * id or user name, before they read the seed and the in-memory maps. Those maps last only while
 * the process runs, so a restart forgets sessions, marks, faces and OTPs. Employees are copies of
 * the seed, so verified mobiles and address flags change only the copies.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the GSWS attendance server, which can't be had. A small HTTP server on 127.0.0.1
 * answering every call of api.ApiService (POST, JSON body, JSON reply) from the seed data in
 * stubs/server-seed.json (another file with -Dgsws.seed=PATH) and from what earlier calls stored
 * (sessions, attendance, secretariat photos, faces, addresses, verified mobiles, device errors).
 * OTPs go to the SMS log (smsLog() and standard output) as a gateway would send them.
 * Reply codes: 200 done, 100 unknown session, 401 old app version (with the download address),
 * 300 refused request, 600 not allowed now, 500 server fault.
 * Alone: java stubs/java/stub/server/AttendanceServer.java [port]
 */
public final class AttendanceServer {

    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    private final Map<String, Object> seed;
    private final List<String> smsLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String timeFormat = "HH:mm:ss";

    /** session -> user name */
    private final Map<String, String> sessions = new HashMap<>();
    /** employee id -> the employee's record, a copy of the seed that later calls change */
    private final Map<String, Map<String, Object>> employees = new LinkedHashMap<>();
    /** employee uid -> the three registered face images (Base64) */
    private final Map<String, String[]> faces = new HashMap<>();
    /** employee id + "|" + date -> in, noon and out times */
    private final Map<String, String[]> marks = new HashMap<>();
    /** secretariat code + "|" + date -> time of the secretariat photo */
    private final Map<String, String> photos = new HashMap<>();
    /** employee id -> mobile number, OTP and expiry (ms) */
    private final Map<String, String[]> otps = new HashMap<>();
    private final List<Map<String, Object>> addresses = new ArrayList<>();
    private final List<Map<String, Object>> deviceErrors = new ArrayList<>();

    private AttendanceServer(int port, Map<String, Object> seed) throws IOException {
        this.seed = seed;
        for (Map<String, Object> employee : list(seed, "employees")) {
            Map<String, Object> copy = new LinkedHashMap<>(employee);
            copy.put("mobileVerified", str(employee, "mobile").isEmpty() ? "N" : "Y");
            employees.put(str(employee, "employeeId"), copy);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) with the seed file, and points the
     * app's RestAdapter at it (system property gsws.server).
     */
    public static AttendanceServer start(int port) throws IOException {
        String seedFile = System.getProperty("gsws.seed", "stubs/server-seed.json");
        String text = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        AttendanceServer server = new AttendanceServer(port, Json.object(Json.parse(text)));
        System.setProperty("gsws.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS messages sent so far, oldest first: "SMS to MOBILE: OTP is the OTP ...". */
    public synchronized List<String> smsLog() {
        return new ArrayList<>(smsLog);
    }

    public static void main(String[] args) throws IOException {
        AttendanceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[gsws-server] listening on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, Object> reply;
        int httpStatus = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String text = body.toString(StandardCharsets.UTF_8);
            Map<String, Object> request = text.isBlank() ? new HashMap<>() : Json.object(Json.parse(text));
            synchronized (this) {
                reply = route(path, request);
            }
            if (reply == null) {
                httpStatus = 404;
                reply = reply("statusCode", "404", "No such call: " + path);
            }
        } catch (RuntimeException e) {
            reply = reply("statusCode", "500", "Server error: " + e);
            reply.put("status", "500");
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> route(String path, Map<String, Object> request) {
        switch (path) {
            case "login": return login(request);
            case "logout": return logout(request);
            case "secretariatAttendance": return secretariatPhoto(request);
            case "employeeAttendance": return employeeAttendance(request);
            case "address": return address(request);
            case "registerFace": return registerFace(request);
            case "registeredFaces": return registeredFaces(request);
            case "attendanceSummary": return summary(request);
            case "employeeStatus":
            case "attendanceStatus": return employeeStatus(request);
            case "districts": return districts(request);
            case "mandals": return mandals(request);
            case "secretariats": return secretariats(request);
            case "deviceError": return deviceError(request);
            case "sendOtp": return sendOtp(request);
            case "verifyOtp": return verifyOtp(request);
            default: return null;
        }
    }

    // ---- calls

    private Map<String, Object> login(Map<String, Object> request) {
        Map<String, Object> refused = checkVersion(request, "version", "statusCode", "url");
        if (refused != null) {
            return refused;
        }
        Map<String, Object> user = user(str(request, "username"));
        String password = str(request, "password");
        boolean faceLogin = user != null && faces.containsKey(uid(user))
                && sha256(str(seed, "faceLoginPassword")).equalsIgnoreCase(password);
        if (user == null || !(faceLogin || sha256(str(user, "password")).equalsIgnoreCase(password))) {
            return reply("statusCode", "300", "Invalid username or password");
        }
        String username = str(user, "username");
        sessions.values().removeIf(username::equals);
        String session = new BigInteger(130, random).toString(32);
        sessions.put(session, username);

        List<Object> gpDetails = new ArrayList<>();
        for (Map<String, Object> assigned : list(user, "secretariats")) {
            Map<String, Object> secretariat = secretariat(str(assigned, "secretariatCode"));
            Map<String, Object> gp = new LinkedHashMap<>();
            gp.put("selectionFlag", str(assigned, "flag"));
            gp.put("secretariatCode", str(secretariat, "secretariatCode"));
            gp.put("secretariatName", str(secretariat, "secretariatName"));
            gp.put("gpCode", str(secretariat, "gpCode"));
            gp.put("gpName", str(secretariat, "gpName"));
            gp.put("latitude", str(secretariat, "latitude"));
            gp.put("longitude", str(secretariat, "longitude"));
            gp.put("status", str(secretariat, "attendanceEnabled"));
            gpDetails.add(gp);
        }
        String[] images = faces.getOrDefault(uid(user), new String[]{"", "", ""});
        Map<String, Object> reply = reply("statusCode", "200", "Login successful");
        reply.put("session", session);
        reply.put("designation", str(user, "designation"));
        reply.put("accuracy", str(user, "accuracy"));
        reply.put("distance", str(user, "distance"));
        reply.put("url", str(seed, "downloadUrl"));
        reply.put("alertMessage", str(user, "alertMessage"));
        reply.put("alertFlag", str(user, "alertMessage").isEmpty() ? "N" : "Y");
        reply.put("gpDetails", gpDetails);
        reply.put("image1", images[0]);
        reply.put("image2", images[1]);
        reply.put("image3", images[2]);
        return reply;
    }

    private Map<String, Object> logout(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "session", null, "statusCode", "url");
        if (refused != null) {
            return refused;
        }
        if (!sessions.get(str(request, "session")).equals(str(request, "username"))) {
            return reply("statusCode", "300", "The session does not belong to this user");
        }
        sessions.remove(str(request, "session"));
        return reply("statusCode", "200", "Logged out successfully");
    }

    private Map<String, Object> secretariatPhoto(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "versionHash", null, "userName", "statusCode", "url");
        if (refused != null) {
            return refused;
        }
        Map<String, Object> user = user(str(request, "userName"));
        Map<String, Object> secretariat = userSecretariat(user, str(request, "secretariatCode"));
        if (secretariat == null) {
            return reply("statusCode", "300", "The secretariat is not mapped to you");
        }
        if (!isBase64(str(request, "image"))) {
            return reply("statusCode", "300", "The secretariat photo is missing");
        }
        String far = tooFar(user, secretariat, str(request, "latitude"), str(request, "longitude"));
        if (far != null) {
            return reply("statusCode", "600", far);
        }
        String key = str(secretariat, "secretariatCode") + "|" + LocalDate.now();
        if (photos.containsKey(key)) {
            return reply("statusCode", "600", "The secretariat photo was already captured today at " + photos.get(key));
        }
        String time = now();
        photos.put(key, time);
        Map<String, Object> reply = reply("statusCode", "200", "Secretariat photo captured at " + time);
        reply.put("result", "Captured");
        reply.put("url", "");
        return reply;
    }

    private Map<String, Object> employeeAttendance(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "sessionId", null, "statusCode", "url");
        if (refused != null) {
            return refused;
        }
        Map<String, Object> user = user(sessions.get(str(request, "sessionId")));
        Map<String, Object> secretariat = userSecretariat(user, str(request, "secretariatCode"));
        if (secretariat == null) {
            return reply("statusCode", "300", "The secretariat is not mapped to you");
        }
        Map<String, Object> employee = employee(str(request, "referenceNumber"));
        if (employee == null || !str(employee, "secretariatCode").equals(str(secretariat, "secretariatCode"))) {
            return reply("statusCode", "300", "No such employee in the secretariat");
        }
        String name = str(employee, "name");
        String status = status(employee);
        if (!"Y".equals(str(employee, "attendanceAllowed"))) {
            return reply("statusCode", "600", "Attendance is not allowed for " + name);
        }
        if (status.equals("A")) {
            return reply("statusCode", "600", "Attendance already captured for " + name);
        }
        String authMode = str(request, "authMode");
        if (authMode.equalsIgnoreCase("FaceAI")) {
            if (!faces.containsKey(str(employee, "uid"))) {
                return reply("statusCode", "300", "Face not registered for " + name);
            }
        } else if (!str(request, "pidData").contains("PidData")) {
            return reply("statusCode", "300", "Biometric data is missing");
        }
        String location = str(request, "locationCode");
        boolean knownLocation = location.isEmpty();
        for (Map<String, Object> item : list(secretariat, "locations")) {
            knownLocation |= str(item, "code").equals(location);
        }
        if (!knownLocation) {
            return reply("statusCode", "300", "Unknown location " + location);
        }
        String far = tooFar(user, secretariat, decode(str(request, "latitude")), decode(str(request, "longitude")));
        if (far != null) {
            return reply("statusCode", "600", far);
        }
        String[] times = marks.computeIfAbsent(str(employee, "employeeId") + "|" + LocalDate.now(), k -> new String[]{"", "", ""});
        int slot = status.equals("I") ? 0 : status.equals("N") ? 1 : 2;
        times[slot] = now();
        String[] slotNames = {"In", "Noon", "Out"};
        Map<String, Object> reply = reply("statusCode", "200", slotNames[slot] + " time captured for " + name + " at " + times[slot]);
        reply.put("url", "");
        return reply;
    }

    private Map<String, Object> address(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "appVersion", null, "userId", "statusCode", null);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> employee = employee(str(request, "token"));
        if (employee == null) {
            return reply("statusCode", "300", "No such employee");
        }
        List<Map<String, Object>> entries = list(request, "entries");
        if (entries.isEmpty()) {
            return reply("statusCode", "300", "The address is missing");
        }
        for (Map<String, Object> entry : entries) {
            Map<String, Object> secretariat = secretariat(str(entry, "secretariat"));
            if (secretariat == null || !str(secretariat, "mandal").equals(str(entry, "mandal"))
                    || !str(secretariat, "district").equals(str(entry, "district"))) {
                return reply("statusCode", "300", "Select the district, mandal and secretariat of the address");
            }
            if (str(entry, "houseNo").isBlank() || str(entry, "streetName").isBlank() || !str(entry, "pincode").matches("[1-9]\\d{5}")) {
                return reply("statusCode", "300", "Enter the house number, street and a valid pincode");
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>(entries.get(0));
        stored.put("employeeId", str(employee, "employeeId"));
        stored.put("deviceId", str(request, "deviceId"));
        addresses.add(stored);
        employee.put("addressUpdated", "Y");
        return reply("statusCode", "200", "Address saved for " + str(employee, "name"));
    }

    private Map<String, Object> registerFace(Map<String, Object> request) {
        Map<String, Object> refused = check(request, null, null, "userName", "status", null);
        if (refused == null) {
            Map<String, Object> user = user(str(request, "userName"));
            Map<String, Object> employee = employee(str(request, "employeeUid"));
            String[] images = {str(request, "extraField1"), str(request, "extraField2"), str(request, "extraField3")};
            if (employee == null || userSecretariat(user, str(employee, "secretariatCode")) == null) {
                refused = reply("status", "300", "No such employee in your secretariats");
            } else if (faces.containsKey(str(employee, "uid"))) {
                refused = reply("status", "600", "Face already registered for " + str(employee, "name"));
            } else if (!isBase64(images[0]) || !isBase64(images[1]) || !isBase64(images[2])) {
                refused = reply("status", "300", "Three face images are needed");
            } else {
                faces.put(str(employee, "uid"), images);
                refused = reply("status", "200", "Face registered successfully for " + str(employee, "name"));
            }
        }
        // FaceRegisterResponse reads the status as a number.
        refused.put("status", Integer.valueOf((String) refused.get("status")));
        return refused;
    }

    private Map<String, Object> registeredFaces(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "session", null, "status", null);
        if (refused != null) {
            return refused;
        }
        String[] images = faces.get(uid(user(sessions.get(str(request, "session")))));
        if (images == null) {
            return reply("status", "300", "Face not registered. Please register your face.");
        }
        Map<String, Object> reply = reply("status", "200", "Registered faces");
        reply.put("image1", images[0]);
        reply.put("image2", images[1]);
        reply.put("image3", images[2]);
        return reply;
    }

    private Map<String, Object> summary(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "sessionId", null, "statusCode", "downloadUrl");
        if (refused != null) {
            return refused;
        }
        Map<String, Object> secretariat = userSecretariat(user(sessions.get(str(request, "sessionId"))), str(request, "secretariatCode"));
        if (secretariat == null) {
            return reply("statusCode", "300", "The secretariat is not mapped to you");
        }
        String type = str(request, "employeeType");
        String uidNumber = type.equalsIgnoreCase("others") ? decode(str(request, "uidNumber")) : "";
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> employee : employees.values()) {
            if (!str(employee, "secretariatCode").equals(str(secretariat, "secretariatCode"))) {
                continue;
            }
            boolean wanted = type.equalsIgnoreCase("others") ? str(employee, "uid").equals(uidNumber)
                    : str(employee, "employeeType").equalsIgnoreCase(type.equalsIgnoreCase("volunteer") ? "volunteer" : "secretariate");
            if (wanted) {
                list.add(employeeRow(employee, secretariat));
            }
        }
        if (list.isEmpty() && type.equalsIgnoreCase("others")) {
            return reply("statusCode", "300", "No employee with this Aadhaar number in the secretariat");
        }
        List<Object> locations = new ArrayList<>();
        for (Map<String, Object> item : list(secretariat, "locations")) {
            locations.add(item);
        }
        String photo = photos.get(str(secretariat, "secretariatCode") + "|" + LocalDate.now());
        Map<String, Object> reply = reply("statusCode", "200", "Success");
        reply.put("info", photo == null ? "Secretariat photo not captured today" : "Secretariat photo captured at " + photo);
        reply.put("employees", list);
        reply.put("locations", locations);
        reply.put("downloadUrl", str(seed, "downloadUrl"));
        return reply;
    }

    private Map<String, Object> employeeStatus(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "sessionId", null, "statusCode", null);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> employee = employee(str(request, "employeeId"));
        if (employee == null) {
            return reply("statusCode", "300", "No such employee");
        }
        String[] times = times(employee);
        Map<String, Object> reply = reply("statusCode", "200", str(employee, "name") + ": in " + orNa(times[0])
                + ", noon " + orNa(times[1]) + ", out " + orNa(times[2]));
        reply.put("attendanceStatus", status(employee));
        return reply;
    }

    private Map<String, Object> districts(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "sessionId", null, "statusCode", null);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> reply = reply("statusCode", "200", "Success");
        reply.put("districts", new ArrayList<Object>(list(seed, "districts")));
        return reply;
    }

    private Map<String, Object> mandals(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "sessionId", null, "statusCode", null);
        if (refused != null) {
            return refused;
        }
        List<Object> mandals = new ArrayList<>();
        for (Map<String, Object> mandal : list(seed, "mandals")) {
            if (str(mandal, "district").equals(str(request, "districtCode"))) {
                mandals.add(option(str(mandal, "code"), str(mandal, "name")));
            }
        }
        if (mandals.isEmpty()) {
            return reply("statusCode", "300", "No mandals for this district");
        }
        Map<String, Object> reply = reply("statusCode", "200", "Success");
        reply.put("mandalList", mandals);
        return reply;
    }

    /** mandalId carries the district code and mandalName the mandal code, as the app sends them. */
    private Map<String, Object> secretariats(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", "session", null, "statusCode", null);
        if (refused != null) {
            return refused;
        }
        List<Object> secretariats = new ArrayList<>();
        for (Map<String, Object> secretariat : list(seed, "secretariats")) {
            if (str(secretariat, "mandal").equals(str(request, "mandalName"))
                    && (str(request, "mandalId").isEmpty() || str(secretariat, "district").equals(str(request, "mandalId")))) {
                secretariats.add(option(str(secretariat, "secretariatCode"), str(secretariat, "secretariatName")));
            }
        }
        if (secretariats.isEmpty()) {
            return reply("statusCode", "300", "No secretariats for this mandal");
        }
        Map<String, Object> reply = reply("statusCode", "200", "Success");
        reply.put("secretariatList", secretariats);
        return reply;
    }

    private Map<String, Object> deviceError(Map<String, Object> request) {
        Map<String, Object> refused = check(request, null, null, "userId", "statusCode", null);
        if (refused != null) {
            return refused;
        }
        if (str(request, "error").isBlank()) {
            return reply("statusCode", "300", "The error details are missing");
        }
        Map<String, Object> stored = new LinkedHashMap<>(request);
        stored.put("date", LocalDate.now().toString());
        deviceErrors.add(stored);
        int count = 0;
        for (Map<String, Object> error : deviceErrors) {
            if (str(error, "userId").equals(str(request, "userId")) && str(error, "date").equals(LocalDate.now().toString())) {
                count++;
            }
        }
        Map<String, Object> reply = reply("statusCode", "200", "Device error saved");
        reply.put("data", String.valueOf(count));
        reply.put("details", str(request, "authType") + ": " + str(request, "error"));
        reply.put("info", "Device errors reported by " + str(request, "userId") + " today: " + count);
        return reply;
    }

    /** remarks carries the employee id and userType the employee's uid. */
    private Map<String, Object> sendOtp(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", null, "userId", "status", null);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> employee = otpEmployee(request);
        String mobile = str(request, "mobileNumber");
        if (employee == null) {
            return reply("status", "300", "No such employee");
        }
        if (!mobile.matches("[6-9]\\d{9}")) {
            return reply("status", "300", "Enter a valid mobile number");
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        long expiry = System.currentTimeMillis() + 1000L * Long.parseLong(str(seed, "otpValidSeconds"));
        otps.put(str(employee, "employeeId"), new String[]{mobile, otp, String.valueOf(expiry)});
        String sms = "SMS to " + mobile + ": " + otp + " is the OTP to verify your mobile number for GSWS attendance.";
        smsLog.add(sms);
        System.out.println("[gsws-server] " + sms);
        return reply("status", "200", "OTP sent to ******" + mobile.substring(6));
    }

    private Map<String, Object> verifyOtp(Map<String, Object> request) {
        Map<String, Object> refused = check(request, "version", null, "userId", "status", null);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> employee = otpEmployee(request);
        if (employee == null) {
            return reply("status", "300", "No such employee");
        }
        String[] sent = otps.get(str(employee, "employeeId"));
        if (sent == null || System.currentTimeMillis() > Long.parseLong(sent[2])) {
            return reply("status", "300", "The OTP has expired. Please request a new OTP.");
        }
        if (!sent[0].equals(str(request, "mobileNumber")) || !sent[1].equals(str(request, "otp"))) {
            return reply("status", "300", "Invalid OTP");
        }
        otps.remove(str(employee, "employeeId"));
        employee.put("mobile", sent[0]);
        employee.put("mobileVerified", "Y");
        return reply("status", "200", "Mobile number verified");
    }

    // ---- checks and state

    /**
     * The version check (versionKey, when the request has one), then the session check: by the
     * session (sessionKey) or, for requests without one, by an open session of the user
     * (userKey). Returns the refusal, or null.
     */
    private Map<String, Object> check(Map<String, Object> request, String versionKey, String sessionKey, String userKey,
                                      String codeKey, String urlKey) {
        Map<String, Object> refused = versionKey == null ? null : checkVersion(request, versionKey, codeKey, urlKey);
        if (refused != null) {
            return refused;
        }
        boolean open = sessionKey != null ? sessions.containsKey(str(request, sessionKey))
                : sessions.containsValue(str(request, userKey));
        return open ? null : reply(codeKey, "100", "Session expired. Please login again.");
    }

    private Map<String, Object> checkVersion(Map<String, Object> request, String versionKey, String codeKey, String urlKey) {
        if (sha256(str(seed, "appVersion")).equalsIgnoreCase(str(request, versionKey))) {
            return null;
        }
        Map<String, Object> reply = reply(codeKey, "401", "A new version of the app is available. Please download and install it.");
        if (urlKey != null) {
            reply.put(urlKey, str(seed, "downloadUrl"));
        }
        return reply;
    }

    private String tooFar(Map<String, Object> user, Map<String, Object> secretariat, String latitude, String longitude) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            return "The location is missing";
        }
        double lat0 = Math.toRadians(Double.parseDouble(str(secretariat, "latitude")));
        double dLat = Math.toRadians(lat) - lat0;
        double dLon = Math.toRadians(lon - Double.parseDouble(str(secretariat, "longitude")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat0) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
        long allowed = Long.parseLong(str(user, "distance"));
        return meters <= allowed ? null
                : "You are " + meters + " m away from the secretariat; attendance is allowed within " + allowed + " m.";
    }

    private Map<String, Object> employeeRow(Map<String, Object> employee, Map<String, Object> secretariat) {
        String[] times = times(employee);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("employeeId", str(employee, "employeeId"));
        row.put("employeeUid", str(employee, "uid"));
        row.put("name", str(employee, "name"));
        row.put("designation", str(employee, "designation"));
        row.put("employeeType", str(employee, "employeeType"));
        row.put("inTime", times[0]);
        row.put("noonTime", "N".equals(str(secretariat, "noonEnabled")) ? "DISABLED" : times[1]);
        row.put("outTime", times[2]);
        row.put("attendanceStatus", status(employee));
        row.put("registrationAllowed", faces.containsKey(str(employee, "uid")) ? "N" : "Y");
        row.put("authEnabled", str(employee, "authEnabled"));
        row.put("attendanceAllowed", str(employee, "attendanceAllowed"));
        row.put("addressUpdated", str(employee, "addressUpdated"));
        row.put("mobileVerified", str(employee, "mobileVerified"));
        return row;
    }

    private String[] times(Map<String, Object> employee) {
        return marks.getOrDefault(str(employee, "employeeId") + "|" + LocalDate.now(), new String[]{"", "", ""});
    }

    /**
     * The slot to capture next: I (in), N (noon), O (out), or A when all are captured. Volunteers
     * capture the in time only; a secretariat without the noon slot goes from in to out.
     */
    private String status(Map<String, Object> employee) {
        String[] times = times(employee);
        if (times[2].length() > 0 || times[0].length() > 0 && str(employee, "employeeType").equalsIgnoreCase("volunteer")) {
            return "A";
        }
        if (times[1].length() > 0) {
            return "O";
        }
        if (times[0].length() > 0) {
            return "N".equals(str(secretariat(str(employee, "secretariatCode")), "noonEnabled")) ? "O" : "N";
        }
        return "I";
    }

    private Map<String, Object> otpEmployee(Map<String, Object> request) {
        Map<String, Object> employee = employee(str(request, "remarks"));
        return employee != null ? employee : employee(str(request, "userType"));
    }

    /** An employee by employee id or by uid. */
    private Map<String, Object> employee(String id) {
        for (Map<String, Object> employee : employees.values()) {
            if (!id.isEmpty() && (str(employee, "employeeId").equals(id) || str(employee, "uid").equals(id))) {
                return employee;
            }
        }
        return null;
    }

    private Map<String, Object> user(String username) {
        for (Map<String, Object> user : list(seed, "users")) {
            if (str(user, "username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private String uid(Map<String, Object> user) {
        Map<String, Object> employee = employee(str(user, "employeeId"));
        return employee == null ? "" : str(employee, "uid");
    }

    private Map<String, Object> secretariat(String code) {
        for (Map<String, Object> secretariat : list(seed, "secretariats")) {
            if (str(secretariat, "secretariatCode").equals(code)) {
                return secretariat;
            }
        }
        return null;
    }

    private Map<String, Object> userSecretariat(Map<String, Object> user, String code) {
        for (Map<String, Object> assigned : list(user, "secretariats")) {
            if (str(assigned, "secretariatCode").equals(code)) {
                return secretariat(code);
            }
        }
        return null;
    }

    // ---- small helpers

    private static Map<String, Object> reply(String codeKey, String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(codeKey, code);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, Object> option(String id, String name) {
        Map<String, Object> option = new LinkedHashMap<>();
        option.put("id", id);
        option.put("name", name);
        return option;
    }

    private String now() {
        return new SimpleDateFormat(timeFormat).format(new Date());
    }

    private static String orNa(String time) {
        return time.isEmpty() ? "NA" : time;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    /** The app's storage encoding of request fields (RestAdapter.encode): Base64 of UTF-8. */
    private static String decode(String value) {
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static boolean isBase64(String value) {
        try {
            return !value.isBlank() && Base64.getMimeDecoder().decode(value).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A minimal JSON reader and writer: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skip();
            if (json.pos != text.length()) {
                throw new IllegalArgumentException("Trailing JSON at " + json.pos);
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object value) {
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("A JSON object is expected");
            }
            return (Map<String, Object>) value;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char next() {
            skip();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("Unexpected end of JSON");
            }
            return text.charAt(pos++);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                skip();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                do {
                    if (next() != '"') {
                        throw new IllegalArgumentException("A key is expected at " + pos);
                    }
                    String key = string();
                    if (next() != ':') {
                        throw new IllegalArgumentException("':' is expected at " + pos);
                    }
                    map.put(key, value());
                    c = next();
                } while (c == ',');
                if (c != '}') {
                    throw new IllegalArgumentException("'}' is expected at " + pos);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                skip();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    c = next();
                } while (c == ',');
                if (c != ']') {
                    throw new IllegalArgumentException("']' is expected at " + pos);
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = --pos;
            while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    Double.parseDouble(word);
                    // Numbers are kept as written; the app's fields are strings.
                    return word;
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = it.next();
                    write(String.valueOf(entry.getKey()), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                    sb.append(it.hasNext() ? "," : "");
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    sb.append(i > 0 ? "," : "");
                    write(list.get(i), sb);
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
