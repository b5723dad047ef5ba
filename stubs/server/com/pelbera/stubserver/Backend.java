/*
 * Part of the stand-in for the app's backend (see StubServer): the /api/v1/ endpoints. Accounts,
 * kid profiles, devices, tokens and each profile's data live in memory. Answers follow the shapes
 * the app's parsers read: {status, responseMessage, data}, status 1 = done (0 for
 * getProfileCounter_Command), refusals with an HTTP error code and "data": null unless the app
 * reads data from the error body (deviceLogin/loginWithGoogle's ask_profile_name answer).
 */
package com.pelbera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbera.stubserver.StubServer.Reply;
import com.pelbera.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Routes each request by its first path segment to a handler and keeps every account, profile,
 * device and token in three maps and one id counter, all reached only through the synchronized
 * handle. An account is found by its lower-cased email. A login binds a device serial to one
 * profile and gives it an apiAuthToken. authenticate then issues the data token that the tokens
 * map resolves back to the device, and most profile calls reach their profile from that token
 * through profileOf. Handlers refuse by throwing Refusal, whose ready reply handle returns.
 */
class Backend {

    /** The client key that Login and Register send in authenticate/{serial}/{key}. */
    static final String API_KEY = "YOUR_API_KEY";

    /**
     * Indexed by day - 1, so day 1 gives Sunday and day 7 gives Saturday; addEvent only keeps days
     * 1 to 7, so the index stays in range.
     */
    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /** setdevicedetails/{...}/{token}: the path values before the token, in the order SystemInfoService sends them. */
    private static final String[] DEVICE_DETAILS = {"battery_level", "install_date", "app_version", "os_version",
            "device_model", "mac_address", "local_ip", "cell_id", "device_admin_policy", "profile_counter"};

    /**
     * One per lower-cased email in accounts; its id comes from the shared nextId, like profiles,
     * events and records.
     */
    private static class Account {
        int id;
        String email;
        /**
         * Sixteen random bytes set only by deviceRegistration; an account made by loginWithGoogle
         * keeps salt and hash null, and deviceLogin refuses it on the null hash before the salt is
         * read.
         */
        byte[] salt;
        byte[] passwordHash; // null for an account made by Google sign-in
        String googleAccessToken;
        String passwordResetToken;
        /**
         * Kept in creation order; newProfile appends, and a login by name takes the last
         * case-insensitive match.
         */
        final List<Profile> profiles = new ArrayList<>();
    }

    private static class Profile {
        int id;
        Account account;
        String name;
        /**
         * newProfile callers pass 0 when age_group is missing or not a whole number, and 1 for
         * profile_type.
         */
        int ageGroup;
        int profileType;
        String pin;
        /**
         * Starts at 0 and is raised once per call by the handlers that change the pin, events,
         * schedule, shortcuts, wallpaper, settings, wipe details or app list; the history and
         * location stores leave it alone.
         */
        int counter;
        /**
         * Null until update-profile-schedule; getProfile then sends JSON null, and dailyTimeLimit
         * sends type 0 and an empty daily_limit.
         */
        JsonObject schedule;
        /**
         * The whole uploaded part, bytes included; getProfile reports only its file name.
         */
        Multipart.Part wallpaper;
        /**
         * mergeInto writes sent keys over these one top-level key at a time, leaving keys that
         * were not sent in place.
         */
        final JsonObject settings = new JsonObject();
        final JsonObject wipeDetails = new JsonObject();
        /**
         * One row per selected day; the rows of one add-profile-calendar-event call share a
         * group_id and are deleted together.
         */
        final List<JsonObject> events = new ArrayList<>();
        final List<JsonObject> shortcuts = new ArrayList<>();
        final List<JsonObject> applications = new ArrayList<>();
        final List<JsonObject> usageHistory = new ArrayList<>();
        final List<JsonObject> webHistory = new ArrayList<>();
        final List<JsonObject> phoneHistory = new ArrayList<>();
        final List<JsonObject> locations = new ArrayList<>();
    }

    /**
     * Keyed by serial in devices and made by device() on registration or login; nothing in this
     * class removes one, so a logout leaves the device bound to its profile.
     */
    private static class Device {
        String serial;
        Profile profile;
        String gcmToken;
        String apiAuthToken; // set by a login, cleared by logout
        String token;        // given by authenticate, used by every data call
        /**
         * Replaced whole by each setdevicedetails call.
         */
        JsonObject details;
        String provisionStatus;
        final List<JsonObject> logs = new ArrayList<>();
    }

