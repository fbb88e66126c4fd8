/*
 * Stand-in for the app's backend (the real one is not available): the state and the API calls of
 * the stub server that tests and the start command run against. ApiServer does the HTTP part.
 *
 * Every call answers {errno, errmsg, data} with the app's field names; errno "0" is success, "1"
 * a refused request, "-1" no access_token sent, "2" an access_token the server does not know
 * (expired). Numbers go out as strings, datelines as Unix seconds, newest first.
 *
 * Security weather (v1/weather/list), from the user's data:
 *   4 (雷暴) a bug of one of the user's own vendors (follow status 2) exists;
 *   3 (阵雨) a warning of today names a vendor or tag the user follows;
 *   2 (多云) the user follows no vendor and no tag;
 *   1 (晴)   the user follows something and nothing above applies.
 */
package server;

import com.belnevo.security.util.CryptoUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

class Backend {

    /** Item types: 1 bug, 2 news, 3 warning. */
    static class Item { String id, type, title, excerpt, source, link, bigImg, smallImg, vendor; List<String> tags; long dateline; }
    static class Named { String id, name; }
    static class Update { String version, desc, file; }
    static class Data { List<Named> vendors, tags; List<Item> items; Update update; }

    static class User {
        String id, phone, pass, name, bindSign, channel;
        byte[] avatar;
        int avatarVersion;
        Map<String, String> follows = new LinkedHashMap<>();      // vendor id -> "1" followed, "2" my vendor
        Set<String> tags = new LinkedHashSet<>();
        Set<String> collects = new LinkedHashSet<>();              // item ids, oldest first
        Map<String, String> push = new HashMap<>(Map.of("push_warning", "1", "push_corp", "1", "push_article", "1", "push_comment", "1"));
        Set<String> readPushes = new HashSet<>();
    }
    static class Comment { String id, itemId, content; User user; long dateline; Set<User> likes = new HashSet<>(); }
    static class Notice {
        String id, selfCommentId, selfCommentContent, sendName, noticeCommentId, noticeCommentContent, noticeType;
        User to; Item item; long dateline; boolean read;
    }
    static class Fail extends RuntimeException {
        final String errno;
        Fail(String errno, String msg) { super(msg); this.errno = errno; }
    }

    final Data data;
    final Map<String, Item> items = new LinkedHashMap<>();     // newest first
    final Map<String, String> vendors = new LinkedHashMap<>(), tagNames = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();   // codes not yet used; every phone's last code
    final List<Comment> comments = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Long> commentRevision = new HashMap<>(); // item id -> revision of its last comment change
    final Set<String> signedCodes = new HashSet<>();
    final Random random = new Random();
    long revision, seq;
    String base, message;    // message: the errmsg of a success, where the app shows it

