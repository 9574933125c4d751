// Stands in for the app's backend: the in-memory state it keeps, seeded from stubs/server/data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the whole backend data set in memory: the constructor builds the users, rooms, albums,
 * teams and posts collections from the Gson-parsed seed, while every other collection starts empty
 * and grows as requests run. Follows and blocks are kept as "a>b" strings, times from now are in
 * seconds rather than the milliseconds the server's relay uses, and gold moves through transfer,
 * which also logs one Spend and two Records.
 */
class State {
    static class User {
        String ltid, phone, country_code, password, nickname, gender, age, business = "0", signature = "", label = "", city = "",
                country = "", height = "", emotion = "", purpose = "", income = "", line = "", wechat = "", photo = "",
                video_path = "", cover_url = "", voice_path = "", audio_intr = "", facebook = "", reg_type = "1", camera = "1",
                wurao = "0", team = "", invited_by = "", device_id = "";
        int live_business, call_switch, gold, earned, video_price, voice_price, banned;
        long reg_time, vip_expire, last_active, audio_duration;
        double longitude, latitude;
        List<String> imgs = new ArrayList<>();
        Map<String, String> account = new LinkedHashMap<>();
        int video_state, voice_state, anchor_ovo_state, anchor_live_state, video_switch = 1, voice_switch = 1, photo_changed;
        String apply_video = "";
    }

    static class Room {
        String room_no, ltid, signature = "", notice = "", background = "", next_time = "";
        int type, mode, price, free_minutes, state = 1;
        long started;
        Set<String> viewers = new LinkedHashSet<>();
        Set<String> managers = new LinkedHashSet<>();
        Set<String> paid = new LinkedHashSet<>();
        Map<String, Long> kicked = new HashMap<>();
        Map<String, Long> joinedAt = new HashMap<>();
        Map<Integer, String> seats = new LinkedHashMap<>();
        String hostess = "";
        Set<String> hostesses = new LinkedHashSet<>();
    }

    static class Album {
        int id, type, price;
        String ltid, url, cover_url = "";
        Set<String> buyers = new LinkedHashSet<>();
    }

    static class Post {
        String id, ltid, type, content = "", cover_url = "", topic = "";
        List<String> media = new ArrayList<>();
        long time;
        Set<String> likes = new LinkedHashSet<>();
    }

    static class Comment {
        String cid, pid, ltid, reply, content;
        long time;
    }

    static class Call {
        String call_no, caller, callee, payer, earner;
        int kind, price;
        long created, accepted, ended;
        int charged, minutes;
    }

    static class Spend {
        String from, to, kind, room;
        int amount;
        long time;

        Spend(String from, String to, String kind, String room, int amount) {
            this.from = from;
            this.to = to;
            this.kind = kind;
            this.room = room;
            this.amount = amount;
            this.time = now();
        }
    }

    static class Record {
        String ltid, desc;
        int type, gold;
        long time;
    }

    static class Withdrawal {
        String ltid, kind;
        int rose, state;
        double amount;
        long time;
    }

    static class Evaluation {
        int id;
        String from, to, content, desc;
        float score;
        long time;
    }

    static class Greet {
        int id, content_type, duration, type, state;
        String ltid, content;
    }

    static class Team {
        String id, name, ghid, desc = "", email = "", chairman = "";
        int state = 1;
    }

    static class Seed {
        List<User> users;
        List<Album> albums;
        List<Team> teams;
        List<Room> rooms;
        JsonArray gifts, golds, vips, google_products, pays, countries, banners, activities, tasks, system_messages, posts;
        JsonObject labels, version, lottery, settings;
    }

    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Album> albums = new ArrayList<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Call> calls = new LinkedHashMap<>();
    final List<Spend> spends = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Evaluation> evaluations = new ArrayList<>();
    final List<Greet> greets = new ArrayList<>();
    final Set<String> follows = new LinkedHashSet<>();
    final Set<String> blacks = new LinkedHashSet<>();
    final Set<String> chatUnlocked = new LinkedHashSet<>();
    final List<String[]> looks = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    final List<String[]> groupReports = new ArrayList<>();
    final Map<String, Map<String, Integer>> bags = new HashMap<>();
    final Map<String, Long> blackTimes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> imTokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> purchases = new HashMap<>();
    final Set<String> usedPurchases = new LinkedHashSet<>();
    final Map<String, Integer> roomMinutes = new HashMap<>();
    final Set<String> greetSwitches = new LinkedHashSet<>();
    int nextUser = 10100, nextId = 1000, nextCall = 1;

    State(Reader data, Gson gson) {
        seed = gson.fromJson(data, Seed.class);
        for (User u : seed.users) users.put(u.ltid, u);
        for (Room r : seed.rooms) {
            rooms.put(r.room_no, r);
            if (r.state == 0) r.started = now();
        }
        albums.addAll(seed.albums);
        for (Team t : seed.teams) teams.put(t.id, t);
        for (JsonElement e : seed.posts) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsString();
            p.ltid = o.get("ltid").getAsString();
            p.type = o.get("type").getAsString();
            p.content = o.get("content").getAsString();
            p.cover_url = o.get("cover_url").getAsString();
            p.topic = o.get("topic").getAsString();
            for (JsonElement m : o.getAsJsonArray("media")) p.media.add(m.getAsString());
            p.time = now() - 3600;
            posts.put(p.id, p);
        }
        for (Album a : albums) nextId = Math.max(nextId, a.id + 1);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    int setting(String name) {
        return seed.settings.get(name).getAsInt();
    }

    boolean isVip(User u) {
        return u.vip_expire > now();
    }

    boolean isAnchor(User u) {
        return "1".equals(u.business);
    }

    boolean follows(String a, String b) {
        return follows.contains(a + ">" + b);
    }

    boolean blocked(String a, String b) {
        return blacks.contains(a + ">" + b);
    }

    int countFollows(String ltid, boolean fans) {
        int n = 0;
        for (String f : follows) {
            String[] p = f.split(">");
            if (fans ? p[1].equals(ltid) : p[0].equals(ltid)) n++;
        }
        return n;
    }

    int level(User u) {
        int spent = 0;
        for (Spend s : spends) if (s.from.equals(u.ltid) || s.to.equals(u.ltid)) spent += s.amount;
        return 1 + spent / 500;
    }

    Room roomOf(String ltid, int type) {
        for (Room r : rooms.values()) if (r.ltid.equals(ltid) && (type == 99 || r.type == type)) return r;
        return null;
    }

    Call activeCall(String ltid) {
        for (Call c : calls.values()) {
            if (c.ended == 0 && (c.caller.equals(ltid) || c.callee.equals(ltid))) return c;
        }
        return null;
    }

    void record(String ltid, int type, int gold, String desc) {
        Record r = new Record();
        r.ltid = ltid;
        r.type = type;
        r.gold = gold;
        r.desc = desc;
        r.time = now();
        records.add(r);
    }

    void transfer(User from, User to, int amount, String kind, String room) {
        from.gold -= amount;
        to.earned += amount;
        spends.add(new Spend(from.ltid, to.ltid, kind, room, amount));
        record(from.ltid, 2, amount, kind + " to " + to.nickname);
        record(to.ltid, 1, amount, kind + " from " + from.nickname);
    }

    long since(String filter) {
        long now = now();
        if ("daily".equals(filter) || "day".equals(filter)) return now - now % 86400;
        if ("weekly".equals(filter) || "week".equals(filter)) return now - 7 * 86400;
        if ("monthly".equals(filter) || "month".equals(filter)) return now - 30 * 86400;
        return 0;
    }
}
