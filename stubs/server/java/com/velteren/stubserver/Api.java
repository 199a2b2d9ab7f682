package com.velteren.stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The backend's data and endpoints, as the app's managers call them: the request parameters they
 * send and the JSON they parse. Every answer is computed from the data held here, which starts as
 * the seed catalogue (stubs/server/seed/catalogue.json) and changes with the requests.
 */
@SuppressWarnings("unchecked")
final class Api {
    static final int PAGE = 4;
    /** How far (s) a request's stamp may be from this clock before it gets status -20. */
    static final long SKEW = 300;
    static final String BASE = "https://main.ringtheme.example/files/";
    static final String THEME = "id,name,icon_url,data_url,type,has_audio,time,data_size,download_count,favorite_count,nickname,avatar,cc,language";
    static final String GRAVITY = "id,name,back,one,two,three,four,is_unlock,total_download,nickname,avatar";
    static final String EFFECT = "id,name,icon_url,gif_url,zip_source,video_source,duration";
    static final String TEMPLATE = "id,name,type,gif_url,image_url,zip_source,video_source,audio_url,video_url,downloads,snippet_counts,duration";
    static final String CALLER = "id,tel_number,is_show,is_ban,last_time,data_url";
    static final String SIGNED_IN = ",user_login_check.php,user_login_out.php,user_account_del.php,get_user_info.php,user_info_update.php,"
            + "u_sou_l.php,u_upload_l.php,u_sou_p.php,source_upload.php,per_sou_upl.php,";
    static final String URLS = ",icon_url,data_url,back,one,two,three,four,gif_url,image_url,zip_source,video_source,audio_url,video_url,avatar,";

    final Map<String, Object> seed;
    private final List<Map<String, Object>> themes, gravity, effects, templates, callerIds;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Object> searches;
    private final Map<String, byte[]> uploaded = new HashMap<>();
    private long nextId = 1000;

    Api() {
        seed = (Map<String, Object>) Json.parse(new String(BackendServer.read(Paths.get("stubs/server/seed/catalogue.json")), StandardCharsets.UTF_8));
        themes = items("themes");
        gravity = items("gravity");
        effects = items("effects");
        templates = items("templates");
        callerIds = items("caller_ids");
        for (Map<String, Object> u : items("users")) users.put((String) u.get("username"), u);
        searches = (Map<String, Object>) seed.get("hot_tags");
    }