    Backend(String base) throws Exception {
        this.base = base;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        // One offset for all datelines: the newest lands today (ten minutes ago, or at midnight).
        long now = now(), newest = 0;
        for (Item it : data.items) newest = Math.max(newest, it.dateline);
        long shift = Math.max(startOfToday(), now - 600) - newest;
        data.items.sort((a, b) -> Long.compare(b.dateline, a.dateline));
        for (Item it : data.items) {
            it.dateline += shift;
            if (it.vendor == null) it.vendor = "";
            if (it.tags == null) it.tags = new ArrayList<>();
            if (it.bigImg == null) it.bigImg = "";
            if (it.smallImg == null) it.smallImg = "";
            items.put(it.id, it);
        }
        for (Named v : data.vendors) vendors.put(v.id, v.name);
        for (Named t : data.tags) tagNames.put(t.id, t.name);
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static long startOfToday() { return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    /** Answers one API call; key is "v1/..." or "c/a" of index.php. */
    synchronized Map<String, Object> call(String key, Map<String, String> p) {
        try {
            message = "";
            Object result = handle(key, p);
            return envelope("0", message, result == null ? new LinkedHashMap<>() : result);
        } catch (Fail f) {
            return envelope(f.errno, f.getMessage(), new LinkedHashMap<>());
        }
    }

    Object handle(String key, Map<String, String> p) {
        User u;
        Item it;
        switch (key) {
            // ---- account: SMS codes, register, log in, reset, profile, bound phone
            case "user/getsms":
                return sendSms(phone(p), false);
            case "user/passsms":
                return sendSms(phone(p), true);
            case "user/reg": {
                String phone = phone(p);
                if (byPhone(phone) != null) throw new Fail("1", "该手机号已注册");
                checkSms(phone, p.get("smscode"));
                u = new User();
                u.id = String.valueOf(users.size() + 1);
                u.phone = phone;
                u.pass = password(p);
                u.name = "用户" + phone.substring(phone.length() - 4);
                users.add(u);
                return map("access_token", newToken(u), "name", u.name);
            }
            case "user/login": {
                u = byPhone(phone(p));
                if (u == null || !u.pass.equals(p.get("pass"))) throw new Fail("1", "手机号或密码错误");
                return map("access_token", newToken(u), "name", u.name, "location", "", "img", avatarUrl(u));
            }
            case "user/reset": {
                String phone = phone(p);
                u = byPhone(phone);
                if (u == null) throw new Fail("1", "该手机号未注册");
                checkSms(phone, p.get("smscode"));
                u.pass = password(p);
                return null;
            }
            case "user/addinfo":
                u = need(p);
                if (!p.get("userName").trim().isEmpty()) u.name = p.get("userName").trim();
                if (!p.get("avatar").isEmpty()) {
                    try {
                        u.avatar = Base64.getMimeDecoder().decode(p.get("avatar"));
                    } catch (IllegalArgumentException e) {
                        throw new Fail("1", "头像格式不正确");
                    }
                    u.avatarVersion++;
                }
                return null;
            case "user/getinfo":
                u = need(p);
                return map("name", u.name, "img", avatarUrl(u));
            case "account/checkpass":
                u = need(p);
                if (!u.pass.equals(p.get("pass"))) throw new Fail("1", "密码错误");
                u.bindSign = Long.toHexString(random.nextLong());
                return map("bind_sign", u.bindSign);
            case "account/bindsms": {
                u = needBindSign(p);
                String phone = phone(p);
                if (byPhone(phone) != null) throw new Fail("1", "该手机号已绑定其他帐号");
                sms(phone);
                return null;
            }
            case "account/bindsubmit": {
                u = needBindSign(p);
                String phone = phone(p);
                checkSms(phone, p.get("sms_code"));
                u.phone = phone;
                u.bindSign = null;
                return null;
            }
            case "v1/account/list": {
                u = need(p);
                int mine = Collections.frequency(u.follows.values(), "2");
                return map("img", avatarUrl(u), "name", u.name, "attenCorpCount", String.valueOf(u.follows.size() - mine),
                        "attenTagCount", String.valueOf(u.tags.size()), "myCorpCount", String.valueOf(mine));
            }
            case "v1/user/search": {
                u = need(p);
                List<Object> found = new ArrayList<>();
                for (User o : users)
                    if (o != u && o.name.contains(p.get("keyword"))) found.add(map("name", o.name, "userPic", avatarUrl(o)));
                return map("items", found);
            }
            // ---- device: push registration and switches, update check
            case "device/login":
                u = need(p);
                if ("0".equals(p.get("type"))) {         // log out: the device leaves, the token ends
                    u.channel = null;
                    tokens.remove(p.get("access_token"));
                } else {
                    u.channel = p.get("channel_id");
                }
                return null;
            case "device/get":
                u = need(p);
                return map("push_warning", u.push.get("push_warning"), "push_corp", u.push.get("push_corp"), "push_article", u.push.get("push_article"));
            case "device/set": {
                u = need(p);
                String name = Map.of("1", "push_warning", "2", "push_corp", "3", "push_article").get(p.get("type"));
                if (name == null) throw new Fail("1", "未知的推送类型");
                u.push.put(name, "1".equals(p.get("status")) ? "1" : "0");
                return null;
            }
            case "v1/notice/conf":
                return map("status", need(p).push.get("push_comment"));
            case "v1/notice/set":
                need(p).push.put("push_comment", "1".equals(p.get("status")) ? "1" : "0");
                return null;
            case "device/getUpdateVersion":
            case "v1/check/update":
                return update(p);
            case "qrcode/get": {
                String code = p.get("code");
                for (Item i : items.values())
                    if (!code.isEmpty() && code.endsWith(i.link)) return map("detail", i.title);
                return map("detail", "二维码内容：" + code);
            }
            case "qrcode/sign":
                if (p.get("code").isEmpty()) throw new Fail("1", "二维码无效");
                if (!signedCodes.add(p.get("uid") + "|" + p.get("code"))) throw new Fail("1", "您已签到过了");
                message = "签到成功";
                return null;
            // ---- vendors and tags
            case "v1/corp/recomm": {
                u = need(p);
                List<Object> list = new ArrayList<>();
                for (String v : vendors.keySet()) list.add(corp(v, status(u, v), status(u, v)));
                return list;
            }
            case "v1/corp/list": {
                u = need(p);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> f : u.follows.entrySet())
                    if (f.getValue().equals(p.get("corpType"))) list.add(corp(f.getKey(), f.getValue(), "1"));
                return list;
            }
            case "v1/corp/search": {
                u = need(p);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> v : vendors.entrySet())
                    if (v.getValue().toLowerCase().contains(p.get("corpName").trim().toLowerCase()))
                        list.add(corp(v.getKey(), status(u, v.getKey()), status(u, v.getKey())));
                return list;
            }
            case "v1/follow/add": {
                u = need(p);
                if (!vendors.containsKey(p.get("corpId"))) throw new Fail("1", "厂商不存在");
                u.follows.put(p.get("corpId"), p.get("status").isEmpty() ? "1" : p.get("status"));
                revision++;
                return null;
            }
            case "v1/follow/del":
                need(p).follows.remove(p.get("corpId"));
                revision++;
                return null;
            case "v1/tag/recomm":
                return tagList(need(p), "", false);
            case "user/getmytag":
                return tagList(need(p), "", true);
            case "tag/search":
                return tagList(need(p), p.get("tag_name").trim(), false);
            case "tag/follow":
            case "tag/unfollow":
                u = need(p);
                if (!tagNames.containsKey(p.get("tag_id"))) throw new Fail("1", "标签不存在");
                if (key.equals("tag/follow")) u.tags.add(p.get("tag_id")); else u.tags.remove(p.get("tag_id"));
                revision++;
                return null;
            // ---- item lists
            case "v1/news/list":
                return pageOf(filter(i -> i.type.equals("2")), p, null);
            case "v1/news/comment":
                return commentSync(filter(i -> i.type.equals("2")), p, null);
            case "v1/follow/list":
                u = need(p);
                return pageOf(feed(u), p, u);
            case "v1/follow/comment":
                u = need(p);
                return commentSync(feed(u), p, u);
            case "v1/bugs/list": {
                final User me = need(p);
                List<Item> bugs = filter(i -> i.type.equals("1") && "2".equals(me.follows.get(i.vendor)));
                return map("count", String.valueOf(bugs.size()), "sign", String.valueOf(revision), "items", json(bugs, me));
            }
            case "v1/warn/today": {
                List<Item> today = filter(i -> i.type.equals("3") && i.dateline >= startOfToday());
                return map("count", String.valueOf(today.size()), "items", json(today, null));
            }
            case "v1/weather/list": {
                u = need(p);
                String level = weather(u);
                return map("weather", Map.of("1", "晴", "2", "多云", "3", "阵雨", "4", "雷暴").get(level), "level", level);
            }
            case "v1/search/list":
                return search(opt(p), p.get("keyword").trim());
            case "v1/detail/get":
                u = opt(p);
                it = item(p.get("typeId"));
                return map("collect", u != null && u.collects.contains(it.id) ? "1" : "0", "commentNum", String.valueOf(commentsOf(it.id).size()),
                        "title", it.title, "excerpt", it.excerpt, "source", it.source);
            case "v1/collect/add":
                u = need(p);
                u.collects.add(item(p.get("typeId")).id);
                return null;
            case "v1/collect/del":
                need(p).collects.remove(p.get("typeId"));
                return null;
            case "v1/collect/list": {
                u = need(p);
                List<Item> list = new ArrayList<>();
                for (String id : u.collects) list.add(0, items.get(id));
                return map("count", String.valueOf(list.size()), "sign", String.valueOf(revision), "items", json(list, u));
            }
            // ---- comments, likes and the notices they make
            case "v1/comment/list": {
                u = opt(p);
                List<Object> list = new ArrayList<>();
                for (Comment c : commentsOf(p.get("typeId")))
                    list.add(map("commentId", c.id, "content", c.content, "userName", c.user.name, "userPic", avatarUrl(c.user),
                            "dateline", String.valueOf(c.dateline), "likeNum", String.valueOf(c.likes.size()),
                            "like", c.likes.contains(u) ? "1" : "0", "mySelf", c.user == u ? "1" : "0"));
                return map("count", String.valueOf(list.size()), "items", list);
            }
            case "v1/comment/add":
                return addComment(need(p), p);
            case "v1/comment/del": {
                u = need(p);
                Comment c = comment(p.get("id"));
                if (c.user != u) throw new Fail("1", "只能删除自己的评论");
                comments.remove(c);
                touch(c.itemId);
                return null;
            }
            case "v1/like/add":
            case "v1/like/del": {
                u = need(p);
                Comment c = comment(p.get("commentId"));
                if (key.equals("v1/like/del")) c.likes.remove(u);
                else if (c.likes.add(u) && c.user != u) notice(c.user, items.get(c.itemId), "1", u, c, c.id, "");
                return null;
            }
            case "v1/notice/list": {
                final User me = need(p);
                List<Notice> mine = new ArrayList<>();
                for (Notice n : notices) if (n.to == me) mine.add(0, n);
                List<Notice> page = page(mine, n -> n.dateline, p);
                List<Object> list = new ArrayList<>();
                for (Notice n : page)
                    list.add(map("id", n.id, "type", n.item.type, "typeId", n.item.id, "typeTitle", n.item.title, "typeLink", abs(n.item.link),
                            "selfCommentId", n.selfCommentId, "selfCommentContent", n.selfCommentContent, "sendName", n.sendName,
                            "noticeCommentId", n.noticeCommentId, "noticeCommentContent", n.noticeCommentContent,
                            "noticeType", n.noticeType, "dateline", String.valueOf(n.dateline), "isread", n.read ? "0" : "1"));
                return map("sign", String.valueOf(revision), "count", String.valueOf(list.size()), "items", list);
            }
            case "v1/msg/read":
                u = need(p);
                for (Notice n : notices)
                    if (n.to == u && n.id.equals(p.get("id"))) { n.read = true; return null; }
                throw new Fail("1", "通知不存在");
            case "v1/msg/delete":
                u = need(p);
                for (Notice n : notices) if (n.to == u) n.read = true;
                for (Item i : pushes(u)) u.readPushes.add(i.id);
                return null;
            case "v1/msg/warn": {
                u = opt(p);
                List<Item> page = page(pushes(u), i -> i.dateline, p);
                if (u != null) for (Item i : page) u.readPushes.add(i.id);
                return map("sign", String.valueOf(revision), "count", String.valueOf(page.size()), "items", json(page, u));
            }
            case "v1/msg/count": {
                u = opt(p);
                int unreadNotices = 0, unreadPushes = 0;
                if (u != null) {
                    for (Notice n : notices) if (n.to == u && !n.read) unreadNotices++;
                    for (Item i : pushes(u)) if (!u.readPushes.contains(i.id)) unreadPushes++;
                }
                return map("count", String.valueOf(unreadNotices + unreadPushes), "noticeCount", String.valueOf(unreadNotices),
                        "pushCount", String.valueOf(unreadPushes));
            }
            default:
                throw new Fail("404", "未知的接口：" + key);
        }
    }

