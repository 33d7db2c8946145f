// Stand-in for the app's backend (its /Admin/ scripts on backend.example, driver-api.example,
// cabservice.example, taxiapp.example) and for the directions service of maps.googleapis.com, which
// can't be had here. Not the real backend: a small in-memory server whose every answer is computed
// from what earlier requests stored, in the shape the app's code parses.
//
// Run: java stubs/server/StubServer.java KEYSTORE.p12 PASSWORD RATECARD   (stubs/with-server.sh does)
// Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https with the keystore's certificate) and answers
// every host name alike. Params come from the query and from the form-encoded POST body. The app's
// own requests are answered over https only: plain http serves the paths below and the pictures.
//
// Paths that play the other parties (POST form params; the app never calls them):
//   /Admin/stand-in/rider_request  a rider asks a driver for a ride: driver_id, name, contact, email,
//       source_add, source_lat, source_lng, destination_add, destination_lat, destination_lng,
//       booking_for (optional, "self") -> {"result":"successfully","booking_id":..,"user_id":..};
//       notify_user then answers that booking with status "null".
//   /Admin/stand-in/rider_cancel   the rider cancels it: booking_id -> {"result":"successfully"};
//       notify_user then answers status "cancle".
//   /Admin/stand-in/admin_logout   the admin logs a driver out: driver_id -> {"result":"successfully"};
//       driver_logout then answers "Driver logged out" until the driver logs in again.
//   /Admin/stand-in/fail           the app's next request of one kind fails as a server error would:
//       name (a process.php action or a script, e.g. notify_user) -> {"result":"successfully"};
//       that request then gets HTTP 500.
// The SMS gateway (twiliosms/smstest.php) prints each message it would send on standard output:
//   SMS to <to_contact>: Your verification code is <generate_otp>
// Uploaded pictures are served at http://backend.example/Admin/images/<name>.jpg.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String IMAGES = "http://backend.example/Admin/images/";
    static final String[] DRIVER_FIELDS = {"id", "name", "email", "contact", "Image", "Address", "city", "Dob",
            "vehicle_no", "vehicle_type", "pin_code"};
    static final String[] DOCUMENTS = {"license", "carriage", "insurance", "registration"};
    /** Statuses of a booking that the driver is still carrying out. */
    static final List<String> ACTIVE = List.of("accept", "arrived", "start_ride");
    /** The requests that name a driver (driver_id or driver_email). */
    static final List<String> DRIVER_ACTIONS = List.of("fetch_driver_detail", "update_driver_profile",
            "driver_documents", "emergency_help", "update_driver_latlong", "update_driver_login_status",
            "driver_logout", "driver_admin_status", "stand-in/admin_logout", "notify_user",
            "confirm_notification.php", "cancle_req_notification.php", "driver_ride_status",
            "driver_perday_ride_earning", "driver_perweekearning", "driver_permonthearning", "driver_totalearning",
            "fetch_lastuser_completeride", "fetch_accepted_ride");

    static final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> riders = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> bookings = new LinkedHashMap<>();
    static final List<Map<String, String>> trips = new ArrayList<>();
    static final List<Map<String, String>> rateCard = new ArrayList<>();
    static final Map<String, byte[]> images = new HashMap<>();
    static int driverIds, riderIds, bookingIds, imageIds;
    static final List<String> failing = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "target/stub-server/keystore.p12";
        char[] password = (args.length > 1 ? args[1] : "changeit").toCharArray();
        readRateCard(Path.of(args.length > 2 ? args[2] : "stubs/server/ratecard"));

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", StubServer::handle);
            server.start();
        }
        log("Stand-in backend listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    static void readRateCard(Path file) throws IOException {
        String[] header = null;
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split(",", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> car = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) car.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
            rateCard.add(car);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = params(ex);
            synchronized (StubServer.class) {
                byte[] image = path.startsWith("/Admin/images/") ? images.get(path.substring(14)) : null;
                boolean plain = !(ex instanceof HttpsExchange) && image == null && !path.startsWith("/Admin/stand-in/");
                String json = image != null || plain ? null : answer(path, p);
                if (plain) {
                    code = 403;
                    body = result("Plain http refused").getBytes(StandardCharsets.UTF_8);
                } else if (image != null) {
                    body = image;
                    type = image.length > 3 && image[1] == 'P' && image[2] == 'N' ? "image/png" : "image/jpeg";
                } else if (json != null) {
                    body = json.getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 404;
                    body = result("Unknown request").getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            body = result("Error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        Charset charset = StandardCharsets.UTF_8;
        int at = type.indexOf("charset=");
        if (at >= 0) {
            try {
                charset = Charset.forName(type.substring(at + 8).split(";")[0].trim());
            } catch (RuntimeException ignored) {
                // the default stays
            }
        }
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, p);
        form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
        return p;
    }

    static void form(String encoded, Charset charset, Map<String, String> p) {
        if (encoded == null) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    static String answer(String path, Map<String, String> p) {
        if (path.equals("/maps/api/directions/json")) return directions(p);
        if (!path.startsWith("/Admin/")) return null;
        String name = path.substring(7);
        if (name.equals("process.php")) name = p.getOrDefault("action", "");
        if (failing.remove(name)) throw new IllegalStateException("Server error");
        switch (name) {
            case "driver_signup": return signup(p);
            case "driver_login": return login(p);
            case "twiliosms/smstest.php": return sms(p);
            case "fetch_car_detail": return array(rateCard);
            case "stand-in/rider_request": return riderRequest(p);
            case "stand-in/rider_cancel": return riderCancel(p);
            case "stand-in/fail":
                failing.add(p.getOrDefault("name", ""));
                return result("successfully");
            case "delete_bookings": return bookings.remove(p.getOrDefault("booking_id", "")) != null
                    ? result("successfully deleted") : result("Booking not found");
            default:
        }
        Map<String, String> d = driver(p);
        if (name.equals("end_ride_notification.php")) return endRideNotification(p);
        if (name.equals("insert_trip_history")) return d == null ? result("Driver not found") : insertTrip(d, p);
        if (d == null && DRIVER_ACTIONS.contains(name))
            return name.equals("fetch_accepted_ride") ? "[]" : result("Driver not found");
        switch (name) {
            case "fetch_driver_detail": return driverJson(d, false);
            case "update_driver_profile": return updateProfile(d, p);
            case "driver_documents": return documents(d, p);
            case "emergency_help": return emergency(d, p);
            case "update_driver_latlong":
                d.put("lat", p.getOrDefault("lat", d.get("lat")));
                d.put("long", p.getOrDefault("long", d.get("long")));
                return result("Update successfully");
            case "update_driver_login_status":
                d.put("login_status", p.getOrDefault("status", d.get("login_status")));
                return result("Success");
            case "driver_logout":
                return result(d.get("admin_logout").equals("1") ? "Driver logged out" : "Driver logged in");
            case "driver_admin_status":
                d.put("ride_status", p.getOrDefault("ride_status", d.get("ride_status")));
                return result("successfully update");
            case "stand-in/admin_logout":
                d.put("admin_logout", "1");
                d.put("login_status", "0");
                log("Admin logged out driver " + d.get("id"));
                return result("successfully");
            case "notify_user": return notifyUser(d);
            case "confirm_notification.php": return confirm(d, p);
            case "cancle_req_notification.php": return driverCancel(d, p);
            case "driver_ride_status": return rideStatus(d, p);
            case "driver_perday_ride_earning": return earning(d, p.get("date"), p.get("date"));
            case "driver_perweekearning": return earning(d, p.get("s_date"), p.get("e_date"));
            case "driver_permonthearning": return earning(d, p.get("s_date"), null);
            case "driver_totalearning": return earning(d, null, p.get("e_date"));
            case "fetch_lastuser_completeride": return lastRide(d);
            case "fetch_accepted_ride": return completedRides(d);
            default: return null;
        }
    }

    // ---- drivers

    static String signup(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), contact = p.getOrDefault("contact", "").trim();
        for (Map<String, String> d : drivers.values()) {
            if (d.get("email").equalsIgnoreCase(email) || d.get("contact").equals(contact))
                return result("Email or contact already registered");
        }
        String id = String.valueOf(++driverIds);
        Map<String, String> d = record("id", id, "name", p.getOrDefault("name", "").trim(), "email", email,
                "contact", contact, "password", p.get("password"), "Address", p.getOrDefault("address", "").trim(),
                "city", "", "Dob", "", "vehicle_no", "", "vehicle_type", rateCard.isEmpty() ? "" : rateCard.get(0).get("car_type"),
                "pin_code", "", "lat", "0.0", "long", "0.0", "login_status", "0", "admin_logout", "0", "ride_status", "free");
        d.put("Image", image(p.get("image_string"), "driver" + id, ""));
        drivers.put(id, d);
        log("Driver " + id + " signed up: " + email + ", " + contact);
        return object("result", "successfully", "id", id);
    }

    static String login(Map<String, String> p) {
        String login = p.getOrDefault("email", "").trim();
        for (Map<String, String> d : drivers.values()) {
            if (!login.isEmpty() && (d.get("email").equalsIgnoreCase(login) || d.get("contact").equals(login))) {
                if (!d.get("password").equals(p.get("password"))) return result("Invalid password");
                d.put("login_status", "1");
                d.put("admin_logout", "0");
                return driverJson(d, true);
            }
        }
        return result("Invalid email or contact");
    }

    /** The driver named by driver_id, or else by driver_email; null when there is none. */
    static Map<String, String> driver(Map<String, String> p) {
        Map<String, String> d = drivers.get(p.getOrDefault("driver_id", ""));
        if (d != null || !p.containsKey("driver_email")) return d;
        for (Map<String, String> each : drivers.values()) {
            if (each.get("email").equalsIgnoreCase(p.get("driver_email").trim())) return each;
        }
        return null;
    }

    static String driverJson(Map<String, String> d, boolean withPassword) {
        Map<String, String> out = record("result", "successfully");
        for (String field : DRIVER_FIELDS) out.put(field, d.get(field));
        if (withPassword) out.put("password", d.get("password"));
        return object(out);
    }

    static String updateProfile(Map<String, String> d, Map<String, String> p) {
        String[][] fields = {{"name", "name"}, {"address", "Address"}, {"email", "email"}, {"contact", "contact"},
                {"password", "password"}};
        for (String[] field : fields) {
            String value = p.getOrDefault(field[0], "").trim();
            if (!value.isEmpty()) d.put(field[1], value);
        }
        d.put("Image", image(p.get("image_string"), "driver" + d.get("id"), d.get("Image")));
        log("Driver " + d.get("id") + " updated the profile");
        return result("successfully update");
    }

    static String documents(Map<String, String> d, Map<String, String> p) {
        int received = 0;
        for (String doc : DOCUMENTS) {
            String url = image(p.get(doc + "_string"), doc + d.get("id"), null);
            if (url == null) continue;
            d.put(doc, url);
            received++;
        }
        log("Driver " + d.get("id") + " uploaded " + received + " documents");
        return result(received > 0 ? "Successfull" : "No document received");
    }

    static String emergency(Map<String, String> d, Map<String, String> p) {
        String message = p.getOrDefault("message", "").trim();
        log("Emergency from driver " + d.get("id") + " (" + d.get("name") + ", " + d.get("contact") + ") at "
                + d.get("lat") + "," + d.get("long") + ": " + message);
        return result("Sucessfully");
    }

    /** Stores a base64 picture and answers its address, or fallback when there is no picture. */
    static String image(String base64, String name, String fallback) {
        byte[] bytes;
        try {
            bytes = base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
        if (bytes.length == 0) return fallback;
        String file = name + "_" + ++imageIds + ".jpg";
        images.put(file, bytes);
        return IMAGES + file;
    }

    static String sms(Map<String, String> p) {
        log("SMS to " + p.get("to_contact") + ": Your verification code is " + p.get("generate_otp"));
        return result("successfully");
    }

    // ---- bookings

    static String riderRequest(Map<String, String> p) {
        Map<String, String> d = driver(p);
        if (d == null) return result("Driver not found");
        String contact = p.getOrDefault("contact", "").trim();
        Map<String, String> rider = null;
        for (Map<String, String> each : riders.values()) if (each.get("contact").equals(contact)) rider = each;
        if (rider == null) {
            rider = record("id", String.valueOf(++riderIds), "contact", contact);
            riders.put(rider.get("id"), rider);
        }
        rider.put("name", p.get("name").trim());
        rider.put("email", p.getOrDefault("email", "").trim());
        String id = String.valueOf(++bookingIds);
        bookings.put(id, record("id", id, "user_id", rider.get("id"), "driver_id", d.get("id"),
                "User Name", rider.get("name"), "User Contact", contact, "User Email", rider.get("email"),
                "Source_Address", p.get("source_add").trim(), "Destinstion_add", p.get("destination_add").trim(),
                "source_lat", p.get("source_lat").trim(), "source_lng", p.get("source_lng").trim(),
                "destination_lat", p.get("destination_lat").trim(), "destination_lng", p.get("destination_lng").trim(),
                "booking_for", p.getOrDefault("booking_for", "self"), "status", "null"));
        log("Rider " + rider.get("id") + " asks driver " + d.get("id") + " for a ride: booking " + id);
        return object("result", "successfully", "booking_id", id, "user_id", rider.get("id"));
    }

    static String riderCancel(Map<String, String> p) {
        Map<String, String> b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null) return result("Booking not found");
        if (!b.get("status").equals("null") && !b.get("status").equals("accept") && !b.get("status").equals("arrived"))
            return result("Booking can no longer be cancelled");
        b.put("status", "cancle");
        log("Rider " + b.get("user_id") + " cancelled booking " + b.get("id"));
        return result("successfully");
    }

    /** The driver's latest booking, skipping the ones ended or declined, or null. */
    static Map<String, String> currentBooking(Map<String, String> d) {
        Map<String, String> found = null;
        for (Map<String, String> b : bookings.values()) {
            if (b.get("driver_id").equals(d.get("id")) && !List.of("end_ride", "cancel").contains(b.get("status"))) found = b;
        }
        return found;
    }

    static String notifyUser(Map<String, String> d) {
        Map<String, String> b = currentBooking(d);
        if (b == null) return result("No request");
        Map<String, String> out = record("result", "Successfull");
        out.putAll(b);
        return object(out);
    }

    static String confirm(Map<String, String> d, Map<String, String> p) {
        Map<String, String> b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null || !b.get("driver_id").equals(d.get("id"))) return result("Booking not found");
        if (b.get("status").equals("cancle")) return result("Booking cancelled by rider");
        if (!b.get("status").equals("null")) return result("Booking already " + b.get("status"));
        b.put("status", p.getOrDefault("driver_status", "accept"));
        log("Rider " + b.get("user_id") + " notified: driver " + d.get("id") + " accepted booking " + b.get("id"));
        return result("successfully");
    }

    static String driverCancel(Map<String, String> d, Map<String, String> p) {
        Map<String, String> b = bookings.containsKey(p.getOrDefault("booking_id", ""))
                ? bookings.get(p.get("booking_id")) : currentBooking(d);
        if (b == null || !b.get("driver_id").equals(d.get("id"))) return result("Booking not found");
        b.put("status", "cancel");
        b.put("reason", p.getOrDefault("message", p.getOrDefault("reason", "")));
        d.put("ride_status", "free");
        log("Rider " + b.get("user_id") + " notified: driver " + d.get("id") + " cancelled booking " + b.get("id")
                + " (" + b.get("reason") + ")");
        return result("Booking Cancelled by Driver");
    }

    static String rideStatus(Map<String, String> d, Map<String, String> p) {
        Map<String, String> b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null) {
            b = currentBooking(d);
            if (b != null && !ACTIVE.contains(b.get("status"))) b = null;
        }
        if (b == null || !b.get("driver_id").equals(d.get("id"))) return result("No active booking");
        String status = p.getOrDefault("ride_status", "");
        if (!List.of("arrived", "start_ride", "end_ride").contains(status)) return result("Unknown ride status");
        b.put("status", status);
        log("Booking " + b.get("id") + ": " + status);
        return result("successfully update");
    }

    static String endRideNotification(Map<String, String> p) {
        Map<String, String> ended = null;
        for (Map<String, String> b : bookings.values()) {
            if (b.get("user_id").equals(p.getOrDefault("user_id", "")) && b.get("status").equals("end_ride")) ended = b;
        }
        if (ended == null) return result("No ended ride");
        log("Rider " + ended.get("user_id") + " notified: booking " + ended.get("id") + " ended");
        return result("successfully");
    }

    // ---- trips

    static String insertTrip(Map<String, String> d, Map<String, String> p) {
        String amount = p.getOrDefault("total_paid_amount", "").trim();
        if (number(amount) == null) return result("Invalid amount");
        if (date(p.get("date")) == null) return result("Invalid date");
        Map<String, String> b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null) {
            for (Map<String, String> each : bookings.values()) {
                if (each.get("driver_id").equals(d.get("id")) && each.get("status").equals("end_ride")) b = each;
            }
        }
        Map<String, String> rider = riders.get(p.getOrDefault("user_id", ""));
        if (rider == null && b != null) rider = riders.get(b.get("user_id"));
        trips.add(record("driver_id", d.get("id"), "user_id", rider == null ? "" : rider.get("id"),
                "booking_id", b == null ? "" : b.get("id"), "name", rider == null ? "" : rider.get("name"),
                "fare_amount", p.getOrDefault("fare_amount", ""), "time_fare_amount", p.getOrDefault("time_fare_amount", ""),
                "total_amount", amount, "distance", p.getOrDefault("distance", ""), "date", p.get("date").trim(),
                "time", p.getOrDefault("time", ""), "duration", p.getOrDefault("duration", ""),
                "source_add", p.getOrDefault("source_add", b == null ? "" : b.get("Source_Address")),
                "destination_add", p.getOrDefault("destination_add", b == null ? "" : b.get("Destinstion_add")),
                "rating", "0"));
        log("Trip of driver " + d.get("id") + " stored: " + amount);
        return result("Successfully");
    }

    static List<Map<String, String>> tripsOf(Map<String, String> d) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : trips) if (t.get("driver_id").equals(d.get("id"))) found.add(t);
        return found;
    }

    /** Sums the driver's trips dated from..to, both inclusive; a null bound is open. */
    static String earning(Map<String, String> d, String from, String to) {
        Date start = date(from), end = date(to);
        if (from != null && start == null || to != null && end == null) return result("Invalid date");
        BigDecimal sum = null;
        for (Map<String, String> t : tripsOf(d)) {
            Date day = date(t.get("date"));
            if (start != null && day.before(start) || end != null && day.after(end)) continue;
            sum = (sum == null ? BigDecimal.ZERO : sum).add(number(t.get("total_amount")));
        }
        return object("result", "success", "total_amount",
                sum == null ? "null" : sum.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
    }

    static String lastRide(Map<String, String> d) {
        List<Map<String, String>> done = tripsOf(d);
        if (done.isEmpty()) return result("null");
        Map<String, String> t = done.get(done.size() - 1);
        return object("result", "successfully", "recive", t.get("total_amount"), "distance", t.get("distance"),
                "time", t.get("time"));
    }

    static String completedRides(Map<String, String> d) {
        List<Map<String, String>> done = tripsOf(d);
        List<Map<String, String>> newestFirst = new ArrayList<>();
        for (int i = done.size() - 1; i >= 0; i--) newestFirst.add(done.get(i));
        return array(newestFirst);
    }

    /** Reads the app's "dd MMM yyyy" dates; null when absent or unreadable. */
    static Date date(String text) {
        if (text == null) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- directions

    /** A driving route from origin to destination, in one straight step of five points. */
    static String directions(Map<String, String> p) {
        // Only origin and destination are read, so key, mode and waypoints are ignored; the
        // service instead refuses a request without a key.
        double[] from = latLng(p.get("origin")), to = latLng(p.get("destination"));
        // Anything but "lat,lng" gives NOT_FOUND here, even a missing origin or a place name; the
        // service geocodes addresses and answers INVALID_REQUEST when a parameter is missing.
        if (from == null || to == null) return "{\"routes\":[],\"status\":\"NOT_FOUND\"}";
        List<double[]> points = new ArrayList<>();
        // Five evenly spaced points on a straight line in degrees, not a road route as the service
        // gives: from 0,0 to 4,8 they are 0,0 1,2 2,4 3,6 4,8.
        for (int i = 0; i <= 4; i++) {
            points.add(new double[] {from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4});
        }
        String measures = measures(distance(from, to));
        // One leg with one step, carrying only distance, duration and the step polyline; the
        // service also sends fields such as overview_polyline, bounds, start_location and
        // html_instructions.
        return "{\"routes\":[{\"legs\":[{" + measures + ",\"steps\":[{" + measures + ",\"polyline\":{\"points\":"
                + quote(polyline(points)) + "}}]}]}],\"status\":\"OK\"}";
    }

    static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in meters. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The distance and duration fields, driving at 30 km/h. */
    static String measures(double meters) {
        long m = Math.round(meters), seconds = Math.round(meters / (30 / 3.6));
        String distance = m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0);
        // Minutes only: 5400 s gives "90 mins" and 60 s gives "1 mins", where the service writes
        // hours and "1 min".
        String duration = Math.round(seconds / 60.0) + " mins";
        return "\"distance\":{\"text\":" + quote(distance) + ",\"value\":" + m + "},\"duration\":{\"text\":"
                + quote(duration) + ",\"value\":" + seconds + "}";
    }

    /** The encoded polyline format: each coordinate in 1e-5 degrees as a delta in 5-bit chunks. */
    static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; v >= 0x20; v >>= 5) out.append((char) ((0x20 | (v & 0x1f)) + 63));
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ---- JSON and records

    static Map<String, String> record(String... keysAndValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) r.put(keysAndValues[i], keysAndValues[i + 1]);
        return r;
    }

    static String result(String result) {
        return object("result", result);
    }

    static String object(String... keysAndValues) {
        return object(record(keysAndValues));
    }

    static String object(Map<String, String> fields) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return out.append('}').toString();
    }

    static String array(List<Map<String, String>> items) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> item : items) out.append(out.length() > 1 ? "," : "").append(object(item));
        return out.append(']').toString();
    }

    /** A JSON string; all but printable ASCII is escaped, so any reader's charset decodes it. */
    static String quote(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    static void log(String line) {
        System.out.println(line);
    }
}