    /** The seed's list under key, with file names made into URLs and data_size read from the file. */
    private List<Map<String, Object>> items(String key) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) seed.get(key);
        for (Map<String, Object> it : list) {
            for (Map.Entry<String, Object> e : it.entrySet()) {
                if (URLS.contains("," + e.getKey() + ",") && !"".equals(e.getValue())) e.setValue(BASE + e.getValue());
            }
            if (it.containsKey("data_url")) {
                byte[] data = file(((String) it.get("data_url")).substring(BASE.length()));
                it.put("data_size", data == null ? 0 : data.length);
            }
        }
        return list;
    }

    synchronized byte[] file(String name) {
        if (name.contains("..")) return null;
        byte[] up = uploaded.get(name);
        return up != null ? up : BackendServer.read(BackendServer.MEDIA.resolve(name));
    }

    /** The answer to endpoint (the path's last segment), or null for a path the app never calls. */
    synchronized Object handle(String endpoint, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (endpoint) {
            case "ping.php": {
                Map<String, Object> v = (Map<String, Object>) seed.get("version");
                boolean newer = compare((String) v.get("latest"), p.getOrDefault("version", "")) > 0;
                return ok("in_control", 0, "update_url", newer ? v.get("update_url") : "", "min_version_in_maintenance", v.get("min_version_in_maintenance"));
            }
            case "sea_sta_pro.php":
                bump(searches, p.getOrDefault("search_keyword", "").trim().toLowerCase(), 1);
                return ok();
            case "sertim.php":
                return ok("timestamp", now);
        }
        if (Math.abs(num(p.get("stamp")) - now) > SKEW) return status(-20);
        Map<String, Object> user = users.get(p.get("username"));
        if (user != null && !(p.get("token") != null && p.get("token").equals(user.get("token")) && !"".equals(user.get("token")))) user = null;
        String id = p.get("id"), action = p.getOrDefault("action", "");
        switch (endpoint) {
            case "getsou.php":
                return page(sorted(visible(p.get("exist_id_list")), p.get("sort")), "random".equals(p.get("sort")) ? 1 : num(p.get("page")), THEME);
            case "getsou_g.php":
                return page(gravity, num(p.get("page")), GRAVITY);
            case "getsou_eff.php":
                return page(effects, num(p.get("page")), EFFECT);
            case "getsou_tem.php":
                return page(sortBy(new ArrayList<>(templates), "downloads".equals(p.get("sort")) ? "downloads" : "id"), num(p.get("page")), TEMPLATE);
            case "updsou.php": {
                Map<String, Object> t = find(themes, id);
                if (t == null) t = find(gravity, id);
                if (t == null) return status(0);
                if (action.equals("d")) bump(t, "download_count", 1);
                else if (action.equals("r")) bump(t, "report_count", 1);
                else if (user == null || !action.matches("f|uf|ul")) return status(0);
                else if (action.equals("ul")) set(user, "unlocks").add(id);
                else if (action.equals("f") ? set(user, "favorites").add(id) : set(user, "favorites").remove(id))
                    bump(t, "favorite_count", action.equals("f") ? 1 : -1);
                return ok();
            }
            case "updsou_g.php":
            case "updsou_eff.php":
            case "updsou_tem.php": {
                Map<String, Object> t = find(endpoint.equals("updsou_g.php") ? gravity : endpoint.equals("updsou_eff.php") ? effects : templates, id);
                String key = Map.of("d", endpoint.equals("updsou_g.php") ? "total_download" : "downloads", "r", "report_count", "v", "view_count").get(action);
                if (t == null || key == null) return status(0);
                bump(t, key, 1);
                return ok();
            }
            case "user_register.php": {
                boolean google = !p.getOrDefault("google_id", "").isEmpty();
                String provider = google ? "google_" : "facebook_";
                String account = p.getOrDefault(provider + "id", "");
                if (account.isEmpty()) return status(0);
                Map<String, Object> u = null;
                for (Map<String, Object> each : users.values()) if (account.equals(each.get(provider + "id"))) u = each;
                if (u == null) {
                    u = new LinkedHashMap<>();
                    u.put("username", "u" + nextId++);
                    u.put(provider + "id", account);
                    u.put("nickname", p.getOrDefault(provider + "name", ""));
                    u.put("avatar", p.getOrDefault(provider + "avatar", ""));
                    u.put("email", p.getOrDefault(provider + "email", ""));
                    users.put((String) u.get("username"), u);
                }
                u.put("token", UUID.randomUUID().toString().replace("-", ""));
                u.put("cc", p.get("cc"));
                u.put("language", p.get("language"));
                u.put("fcm_token", p.get("fcm_token"));
                return ok("token", u.get("token"), "user_info", Map.of("username", u.get("username")));
            }
            case "per_sou_lis.php": {
                List<Object> data = new ArrayList<>();
                for (Object tel : (List<Object>) Json.parse(BackendServer.happyDecode(p.get("tel_number_list")))) {
                    Map<String, Object> c = find(callerIds, "tel_number", digits(tel));
                    if (c != null) {
                        Map<String, Object> v = view(c, CALLER);
                        v.put("tel_number", tel);
                        data.add(v);
                    }
                }
                return ok("data", data);
            }
            case "per_sou_sho.php":
            case "per_sou_ban.php": {
                Map<String, Object> c = find(callerIds, id);
                if (c == null) return status(0);
                if (endpoint.equals("per_sou_ban.php")) {
                    if (bump(c, "reports", 1) >= 3) c.put("is_ban", "1");
                } else if (action.equals("d")) callerIds.remove(c);
                else if (action.matches("o|c")) c.put("is_show", action.equals("o") ? "1" : "0");
                else return status(0);
                return ok();
            }
            case "sea_def_hot_tag.php": {
                List<String> hot = new ArrayList<>(searches.keySet());
                hot.removeIf(String::isEmpty);
                hot.sort(Comparator.comparing(k -> -num(searches.get(k))));
                return ok("default_search", seed.get("default_search"), "hot_search", hot.subList(0, Math.min(10, hot.size())));
            }
            case "tag_mat_rec.php": {
                String input = p.getOrDefault("input", "").trim().toLowerCase();
                Set<String> tags = new LinkedHashSet<>(), starts = new LinkedHashSet<>();
                for (Map<String, Object> t : visible(null)) tags.addAll((List<String>) t.get("tags"));
                tags.addAll(searches.keySet());
                for (String tag : tags) if (!input.isEmpty() && tag.startsWith(input)) starts.add(tag);
                for (String tag : tags) if (!input.isEmpty() && tag.contains(input)) starts.add(tag);
                return ok("search_tag", new ArrayList<>(starts).subList(0, Math.min(10, starts.size())));
            }
            case "sea_tag_dat.php": {
                String k = p.getOrDefault("keyword", "").trim().toLowerCase();
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> t : visible(null)) {
                    if (!k.isEmpty() && (((String) t.get("name")).toLowerCase().contains(k) || ((List<String>) t.get("tags")).stream().anyMatch(g -> g.contains(k)))) found.add(t);
                }
                return page(sortBy(found, "download_count"), num(p.get("page")), THEME);
            }
        }
        // The rest act for a signed-in user: username with the token user_register gave.
        if (!SIGNED_IN.contains("," + endpoint + ",")) return null;
        if (user == null) return status(0);
        String username = (String) user.get("username");
        switch (endpoint) {
            case "user_login_check.php":
                return ok();
            case "user_login_out.php":
                user.put("token", "");
                return ok();
            case "user_account_del.php":
                users.remove(username);
                themes.removeIf(t -> username.equals(t.get("owner")));
                return ok();
            case "get_user_info.php":
                return ok("the_user", view(user, "username,nickname,avatar"));
            case "user_info_update.php":
                if (!p.getOrDefault("name", "").isEmpty()) user.put("nickname", p.get("name"));
                if (files.get("imagefile") != null) user.put("avatar", store("avatar_" + username, ".png", files.get("imagefile")));
                return ok();
            case "u_sou_l.php": {
                List<Map<String, Object>> list = new ArrayList<>();
                List<String> ids = new ArrayList<>(set(user, "ul".equals(p.get("sort")) ? "unlocks" : "favorites"));
                Collections.reverse(ids);
                for (String each : ids) if (find(visible(null), each) != null) list.add(find(themes, each));
                return page(list, num(p.get("page")), THEME);
            }
            case "u_upload_l.php": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : themes) if (username.equals(t.get("owner"))) list.add(t);
                return page(sortBy(list, "time"), num(p.get("page")), THEME + ",is_safe");
            }
            case "u_sou_p.php": {
                Map<String, Object> t = find(themes, p.get("resource_id"));
                if (t == null || !username.equals(t.get("owner"))) return status(0);
                if (action.equals("delete")) themes.remove(t);
                else if (action.equals("unpublished")) t.put("is_safe", 0L);
                else return status(0);
                return ok();
            }
            case "source_upload.php":
            case "per_sou_upl.php": {
                byte[] video = files.get("videofile");
                if (video == null || video.length == 0) return status(0);
                String newId = String.valueOf(nextId++);
                Map<String, Object> it = new LinkedHashMap<>();
                it.put("id", newId);
                it.put("data_url", store("up" + newId, ".mp4", video));
                if (endpoint.equals("per_sou_upl.php")) {
                    callerIds.removeIf(c -> c.get("tel_number").equals(digits(p.get("tel_number"))));
                    it.put("tel_number", digits(p.get("tel_number")));
                    it.put("is_show", "1");
                    it.put("is_ban", "0");
                    it.put("last_time", now);
                    it.put("owner", username);
                    callerIds.add(it);
                } else {
                    it.putAll(Map.of("name", "", "type", "mp4", "time", now, "data_size", (long) video.length, "download_count", 0L,
                            "favorite_count", 0L, "owner", username, "is_safe", 1L, "tags", new ArrayList<>()));
                    it.put("cc", p.getOrDefault("cc", ""));
                    it.put("language", p.getOrDefault("language", ""));
                    thumbnail(it, video);
                    themes.add(it);
                }
                return ok("s_id", newId);
            }
        }
        return null;
    }

    /** Fills icon_url and has_audio from ffmpeg's look at an uploaded video (the app icon when ffmpeg can't). */
    private void thumbnail(Map<String, Object> it, byte[] video) {
        String info = "";
        byte[] png = null;
        try {
            Path in = Files.createTempFile("upload", ".mp4"), out = Files.createTempFile("upload", ".png");
            Files.write(in, video);
            Process ff = new ProcessBuilder("ffmpeg", "-y", "-i", in.toString(), "-frames:v", "1", "-vf", "scale=180:-2", out.toString())
                    .redirectErrorStream(true).start();
            info = new String(ff.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (ff.waitFor(30, TimeUnit.SECONDS) && ff.exitValue() == 0) png = Files.readAllBytes(out);
            Files.delete(in);
            Files.delete(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        it.put("has_audio", info.contains("Audio:") ? "1" : "0");
        it.put("icon_url", png != null ? store("up" + it.get("id"), ".png", png) : BASE + "t1.png");
    }

    private String store(String name, String ext, byte[] data) {
        String file = name + "_" + nextId++ + ext;
        uploaded.put(file, data);
        return BASE + file;
    }

    /** The public themes (published, not in the comma list "(a,b)" that the app already shows). */
    private List<Map<String, Object>> visible(String exist) {
        List<String> skip = List.of(exist == null ? new String[0] : exist.replaceAll("[()\\s]", "").split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : themes) if (num(t.get("is_safe")) == 1 && !skip.contains(t.get("id"))) list.add(t);
        return list;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, String sort) {
        if ("random".equals(sort)) {
            Collections.shuffle(list);
            return list;
        }
        if ("trending".equals(sort)) {
            // Favourites weigh twice a download.
            list.sort(Comparator.comparing(t -> -(2 * num(t.get("favorite_count")) + num(t.get("download_count")))));
            return list;
        }
        return sortBy(list, "time".equals(sort) ? "time" : "download_count");
    }

    /** Highest first; equal values keep their order. */
    private static List<Map<String, Object>> sortBy(List<Map<String, Object>> list, String key) {
        list.sort(Comparator.comparing(t -> -num(t.get(key))));
        return list;
    }

    private Map<String, Object> page(List<Map<String, Object>> list, long page, String keys) {
        int from = (int) (Math.max(1, page) - 1) * PAGE;
        List<Object> data = new ArrayList<>();
        for (int i = from; i < Math.min(list.size(), from + PAGE); i++) data.add(view(list.get(i), keys));
        return ok("next_page", from + PAGE < list.size(), "data", data);
    }

    /** The item's fields named in keys, as strings; nickname and avatar come from its owner. */
    private Map<String, Object> view(Map<String, Object> it, String keys) {
        Map<String, Object> owner = users.get(it.get("owner"));
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys.split(",")) {
            Object v = owner != null && (k.equals("nickname") || k.equals("avatar")) ? owner.get(k) : it.get(k);
            m.put(k, v == null ? "" : String.valueOf(v));
        }
        return m;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, Object id) {
        return find(list, "id", id);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> it : list) if (String.valueOf(it.get(key)).equals(value)) return it;
        return null;
    }

    private static Set<String> set(Map<String, Object> user, String key) {
        return (Set<String>) user.computeIfAbsent(key, k -> new LinkedHashSet<String>());
    }

    private static long bump(Map<String, Object> m, String key, long by) {
        long v = Math.max(0, num(m.get(key)) + by);
        m.put(key, v);
        return v;
    }

    private static long num(Object o) {
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(Object tel) {
        return String.valueOf(tel).replaceAll("\\D", "");
    }

    /** Dotted version compare: > 0 when a is newer than b. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    private static Map<String, Object> status(int status) {
        return ok("status", status);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