    // ---- helpers: users and tokens

    User opt(Map<String, String> p) { return tokens.get(p.get("access_token")); }

    User need(Map<String, String> p) {
        if (p.get("access_token").isEmpty()) throw new Fail("-1", "请登录后操作");
        User u = tokens.get(p.get("access_token"));
        if (u == null) throw new Fail("2", "您的帐号已过期，请重新登录");
        return u;
    }

    User needBindSign(Map<String, String> p) {
        User u = need(p);
        if (u.bindSign == null || !u.bindSign.equals(p.get("bind_sign"))) throw new Fail("1", "请先验证密码");
        return u;
    }

    User byPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    String avatarUrl(User u) { return u.avatar == null ? "" : base + "/avatar/" + u.id + "_" + u.avatarVersion + ".png"; }

    static String password(Map<String, String> p) {
        if (p.get("pass").isEmpty() || !p.get("pass").equals(p.get("pass_confirm"))) throw new Fail("1", "两次输入的密码不一致");
        return p.get("pass");
    }

    /** The phone comes RC4-encrypted with the request's uid as key, hex-encoded. */
    static String phone(Map<String, String> p) {
        String hex = p.get("phone"), phone = null;
        if (hex.matches("([0-9a-fA-F]{2})+") && !p.get("uid").isEmpty()) {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            phone = CryptoUtil.decryptToString(bytes, p.get("uid"));
        }
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("1", "手机号格式不正确");
        return phone;
    }