    /**
     * Carries a finished reply up to handle; the four-argument super call turns off suppression
     * and stack-trace capture, so throwing one costs no stack walk.
     */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Refusal(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    /**
     * Data token to device, the inverse of Device.token: authenticate adds an entry, and a login
     * to another profile or a logout removes it, so each device has at most one live token.
     */
    private final Map<String, Device> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter for every id of every kind; on a fresh backend the first registration makes
     * account 1 and profile 2, and ids are unique across kinds but not consecutive within one.
     */
    private int nextId = 1;

    /**
     * For "authenticate/SER/KEY" name is authenticate and args is [SER, KEY]; an empty path gives
     * name "" and an empty args list (subList(0, 0)), which the default case answers with 404.
     * Only Refusal is caught here; any other runtime exception leaves handle.
     */
    synchronized Reply handle(Request r) {
        String name = r.path.isEmpty() ? "" : r.path.get(0);
        List<String> args = r.path.subList(Math.min(1, r.path.size()), r.path.size());
        try {
            switch (name) {
                // accounts, devices, tokens
                case "deviceRegistration": return deviceRegistration(params(r));
                case "deviceLogin": return deviceLogin(params(r));
                case "loginWithGoogle": return loginWithGoogle(params(r));
                case "checkForDeviceExist": return checkForDeviceExist(params(r));
                case "forgotPassword": return forgotPassword(params(r));
                case "ProfileDeviceAuth": return profileDeviceAuth(params(r));
                case "authenticate": return authenticate(args);
                case "getProfileCounter_Command": return profileCounter(tokenArg(args, r));
                case "logout": return logout(tokenArg(args, r));
                case "update-profile-pin": return updatePin(params(r));
                case "getProfile": return getProfile(tokenArg(args, r), params(r));
                // a profile's data
                case "profile-events-list": return eventsList(params(r));
                case "add-profile-calendar-event": return addEvent(params(r));
                case "delete-profile-calendar-event": return deleteEvent(params(r));
                case "update-profile-schedule": return updateSchedule(params(r));
                case "getDailyTimeLimit": return dailyTimeLimit(tokenArg(args, r), params(r));
                case "get-device-web-application-shortcuts": return getShortcuts(params(r));
                case "store-device-web-application-shortcuts": return storeShortcuts(params(r));
                case "delete-device-web-application-shortcuts": return deleteShortcut(params(r));
                case "update-profile-wallpaper": return updateWallpaper(r);
                case "delete-profile-wallpaper": return deleteWallpaper(params(r));
                case "update-kids-profile-setting": return mergeInto(params(r), true);
                case "update-kids-profile-wipe-details": return mergeInto(params(r), false);
                case "get-kids-user-payment-status": return paymentStatus(params(r));
                case "getProfileApplicationList": return applicationList(params(r));
                case "saveDeviceApplication": return saveApplications(params(r));
                case "store-application-usage-history": return storeUsage(params(r));
                case "get-application-usage-history": return listOf(params(r), "Application usage history.", p -> p.usageHistory);
                case "store-application-secure_web_browser-history": return storeWebHistory(params(r));
                case "get-application-secure_web_browser-history": return getWebHistory(params(r));
                case "savephoneHistory": return savePhoneHistory(params(r));
                case "setDeviceLocation": return setDeviceLocation(params(r));
                // Knox cloud calls
                case "deviceprofilelicences": return profileLicences(tokenArg(args, r));
                case "setdevicedetails": return setDeviceDetails(args);
                case "setdeviceprovisionstatus": return setProvisionStatus(args);
                case "setdevicelog": return setDeviceLog(args);
                // Answers without touching any state, as text with HTTP 200.
                case "register": return Reply.text(200, "Registration refused: the subscription code is not valid.");
                default: return Reply.error(404, 0, "Not found.");
            }
        } catch (Refusal refusal) {
            return refusal.reply;
        }
    }

    // ---- accounts and devices ----

    private Reply deviceRegistration(JsonObject o) {
        // str trims the value, then the email is lower-cased before both the required check and
        // the lookup.
        String email = str(o, "email").toLowerCase();
        String password = str(o, "password");
        String profileName = str(o, "profile_name");
        String serial = str(o, "device_serial_number");
        require(email, "email");
        require(password, "password");
        require(profileName, "profile name");
        require(serial, "device serial number");
        Device device = devices.get(serial);
        // The serial is checked before the email, so a registered device gets 409 even with a new
        // email; both checks run before anything is stored, so a refusal leaves no partial
        // account.
        if (device != null && device.profile != null) throw refuse(409, "Device already registered");
        if (accounts.containsKey(email)) throw refuse(422, "The email has already been taken.");
        Account account = new Account();
        account.id = nextId++;
        account.email = email;
        // A fresh salt per account, so equal passwords give different hashes.
        account.salt = new byte[16];
        random.nextBytes(account.salt);
        account.passwordHash = hash(account.salt, password);
        accounts.put(email, account);
        Profile profile = newProfile(account, profileName, intOf(o, "age_group", 0), intOf(o, "profile_type", 1));
        // Reuses a record for the serial that exists without a profile, else makes one.
        device = device(serial);
        device.profile = profile;
        // An empty device_gcm_token keeps the stored one.
        if (!str(o, "device_gcm_token").isEmpty()) device.gcmToken = str(o, "device_gcm_token");
        // No apiAuthToken is issued here, so authenticate refuses this device until it logs in.
        return ok("Registration successful. Please login to continue.", accountData(account, profile));
    }

    private Reply deviceLogin(JsonObject o) {
        String email = str(o, "email").toLowerCase();
        String password = str(o, "password");
        require(email, "email");
        require(password, "password");
        Account account = accounts.get(email);
        // An unknown email, a password-less account and a wrong password all give the same 401;
        // MessageDigest.isEqual compares the full hashes.
        if (account == null || account.passwordHash == null
                || !MessageDigest.isEqual(account.passwordHash, hash(account.salt, password))) {
            throw refuse(401, "We can`t find an account with this credentials.");
        }
        return login(o, account);
    }

    /** The Google token can't be checked with Google from here; it is required and kept with the account. */
    private Reply loginWithGoogle(JsonObject o) {
        String email = str(o, "email").toLowerCase();
        String googleToken = str(o, "google_access_token");
        require(email, "email");
        // A missing token is answered with 401, not the 422 that require gives.
        if (googleToken.isEmpty()) throw refuse(401, "Google sign-in failed.");
        Account account = accounts.get(email);
        // An unknown email makes an account with no salt or password hash, so it can only sign in
        // this way.
        if (account == null) {
            account = new Account();
            account.id = nextId++;
            account.email = email;
            accounts.put(email, account);
        }
        account.googleAccessToken = googleToken;
        return login(o, account);
    }

    /**
     * Picks the profile the device logs in to: a named one (made when the account has none of that
     * name), else the one whose id is sent, else the one the device already belongs to; with none,
     * asks for a profile (ask_profile_name 1 and the account's user_profiles).
     */
    private Reply login(JsonObject o, Account account) {
        String serial = str(o, "device_serial_number");
        require(serial, "device serial number");
        Device device = devices.get(serial);
        // A device bound to another account's profile is refused; an unbound device, or one bound
        // to this account, goes on.
        if (device != null && device.profile != null && device.profile.account != account) {
            throw refuse(409, "This device is not belongs to this account");
        }
        Profile profile = null;
        String profileName = str(o, "profile_name");
        String profileId = str(o, "profile_id");
        // A sent name takes precedence over profile_id; a name the account does not have creates
        // that profile, so a login can add profiles.
        if (!profileName.isEmpty()) {
            for (Profile p : account.profiles) {
                if (p.name.equalsIgnoreCase(profileName)) profile = p;
            }
            if (profile == null) {
                profile = newProfile(account, profileName, intOf(o, "age_group", 0), intOf(o, "profile_type", 1));
            }
        } else if (!profileId.isEmpty() && !profileId.equals("0")) {
            // An id that is not of this account gives null, which goes to the profile question
            // below and does not fall back to the device's own profile.
            profile = findProfile(account, profileId);
        } else if (device != null && device.profile != null) {
            profile = device.profile;
        }
        // The question is sent as HTTP 422 with status 0 and the account's profiles in data;
        // thrown as Refusal, it passes through handle unchanged.
        if (profile == null) {
            JsonArray list = new JsonArray();
            for (Profile p : account.profiles) list.add(profileJson(p));
            JsonObject data = new JsonObject();
            data.addProperty("ask_profile_name", 1);
            data.add("user_profiles", list);
            JsonObject body = new JsonObject();
            body.addProperty("status", 0);
            body.addProperty("responseMessage", "Select kid's profile or enter kid's details.");
            body.add("data", data);
            throw new Refusal(Reply.json(422, body));
        }
        // Made here when the serial is new; otherwise the record from the check above.
        device = device(serial);
        // Moving the device to another profile drops its old data token from tokens, so that token
        // stops resolving and the next authenticate issues a new one; a login to the same profile
        // keeps it.
        if (device.profile != profile && device.token != null) {
            tokens.remove(device.token); // a token belongs to one profile
            device.token = null;
        }
        device.profile = profile;
        if (!str(o, "device_gcm_token").isEmpty()) device.gcmToken = str(o, "device_gcm_token");
        // Every login replaces the previous apiAuthToken.
        device.apiAuthToken = newToken();
        JsonObject data = accountData(account, profile);
        data.addProperty("api_auth_token", device.apiAuthToken);
        data.addProperty("device_serial_number", serial);
        return ok("Login successfully.", data);
    }

    private Reply checkForDeviceExist(JsonObject o) {
        String serial = str(o, "serial_number");
        require(serial, "serial number");
        Device device = devices.get(serial);
        // An unknown or unbound serial gets an error body with HTTP 200 rather than a refusal
        // code.
        if (device == null || device.profile == null) return Reply.error(200, 0, "Device does not exist.");
        return ok("Device exist.", null);
    }

    /** No mail goes out from here: the reset token is only kept with the account. */
    private Reply forgotPassword(JsonObject o) {
        String email = str(o, "email").toLowerCase();
        require(email, "email");
        Account account = accounts.get(email);
        if (account == null) throw refuse(404, "We can`t find a user with that email address.");
        // Each request replaces the earlier reset token.
        account.passwordResetToken = newToken();
        return ok("We have emailed your password reset link.", null);
    }

    /** Whether a device belongs to the profile it names. */
    private Reply profileDeviceAuth(JsonObject o) {
        String serial = str(o, "device_serial_number");
        require(serial, "device serial number");
        Device device = devices.get(serial);
        if (device == null || device.profile == null) throw refuse(404, "Device does not exist.");
        String profileId = str(o, "profile_id");
        // A missing profile_id skips this check; the id is compared as text, so "07" does not
        // match profile 7.
        if (!profileId.isEmpty() && !profileId.equals(String.valueOf(device.profile.id))) {
            throw refuse(409, "This device is not belongs to this profile");
        }
        JsonObject data = accountData(device.profile.account, device.profile);
        data.addProperty("device_serial_number", serial);
        return ok("Device authenticated.", data);
    }

    /** authenticate/{serial}/{key}: a token for a device that is logged in, asked with the client key. */
    private Reply authenticate(List<String> args) {
        // A wrong number of segments is answered like an unknown path.
        if (args.size() != 2) return Reply.error(404, 0, "Not found.");
        // The key is checked before the serial, so a wrong key gets 401 whatever device is named.
        if (!args.get(1).equals(API_KEY)) throw refuse(401, "Invalid API key.");
        Device device = devices.get(args.get(0));
        // A registered device that has never logged in, or has logged out, has no apiAuthToken and
        // is refused.
        if (device == null || device.profile == null || device.apiAuthToken == null) {
            throw refuse(401, "Device is not logged in.");
        }
        // While the device keeps its token, repeated calls return the same one.
        if (device.token == null) {
            device.token = newToken();
            tokens.put(device.token, device);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.addProperty("responseMessage", "Authenticated.");
        // The token sits at the top level of the body, not under data.
        body.addProperty("token", device.token);
        return Reply.json(200, body);
    }

    /** Status 0 is the good answer here (Login/Register read it so). */
    private Reply profileCounter(String token) {
        Device device = tokens.get(token);
        // An unknown or missing token passes 1 where the other error replies pass 0, since for
        // this call 0 is the good status.
        if (device == null) return Reply.error(401, 1, "Invalid token.");
        JsonObject data = new JsonObject();
        data.addProperty("profile_id", device.profile.id);
        data.addProperty("profile_counter", device.profile.counter);
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        body.addProperty("responseMessage", "Profile counter.");
        body.add("data", data);
        return Reply.json(200, body);
    }

    private Reply logout(String token) {
        // deviceOf throws 401 for an unknown token before anything is cleared.
        Device device = deviceOf(token);
        tokens.remove(token);
        device.token = null;
        // Without apiAuthToken, authenticate refuses the device until it logs in again; its
        // profile binding stays.
        device.apiAuthToken = null;
        return ok("Logout successfully.", null);
    }

    private Reply updatePin(JsonObject o) {
        Profile p = profileOf(o);
        String pin = str(o, "pin");
        require(pin, "pin");
        p.pin = pin;
        p.counter++;
        return ok("Pin updated successfully.", null);
    }

    private Reply getProfile(String token, JsonObject o) {
        // The token comes from the last path segment when there is one, else from the query or
        // body (see tokenArg).
        Profile p = profileOf(deviceOf(token), o);
        JsonObject data = profileJson(p);
        // Copies, so the reply holds no reference into the stored objects.
        data.add("settings", p.settings.deepCopy());
        data.add("wipe_details", p.wipeDetails.deepCopy());
        data.add("schedule", p.schedule == null ? JsonNull.INSTANCE : p.schedule.deepCopy());
        // Gson's addProperty stores a null string as JSON null.
        data.addProperty("wallpaper", p.wallpaper == null ? null : p.wallpaper.fileName);
        return ok("Profile details.", data);
    }

    // ---- a profile's data ----

    private Reply eventsList(JsonObject o) {
        return ok("Events list.", array(profileOf(o).events));
    }

    /** One event row per selected day (1 = Sunday .. 7 = Saturday), sharing one group_id. */
    private Reply addEvent(JsonObject o) {
        Profile p = profileOf(o);
        String eventName = str(o, "event_name");
        String start = str(o, "start_time");
        String end = str(o, "end_time");
        require(eventName, "event name");
        require(start, "start time");
        require(end, "end time");
        // A LinkedHashSet drops repeats and keeps order: "2,2,9,x,3" gives days 2 and 3, since 9
        // is out of range and x is not a number.
        Set<Integer> days = new LinkedHashSet<>();
        JsonElement daysElement = o.get("days");
        List<String> dayValues = new ArrayList<>();
        // days may be sent as a JSON array or as one comma-separated string.
        if (daysElement != null && daysElement.isJsonArray()) {
            for (JsonElement e : daysElement.getAsJsonArray()) dayValues.add(e.getAsString());
        } else {
            for (String s : str(o, "days").split(",")) dayValues.add(s);
        }
        for (String s : dayValues) {
            try {
                int day = Integer.parseInt(s.trim());
                if (day >= 1 && day <= 7) days.add(day);
            } catch (NumberFormatException ignored) {
                // not a day number
            }
        }
        // Refused only when no value was a day from 1 to 7.
        if (days.isEmpty()) throw refuse(422, "The days field is required.");
        // The group id is drawn before the event ids: with nextId at 10 and days 2 and 3, the
        // group is "10" and the events are 11 and 12.
        String groupId = String.valueOf(nextId++);
        JsonArray added = new JsonArray();
        for (int day : days) {
            JsonObject event = new JsonObject();
            event.addProperty("id", nextId++);
            event.addProperty("profile_id", String.valueOf(p.id));
            event.addProperty("event_name", eventName);
            event.addProperty("days", day);
            event.addProperty("start_time", start);
            event.addProperty("end_time", end);
            event.addProperty("group_id", groupId);
            event.addProperty("day", DAY_NAMES[day - 1]);
            p.events.add(event);
            added.add(event);
        }
        // Raised once per call, however many days were added.
        p.counter++;
        return ok("Event added successfully.", added);
    }

    private Reply deleteEvent(JsonObject o) {
        Profile p = profileOf(o);
        String groupId = str(o, "group_id");
        require(groupId, "group id");
        // Removes every day row of the group at once; group_id is compared as text.
        if (!p.events.removeIf(e -> str(e, "group_id").equals(groupId))) throw refuse(404, "Event not found.");
        p.counter++;
        return ok("Event deleted successfully.", null);
    }

    private Reply updateSchedule(JsonObject o) {
        Profile p = profileOf(o);
        JsonObject schedule = new JsonObject();
        // A non-numeric type becomes 0; daily_limit is kept as the text sent.
        schedule.addProperty("type", intOf(o, "type", 0));
        schedule.addProperty("daily_limit", str(o, "daily_limit"));
        schedule.addProperty("updated_at", now());
        // Replaces the whole schedule; updated_at is the server's local time.
        p.schedule = schedule;
        p.counter++;
        return ok("Schedule updated successfully.", schedule);
    }

    private Reply dailyTimeLimit(String token, JsonObject o) {
        Profile p = profileOf(deviceOf(token), o);
        JsonObject data = new JsonObject();
        data.addProperty("profile_id", p.id);
        data.addProperty("type", p.schedule == null ? 0 : p.schedule.get("type").getAsInt());
        data.addProperty("daily_limit", p.schedule == null ? "" : p.schedule.get("daily_limit").getAsString());
        return ok("Daily time limit.", data);
    }

    private Reply getShortcuts(JsonObject o) {
        return ok("Web shortcuts.", array(profileOf(o).shortcuts));
    }

    /** Adds the sent shortcuts (one, or a list), replacing one with the same website_url. */
    private Reply storeShortcuts(JsonObject o) {
        Profile p = profileOf(o);
        int stored = 0;
        // Either the objects of the first list in the body or the body itself as one entry.
        for (JsonObject entry : entries(o)) {
            String url = str(entry, "website_url");
            if (url.isEmpty()) continue;
            JsonObject shortcut = null;
            for (JsonObject s : p.shortcuts) {
                // URLs match case-insensitively; if several match, the last one is updated.
                if (str(s, "website_url").equalsIgnoreCase(url)) shortcut = s;
            }
            // A new shortcut gets an id, the profile id and empty name and icon, which copyFields
            // below overwrites when they are sent.
            if (shortcut == null) {
                shortcut = new JsonObject();
                shortcut.addProperty("id", nextId++);
                shortcut.addProperty("profile_id", String.valueOf(p.id));
                shortcut.addProperty("website_name", "");
                shortcut.addProperty("website_icon", "");
                p.shortcuts.add(shortcut);
            }
            // Token, id and profile_id are not copied, so the server's ids stay; website_url is
            // stored as last sent, case included.
            copyFields(entry, shortcut);
            stored++;
        }
        // Refused only when no entry had a website_url.
        if (stored == 0) throw refuse(422, "The website url field is required.");
        p.counter++;
        return ok("Web shortcuts saved successfully.", array(p.shortcuts));
    }

    private Reply deleteShortcut(JsonObject o) {
        Profile p = profileOf(o);
        String id = str(o, "id");
        require(id, "id");
        // The id is compared as text; str turns a sent number 12 into "12", so it matches a stored
        // 12.
        if (!p.shortcuts.removeIf(s -> str(s, "id").equals(id))) throw refuse(404, "Web shortcut not found.");
        p.counter++;
        return ok("Web shortcut deleted successfully.", null);
    }

    /** Multipart parts: file (the image), profile_id, token. */
    private Reply updateWallpaper(Request r) {
        // Text parts become a JSON object so profileOf can read token and profile_id as it does
        // from a JSON body.
        Map<String, Multipart.Part> parts = Multipart.parse(r.contentType, r.body);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Multipart.Part> part : parts.entrySet()) {
            // Parts with a file name are left out of o; the image is looked up by its part name,
            // file, below.
            if (part.getValue().fileName == null) o.addProperty(part.getKey(), part.getValue().text());
        }
        Profile p = profileOf(o);
        Multipart.Part file = parts.get("file");
        // A file part with no bytes is refused like a missing one.
        if (file == null || file.data.length == 0) throw refuse(422, "The file field is required.");
        p.wallpaper = file;
        p.counter++;
        JsonObject data = new JsonObject();
        data.addProperty("profile_id", p.id);
        data.addProperty("wallpaper", file.fileName);
        data.addProperty("size", file.data.length);
        return ok("Wallpaper updated successfully.", data);
    }

    private Reply deleteWallpaper(JsonObject o) {
        Profile p = profileOf(o);
        // Deleting with no wallpaper stored gives 404 and leaves the counter as it is.
        if (p.wallpaper == null) throw refuse(404, "No wallpaper found.");
        p.wallpaper = null;
        p.counter++;
        return ok("Wallpaper deleted successfully.", null);
    }

    /** update-kids-profile-setting / update-kids-profile-wipe-details: the sent values replace the stored ones. */
    private Reply mergeInto(JsonObject o, boolean settings) {
        Profile p = profileOf(o);
        JsonObject target = settings ? p.settings : p.wipeDetails;
        // Copying into a fresh object first drops token, id and profile_id, so a body with only a
        // token counts as empty and gets 422.
        JsonObject sent = new JsonObject();
        copyFields(o, sent);
        if (sent.size() == 0) throw refuse(422, "Nothing to update.");
        // Top-level keys replace stored ones whole; a nested object sent under a key is not merged
        // with the stored one.
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) target.add(e.getKey(), e.getValue());
        p.counter++;
        // The reply is the whole merged object, not just the sent keys.
        return ok(settings ? "Profile settings updated successfully." : "Wipe details updated successfully.", target.deepCopy());
    }

