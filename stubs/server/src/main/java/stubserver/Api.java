// Stand-in for the tracking server's API: every endpoint the app calls, answered from the in-memory data and the
// request. The real server is not served here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("([+-])(\\d+)([mhd])");
    private static final long OFFLINE_AFTER = 30 * 60;
    private static final String[] PERMISSIONS = {"devices", "alerts", "geofences", "routes", "poi", "reports", "sms_gateway",
            "send_command", "history", "maintenance", "camera", "device_camera", "tasks", "chat", "device.imei",
            "device.sim_number", "device.forward", "device.protocol", "device.activation_date", "device.expiration_date",
            "device.sim_activation_date", "device.sim_expiration_date", "sharing", "checklist_template", "checklist",
            "checklist_activity", "checklist_qr_code"};
    private static final String[] DEVICE_DATA = {"id", "name", "imei", "active", "group_id", "icon_id", "icon_type",
            "icon_colors", "tail_color", "tail_length", "sim_number", "vin", "device_model", "plate_number",
            "registration_number", "object_owner", "additional_notes", "expiration_date", "fuel_measurement_id",
            "fuel_quantity", "fuel_price", "min_moving_speed", "min_fuel_fillings", "min_fuel_thefts", "timezone_id"};
    private static final String[] DEVICE_INTS = {"icon_id", "fuel_measurement_id", "tail_length", "timezone_id",
            "group_id", "min_moving_speed", "min_fuel_fillings", "min_fuel_thefts"};
    private static final String[] DEVICE_TEXTS = {"name", "imei", "sim_number", "vin", "device_model", "expiration_date",
            "plate_number", "registration_number", "object_owner", "additional_notes", "tail_color", "fuel_quantity",
            "fuel_price"};
    private static final String[] TASK_FIELDS = {"title", "comment", "invoice_number", "pickup_address",
            "pickup_address_lat", "pickup_address_lng", "pickup_time_from", "pickup_time_to", "delivery_address",
            "delivery_address_lat", "delivery_address_lng", "delivery_time_from", "delivery_time_to"};
    private static final String[] SERVICE_FIELDS = {"name", "expiration_by", "interval", "last_service",
            "trigger_event_left", "renew_after_expiration", "email", "mobile_phone", "description"};
    private static final String[] UNITS = {"distance_unit_hour", "unit_of_distance", "unit_of_altitude", "unit_of_capacity"};
    private static final String[] ROUTE = {"", "drive", "stop", "start", "end", "event"};
    private static final JsonObject DEVICE_DEFAULTS = JsonParser.parseString("{\"active\":1,\"group_id\":0,"
            + "\"icon_id\":1,\"icon_type\":\"arrow\",\"icon_colors\":{\"moving\":\"green\",\"stopped\":\"yellow\","
            + "\"offline\":\"red\",\"engine\":\"yellow\"},\"tail_color\":\"#33cc33\",\"tail_length\":5,\"protocol\":\"osmand\","
            + "\"lat\":0,\"lng\":0,\"speed\":0,\"course\":0,\"altitude\":0,\"time\":\"\",\"address\":\"\",\"power\":\"\","
            + "\"sensors\":[],\"sim_number\":\"\",\"vin\":\"\",\"device_model\":\"\",\"plate_number\":\"\","
            + "\"registration_number\":\"\",\"object_owner\":\"\",\"additional_notes\":\"\",\"expiration_date\":null,"
            + "\"fuel_measurement_id\":1,\"fuel_quantity\":\"0\",\"fuel_price\":\"0\",\"min_moving_speed\":6,"
            + "\"min_fuel_fillings\":10,\"min_fuel_thefts\":10,\"timezone_id\":0,\"odometer\":0,\"engine_hours\":0}")
            .getAsJsonObject();

    final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    /** An error answer: HTTP code and the {"status":0,"message":...} body the app's error parsing reads. */
    static final class Fail extends RuntimeException {
        final int code;
        private final String field;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, String field) {
            super(message);
            this.code = code;
            this.field = field;
        }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("message", getMessage());
            if (field != null) {
                JsonArray list = new JsonArray();
                list.add(getMessage());
                JsonObject errors = new JsonObject();
                errors.add(field, list);
                o.add("errors", errors);
            }
            return o;
        }
    }

    Api(JsonObject data) {
        this.data = data;
        absoluteTimes(data, now());
        for (JsonObject d : all("devices")) fill(d, DEVICE_DEFAULTS);
        int n = 0;
        for (JsonObject p : all("history")) if (!p.has("id")) p.addProperty("id", ++n);
        for (JsonObject sv : all("services")) editService(sv, new StubServer.Req());
        seq = maxId(data) + 1;
    }

    // ---------------------------------------------------------------- routing

    Object serve(StubServer.Req r) {
        if (!r.path.startsWith("/api/")) return outside(r);
        r.seg = r.path.substring(5).split("/");
        String a = r.seg[0];
        if (a.equals("login")) return login(r);
        r.user = auth(r);
        switch (a) {
            case "get_devices": return getDevices(r);
            case "get_devices_latest": return latest(r);
            case "get_device_image": return deviceImage(r);
            case "get_history": return history(r);
            case "get_history_messages": return historyMessages(r);
            case "get_geofences": return items("geofences", geofences());
            case "add_geofence": return addGeofence(r);
            case "destroy_geofence": return destroy("geofences", num(r, "geofence_id"), "Geofence");
            case "get_events": return events(r);
            case "get_alerts": return items("alerts", all("alerts"));
            case "add_alert": return addAlert(r);
            case "destroy_alert": return destroy("alerts", num(r, "alert_id"), "Alert");
            case "get_custom_events_by_device": return customEvents(r);
            case "add_custom_event": return addCustomEvent(r);
            case "send_command_data": return sendCommandData();
            case "get_device_commands": return commands(device(num(r, "device_id")));
            case "send_gprs_command": return sendGprs(r);
            case "send_sms_command": return sendSms(r);
            case "get_user_sms_templates": return smsTemplates(r);
            case "get_user_map_icons": return pois(r);
            case "sharing": if (seg(r, 1).equals("store")) return share(r); break;
            case "add_device_data": return addDeviceData(r);
            case "add_device": return addDevice(r);
            case "edit_device": return editDevice(r);
            case "change_active_device": return changeActive(r);
            case "devices_groups": return group(r);
            case "get_tasks": return tasks(r);
            case "get_tasks_statuses": return list("task_statuses");
            case "get_tasks_priorities": return list("task_priorities");
            case "add_task": return task(r, create("tasks"));
            case "edit_task": return task(r, find("tasks", Integer.parseInt(seg(r, 1)), "Task"));
            case "destroy_task": return destroy("tasks", num(r, "id"), "Task");
            case "services": return services(r);
            case "service": return service(r);
            case "checklists": return checklists(r);
            case "checklist_row": return checklistRow(r);
            case "checklist": return sign(r);
            case "change_password": return changePassword(r);
            case "fcm_token": r.user.addProperty("fcm_token", required(r, "token")); return ok();
            default:
        }
        throw new Fail(404, "Unknown endpoint " + r.path);
    }

    /** Outside /api/: the reachability check ("/") and images. */
    private Object outside(StubServer.Req r) {
        String path = r.path;
        if (path.equals("/")) return "OK";
        if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
            byte[] uploaded = files.get(path.substring(1));
            if (uploaded != null) return uploaded;
            for (int k = 1; k < ROUTE.length; k++)
                if (path.equals("/assets/images/route_" + ROUTE[k] + ".png")) return StubServer.png(path);
            if (names(data, path.substring(1))) return StubServer.png(path);
        }
        throw new Fail(404, "Not found " + path);
    }

    /** Whether the data names this path (a device image, a map or device icon). */
    private static boolean names(JsonElement e, String path) {
        if (e.isJsonPrimitive()) return e.getAsString().equals(path);
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (names(x, path)) return true;
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (names(x.getValue(), path)) return true;
        return false;
    }

    // ---------------------------------------------------------------- session

    private JsonObject login(StubServer.Req r) {
        String email = required(r, "email"), password = required(r, "password");
        for (JsonObject u : all("users")) {
            if (s(u, "email").equalsIgnoreCase(email) && s(u, "password").equals(password)) {
                if (s(u, "api_hash").isEmpty()) u.addProperty("api_hash", token(16));
                JsonObject own = u.has("permissions") ? u.getAsJsonObject("permissions") : new JsonObject();
                JsonObject permissions = new JsonObject();
                for (String key : PERMISSIONS) {
                    JsonObject all = new JsonObject();
                    for (String k : new String[]{"view", "edit", "remove"}) all.addProperty(k, true);
                    permissions.add(key, own.has(key) ? own.get(key) : all);
                }
                JsonObject o = ok();
                o.addProperty("user_api_hash", s(u, "api_hash"));
                o.add("permissions", permissions);
                return o;
            }
        }
        throw new Fail(401, "Wrong email or password.");
    }

    private JsonObject auth(StubServer.Req r) {
        String hash = r.p("user_api_hash");
        if (hash != null && !hash.isEmpty())
            for (JsonObject u : all("users")) if (hash.equals(s(u, "api_hash"))) return u;
        throw new Fail(401, "Unauthenticated.");
    }

    private JsonObject changePassword(StubServer.Req r) {
        String password = required(r, "password");
        if (password.length() < 6) throw new Fail(422, "The password must be at least 6 characters.", "password");
        if (!password.equals(r.p("password_confirmation")))
            throw new Fail(422, "The password confirmation does not match.", "password");
        r.user.addProperty("password", password);
        return ok();
    }

    // ---------------------------------------------------------------- devices

    private JsonArray getDevices(StubServer.Req r) {
        JsonArray groups = new JsonArray();
        JsonObject none = new JsonObject();
        none.addProperty("id", 0);
        none.addProperty("title", "Ungrouped");
        List<JsonObject> all = new ArrayList<>();
        all.add(none);
        all.addAll(all("groups"));
        for (JsonObject g : all) {
            JsonArray items = new JsonArray();
            for (JsonObject d : all("devices")) if (i(d, "group_id") == i(g, "id")) items.add(device(d, r, false));
            JsonObject o = new JsonObject();
            o.addProperty("id", i(g, "id"));
            o.addProperty("title", s(g, "title"));
            o.add("items", items);
            groups.add(o);
        }
        return groups;
    }

    private JsonObject latest(StubServer.Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject d : all("devices")) items.add(device(d, r, true));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.add("events", new JsonArray());
        o.addProperty("time", now());
        o.addProperty("version", "3");
        return o;
    }

    /** A device as get_devices lists it; for get_devices_latest sensors, services and tail are JSON text. */
    private JsonObject device(JsonObject d, StubServer.Req r, boolean latest) {
        long t = ts(s(d, "time")), now = now();
        int speed = i(d, "speed");
        String online = t == 0 || now - t > OFFLINE_AFTER ? "offline" : speed > 0 ? "online" : ignition(d) ? "engine" : "ack";
        JsonObject colors = d.getAsJsonObject("icon_colors");
        JsonObject o = new JsonObject();
        o.addProperty("id", i(d, "id"));
        o.addProperty("alarm", 0);
        o.addProperty("name", s(d, "name"));
        o.addProperty("online", online);
        o.addProperty("time", t == 0 ? "Not connected" : s(d, "time"));
        o.addProperty("timestamp", t);
        o.addProperty("acktimestamp", t);
        o.addProperty("lat", dbl(d, "lat"));
        o.addProperty("lng", dbl(d, "lng"));
        o.addProperty("altitude", i(d, "altitude"));
        if (latest) o.addProperty("course", i(d, "course"));
        else o.addProperty("course", String.valueOf(i(d, "course")));
        o.addProperty("speed", speed);
        o.addProperty("stop_duration", stopDuration(d, t, now));
        o.addProperty("moved_timestamp", lastMove(d));
        o.addProperty("address", s(d, "address"));
        o.addProperty("protocol", s(d, "protocol"));
        o.addProperty("power", s(d, "power"));
        o.addProperty("engine_status", ignition(d) ? "On" : "Off");
        o.addProperty("detect_engine", "acc");
        o.addProperty("engine_hours", s(d, "engine_hours"));
        if (latest) o.addProperty("total_distance", dbl(d, "odometer"));
        else o.addProperty("total_distance", s(d, "odometer"));
        for (String k : UNITS) o.addProperty(k, s(r.user, k));
        o.addProperty("icon_type", s(d, "icon_type"));
        o.addProperty("icon_color", s(colors, online.equals("online") ? "moving" : online.equals("ack") ? "stopped" : online));
        o.add("icon_colors", colors.deepCopy());
        o.add("icon", icon(d));
        JsonObject driver = d.has("driver") && d.get("driver").isJsonObject() ? d.getAsJsonObject("driver") : null;
        o.add("driver_data", driver == null ? JsonNull.INSTANCE : driver.deepCopy());
        o.addProperty("driver", driver == null ? "-" : s(driver, "name"));
        JsonArray services = new JsonArray();
        for (JsonObject sv : all("services")) {
            if (i(sv, "device_id") != i(d, "id")) continue;
            JsonObject full = serviceJson(sv), brief = new JsonObject();
            brief.addProperty("id", i(sv, "id"));
            brief.addProperty("name", s(sv, "name"));
            brief.addProperty("value", s(full, "value"));
            brief.addProperty("expiring", full.get("event_sent").getAsBoolean());
            services.add(brief);
        }
        JsonArray tail = new JsonArray();
        List<JsonObject> points = points(i(d, "id"), 0, Long.MAX_VALUE);
        for (JsonObject p : points.subList(Math.max(0, points.size() - i(d, "tail_length")), points.size())) {
            JsonObject q = new JsonObject();
            q.addProperty("lat", s(p, "lat"));
            q.addProperty("lng", s(p, "lng"));
            tail.add(q);
        }
        JsonElement sensors = d.get("sensors").deepCopy();
        if (latest) {
            o.addProperty("sensors", sensors.toString());
            o.addProperty("services", services.toString());
            o.addProperty("tail", tail.toString());
        } else {
            o.add("sensors", sensors);
            o.add("services", services);
            o.add("tail", tail);
        }
        JsonObject dd = new JsonObject();
        for (String k : DEVICE_DATA) dd.add(k, d.get(k).deepCopy());
        dd.addProperty("user_id", i(r.user, "id"));
        dd.add("icon", icon(d));
        dd.add("traccar", traccar(d));
        o.add("device_data", dd);
        return o;
    }

    private JsonObject icon(JsonObject d) {
        List<JsonObject> icons = all("device_icons");
        for (JsonObject ic : icons) if (i(ic, "id") == i(d, "icon_id")) return ic.deepCopy();
        return icons.isEmpty() ? new JsonObject() : icons.get(0).deepCopy();
    }

    private JsonObject traccar(JsonObject d) {
        JsonObject t = new JsonObject();
        String[][] pairs = {{"id", "id"}, {"name", "name"}, {"uniqueId", "imei"}, {"protocol", "protocol"},
                {"lastValidLatitude", "lat"}, {"lastValidLongitude", "lng"}, {"speed", "speed"}, {"course", "course"},
                {"altitude", "altitude"}, {"time", "time"}, {"device_time", "time"}, {"server_time", "time"},
                {"ack_time", "time"}, {"moved_at", "time"}, {"address", "address"}, {"power", "power"}};
        for (String[] p : pairs) t.addProperty(p[0], s(d, p[1]));
        t.addProperty("latestPosition_id", "");
        t.addProperty("other", "");
        t.addProperty("latest_positions", "");
        return t;
    }

    private static boolean ignition(JsonObject d) {
        for (JsonObject sensor : objects(d.getAsJsonArray("sensors")))
            if (s(sensor, "type").matches("acc|ignition|engine"))
                return s(sensor, "value").matches("(?i)on|1|true|yes");
        return i(d, "speed") > 0;
    }

    private long lastMove(JsonObject d) {
        long last = 0;
        for (JsonObject p : points(i(d, "id"), 0, Long.MAX_VALUE)) if (i(p, "speed") > 0) last = ts(s(p, "time"));
        return last;
    }

    private String stopDuration(JsonObject d, long t, long now) {
        if (t == 0 || i(d, "speed") > 0) return "0s";
        long moved = lastMove(d);
        return duration(now - (moved > 0 ? moved : t));
    }

    /** A new position reported by a device: it becomes the latest one and a history point. */
    void report(JsonObject d, double lat, double lng, int speed) {
        double dy = lat - dbl(d, "lat"), dx = (lng - dbl(d, "lng")) * Math.cos(Math.toRadians(lat));
        int course = dx == 0 && dy == 0 ? i(d, "course") : (int) ((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
        String time = fmt(now());
        d.addProperty("lat", lat);
        d.addProperty("lng", lng);
        d.addProperty("speed", speed);
        d.addProperty("course", course);
        d.addProperty("time", time);
        JsonObject p = create("history");
        p.addProperty("device_id", i(d, "id"));
        p.addProperty("time", time);
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("speed", speed);
        p.addProperty("course", course);
        p.addProperty("altitude", i(d, "altitude"));
    }

    private JsonObject deviceImage(StubServer.Req r) {
        JsonObject d = device(num(r, "id"));
        JsonObject o = ok();
        o.addProperty("url", s(d, "image").isEmpty() ? null : r.base + s(d, "image"));
        return o;
    }

    private JsonObject addDeviceData(StubServer.Req r) {
        JsonObject d = r.p("device_id") == null || r.p("device_id").equals("0") ? null : device(num(r, "device_id"));
        JsonObject o = ok();
        o.add("device_fuel_measurements", arr("fuel_measurements").deepCopy());
        JsonArray groups = new JsonArray();
        JsonObject none = new JsonObject();
        none.addProperty("id", 0);
        none.addProperty("title", "Ungrouped");
        groups.add(none);
        for (JsonObject g : all("groups")) groups.add(g.deepCopy());
        o.add("device_groups", groups);
        JsonObject colors = new JsonObject();
        for (String c : new String[]{"black", "blue", "green", "orange", "red", "yellow"})
            colors.addProperty(c, c.substring(0, 1).toUpperCase() + c.substring(1));
        o.add("device_icon_colors", colors);
        JsonObject grouped = new JsonObject();
        JsonArray icons = new JsonArray(), rotating = new JsonArray();
        for (JsonObject ic : all("device_icons"))
            if (s(ic, "type").equals("icon")) icons.add(ic.deepCopy());
            else if (s(ic, "type").equals("rotating")) rotating.add(ic.deepCopy());
        grouped.add("icon", icons);
        grouped.add("rotating", rotating);
        o.add("device_icons_grouped", grouped);
        JsonObject types = new JsonObject();
        types.addProperty("arrow", "Arrow");
        types.addProperty("icon", "Icon");
        types.addProperty("rotating", "Rotating");
        o.add("icons_type", types);
        o.addProperty("timezone_id", d == null ? 0 : i(d, "timezone_id"));
        o.add("timezones", arr("timezones").deepCopy());
        return o;
    }

    private JsonObject addDevice(StubServer.Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("id", 0);
        fill(d, DEVICE_DEFAULTS);
        editDevice(d, r);
        d.addProperty("id", seq++);
        arr("devices").add(d);
        return ok(i(d, "id"));
    }

    /** POST edit_device?device_id= (form) and PUT edit_device (JSON body with id). */
    private JsonObject editDevice(StubServer.Req r) {
        String id = r.p("device_id") != null ? r.p("device_id") : r.p("id");
        if (id == null) throw new Fail(422, "The device id field is required.", "device_id");
        editDevice(device(Integer.parseInt(id)), r);
        return ok(Integer.parseInt(id));
    }

    private void editDevice(JsonObject d, StubServer.Req r) {
        JsonObject copy = d.deepCopy();
        for (String k : DEVICE_TEXTS) if (r.p(k) != null) copy.addProperty(k, r.p(k).trim());
        for (String k : DEVICE_INTS) if (r.p(k) != null) copy.addProperty(k, number(k, r.p(k)));
        if (r.p("device_icons_type") != null) copy.addProperty("icon_type", r.p("device_icons_type"));
        for (String k : new String[]{"moving", "stopped", "offline", "engine"})
            if (r.p("icon_" + k) != null) copy.getAsJsonObject("icon_colors").addProperty(k, r.p("icon_" + k));
        if (s(copy, "name").isEmpty()) throw new Fail(422, "The name field is required.", "name");
        if (s(copy, "imei").isEmpty()) throw new Fail(422, "The imei field is required.", "imei");
        for (JsonObject other : all("devices"))
            if (other != d && s(other, "imei").equals(s(copy, "imei")))
                throw new Fail(422, "The imei has already been taken.", "imei");
        if (i(copy, "group_id") != 0) find("groups", i(copy, "group_id"), "Group");
        for (String k : copy.keySet()) d.add(k, copy.get(k));
    }

    private JsonObject changeActive(StubServer.Req r) {
        device(num(r, "id")).addProperty("active", num(r, "active") == 1 ? 1 : 0);
        return ok();
    }

    private JsonObject group(StubServer.Req r) {
        JsonObject g;
        if (seg(r, 1).equals("store")) {
            g = create("groups");
        } else if (seg(r, 1).equals("update")) {
            g = find("groups", Integer.parseInt(seg(r, 2)), "Group");
        } else throw new Fail(404, "Unknown endpoint " + r.path);
        g.addProperty("title", required(r, "title"));
        Set<Integer> members = new LinkedHashSet<>();
        for (String id : r.list("devices")) members.add(device(number("devices", id)).get("id").getAsInt());
        for (JsonObject d : all("devices")) {
            if (members.contains(i(d, "id"))) d.addProperty("group_id", i(g, "id"));
            else if (i(d, "group_id") == i(g, "id")) d.addProperty("group_id", 0);
        }
        return ok(i(g, "id"));
    }

    // ---------------------------------------------------------------- history

    private JsonObject history(StubServer.Req r) {
        JsonObject d = device(num(r, "device_id"));
        List<JsonObject> points = points(i(d, "id"), from(r), to(r));
        List<JsonObject> items = new ArrayList<>();
        double distanceSum = 0;
        long move = 0, stop = 0;
        int top = 0;
        if (!points.isEmpty()) {
            items.add(routeItem(3, points.subList(0, 1), d));
            for (int a = 0; a < points.size(); ) {
                boolean moving = i(points.get(a), "speed") > 0;
                int b = a;
                while (b + 1 < points.size() && (i(points.get(b + 1), "speed") > 0) == moving) b++;
                // A segment lasts until the next one starts.
                List<JsonObject> segment = points.subList(a, Math.min(b + 2, points.size()));
                JsonObject item = routeItem(moving ? 1 : 2, segment, d);
                items.add(item);
                distanceSum += item.get("distance").getAsDouble();
                if (moving) move += item.get("time_seconds").getAsLong();
                else stop += item.get("time_seconds").getAsLong();
                top = Math.max(top, item.get("top_speed").getAsInt());
                a = b + 1;
            }
            long from = ts(s(points.get(0), "time")), to = ts(s(points.get(points.size() - 1), "time"));
            for (JsonObject e : all("events")) {
                long t = ts(s(e, "time"));
                if (i(e, "device_id") != i(d, "id") || t < from || t > to) continue;
                JsonObject p = new JsonObject();
                p.addProperty("id", i(e, "id"));
                p.addProperty("time", s(e, "time"));
                p.addProperty("lat", dbl(e, "latitude"));
                p.addProperty("lng", dbl(e, "longitude"));
                p.addProperty("speed", i(e, "speed"));
                items.add(routeItem(5, List.of(p), d));
            }
            items.add(routeItem(4, points.subList(points.size() - 1, points.size()), d));
            items.sort(Comparator.comparingLong(it -> ts(it.get("raw_time").getAsString())));
        }
        JsonObject o = ok();
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        o.add("items", list);
        o.addProperty("distance_sum", String.format("%.2f %s", distanceSum, s(r.user, "unit_of_distance")));
        o.addProperty("top_speed", top + " " + s(r.user, "distance_unit_hour"));
        o.addProperty("move_duration", duration(move));
        o.addProperty("stop_duration", duration(stop));
        o.addProperty("fuel_consumption", fuelConsumption(d, points, s(r.user, "unit_of_capacity")));
        o.add("device", historyDevice(d));
        JsonArray sensors = new JsonArray();
        for (JsonObject sensor : objects(d.getAsJsonArray("sensors"))) {
            if (s(sensor, "unit").isEmpty()) continue;
            JsonObject q = new JsonObject();
            q.addProperty("id", s(sensor, "id"));
            q.addProperty("name", s(sensor, "name"));
            q.addProperty("sufix", s(sensor, "unit"));
            sensors.add(q);
        }
        o.add("sensors", sensors);
        JsonArray classes = new JsonArray(), images = new JsonArray();
        for (int k = 1; k < ROUTE.length; k++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", k);
            c.addProperty("value", ROUTE[k]);
            c.addProperty("title", ROUTE[k].substring(0, 1).toUpperCase() + ROUTE[k].substring(1));
            classes.add(c);
            JsonObject im = c.deepCopy();
            im.addProperty("value", r.base + "assets/images/route_" + ROUTE[k] + ".png");
            images.add(im);
        }
        o.add("item_class", classes);
        o.add("images", images);
        o.add("sensors_values", new JsonArray());
        o.add("fuel_consumption_arr", new JsonArray());
        return o;
    }

    /** The drop in the fuel tank's level over the points, refills left out, in the sensor's unit. */
    private String fuelConsumption(JsonObject d, List<JsonObject> points, String unit) {
        double used = 0;
        for (JsonObject sensor : objects(d.getAsJsonArray("sensors"))) {
            if (!s(sensor, "type").equals("fuel_tank")) continue;
            unit = s(sensor, "unit");
            Double previous = null;
            for (JsonObject p : points) {
                JsonObject values = p.has("sensors") ? p.getAsJsonObject("sensors") : new JsonObject();
                if (!values.has(s(sensor, "id"))) continue;
                double level = dbl(values, s(sensor, "id"));
                if (previous != null && level < previous) used += previous - level;
                previous = level;
            }
        }
        return String.format("%.2f %s", used, unit);
    }

    private JsonObject routeItem(int status, List<JsonObject> points, JsonObject d) {
        JsonObject first = points.get(0), last = points.get(points.size() - 1);
        long seconds = ts(s(last, "time")) - ts(s(first, "time"));
        double distance = 0;
        int top = 0, sum = 0;
        JsonArray xs = new JsonArray();
        JsonObject previous = null;
        for (JsonObject p : points) {
            double step = previous == null ? 0 : km(previous, p);
            distance += step;
            top = Math.max(top, i(p, "speed"));
            sum += i(p, "speed");
            xs.add(position(p, d, step));
            previous = p;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("show", s(first, "time"));
        o.addProperty("raw_time", s(first, "time"));
        o.addProperty("left", s(last, "time"));
        o.addProperty("time", duration(seconds));
        o.addProperty("time_seconds", seconds);
        o.addProperty("distance", Math.round(distance * 100) / 100.0);
        o.addProperty("fuel_consumption", 0);
        o.addProperty("engine_work", status == 1 ? seconds : 0);
        o.addProperty("engine_idle", 0);
        o.addProperty("top_speed", top);
        o.addProperty("average_speed", sum / points.size());
        o.add("overspeeds", new JsonArray());
        o.add("underspeeds", new JsonArray());
        o.add("driver", JsonNull.INSTANCE);
        o.addProperty("latitude", dbl(first, "lat"));
        o.addProperty("longitude", dbl(first, "lng"));
        o.add("items", xs);
        return o;
    }

    private JsonObject position(JsonObject p, JsonObject d, double distance) {
        JsonObject x = new JsonObject();
        x.addProperty("id", s(p, "id"));
        x.addProperty("device_id", s(d, "id"));
        x.addProperty("item_id", "i" + s(p, "id"));
        x.addProperty("altitude", dbl(p, "altitude"));
        x.addProperty("course", String.valueOf(i(p, "course")));
        x.addProperty("latitude", s(p, "lat"));
        x.addProperty("longitude", s(p, "lng"));
        x.addProperty("lat", s(p, "lat"));
        x.addProperty("lng", s(p, "lng"));
        x.addProperty("speed", i(p, "speed"));
        for (String k : new String[]{"time", "device_time", "server_time", "raw_time"}) x.addProperty(k, s(p, "time"));
        x.addProperty("other", "");
        x.add("other_arr", new JsonArray());
        x.add("sensors_values", JsonNull.INSTANCE);
        x.addProperty("valid", "1");
        x.addProperty("distance", Math.round(distance * 1000) / 1000.0);
        x.addProperty("protocol", s(d, "protocol"));
        x.addProperty("color", i(p, "speed") > 0 ? "green" : "red");
        JsonArray values = new JsonArray();
        JsonObject sensors = p.has("sensors") ? p.getAsJsonObject("sensors").deepCopy() : new JsonObject();
        // Speed and altitude are graphed like sensors.
        sensors.addProperty("speed", i(p, "speed"));
        sensors.addProperty("altitude", dbl(p, "altitude"));
        for (String id : sensors.keySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("id", id);
            v.addProperty("value", dbl(sensors, id));
            values.add(v);
        }
        x.add("sensors_data", values);
        x.add("power", JsonNull.INSTANCE);
        return x;
    }

    private JsonObject historyDevice(JsonObject d) {
        JsonObject h = new JsonObject();
        for (String k : new String[]{"id", "icon_id", "active", "name", "imei", "fuel_measurement_id", "fuel_quantity",
                "fuel_price", "sim_number", "device_model", "plate_number", "vin", "registration_number", "object_owner",
                "additional_notes", "tail_color", "tail_length", "engine_hours", "min_moving_speed", "min_fuel_fillings",
                "min_fuel_thefts", "timezone_id"}) h.addProperty(k, s(d, k));
        h.addProperty("traccar_device_id", s(d, "id"));
        h.addProperty("deleted", "0");
        h.addProperty("fuel_per_km", "0");
        h.addProperty("detect_engine", "acc");
        for (String k : new String[]{"user_id", "current_driver_id", "expiration_date", "currents", "forward"})
            h.add(k, JsonNull.INSTANCE);
        for (String k : new String[]{"sim_expiration_date", "sim_activation_date", "installation_date", "created_at",
                "updated_at"}) h.addProperty(k, "");
        for (String k : new String[]{"snap_to_road", "gprs_templates_only", "valid_by_avg_speed"}) h.addProperty(k, "0");
        h.addProperty("parameters", "[]");
        h.addProperty("stop_duration", "0");
        h.add("icon_colors", d.get("icon_colors").deepCopy());
        h.add("sensors", new JsonArray());
        h.add("traccar", traccar(d));
        return h;
    }

    private JsonObject historyMessages(StubServer.Req r) {
        JsonObject d = device(num(r, "device_id"));
        List<JsonObject> points = points(i(d, "id"), from(r), to(r));
        java.util.Collections.reverse(points);
        int limit = r.p("limit") == null ? 200 : Math.max(1, num(r, "limit"));
        JsonObject page = page(points, Math.max(1, r.p("page") == null ? 1 : num(r, "page")), limit, false, p -> {
            JsonObject m = new JsonObject();
            m.addProperty("id", i(p, "id"));
            m.addProperty("device_id", i(d, "id"));
            for (String k : new String[]{"time", "device_time", "server_time"}) m.addProperty(k, s(p, "time"));
            m.addProperty("latitude", dbl(p, "lat"));
            m.addProperty("longitude", dbl(p, "lng"));
            m.addProperty("altitude", dbl(p, "altitude"));
            m.addProperty("speed", i(p, "speed"));
            m.addProperty("course", i(p, "course"));
            m.addProperty("valid", 1);
            m.addProperty("other", "");
            m.add("sensors_value", p.has("sensors") ? p.get("sensors").deepCopy() : new JsonObject());
            return m;
        });
        JsonObject o = ok();
        o.add("messages", page);
        return o;
    }

    private List<JsonObject> points(int deviceId, long from, long to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : all("history")) {
            long t = ts(s(p, "time"));
            if (i(p, "device_id") == deviceId && t >= from && t <= to) list.add(p);
        }
        list.sort(Comparator.comparingLong(p -> ts(s(p, "time"))));
        return list;
    }

    private long from(StubServer.Req r) {
        return moment(r, "from_date", "from_time", "00:00");
    }

    private long to(StubServer.Req r) {
        return moment(r, "to_date", "to_time", "23:59") + 59;
    }

    private long moment(StubServer.Req r, String date, String time, String def) {
        String t = required(r, date) + " " + (r.p(time) == null || r.p(time).isEmpty() ? def : r.p(time));
        long v = ts(t);
        if (v == 0) throw new Fail(422, "The " + date.replace('_', ' ') + " is not a valid date.", date);
        return v;
    }

    // ---------------------------------------------------------------- geofences, events, alerts

    private List<JsonObject> geofences() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : all("geofences")) {
            JsonObject o = g.deepCopy();
            JsonElement c = g.get("coordinates");
            o.addProperty("coordinates", c == null || c.isJsonNull() ? "[]" : c.isJsonPrimitive() ? c.getAsString() : c.toString());
            list.add(o);
        }
        return list;
    }

    private JsonObject addGeofence(StubServer.Req r) {
        String type = required(r, "type");
        JsonObject g = new JsonObject();
        g.addProperty("name", required(r, "name"));
        g.addProperty("type", type);
        g.addProperty("active", 1);
        g.addProperty("polygon_color", r.p("polygon_color") == null ? "#d000df" : r.p("polygon_color"));
        if (type.equals("circle")) {
            JsonElement center = JsonParser.parseString(required(r, "center"));
            if (!center.isJsonObject() || !center.getAsJsonObject().has("lat"))
                throw new Fail(422, "The center must hold lat and lng.", "center");
            g.add("center", center);
            g.addProperty("radius", number("radius", required(r, "radius")));
            g.add("coordinates", new JsonArray());
        } else {
            JsonElement polygon = JsonParser.parseString(required(r, "polygon"));
            if (!polygon.isJsonArray() || polygon.getAsJsonArray().size() < 3)
                throw new Fail(422, "The polygon needs at least 3 points.", "polygon");
            g.add("coordinates", polygon);
        }
        g.addProperty("created_at", fmt(now()));
        g.addProperty("updated_at", fmt(now()));
        JsonObject stored = create("geofences");
        for (String k : g.keySet()) stored.add(k, g.get(k));
        stored.addProperty("user_id", i(r.user, "id"));
        return ok(i(stored, "id"));
    }

    /** Events newest first; the app counts pages from 0, so page is a 0-based index and last_page the last index. */
    private JsonObject events(StubServer.Req r) {
        Integer deviceId = r.p("device_id") == null ? null : num(r, "device_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : all("events")) if (deviceId == null || i(e, "device_id") == deviceId) list.add(e);
        list.sort(Comparator.comparingLong((JsonObject e) -> ts(s(e, "time"))).reversed());
        int page = r.p("page") == null ? 0 : Math.max(0, num(r, "page"));
        JsonObject items = page(list, page + 1, 20, true, e -> {
            JsonObject o = e.deepCopy();
            JsonObject d = findOr("devices", i(e, "device_id"));
            o.addProperty("device_name", d == null ? "" : s(d, "name"));
            o.addProperty("name", d == null ? "" : s(d, "name"));
            return o;
        });
        JsonObject o = ok();
        o.add("items", items);
        return o;
    }

    private JsonObject addAlert(StubServer.Req r) {
        JsonObject a = new JsonObject();
        a.addProperty("name", required(r, "name"));
        a.addProperty("type", required(r, "type"));
        a.addProperty("active", 1);
        a.add("devices", ids(r, "devices", "devices"));
        if (a.getAsJsonArray("devices").size() == 0) throw new Fail(422, "The devices field is required.", "devices");
        a.add("geofences", ids(r, "geofences", "geofences"));
        a.add("events_custom", ids(r, "events_custom", "custom_events"));
        for (String k : new String[]{"zone", "schedule", "overspeed", "offline_duration", "period", "distance"})
            if (r.p(k) != null) a.addProperty(k, number(k, r.p(k)));
        JsonObject notifications = new JsonObject();
        for (String k : new String[]{"sound", "push"}) {
            JsonObject n = new JsonObject();
            n.addProperty("active", "1".equals(r.p("notifications[" + k + "][active]")));
            notifications.add(k, n);
        }
        a.add("notifications", notifications);
        JsonObject command = new JsonObject();
        command.addProperty("active", "1".equals(r.p("command[active]")));
        command.addProperty("type", r.p("command[type]"));
        a.add("command", command);
        JsonObject stored = create("alerts");
        for (String k : a.keySet()) stored.add(k, a.get(k));
        stored.addProperty("user_id", i(r.user, "id"));
        return ok(i(stored, "id"));
    }

    /** Ids of a list parameter, each checked against the named collection. */
    private JsonArray ids(StubServer.Req r, String param, String collection) {
        JsonArray a = new JsonArray();
        for (String v : r.list(param)) {
            int id = number(param, v);
            if (id != 0) find(collection, id, collection.substring(0, 1).toUpperCase() + collection.substring(1, collection.length() - 1));
            a.add(id);
        }
        return a;
    }

    private JsonObject customEvents(StubServer.Req r) {
        Set<String> protocols = new LinkedHashSet<>();
        for (String id : r.list("devices")) protocols.add(s(device(number("devices", id)), "protocol"));
        JsonArray items = new JsonArray();
        for (JsonObject e : all("custom_events")) {
            if (!protocols.isEmpty() && !protocols.contains(s(e, "protocol"))) continue;
            JsonObject o = e.deepCopy();
            o.addProperty("value", s(e, "message"));
            items.add(o);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("items", items);
        JsonObject o = ok();
        o.add("custom_events", wrapper);
        return o;
    }

    private JsonObject addCustomEvent(StubServer.Req r) {
        JsonObject e = new JsonObject();
        e.addProperty("protocol", required(r, "protocol"));
        e.addProperty("message", required(r, "message"));
        e.addProperty("show_always", "1".equals(r.p("show_always")));
        JsonArray conditions = new JsonArray();
        List<String> tags = r.list("tag"), types = r.list("type"), values = r.list("tag_value");
        if (tags.isEmpty()) throw new Fail(422, "The tag field is required.", "tag");
        for (int k = 0; k < tags.size(); k++) {
            JsonObject c = new JsonObject();
            c.addProperty("tag", tags.get(k));
            c.addProperty("type", k < types.size() ? number("type", types.get(k)) : 1);
            c.addProperty("tag_value", k < values.size() ? values.get(k) : "");
            conditions.add(c);
        }
        e.add("conditions", conditions);
        JsonObject stored = create("custom_events");
        for (String k : e.keySet()) stored.add(k, e.get(k));
        stored.addProperty("user_id", i(r.user, "id"));
        JsonObject o = ok(i(stored, "id"));
        o.add("item", stored.deepCopy());
        return o;
    }

    // ---------------------------------------------------------------- commands

    /** The command types of a device: the ones for every protocol ("*") and the ones for its protocol. */
    private JsonArray commands(JsonObject d) {
        JsonObject byProtocol = data.getAsJsonObject("commands");
        JsonArray list = new JsonArray();
        for (String key : new String[]{"*", s(d, "protocol")})
            if (byProtocol != null && byProtocol.has(key))
                for (JsonElement c : byProtocol.getAsJsonArray(key)) list.add(c.deepCopy());
        return list;
    }

    private JsonObject sendCommandData() {
        JsonObject o = ok();
        JsonArray sms = new JsonArray(), gprs = new JsonArray(), types = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject d : all("devices")) {
            JsonObject v = new JsonObject();
            v.addProperty("id", s(d, "id"));
            v.addProperty("value", s(d, "name"));
            gprs.add(v);
            if (!s(d, "sim_number").isEmpty()) sms.add(v.deepCopy());
            for (JsonObject c : objects(commands(d)))
                if (seen.add(s(c, "type"))) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", s(c, "type"));
                    t.addProperty("value", s(c, "type"));
                    t.addProperty("title", s(c, "title"));
                    types.add(t);
                }
        }
        o.add("devices_sms", sms);
        o.add("devices_gprs", gprs);
        o.add("sms_templates", data.has("sms_templates") ? data.get("sms_templates").deepCopy() : new JsonArray());
        o.add("gprs_templates", data.has("gprs_templates") ? data.get("gprs_templates").deepCopy() : new JsonArray());
        o.add("commands", types);
        JsonArray units = new JsonArray();
        for (String u : new String[]{"second", "minute", "hour"}) {
            JsonObject t = new JsonObject();
            t.addProperty("id", u);
            t.addProperty("value", u);
            t.addProperty("title", u.substring(0, 1).toUpperCase() + u.substring(1) + "s");
            units.add(t);
        }
        o.add("units", units);
        o.add("number_index", new JsonArray());
        o.add("actions", new JsonArray());
        o.add("device_id", JsonNull.INSTANCE);
        o.add("command_schedules", new JsonArray());
        return o;
    }

    private JsonObject sendGprs(StubServer.Req r) {
        JsonObject d = device(num(r, "device_id"));
        String type = required(r, "type");
        JsonObject command = null;
        for (JsonObject c : objects(commands(d))) if (s(c, "type").equals(type)) command = c;
        if (command == null) throw new Fail(422, "Command " + type + " is not supported by " + s(d, "name") + ".", "type");
        JsonObject values = new JsonObject();
        if (command.has("attributes") && command.get("attributes").isJsonArray())
            for (JsonObject at : objects(command.getAsJsonArray("attributes"))) {
                String name = s(at, "name"), v = r.p(name) != null ? r.p(name) : s(at, "default");
                if (v.isEmpty()) throw new Fail(422, "The " + s(at, "title") + " field is required.", name);
                if (s(at, "type").equals("select")) {
                    boolean known = false;
                    for (JsonObject option : objects(at.getAsJsonArray("options"))) known |= s(option, "id").equals(v);
                    if (!known) throw new Fail(422, "The selected " + s(at, "title") + " is invalid.", name);
                }
                values.addProperty(name, v);
            }
        JsonObject sent = create("commands_sent");
        sent.addProperty("device_id", i(d, "id"));
        sent.addProperty("channel", "gprs");
        sent.addProperty("type", type);
        sent.add("attributes", values);
        sent.addProperty("time", fmt(now()));
        if (type.equals("engineStop") || type.equals("engineResume")) d.addProperty("blocked", type.equals("engineStop"));
        JsonObject o = ok(i(sent, "id"));
        o.addProperty("message", "Command sent to " + s(d, "name") + ".");
        return o;
    }

    private JsonObject sendSms(StubServer.Req r) {
        String message = required(r, "message");
        List<String> ids = r.list("devices");
        if (ids.isEmpty()) throw new Fail(422, "The devices field is required.", "devices");
        JsonArray to = new JsonArray();
        for (String id : ids) {
            JsonObject d = device(number("devices", id));
            if (s(d, "sim_number").isEmpty()) throw new Fail(422, s(d, "name") + " has no SIM number.", "devices");
            to.add(s(d, "sim_number"));
        }
        JsonObject sent = create("commands_sent");
        sent.addProperty("channel", "sms");
        sent.addProperty("message", message);
        sent.add("devices", ids(r, "devices", "devices"));
        sent.add("phones", to);
        sent.addProperty("time", fmt(now()));
        return ok(i(sent, "id"));
    }

    private JsonObject smsTemplates(StubServer.Req r) {
        int page = r.p("page") == null ? 1 : Math.max(1, num(r, "page"));
        JsonObject wrapper = new JsonObject();
        wrapper.add("user_sms_templates", page(all("sms_templates"), page, 50, false, t -> {
            JsonObject o = t.deepCopy();
            o.addProperty("user_id", i(r.user, "id"));
            if (!o.has("created_at")) o.addProperty("created_at", "");
            if (!o.has("updated_at")) o.addProperty("updated_at", "");
            return o;
        }));
        JsonObject o = ok();
        o.add("items", wrapper);
        return o;
    }

    // ---------------------------------------------------------------- POIs and sharing

    private JsonObject pois(StubServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : all("pois")) {
            JsonObject o = p.deepCopy();
            JsonObject c = new JsonObject();
            c.addProperty("lat", dbl(p, "lat"));
            c.addProperty("lng", dbl(p, "lng"));
            o.remove("lat");
            o.remove("lng");
            o.addProperty("coordinates", c.toString());
            o.addProperty("active", String.valueOf(i(p, "active")));
            o.addProperty("user_id", i(r.user, "id"));
            JsonObject icon = findOr("map_icons", i(p, "map_icon_id"));
            if (icon != null) {
                icon = icon.deepCopy();
                icon.addProperty("url", r.base + s(icon, "path"));
            }
            o.add("map_icon", icon == null ? JsonNull.INSTANCE : icon);
            list.add(o);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("mapIcons", list);
        JsonObject o = ok();
        o.add("items", wrapper);
        return o;
    }

    private JsonObject share(StubServer.Req r) {
        JsonObject s = new JsonObject();
        s.addProperty("name", required(r, "name"));
        s.addProperty("active", !"0".equals(r.p("active")));
        s.add("devices", ids(r, "devices", "devices"));
        if (s.getAsJsonArray("devices").size() == 0) throw new Fail(422, "The devices field is required.", "devices");
        String by = r.p("expiration_by") == null ? "none" : r.p("expiration_by");
        if (by.equals("duration")) {
            int minutes = num(r, "duration");
            if (minutes <= 0) throw new Fail(422, "The duration must be at least 1.", "duration");
            s.addProperty("expires_at", now() + minutes * 60L);
        }
        s.addProperty("hash", token(16));
        JsonObject stored = create("sharing");
        for (String k : s.keySet()) stored.add(k, s.get(k));
        JsonObject o = ok(i(stored, "id"));
        o.addProperty("url", r.base + "sharing/" + s(stored, "hash"));
        return o;
    }

    // ---------------------------------------------------------------- tasks

    private JsonObject tasks(StubServer.Req r) {
        int device = r.p("search_device_id") == null ? 0 : num(r, "search_device_id");
        int status = r.p("search_task_status") == null ? 0 : num(r, "search_task_status");
        String from = str(r.p("search_time_from")), to = str(r.p("search_time_to")), invoice = str(r.p("search_invoice_number"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : all("tasks")) {
            String time = s(t, "pickup_time_from");
            if ((device == 0 || i(t, "device_id") == device) && (status == 0 || i(t, "status") == status)
                    && (from.isEmpty() || ts(time) >= ts(from)) && (to.isEmpty() || ts(time) <= ts(to))
                    && s(t, "invoice_number").toLowerCase().contains(invoice.toLowerCase())) list.add(t);
        }
        int page = r.p("page") == null ? 1 : Math.max(1, num(r, "page"));
        JsonObject o = ok();
        o.add("items", page(list, page, 20, false, this::taskJson));
        return o;
    }

    private JsonObject taskJson(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject d = findOr("devices", i(t, "device_id"));
        o.addProperty("device_name", d == null ? "" : s(d, "name"));
        return o;
    }

    /** add_task (a new task) and edit_task/{id}: the fields sent replace the stored ones. */
    private JsonObject task(StubServer.Req r, JsonObject t) {
        boolean added = !t.has("title");
        JsonObject copy = t.deepCopy();
        for (String k : TASK_FIELDS) if (r.p(k) != null) copy.addProperty(k, r.p(k).trim());
        for (String k : new String[]{"device_id", "priority", "status"}) if (r.p(k) != null) copy.addProperty(k, number(k, r.p(k)));
        if (!copy.has("status")) copy.addProperty("status", 1);
        if (!copy.has("priority")) copy.addProperty("priority", 1);
        try {
            for (String k : new String[]{"title", "pickup_address", "delivery_address", "pickup_time_from", "delivery_time_from"})
                if (s(copy, k).isEmpty()) throw new Fail(422, "The " + k.replace('_', ' ') + " field is required.", k);
            device(i(copy, "device_id"));
            find("task_statuses", i(copy, "status"), "Status");
            find("task_priorities", i(copy, "priority"), "Priority");
        } catch (Fail f) {
            if (added) arr("tasks").remove(t);
            throw f.code == 404 ? new Fail(422, f.getMessage(), null) : f;
        }
        for (String k : copy.keySet()) t.add(k, copy.get(k));
        t.addProperty("user_id", i(r.user, "id"));
        if (!t.has("created_at")) t.addProperty("created_at", fmt(now()));
        t.addProperty("updated_at", fmt(now()));
        return taskJson(t);
    }

    // ---------------------------------------------------------------- services and checklists

    private JsonObject services(StubServer.Req r) {
        JsonObject d = device(Integer.parseInt(seg(r, 1)));
        if (seg(r, 2).equals("create_data")) {
            JsonObject o = ok();
            o.addProperty("device_id", s(d, "id"));
            o.addProperty("odometer_value", s(d, "odometer"));
            o.addProperty("engine_hours_value", s(d, "engine_hours"));
            JsonObject by = new JsonObject();
            by.addProperty("odometer", "Odometer");
            by.addProperty("engine_hours", "Engine hours");
            by.addProperty("days", "Days");
            o.add("expiration_by", by);
            return o;
        }
        if (r.method.equals("POST")) {
            JsonObject sv = new JsonObject();
            sv.addProperty("device_id", i(d, "id"));
            editService(sv, r);
            JsonObject stored = create("services");
            for (String k : sv.keySet()) stored.add(k, sv.get(k));
            stored.addProperty("user_id", i(r.user, "id"));
            return ok(i(stored, "id"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sv : all("services")) if (i(sv, "device_id") == i(d, "id")) list.add(sv);
        JsonObject page = page(list, 1, Math.max(1, list.size()), false, this::serviceJson);
        JsonObject o = ok();
        o.add("data", page.remove("data"));
        o.add("pagination", page);
        return o;
    }

    private JsonObject service(StubServer.Req r) {
        int id = Integer.parseInt(seg(r, 1));
        if (r.method.equals("DELETE")) {
            destroy("services", id, "Service");
            all("checklists").stream().filter(c -> i(c, "service_id") == id).forEach(c -> arr("checklists").remove(c));
            return ok();
        }
        editService(find("services", id, "Service"), r);
        return ok(id);
    }

    private void editService(JsonObject sv, StubServer.Req r) {
        JsonObject copy = sv.deepCopy();
        for (String k : SERVICE_FIELDS) if (r.p(k) != null) copy.addProperty(k, r.p(k).trim());
        for (String k : new String[]{"interval", "trigger_event_left"}) copy.addProperty(k, number(k, s(copy, k).isEmpty() ? "0" : s(copy, k)));
        copy.addProperty("renew_after_expiration", s(copy, "renew_after_expiration").matches("1|true"));
        if (s(copy, "name").isEmpty()) throw new Fail(422, "The name field is required.", "name");
        if (!s(copy, "expiration_by").matches("odometer|engine_hours|days"))
            throw new Fail(422, "The selected expiration by is invalid.", "expiration_by");
        if (i(copy, "interval") <= 0) throw new Fail(422, "The interval must be at least 1.", "interval");
        if (s(copy, "expiration_by").equals("days") ? ts(s(copy, "last_service")) == 0 : !s(copy, "last_service").matches("\\d+(\\.\\d+)?"))
            throw new Fail(422, "The last service is invalid.", "last_service");
        if (s(copy, "expiration_by").equals("days")) copy.addProperty("last_service", fmt(ts(s(copy, "last_service"))).substring(0, 10));
        for (String k : new String[]{"email", "mobile_phone", "description"}) if (!copy.has(k)) copy.addProperty(k, "");
        for (String k : copy.keySet()) sv.add(k, copy.get(k));
    }

    /** A service with its expiry worked out from the device's odometer, engine hours or today's date. */
    private JsonObject serviceJson(JsonObject sv) {
        JsonObject o = sv.deepCopy();
        JsonObject d = findOr("devices", i(sv, "device_id"));
        String by = s(sv, "expiration_by");
        int interval = i(sv, "interval"), trigger = i(sv, "trigger_event_left");
        long left;
        String expires, value;
        if (by.equals("days")) {
            LocalDate due = LocalDate.parse(fmt(ts(s(sv, "last_service"))).substring(0, 10)).plusDays(interval);
            left = ChronoUnit.DAYS.between(LocalDate.now(), due);
            expires = due.toString();
            o.addProperty("expires_date", expires);
            o.addProperty("remind_date", due.minusDays(trigger).toString());
            value = left < 0 ? "Expired " + expires : "Expires " + expires + " (" + left + " days left)";
        } else {
            String unit = by.equals("odometer") ? " km" : " h";
            double due = Double.parseDouble(s(sv, "last_service")) + interval;
            left = Math.round(due - (d == null ? 0 : dbl(d, by)));
            expires = Math.round(due) + unit;
            o.add("expires_date", JsonNull.INSTANCE);
            o.add("remind_date", JsonNull.INSTANCE);
            value = left <= 0 ? "Expired at " + expires : left + unit + " left";
        }
        o.addProperty("expires", expires);
        o.addProperty("remind", left);
        o.addProperty("expired", by.equals("days") ? left < 0 : left <= 0);
        o.addProperty("event_sent", left <= trigger);
        o.addProperty("value", value);
        return o;
    }

    private Object checklists(StubServer.Req r) {
        String a = seg(r, 1);
        if (a.equals("templates")) return templates(r);
        if (a.equals("qr_code")) return StubServer.qr("device " + s(device(Integer.parseInt(seg(r, 3))), "imei"));
        if (a.isEmpty() && r.method.equals("DELETE")) return destroy("checklists", num(r, "id"), "Checklist");
        int serviceId = Integer.parseInt(a);
        find("services", serviceId, "Service");
        if (r.method.equals("POST")) {
            JsonObject template = find("checklist_templates", num(r, "template_id"), "Template");
            JsonObject c = create("checklists");
            c.addProperty("template_id", i(template, "id"));
            c.addProperty("service_id", serviceId);
            c.addProperty("name", s(template, "name"));
            c.addProperty("type", i(template, "type"));
            JsonArray rows = new JsonArray();
            for (JsonObject tr : objects(template.getAsJsonArray("rows"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", seq++);
                row.addProperty("checklist_id", i(c, "id"));
                row.addProperty("template_row_id", i(tr, "id"));
                row.addProperty("activity", s(tr, "activity"));
                row.addProperty("completed", false);
                row.add("images", new JsonArray());
                row.add("completed_at", JsonNull.INSTANCE);
                rows.add(row);
            }
            c.add("rows", rows);
            c.add("signature", JsonNull.INSTANCE);
            c.add("completed_at", JsonNull.INSTANCE);
            return ok(i(c, "id"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all("checklists")) if (i(c, "service_id") == serviceId) list.add(c);
        JsonObject page = page(list, 1, Math.max(1, list.size()), false, c -> {
            JsonObject o = c.deepCopy();
            for (JsonObject row : objects(o.getAsJsonArray("rows")))
                for (JsonObject image : objects(row.getAsJsonArray("images"))) image.addProperty("url", r.base + s(image, "path"));
            return o;
        });
        JsonObject o = ok();
        o.add("data", page.remove("data"));
        o.add("pagination", page);
        return o;
    }

    private JsonObject checklistRow(StubServer.Req r) {
        int id = Integer.parseInt(seg(r, 1));
        String action = seg(r, 2);
        for (JsonObject c : all("checklists"))
            for (JsonObject row : objects(c.getAsJsonArray("rows"))) {
                if (action.equals("image")) {
                    Iterator<JsonElement> it = row.getAsJsonArray("images").iterator();
                    while (it.hasNext()) {
                        JsonObject image = it.next().getAsJsonObject();
                        if (i(image, "id") == id) {
                            it.remove();
                            files.remove(s(image, "path"));
                            return ok(id);
                        }
                    }
                    continue;
                }
                if (i(row, "id") != id) continue;
                if (action.equals("status")) {
                    boolean done = num(r, "completed") == 1;
                    row.addProperty("completed", done);
                    row.addProperty("completed_at", done ? fmt(now()) : null);
                    return ok(id);
                }
                if (action.equals("file")) {
                    String file = required(r, "file");
                    byte[] bytes;
                    try {
                        bytes = Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1));
                    } catch (IllegalArgumentException e) {
                        throw new Fail(422, "The file must be a base64 encoded image.", "file");
                    }
                    JsonObject image = new JsonObject();
                    image.addProperty("id", seq++);
                    image.addProperty("checklist_id", i(c, "id"));
                    image.addProperty("row_id", id);
                    image.addProperty("path", "images/checklists/" + i(image, "id") + ".png");
                    image.addProperty("checklist_history_id", 0);
                    row.getAsJsonArray("images").add(image);
                    files.put(s(image, "path"), bytes);
                    JsonObject o = ok();
                    JsonObject shown = image.deepCopy();
                    shown.addProperty("url", r.base + s(image, "path"));
                    o.add("data", shown);
                    return o;
                }
            }
        throw new Fail(404, (action.equals("image") ? "Image" : "Checklist row") + " not found.");
    }

    private JsonObject sign(StubServer.Req r) {
        JsonObject c = find("checklists", Integer.parseInt(seg(r, 1)), "Checklist");
        c.addProperty("signature", required(r, "signature"));
        c.addProperty("completed_at", fmt(now()));
        return ok(i(c, "id"));
    }

    private JsonObject templates(StubServer.Req r) {
        if (r.method.equals("DELETE")) return destroy("checklist_templates", num(r, "id"), "Template");
        if (r.method.equals("GET")) {
            List<JsonObject> list = all("checklist_templates");
            JsonObject page = page(list, 1, Math.max(1, list.size()), false, JsonObject::deepCopy);
            JsonObject o = ok();
            o.add("data", page.remove("data"));
            o.add("pagination", page);
            return o;
        }
        String name = required(r, "name");
        int type = num(r, "type");
        JsonObject t = r.method.equals("POST") ? null : find("checklist_templates", Integer.parseInt(seg(r, 2)), "Template");
        JsonArray rows = new JsonArray();
        if (t != null)
            for (JsonObject row : objects(t.getAsJsonArray("rows"))) {
                String v = r.p("rows[" + i(row, "id") + "]");
                if (v == null) continue;
                row.addProperty("activity", v);
                rows.add(row);
            }
        if (t == null) t = create("checklist_templates");
        for (String activity : r.list("rows[new]")) {
            if (activity.trim().isEmpty()) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", seq++);
            row.addProperty("template_id", i(t, "id"));
            row.addProperty("activity", activity.trim());
            rows.add(row);
        }
        t.addProperty("name", name);
        t.addProperty("type", type);
        t.add("rows", rows);
        return ok(i(t, "id"));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        return o;
    }

    private static JsonObject ok(int id) {
        JsonObject o = ok();
        o.addProperty("id", id);
        return o;
    }

    private JsonObject items(String key, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o.deepCopy());
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, a);
        JsonObject o = ok();
        o.add("items", wrapper);
        return o;
    }

    private JsonObject list(String key) {
        JsonObject o = ok();
        o.add("items", arr(key).deepCopy());
        return o;
    }

    /** One page (1-based) of a list, paginator style; with zeroBased the page numbers in the answer count from 0. */
    private static JsonObject page(List<JsonObject> list, int page, int perPage, boolean zeroBased,
                                   java.util.function.Function<JsonObject, JsonObject> show) {
        int last = Math.max(1, (list.size() + perPage - 1) / perPage), from = (page - 1) * perPage;
        JsonArray items = new JsonArray();
        for (int k = from; k < Math.min(list.size(), from + perPage); k++) items.add(show.apply(list.get(k)));
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.addProperty("per_page", perPage);
        o.addProperty("current_page", zeroBased ? page - 1 : page);
        o.addProperty("last_page", zeroBased ? last - 1 : last);
        o.add("next_page_url", JsonNull.INSTANCE);
        o.add("prev_page_url", JsonNull.INSTANCE);
        o.add("data", items);
        return o;
    }

    private JsonArray arr(String key) {
        if (!data.has(key) || !data.get(key).isJsonArray()) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    private List<JsonObject> all(String key) {
        return objects(arr(key));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject find(String key, int id, String what) {
        JsonObject o = findOr(key, id);
        if (o == null) throw new Fail(404, what + " " + id + " not found.");
        return o;
    }

    private JsonObject findOr(String key, int id) {
        for (JsonObject o : all(key)) if (i(o, "id") == id) return o;
        return null;
    }

    private JsonObject device(int id) {
        return find("devices", id, "Device");
    }

    private JsonObject create(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("id", seq++);
        arr(key).add(o);
        return o;
    }

    private JsonObject destroy(String key, int id, String what) {
        arr(key).remove(find(key, id, what));
        return ok(id);
    }

    private static String seg(StubServer.Req r, int k) {
        return r.seg.length > k ? r.seg[k] : "";
    }

    private static String required(StubServer.Req r, String k) {
        String v = r.p(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(422, "The " + k.replace('_', ' ') + " field is required.", k);
        return v.trim();
    }

    private static int num(StubServer.Req r, String k) {
        return number(k, required(r, k));
    }

    private static int number(String k, String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(422, "The " + k.replace('_', ' ') + " must be a number.", k);
        }
    }

    private static String str(String v) {
        return v == null ? "" : v.trim();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    private static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void fill(JsonObject o, JsonObject defaults) {
        for (String k : defaults.keySet()) if (!o.has(k)) o.add(k, defaults.get(k).deepCopy());
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) for (JsonElement v : e.getAsJsonArray()) max = Math.max(max, maxId(v));
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                max = Math.max(max, m.getKey().equals("id") && m.getValue().isJsonPrimitive() ? i(e.getAsJsonObject(), "id") : maxId(m.getValue()));
        return max;
    }

    /** Times in the data file may be relative to the start ("-90m", "-2h", "+1d"); they become "yyyy-MM-dd HH:mm:ss". */
    private static void absoluteTimes(JsonElement e, long start) {
        if (e.isJsonArray()) for (JsonElement v : e.getAsJsonArray()) absoluteTimes(v, start);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            JsonElement v = m.getValue();
            Matcher x = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? RELATIVE.matcher(v.getAsString()) : null;
            if (x != null && x.matches()) {
                long unit = x.group(3).equals("m") ? 60 : x.group(3).equals("h") ? 3600 : 86400;
                m.setValue(new JsonPrimitive(fmt(start + (x.group(1).equals("-") ? -1 : 1) * Long.parseLong(x.group(2)) * unit)));
            } else absoluteTimes(v, start);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String fmt(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).format(TIME);
    }

    /** Seconds of "yyyy-MM-dd[ HH:mm[:ss]]" in this machine's zone; 0 when empty or not a time. */
    private static long ts(String s) {
        if (s == null) return 0;
        String t = s.trim().length() == 10 ? s.trim() + " 00:00:00" : s.trim().length() == 16 ? s.trim() + ":00" : s.trim();
        try {
            return LocalDateTime.parse(t, TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String duration(long s) {
        if (s >= 86400) return s / 86400 + "d " + s % 86400 / 3600 + "h";
        if (s >= 3600) return s / 3600 + "h " + s % 3600 / 60 + "min";
        if (s >= 60) return s / 60 + "min " + s % 60 + "s";
        return Math.max(0, s) + "s";
    }

    private static double km(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(dbl(a, "lat")), la2 = Math.toRadians(dbl(b, "lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(dbl(b, "lng") - dbl(a, "lng"));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

}
