// Stand-in for the app's API server: the forum (topics, posts with their author's snapshot and attachments,
// likes, votes, punch-ins, follows of topics and companies), rendered as TopicBean and NoteBean read it.
package com.mitera.waterdrop.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Forum {

    /** Post type bits (NoteBean.type) and attachment types (AffixBean.affixType). */
    static final int TEXT = 1, IMAGE = 2, VOTE = 4, CARD = 8;

    static class Topic {
        long topicId;
        long userId;
        /** 0 common, 1 card topic (punch-in), 2 photo check-in topic. */
        int type;
        String title;
        String desc;
        final List<Card> cards = new ArrayList<>();
        /** The @ targets sent with it: {type "1" company / "2" industry, atid}. */
        final List<Map<String, String>> at = new ArrayList<>();
        long createTime;
        /** The topic's picture (TopicAffixBean.imgUrl), when it has one. */
        String imgUrl;
        /** A check-in topic's card templates: {fileId, imgUrl, content}. */
        final List<Map<String, Object>> templateList = new ArrayList<>();
    }

    static class Card {
        long cardId;
        String cardName;
    }

    /** A stored picture; the upload endpoint puts them in {@link #files}. */
    static class Image {
        long fileId;
        String url;
        int width;
        int height;
    }

    static class Option {
        long optionId;
        String content;
        int count;
    }

    static class Post {
        long postId;
        long topicId;
        /** The author and the author's industry and company when posting. */
        long userId;
        long industryId;
        String industryName;
        long companyId;
        String companyName;
        int type;
        String content;
        long atIndustryId;
        String atIndustryName;
        long atCompanyId;
        String atCompanyName;
        Image image;
        final List<Option> options = new ArrayList<>();
        /** voter userId -> optionId, in the order voted (ties in who-voted lists keep that order) */
        final Map<Long, Long> votes = new LinkedHashMap<>();
        long cardId;
        /** The author's day of punching in on this card, or of checking in to the topic (1 for the first day). */
        int dayNumber;
        final Set<Long> favours = new LinkedHashSet<>();
        long createTime;
        /** Kept by whoever adds and deletes comments. */
        int commentCount;
    }

    final StubServer server;
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    /** userId -> followed topicIds, in the order followed. */
    final Map<Long, Set<Long>> topicFollows = new HashMap<>();
    /** userId -> followed companyIds, in the order followed. */
    final Map<Long, Set<Long>> companyFollows = new HashMap<>();
    /** fileId -> uploaded picture: the lookup that post/add's fileId goes through. */
    final Map<Long, Image> files = new HashMap<>();
    long nextId = 1;

    Forum(StubServer server) {
        this.server = server;
        server.signed("/api/topic/add", this::addTopic);
        server.signed("/api/topic/follow", (u, p) -> {
            Topic t = topics.get(num(p.get("topicId")));
            if (t == null) {
                return StubServer.reply(0, "话题不存在");
            }
            followed(topicFollows, u).add(t.topicId);
            return StubServer.ok("关注成功");
        });
        server.signed("/api/topic/unfollow", (u, p) -> {
            followed(topicFollows, u).remove(num(p.get("topicId")));
            return StubServer.ok("已取消关注");
        });
        server.signed("/api/company/follow", (u, p) -> {
            long id = num(p.get("companyId"));
            if (companyName(id) == null) {
                return StubServer.reply(0, "公司不存在");
            }
            followed(companyFollows, u).add(id);
            return StubServer.ok("关注成功");
        });
        server.signed("/api/company/unfollow", (u, p) -> {
            followed(companyFollows, u).remove(num(p.get("companyId")));
            return StubServer.ok("已取消关注");
        });
        server.signed("/api/post/add", this::addPost);
        server.signed("/api/post/punchCard", this::punchCard);
        server.signed("/api/post/listByTopic", this::listByTopic);
        server.signed("/api/post/listByIndustry", (u, p) -> {
            long id = num(p.get("industryId"));
            String name = StubServer.industryName(server.data.getAsJsonArray("industry"), String.valueOf(id), "");
            List<Post> list = new ArrayList<>();
            for (Post post : newestFirst()) {
                if (id > 0 && (post.industryId == id || post.atIndustryId == id)) {
                    list.add(post);
                }
            }
            Map<String, Object> industry = new LinkedHashMap<>();
            industry.put("name", name);
            industry.put("userCount", members(id, false));
            industry.put("postCount", list.size());
            return postPage(u, list, p, "industry", industry);
        });
        server.signed("/api/post/listByCompany", (u, p) -> {
            long id = num(p.get("companyId"));
            List<Post> list = new ArrayList<>();
            for (Post post : newestFirst()) {
                if (id > 0 && (post.companyId == id || post.atCompanyId == id)) {
                    list.add(post);
                }
            }
            Map<String, Object> company = new LinkedHashMap<>();
            company.put("name", companyName(id));
            company.put("userCount", members(id, true));
            company.put("postCount", list.size());
            company.put("follow", followed(companyFollows, u).contains(id));
            return postPage(u, list, p, "company", company);
        });
        server.signed("/api/post/favour", (u, p) -> {
            Post post = posts.get(num(p.get("postId")));
            if (post == null) {
                return StubServer.reply(0, "贴子不存在");
            }
            if (!post.favours.add(u.userId)) {
                return StubServer.reply(0, "已经赞过了");
            }
            server.notices.tell(u, post, Notices.LIKE, null);
            return StubServer.ok("点赞成功");
        });
        server.signed("/api/post/unfavour", (u, p) -> {
            Post post = posts.get(num(p.get("postId")));
            if (post == null) {
                return StubServer.reply(0, "贴子不存在");
            }
            return post.favours.remove(u.userId) ? StubServer.ok("已取消赞") : StubServer.reply(0, "还没有赞过");
        });
        server.signed("/api/post/vote", this::vote);
    }

    /** The page of a list that page and pageSize ask for (1-based, 10 a page); puts hasMore on the answer. */
    static <T> List<T> page(List<T> all, Map<String, String> p, Map<String, Object> answer) {
        int page = (int) Math.max(1, num(p.get("page")));
        int size = p.get("pageSize") == null ? 10 : (int) Math.max(1, num(p.get("pageSize")));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        answer.put("hasMore", to < all.size());
        return all.subList(from, to);
    }

    /** Posts, newest first. */
    List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        Collections.reverse(list);
        return list;
    }

    /** A list answer: the page of posts as the viewer sees them, plus the field that heads it (if any). */
    Map<String, Object> postPage(StubServer.User viewer, List<Post> list, Map<String, String> p, String key, Object head) {
        Map<String, Object> r = StubServer.ok("ok");
        if (key != null) {
            r.put(key, head);
        }
        List<Map<String, Object>> postList = new ArrayList<>();
        for (Post post : page(list, p, r)) {
            postList.add(postJson(viewer, post));
        }
        r.put("postList", postList);
        return r;
    }

    Map<String, Object> topicJson(StubServer.User viewer, Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topicId", t.topicId);
        m.put("type", t.type);
        m.put("title", t.title);
        m.put("desc", t.desc);
        m.put("userId", t.userId);
        m.put("postCount", postsIn(t.topicId).size());
        m.put("follow", viewer != null && followed(topicFollows, viewer).contains(t.topicId));
        if (!t.cards.isEmpty() || t.imgUrl != null) {
            Map<String, Object> affix = new LinkedHashMap<>();
            affix.put("topicId", t.topicId);
            affix.put("imgUrl", t.imgUrl);
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Card c : t.cards) {
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("cardId", c.cardId);
                card.put("cardName", c.cardName);
                cards.add(card);
            }
            affix.put("cardDetailList", cards);
            affix.put("templateList", t.templateList);
            m.put("topicAffix", affix);
        }
        return m;
    }

    Map<String, Object> postJson(StubServer.User viewer, Post p) {
        Topic t = topics.get(p.topicId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("postId", p.postId);
        m.put("topicId", p.topicId);
        m.put("topicName", t == null ? null : t.title);
        m.put("postCountInTopic", postsIn(p.topicId).size());
        m.put("type", p.type);
        m.put("content", p.content);
        m.put("createTimeLong", p.createTime);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", p.userId);
        user.put("industryId", p.industryId);
        user.put("industryName", p.industryName);
        user.put("companyId", p.companyId);
        user.put("companyName", p.companyName);
        m.put("user", user);
        if (p.atIndustryId > 0) {
            m.put("atIndustry", codeName(p.atIndustryId, p.atIndustryName));
        }
        if (p.atCompanyId > 0) {
            m.put("atCompany", codeName(p.atCompanyId, p.atCompanyName));
        }
        List<Map<String, Object>> affixList = new ArrayList<>();
        if (p.image != null) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("affixType", p.type == CheckIns.PHOTO_CARD ? CheckIns.PHOTO_CARD : IMAGE);
            if (p.type == CheckIns.PHOTO_CARD) {
                a.put("dayNumber", String.valueOf(p.dayNumber));
            }
            a.put("imgUrl", p.image.url);
            a.put("width", p.image.width);
            a.put("height", p.image.height);
            a.put("tinyUrl", p.image.url);
            a.put("tinyImgUrl", p.image.url);
            a.put("tinyWidth", p.image.width);
            a.put("tinyHeight", p.image.height);
            affixList.add(a);
        }
        if (!p.options.isEmpty()) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("affixType", VOTE);
            a.put("count", p.votes.size());
            Long mine = viewer == null ? null : p.votes.get(viewer.userId);
            a.put("voteOptionId", mine == null ? 0 : mine);
            List<Map<String, Object>> options = new ArrayList<>();
            for (Option o : p.options) {
                Map<String, Object> option = new LinkedHashMap<>();
                option.put("optionId", o.optionId);
                option.put("voteContent", o.content);
                option.put("voteCount", o.count);
                options.add(option);
            }
            a.put("voteOptionList", options);
            affixList.add(a);
        }
        if (p.cardId > 0) {
            affixList.add(cardJson(p));
        }
        m.put("affixList", affixList);
        m.put("commentCount", p.commentCount);
        m.put("favourCount", p.favours.size());
        m.put("favour", viewer != null && p.favours.contains(viewer.userId));
        return m;
    }

    /** A punch-in: the card, the author's punches on it up to this one (the last 7 for the chart) and this month's days. */
    private Map<String, Object> cardJson(Post p) {
        List<Post> punches = new ArrayList<>();
        for (Post q : posts.values()) {
            if (q.cardId == p.cardId && q.userId == p.userId && q.postId <= p.postId) {
                punches.add(q);
            }
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("affixType", CARD);
        a.put("cardId", p.cardId);
        a.put("cardName", cardName(p.cardId));
        a.put("cardCount", punches.size());
        a.put("cardDays", p.dayNumber);
        a.put("dayNumber", String.valueOf(p.dayNumber));
        List<Map<String, Object>> details = new ArrayList<>();
        for (Post q : punches.subList(Math.max(0, punches.size() - 7), punches.size())) {
            details.add(Collections.singletonMap("createTimeLong", q.createTime));
        }
        a.put("cardDetailList", details);
        List<Map<String, Object>> dates = new ArrayList<>();
        String month = day(p.createTime).substring(0, 6);
        for (Post q : punches) {
            if (day(q.createTime).startsWith(month)) {
                dates.add(Collections.singletonMap("createTimeStr", day(q.createTime)));
            }
        }
        a.put("cardDateList", dates);
        return a;
    }

    private Map<String, Object> addTopic(StubServer.User u, Map<String, String> p) {
        if (StubServer.empty(p.get("title"))) {
            return StubServer.reply(0, "请输入话题名称");
        }
        if (StubServer.empty(p.get("desc"))) {
            return StubServer.reply(0, "请输入话题简介");
        }
        for (Topic other : topics.values()) {
            if (other.title.equals(p.get("title").trim())) {
                return StubServer.reply(0, "该话题已存在");
            }
        }
        Topic t = new Topic();
        t.type = (int) num(p.get("type"));
        List<String> cards = new ArrayList<>();
        List<Map<String, String>> at = new ArrayList<>();
        try {
            if (!StubServer.empty(p.get("cards"))) {
                for (JsonElement e : server.gson.fromJson(p.get("cards"), JsonArray.class)) {
                    cards.add(e.getAsString().trim());
                }
            }
            if (p.get("at") != null) {
                for (JsonElement e : server.gson.fromJson(p.get("at"), JsonArray.class)) {
                    Map<String, String> target = new LinkedHashMap<>();
                    target.put("type", e.getAsJsonObject().get("type").getAsString());
                    target.put("atid", e.getAsJsonObject().get("atid").getAsString());
                    if ("1".equals(target.get("type")) ? companyName(num(target.get("atid"))) == null
                            : StubServer.industryName(server.data.getAsJsonArray("industry"), target.get("atid"), "") == null) {
                        return StubServer.reply(0, "提醒的公司或行业不存在");
                    }
                    at.add(target);
                }
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            return StubServer.reply(0, "参数有误");
        }
        if (t.type == 1 && (cards.isEmpty() || cards.contains(""))) {
            return StubServer.reply(0, "请输入卡片名称");
        }
        t.topicId = nextId++;
        t.userId = u.userId;
        t.title = p.get("title").trim();
        t.desc = p.get("desc").trim();
        t.createTime = System.currentTimeMillis();
        t.at.addAll(at);
        for (String name : cards) {
            Card c = new Card();
            c.cardId = nextId++;
            c.cardName = name;
            t.cards.add(c);
        }
        topics.put(t.topicId, t);
        Map<String, Object> r = StubServer.ok("发布成功");
        r.put("topic", topicJson(u, t));
        return r;
    }

    private Map<String, Object> addPost(StubServer.User u, Map<String, String> p) {
        Topic t = topics.get(num(p.get("topicId")));
        if (t == null) {
            return StubServer.reply(0, "话题不存在");
        }
        Post post = newPost(u, t);
        post.type = (int) num(p.get("type"));
        post.content = StubServer.empty(p.get("content")) ? null : p.get("content").trim();
        post.image = files.get(num(p.get("fileId")));
        if (post.type == CheckIns.PHOTO_CARD) {
            return CheckIns.add(this, u, t, post);
        }
        if ((post.type & IMAGE) == IMAGE && post.image == null) {
            return StubServer.reply(0, "图片未上传成功");
        }
        if ((post.type & TEXT) == TEXT && post.content == null || post.content == null && post.image == null) {
            return StubServer.reply(0, "贴子不能为空");
        }
        if ((post.type & VOTE) == VOTE) {
            try {
                for (JsonElement e : server.gson.fromJson(p.get("voteOptions"), JsonArray.class)) {
                    Option o = new Option();
                    o.optionId = nextId++;
                    o.content = e.getAsString().trim();
                    post.options.add(o);
                }
            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                post.options.clear();
            }
            if (post.options.size() < 2 || post.options.size() > 4) {
                return StubServer.reply(0, "投票选项为2到4个");
            }
        }
        if (!StubServer.empty(p.get("atIndustry"))) {
            post.atIndustryId = num(p.get("atIndustry"));
            post.atIndustryName = StubServer.industryName(server.data.getAsJsonArray("industry"), p.get("atIndustry").trim(), "");
            if (post.atIndustryName == null) {
                return StubServer.reply(0, "行业不存在");
            }
        }
        if (!StubServer.empty(p.get("atCompany"))) {
            post.atCompanyId = num(p.get("atCompany"));
            post.atCompanyName = companyName(post.atCompanyId);
            if (post.atCompanyName == null) {
                return StubServer.reply(0, "公司不存在");
            }
        }
        return publish(u, t, post, "发布成功");
    }

    private Map<String, Object> punchCard(StubServer.User u, Map<String, String> p) {
        Topic t = topics.get(num(p.get("topicId")));
        long cardId = num(p.get("cardId"));
        if (t == null || !t.cards.contains(card(cardId))) {
            return StubServer.reply(0, "卡片不存在");
        }
        String today = day(System.currentTimeMillis());
        int days = 0;
        for (Post q : posts.values()) {
            if (q.cardId == cardId && q.userId == u.userId) {
                if (day(q.createTime).equals(today)) {
                    return StubServer.reply(0, "今天已经打过卡了");
                }
                days++;
            }
        }
        Post post = newPost(u, t);
        post.type = CARD;
        post.cardId = cardId;
        post.dayNumber = days + 1;
        Map<String, Object> r = publish(u, t, post, "打卡成功");
        r.put("userDayCount", post.dayNumber);
        return r;
    }

    private Map<String, Object> vote(StubServer.User u, Map<String, String> p) {
        Post post = posts.get(num(p.get("postId")));
        if (post == null) {
            return StubServer.reply(0, "贴子不存在");
        }
        if (post.votes.containsKey(u.userId)) {
            return StubServer.reply(0, "您已经投过票了");
        }
        for (Option o : post.options) {
            if (o.optionId == num(p.get("optionId"))) {
                o.count++;
                post.votes.put(u.userId, o.optionId);
                server.notices.tell(u, post, Notices.VOTE, null);
                return StubServer.ok("投票成功");
            }
        }
        return StubServer.reply(0, "投票选项不存在");
    }

    private Map<String, Object> listByTopic(StubServer.User u, Map<String, String> p) {
        Topic t = topics.get(num(p.get("topicId")));
        if (t == null) {
            return StubServer.reply(0, "话题不存在");
        }
        List<Post> list = postsIn(t.topicId);
        // A punch-in carries its author's record on the card, so only the latest of each shows.
        Set<String> cards = new HashSet<>();
        list.removeIf(q -> q.cardId > 0 && !cards.add(q.userId + "/" + q.cardId));
        Post first = posts.get(num(p.get("firstPostId")));
        if (first != null && list.remove(first) && num(p.get("page")) <= 1) {
            list.add(0, first);
        }
        Map<String, Object> r = postPage(u, list, p, "topic", topicJson(u, t));
        Set<String> days = new LinkedHashSet<>();
        for (Post q : postsIn(t.topicId)) {
            if (q.userId == u.userId) {
                days.add(day(q.createTime));
            }
        }
        r.put("userDayCount", days.size());
        Map<String, String> share = new LinkedHashMap<>();
        share.put("wxShareTitle", "#" + t.title);
        share.put("wxShareDesc", t.desc);
        share.put("wbShareTitle", "#" + t.title + "# " + t.desc);
        share.put("smsShareTitle", "#" + t.title + " " + t.desc);
        share.put("url", server.baseUrl() + "/topic/" + t.topicId);
        share.put("shareParam", String.valueOf(t.topicId));
        r.put("shareText", server.gson.toJson(share));
        return r;
    }

    /** A new post by the user in the topic, with the user's industry and company as they stand now. */
    private Post newPost(StubServer.User u, Topic t) {
        Post post = new Post();
        post.topicId = t.topicId;
        post.userId = u.userId;
        post.industryId = u.industryId;
        post.industryName = u.industryName;
        post.companyId = u.companyId;
        post.companyName = u.companyName;
        return post;
    }

    /** Stores the post (posting in a topic follows it) and answers it. */
    Map<String, Object> publish(StubServer.User u, Topic t, Post post, String message) {
        post.postId = nextId++;
        post.createTime = System.currentTimeMillis();
        posts.put(post.postId, post);
        followed(topicFollows, u).add(t.topicId);
        Map<String, Object> r = StubServer.ok(message);
        r.put("post", postJson(u, post));
        return r;
    }

    /** The topic's posts, newest first. */
    List<Post> postsIn(long topicId) {
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.topicId == topicId) {
                list.add(p);
            }
        }
        return list;
    }

    static Set<Long> followed(Map<Long, Set<Long>> follows, StubServer.User u) {
        return follows.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
    }

    Card card(long cardId) {
        for (Topic t : topics.values()) {
            for (Card c : t.cards) {
                if (c.cardId == cardId) {
                    return c;
                }
            }
        }
        return null;
    }

    private String cardName(long cardId) {
        Card c = card(cardId);
        return c == null ? null : c.cardName;
    }

    String companyName(long companyId) {
        for (Map.Entry<String, Long> c : server.companies.entrySet()) {
            if (c.getValue() == companyId) {
                return c.getKey();
            }
        }
        return null;
    }

    /** How many users are in the company (or industry) now. */
    private int members(long id, boolean company) {
        int n = 0;
        for (StubServer.User u : server.byId.values()) {
            if ((company ? u.companyId : u.industryId) == id) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, Object> codeName(long code, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("name", name);
        return m;
    }

    /** The calendar day of a time, "yyyyMMdd", as the app's calendar reads it. */
    static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(time);
    }

    static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