    /** No payment is ever made here, so every profile is unpaid. */
    private Reply paymentStatus(JsonObject o) {
        Profile p = profileOf(o);
        JsonObject data = new JsonObject();
        data.addProperty("profile_id", p.id);
        data.addProperty("payment_status", 0);
        data.addProperty("is_paid", 0);
        JsonObject body = new JsonObject();
        // Sent as HTTP 200 with status 0, so a caller that takes status 1 as success reads it as
        // no payment.
        body.addProperty("status", 0);
        body.addProperty("responseMessage", "No payment found for this profile.");
        body.add("data", data);
        return Reply.json(200, body);
    }

    /** The apps the device uploaded, by category (data.categories[]{name, data[]}), optionally filtered. */
    private Reply applicationList(JsonObject o) {
        Profile p = profileOf(o);
        // Each filter must equal the stored value as text; an empty filter keeps every app. With
        // added_to_dashboard "1", only apps whose flag became 1 are listed.
        String added = str(o, "added_to_dashboard");
        String type = str(o, "device_application_type");
        // Case-insensitive keys sort the categories and put "Games" and "games" in one group,
        // named by the spelling seen first.
        Map<String, JsonArray> byCategory = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject app : p.applications) {
            if (!added.isEmpty() && !str(app, "added_to_dashboard").equals(added)) continue;
            if (!type.isEmpty() && !str(app, "device_application_type").equals(type)) continue;
            byCategory.computeIfAbsent(str(app, "device_application_category"), k -> new JsonArray()).add(app.deepCopy());
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("name", e.getKey());
            category.add("data", e.getValue());
            categories.add(category);
        }
        JsonObject data = new JsonObject();
        data.add("categories", categories);
        return ok("Application list.", data);
    }

    /**
     * The device's app list (the first list in the body) replaces the stored one. Each app is read
     * under its device_application_* name or the plain / AppModel name.
     */
    private Reply saveApplications(JsonObject o) {
        Profile p = profileOf(o);
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject e : entries(o)) {
            // An entry without a package name under any of these keys is skipped.
            String pkg = first(e, "device_application_package_name", "package_name", "packageDetails");
            if (pkg.isEmpty()) continue;
            JsonObject app = new JsonObject();
            app.addProperty("id", nextId++);
            app.addProperty("device_application_package_name", pkg);
            app.addProperty("device_application_name", first(e, "device_application_name", "app_name", "app_name_str", "appName"));
            app.addProperty("device_application_category", first(e, "device_application_category", "category", "app_category", "appCategory"));
            app.addProperty("device_application_additional_info", first(e, "device_application_additional_info", "additional_info", "appInfo"));
            app.addProperty("device_application_date_installed", first(e, "device_application_date_installed", "date_installed", "dateInstalled"));
            app.addProperty("device_application_sdk_version", first(e, "device_application_sdk_version", "sdk_version", "targetSdk"));
            app.addProperty("device_application_version", first(e, "device_application_version", "version", "appVersion"));
            // flag turns "true" into 1, "false" or other text into 0, and keeps a number as sent;
            // for is_app_locked, "true" gives 2.
            app.addProperty("device_application_type", flag(first(e, "device_application_type", "isSystemApp"), 1));
            app.addProperty("added_to_dashboard", flag(first(e, "added_to_dashboard", "isSelected"), 1));
            app.addProperty("is_app_locked", flag(first(e, "is_app_locked", "isLocked"), 2));
            // grid_row is read when that key is present, else row; either missing or not numeric
            // gives 0.
            app.addProperty("grid_row", intOf(e, e.has("grid_row") ? "grid_row" : "row", 0));
            app.addProperty("grid_column", intOf(e, e.has("grid_column") ? "grid_column" : "column", 0));
            apps.add(app);
        }
        if (apps.isEmpty()) throw refuse(422, "The applications field is required.");
        // The old list is replaced only after at least one entry was read, so an upload with no
        // usable app leaves it in place.
        p.applications.clear();
        p.applications.addAll(apps);
        p.counter++;
        JsonObject data = new JsonObject();
        data.addProperty("count", apps.size());
        return ok("Applications saved successfully.", data);
    }

    /** {token, device_serial_number, applications[]{package_name, app_name_str, open_date, start_time, end_time, usage_time}} */
    private Reply storeUsage(JsonObject o) {
        Profile p = profileOf(o);
        int stored = 0;
        for (JsonObject e : entries(o)) {
            // Entries without package_name are skipped.
            if (str(e, "package_name").isEmpty()) continue;
            JsonObject record = new JsonObject();
            record.addProperty("id", nextId++);
            record.addProperty("profile_id", String.valueOf(p.id));
            // The serial comes from the top level of the body, not from each entry.
            record.addProperty("device_serial_number", str(o, "device_serial_number"));
            // All six keys are always stored, as empty text when not sent.
            for (String key : new String[]{"package_name", "app_name_str", "open_date", "start_time", "end_time", "usage_time"}) {
                record.addProperty(key, str(e, key));
            }
            p.usageHistory.add(record);
            stored++;
        }
        if (stored == 0) throw refuse(422, "The applications field is required.");
        return ok("Application usage history saved successfully.", null);
    }

    private Reply storeWebHistory(JsonObject o) {
        Profile p = profileOf(o);
        int stored = 0;
        for (JsonObject e : entries(o)) {
            // The first non-empty of these names is taken as the address.
            String url = first(e, "domain_url", "url", "link", "linkStr", "link_str");
            if (url.isEmpty()) continue;
            JsonObject record = new JsonObject();
            // Copied first, so the server's id, profile_id and the chosen domain_url then
            // overwrite any sent values.
            copyFields(e, record);
            record.addProperty("id", nextId++);
            record.addProperty("profile_id", String.valueOf(p.id));
            record.addProperty("domain_url", url);
            p.webHistory.add(record);
            stored++;
        }
        if (stored == 0) throw refuse(422, "The domain url field is required.");
        return ok("Browser history saved successfully.", null);
    }

    /** Each visited address once, in the order first visited (data[].domain_url). */
    private Reply getWebHistory(JsonObject o) {
        Profile p = profileOf(o);
        Set<String> seen = new LinkedHashSet<>();
        JsonArray data = new JsonArray();
        for (JsonObject record : p.webHistory) {
            // Compared lower-cased, first record kept: "A.com" then "a.com" gives one row, the
            // first.
            if (seen.add(str(record, "domain_url").toLowerCase())) data.add(record.deepCopy());
        }
        return ok("Browser history.", data);
    }

    private Reply savePhoneHistory(JsonObject o) {
        Profile p = profileOf(o);
        int stored = 0;
        for (JsonObject e : entries(o)) {
            JsonObject record = new JsonObject();
            copyFields(e, record);
            // An entry holding only token, id or profile_id copies nothing and is skipped.
            if (record.size() == 0) continue;
            record.addProperty("id", nextId++);
            p.phoneHistory.add(record);
            stored++;
        }
        if (stored == 0) throw refuse(422, "No phone history sent.");
        JsonObject data = new JsonObject();
        data.addProperty("count", stored);
        return ok("Phone history saved successfully.", data);
    }

    private Reply setDeviceLocation(JsonObject o) {
        // Here the token is read only from the body or query, not from the path.
        Device device = deviceOf(str(o, "token"));
        Profile p = profileOf(device, o);
        JsonObject last = null;
        for (JsonObject e : entries(o)) {
            // Entries missing either coordinate are skipped.
            if (str(e, "latitude").isEmpty() || str(e, "longitude").isEmpty()) continue;
            last = new JsonObject();
            last.addProperty("id", nextId++);
            last.addProperty("device_serial_number", device.serial);
            last.addProperty("latitude", str(e, "latitude"));
            last.addProperty("longitude", str(e, "longitude"));
            last.addProperty("created_at", now());
            // Every valid entry is stored; the reply holds only the last.
            p.locations.add(last);
        }
        if (last == null) throw refuse(422, "The latitude and longitude fields are required.");
        return ok("Location saved successfully.", last);
    }

    // ---- Knox cloud calls (values in the path, token last) ----

    /** The licences of the token's profile: none is ever granted here. */
    private Reply profileLicences(String token) {
        // Called only for its 401 on an unknown token.
        deviceOf(token);
        return Reply.json(200, new JsonArray());
    }

    private Reply setDeviceDetails(List<String> args) {
        // The token is the last segment; with no segments the empty token gets 401.
        Device device = deviceOf(args.isEmpty() ? "" : args.get(args.size() - 1));
        JsonObject details = new JsonObject();
        // Every segment but the last is a detail value.
        for (int i = 0; i < args.size() - 1; i++) {
            details.addProperty(i < DEVICE_DETAILS.length ? DEVICE_DETAILS[i] : "value_" + i, args.get(i));
        }
        details.addProperty("updated_at", now());
        device.details = details;
        return ok("Device details saved.", details);
    }

    private Reply setProvisionStatus(List<String> args) {
        // Segments are the status, then the token.
        if (args.size() != 2) return Reply.error(404, 0, "Not found.");
        Device device = deviceOf(args.get(1));
        device.provisionStatus = args.get(0);
        return ok("Provision status saved.", null);
    }

    private Reply setDeviceLog(List<String> args) {
        // Segments are serial, log, result and token; the logged serial is stored as sent and not
        // compared with the token's device.
        if (args.size() != 4) return Reply.error(404, 0, "Not found.");
        Device device = deviceOf(args.get(3));
        JsonObject log = new JsonObject();
        log.addProperty("device_serial_number", args.get(0));
        log.addProperty("log", args.get(1));
        log.addProperty("result", args.get(2));
        log.addProperty("created_at", now());
        device.logs.add(log);
        return ok("Device log saved.", null);
    }

    // ---- helpers ----

    private Reply listOf(JsonObject o, String message, java.util.function.Function<Profile, List<JsonObject>> list) {
        return ok(message, array(list.apply(profileOf(o))));
    }

    private Device deviceOf(String token) {
        // A null or empty token gets 401 without a map lookup.
        Device device = token == null || token.isEmpty() ? null : tokens.get(token);
        if (device == null) throw refuse(401, "Unauthenticated.");
        return device;
    }

    private Profile profileOf(JsonObject o) {
        return profileOf(deviceOf(str(o, "token")), o);
    }

    /** The profile named by profile_id (it must be of the token's account), else the token's own. */
    private Profile profileOf(Device device, JsonObject o) {
        String profileId = str(o, "profile_id");
        // An empty or "0" profile_id means the token's own profile.
        if (profileId.isEmpty() || profileId.equals("0")) return device.profile;
        // Only profiles of the token's account can be reached; another account's id gives 404.
        Profile profile = findProfile(device.profile.account, profileId);
        if (profile == null) throw refuse(404, "Profile not found.");
        return profile;
    }

    private static Profile findProfile(Account account, String profileId) {
        for (Profile p : account.profiles) {
            // Ids are compared as text, as sent.
            if (String.valueOf(p.id).equals(profileId)) return p;
        }
        return null;
    }

    private Profile newProfile(Account account, String name, int ageGroup, int profileType) {
        Profile profile = new Profile();
        profile.id = nextId++;
        profile.account = account;
        profile.name = name;
        profile.ageGroup = ageGroup;
        profile.profileType = profileType;
        // Appended, so the account's profile list keeps creation order.
        account.profiles.add(profile);
        return profile;
    }

    private Device device(String serial) {
        return devices.computeIfAbsent(serial, s -> {
            Device d = new Device();
            d.serial = s;
            return d;
        });
    }

    private static JsonObject profileJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        // The id is sent as a number under id and as text under profile_id.
        o.addProperty("profile_id", String.valueOf(p.id));
        o.addProperty("profile_name", p.name);
        o.addProperty("age_group", p.ageGroup);
        o.addProperty("profile_type", p.profileType);
        o.addProperty("user_id", p.account.id);
        o.addProperty("profile_counter", p.counter);
        return o;
    }

    /** user_profiles[0] is the profile in question (the app reads getUserProfiles().get(0).getId()). */
    private static JsonObject accountData(Account account, Profile profile) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", account.id);
        data.addProperty("email", account.email);
        JsonArray profiles = new JsonArray();
        profiles.add(profileJson(profile));
        data.add("user_profiles", profiles);
        return data;
    }

    /** Body JSON object plus the query values. */
    private static JsonObject params(Request r) {
        JsonObject o = new JsonObject();
        // The body is read as UTF-8 and trimmed, so a body of only whitespace counts as empty.
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        // Multipart bodies are not parsed here; updateWallpaper reads them through Multipart.
        if (!text.isEmpty() && !r.contentType.startsWith("multipart/")) {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                // Any parse error, and below any body that is not a JSON object, gets 400.
                throw refuse(400, "Invalid request body.");
            }
            if (!parsed.isJsonObject()) throw refuse(400, "Invalid request body.");
            o = parsed.getAsJsonObject();
        }
        // Query values are added after the body, so a query key overwrites a body key of the same
        // name, as text.
        for (Map.Entry<String, String> q : r.query.entrySet()) o.addProperty(q.getKey(), q.getValue());
        return o;
    }

    /** A token sent as the last path segment (@Url calls), else as the token value. */
    private static String tokenArg(List<String> args, Request r) {
        // A path segment takes precedence: for logout/abc?token=xyz the token is "abc".
        if (!args.isEmpty()) return args.get(args.size() - 1);
        String token = r.query.get("token");
        // With no token in the query, the body is parsed again for it.
        return token == null ? str(params(r), "token") : token;
    }

    /** The objects of the first list in the body, else the body itself. */
    private static List<JsonObject> entries(JsonObject o) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            // The first array-valued key in the object's order is used; non-object items are
            // skipped, so a first list holding only numbers gives no entries at all.
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    if (item.isJsonObject()) list.add(item.getAsJsonObject());
                }
                return list;
            }
        }
        // With no list in the body, the body is the only entry.
        list.add(o);
        return list;
    }

    /** Copies the sent values, leaving out the token and the ids the server keeps. */
    private static void copyFields(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            String key = e.getKey();
            if (key.equals("token") || key.equals("id") || key.equals("profile_id")) continue;
            to.add(key, e.getValue().deepCopy());
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        // Primitives come back trimmed as text, numbers included; objects and arrays come back as
        // their JSON text.
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            // Empty values are passed over, so a blank first key falls through to the next.
            if (!str(o, key).isEmpty()) return str(o, key);
        }
        return "";
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        try {
            // Missing or empty values and text such as "3.5" give the fallback.
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A number as sent, or true/false as the given value/0. */
    private static int flag(String value, int whenTrue) {
        // Case-insensitive "true" gives whenTrue, "false" and other text give 0, "2" gives 2.
        if (value.equalsIgnoreCase("true")) return whenTrue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        // Copies each object, so the reply holds no stored objects.
        for (JsonObject o : list) array.add(o.deepCopy());
        return array;
    }

    private static Reply ok(String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.addProperty("responseMessage", message);
        // A null data is sent as JSON null, giving every success the same three keys.
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        return Reply.json(200, body);
    }

    private static void require(String value, String field) {
        // Every caller passes a value that str has already trimmed, so blank input is refused like
        // missing input.
        if (value.isEmpty()) throw refuse(422, "The " + field + " field is required.");
    }

    private static Refusal refuse(int code, String message) {
        // Every refusal made here carries status 0.
        return new Refusal(Reply.error(code, 0, message));
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        // Twenty random bytes give forty lower-case hex characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt is fed before the UTF-8 password bytes, so deviceLogin must hash in the
            // same order to match.
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        // Local server time with no zone, to the second.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