    // ---- helpers: the SMS gateway's part

    Object sendSms(String phone, boolean registered) {
        if ((byPhone(phone) != null) != registered) throw new Fail("1", registered ? "该手机号未注册" : "该手机号已注册");
        sms(phone);
        return null;
    }

    void sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
    }

    void checkSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Fail("1", "验证码错误");
        smsCodes.remove(phone);
    }

    // ---- helpers: items, feeds, paging

    Item item(String id) {
        Item it = items.get(id);
        if (it == null) throw new Fail("1", "内容不存在");
        return it;
    }

    List<Item> filter(Predicate<Item> keep) {
        List<Item> list = new ArrayList<>();
        for (Item i : items.values()) if (keep.test(i)) list.add(i);
        return list;
    }

    /** The followed items: bugs of a followed vendor or with a followed tag. */
    List<Item> feed(User u) {
        return filter(i -> i.type.equals("1") && (u.follows.containsKey(i.vendor) || !Collections.disjoint(u.tags, i.tags)));
    }

    /** The pushes a user gets: warnings, and bugs of the user's own vendors, as the switches allow. */
    List<Item> pushes(User u) {
        return filter(i -> (i.type.equals("3") && (u == null || !"0".equals(u.push.get("push_warning"))))
                || (u != null && i.type.equals("1") && "2".equals(u.follows.get(i.vendor)) && !"0".equals(u.push.get("push_corp"))));
    }

    String weather(User u) {
        for (Item i : items.values()) if (i.type.equals("1") && "2".equals(u.follows.get(i.vendor))) return "4";
        for (Item i : items.values())
            if (i.type.equals("3") && i.dateline >= startOfToday() && (u.follows.containsKey(i.vendor) || !Collections.disjoint(u.tags, i.tags))) return "3";
        return u.follows.isEmpty() && u.tags.isEmpty() ? "2" : "1";
    }

    /** A page newest first: after = newer than that dateline, before = older, limit (10) at most. */
    static <T> List<T> page(List<T> newestFirst, Function<T, Long> dateline, Map<String, String> p) {
        long after = number(p.get("after"), Long.MIN_VALUE), before = number(p.get("before"), Long.MAX_VALUE);
        int limit = (int) number(p.get("limit"), 10);
        List<T> page = new ArrayList<>();
        for (T t : newestFirst) {
            long d = dateline.apply(t);
            if (d > after && d < before && page.size() < limit) page.add(t);
        }
        return page;
    }

    Object pageOf(List<Item> list, Map<String, String> p, User u) {
        List<Item> page = page(list, i -> i.dateline, p);
        return map("sign", String.valueOf(revision), "count", String.valueOf(page.size()), "items", json(page, u));
    }

    /** Comment counts changed since dataSign (all without one) and the items changed since then. */
    Object commentSync(List<Item> list, Map<String, String> p, User u) {
        long since = number(p.get("dataSign"), -1);
        List<Object> counts = new ArrayList<>();
        for (Item i : list)
            if (commentRevision.getOrDefault(i.id, 0L) > since)
                counts.add(map("id", i.id, "commentNum", String.valueOf(commentsOf(i.id).size())));
        // Items never change after loading, so they count as changed only for a client without a sign.
        return map("sign", String.valueOf(revision), "dataSign", String.valueOf(revision), "items", counts,
                "dataItems", since < 0 ? json(list, u) : new ArrayList<>());
    }

    static long number(String s, long otherwise) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return otherwise; }
    }

    /** An item with every field the item beans read (InfoBean, AttentionBean, PushBean, AlertBean...). */
    Map<String, Object> json(Item i, User u) {
        String label = vendors.getOrDefault(i.vendor, "");
        if (u != null && !u.follows.containsKey(i.vendor))
            for (String t : i.tags) if (u.tags.contains(t)) { label = tagNames.get(t); break; }
        return map("id", i.id, "type", i.type, "typeId", i.id, "title", i.title, "link", abs(i.link), "dateline", String.valueOf(i.dateline),
                "excerpt", i.excerpt, "source", i.source, "commentNum", String.valueOf(commentsOf(i.id).size()),
                "bigImg", abs(i.bigImg), "smallImg", abs(i.smallImg), "label", label, "corpId", i.vendor);
    }

    List<Object> json(List<Item> list, User u) {
        List<Object> out = new ArrayList<>();
        for (Item i : list) out.add(json(i, u));
        return out;
    }

    String abs(String path) { return path == null || path.isEmpty() ? "" : path.startsWith("/") ? base + path : path; }

    Item byLink(String path) {
        for (Item i : items.values()) if (path.equals(i.link)) return i;
        return null;
    }

    String status(User u, String vendor) { return u.follows.getOrDefault(vendor, "0"); }

    Object corp(String id, String corpType, String isFollow) {
        return map("corpId", id, "corp_name", vendors.get(id), "corpType", corpType, "is_follow", isFollow);
    }

    Object tagList(User u, String keyword, boolean onlyFollowed) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> t : tagNames.entrySet())
            if ((!onlyFollowed || u.tags.contains(t.getKey())) && t.getValue().toLowerCase().contains(keyword.toLowerCase()))
                list.add(map("tag_id", t.getKey(), "tag_name", t.getValue(), "is_follow", u.tags.contains(t.getKey()) ? "1" : "0"));
        return list;
    }

    /** searchType 0 vendor, 1 tag, 2 bug or warning, 3 news. */
    Object search(User u, String keyword) {
        List<Object> list = new ArrayList<>();
        if (keyword.isEmpty()) return list;
        String k = keyword.toLowerCase();
        for (Map.Entry<String, String> v : vendors.entrySet())
            if (v.getValue().toLowerCase().contains(k))
                list.add(map("searchType", "0", "corp_id", v.getKey(), "corp_name", v.getValue(), "is_follow", u == null ? "0" : status(u, v.getKey())));
        for (Map.Entry<String, String> t : tagNames.entrySet())
            if (t.getValue().toLowerCase().contains(k))
                list.add(map("searchType", "1", "tag_id", t.getKey(), "tag_name", t.getValue(), "is_follow", u != null && u.tags.contains(t.getKey()) ? "1" : "0"));
        for (Item i : items.values())
            if (i.title.toLowerCase().contains(k)) {
                Map<String, Object> row = json(i, u);
                row.put("searchType", i.type.equals("2") ? "3" : "2");
                row.put("is_follow", "0");
                list.add(row);
            }
        return list;
    }

    Object update(Map<String, String> p) {
        String current = p.getOrDefault("ua", "").replaceAll(".*a([0-9][0-9.]*)$", "$1");
        Update up = data.update;
        boolean newer = up != null && compareVersions(up.version, current) > 0 && !up.version.equals(p.get("ignore"));
        if (!newer) return map("type", "0", "version", up == null ? current : up.version, "desc", "", "file", "");
        return map("type", "1", "version", up.version, "desc", up.desc, "file", abs(up.file));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = number(i < x.length ? x[i] : "0", 0) - number(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    // ---- helpers: comments and notices

    List<Comment> commentsOf(String itemId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.itemId.equals(itemId)) list.add(0, c);
        return list;
    }

    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        throw new Fail("1", "评论不存在");
    }

    void touch(String itemId) { commentRevision.put(itemId, ++revision); }

    /** content and pointName arrive URL-encoded (the app encodes them before the form does). */
    Object addComment(User u, Map<String, String> p) {
        Item it = item(p.get("typeId"));
        if (p.get("content").trim().isEmpty()) throw new Fail("1", "评论内容不能为空");
        Comment parent = "2".equals(p.get("commentType")) ? comment(p.get("commentId")) : null;
        Comment c = new Comment();
        c.id = String.valueOf(++seq);
        c.itemId = it.id;
        c.content = p.get("content");
        c.user = u;
        c.dateline = now();
        comments.add(c);
        touch(it.id);
        Set<User> told = new HashSet<>(Collections.singleton(u));
        if (parent != null && told.add(parent.user)) notice(parent.user, it, "2", u, parent, c.id, c.content);
        String names;
        try { names = URLDecoder.decode(p.get("pointName"), "UTF-8"); } catch (Exception e) { names = p.get("pointName"); }
        for (String name : names.split("[@\\s]+"))
            for (User o : users)
                if (!name.isEmpty() && o.name.equals(name) && told.add(o)) notice(o, it, "3", u, null, c.id, c.content);
        return null;
    }

    /** noticeType 1 like, 2 reply, 3 mention. */
    void notice(User to, Item it, String type, User from, Comment own, String commentId, String content) {
        Notice n = new Notice();
        n.id = String.valueOf(++seq);
        n.to = to;
        n.item = it;
        n.noticeType = type;
        n.sendName = from.name;
        n.selfCommentId = own == null ? "" : own.id;
        n.selfCommentContent = own == null ? "" : own.content;
        n.noticeCommentId = commentId;
        n.noticeCommentContent = content;
        // Strictly increasing, so that paging by dateline (before/after) never skips a notice of the same second.
        n.dateline = notices.isEmpty() ? now() : Math.max(now(), notices.get(notices.size() - 1).dateline + 1);
        notices.add(n);
    }

    // ---- helpers: JSON

    static Map<String, Object> envelope(String errno, String errmsg, Object data) { return map("errno", errno, "errmsg", errmsg, "data", data); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
