// Stand-in for the app's API server: the lists of the Topic and Discover tabs (batch runs, banners, followed and
// joined topics, hot, recommended and latest topics, search), computed from what users made in Forum.
package com.mitera.waterdrop.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TopicLists {

    private final StubServer s;
    private final Forum forum;
    /** userId -> topicId -> the user's last post in it when the user removed it from the joined topics. */
    private final Map<Long, Map<Long, Long>> removed = new HashMap<>();

    TopicLists(StubServer s) {
        this.s = s;
        forum = s.forum;
        s.open("/api/batch/batchRun", s::batch);
        s.signed("/api/batch/loginBatchRun", s::batch);
        s.open("/api/ad/getBannerList", (u, p) -> banners(p.get("type")));
        s.signed("/api/topic/followList", this::followList);
        s.signed("/api/topic/removePartake", (u, p) -> {
            Forum.Topic t = forum.topics.get(Forum.num(p.get("topicId")));
            if (t == null) {
                return StubServer.reply(0, "话题不存在");
            }
            removed.computeIfAbsent(u.userId, k -> new HashMap<>()).put(t.topicId, lastPost(u, t));
            return StubServer.ok("已移除");
        });
        s.signed("/api/topic/hotList", (u, p) -> {
            List<Forum.Topic> list = new ArrayList<>(forum.topics.values());
            list.sort(Comparator.comparingInt((Forum.Topic t) -> -forum.postsIn(t.topicId).size())
                    .thenComparingLong(t -> -t.topicId));
            Map<String, Object> r = topicPage(u, list, p);
            r.put("hotAndNewFlag", !forum.posts.isEmpty());
            return r;
        });
        s.signed("/api/topic/latestList", (u, p) -> topicPage(u, newestFirst(), p));
        s.signed("/api/topic/recommendList", (u, p) -> {
            // Topics the user does not follow yet, the most followed first.
            List<Forum.Topic> list = newestFirst();
            list.removeIf(t -> Forum.followed(forum.topicFollows, u).contains(t.topicId));
            list.sort(Comparator.comparingInt(t -> -followers(t)));
            return topicPage(u, list, p);
        });
        s.signed("/api/topic/search", (u, p) -> {
            if (StubServer.empty(p.get("query"))) {
                return StubServer.reply(0, "请输入话题名称");
            }
            String q = p.get("query").trim().toLowerCase(Locale.ROOT);
            List<Forum.Topic> list = newestFirst();
            list.removeIf(t -> !t.title.toLowerCase(Locale.ROOT).contains(q));
            return topicPage(u, list, p);
        });
    }

    /** The operator's banners of one type (1 Topic tab, 2 hot, 3 recommended); a path is on this server. */
    private Map<String, Object> banners(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("banners")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("type").getAsString().equals(type)) {
                Map<String, Object> banner = new LinkedHashMap<>();
                banner.put("img", local(o.get("img").getAsString()));
                banner.put("url", local(o.get("url").getAsString()));
                list.add(banner);
            }
        }
        Map<String, Object> r = StubServer.ok("ok");
        r.put("bannerList", list);
        return r;
    }

    private String local(String url) {
        return url.startsWith("/") ? s.baseUrl() + url : url;
    }

    /**
     * The topics the user follows (the latest followed first) and, with partakeFlag 1, those the user posted in and
     * does not follow, until removed (the latest post first); each with its fresh posts. One page of each.
     */
    private Map<String, Object> followList(StubServer.User u, Map<String, String> p) {
        List<Forum.Topic> follows = new ArrayList<>();
        for (long id : Forum.followed(forum.topicFollows, u)) {
            follows.add(0, forum.topics.get(id));
        }
        Map<String, Object> r = topicPage(u, follows, p);
        boolean more = (Boolean) r.get("hasMore");
        if ("1".equals(p.get("partakeFlag"))) {
            List<Forum.Topic> joined = new ArrayList<>();
            for (Forum.Post post : forum.newestFirst()) {
                Forum.Topic t = forum.topics.get(post.topicId);
                Long removedAt = removed.getOrDefault(u.userId, new HashMap<>()).get(post.topicId);
                if (post.userId == u.userId && !joined.contains(t) && !follows.contains(t)
                        && (removedAt == null || post.postId > removedAt)) {
                    joined.add(t);
                }
            }
            Map<String, Object> part = topicPage(u, joined, p);
            r.put("partakeTopicList", part.get("topicList"));
            more |= (Boolean) part.get("hasMore");
        }
        r.put("hasMore", more);
        return r;
    }

    /** The page that page and pageSize ask for, each topic with its post count and its posts new to the user. */
    private Map<String, Object> topicPage(StubServer.User u, List<Forum.Topic> all, Map<String, String> p) {
        Map<String, Object> r = StubServer.ok("ok");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Forum.Topic t : Forum.page(all, p, r)) {
            Map<String, Object> topic = forum.topicJson(u, t);
            long opened = s.mine.seen(u, "topic", t.topicId);
            int fresh = 0;
            for (Forum.Post post : forum.postsIn(t.topicId)) {
                if (post.postId > opened && post.userId != u.userId) {
                    fresh++;
                }
            }
            topic.put("fresh", fresh);
            list.add(topic);
        }
        r.put("topicList", list);
        return r;
    }

    private List<Forum.Topic> newestFirst() {
        List<Forum.Topic> list = new ArrayList<>(forum.topics.values());
        list.sort(Comparator.comparingLong(t -> -t.topicId));
        return list;
    }

    private int followers(Forum.Topic t) {
        int n = 0;
        for (java.util.Set<Long> follows : forum.topicFollows.values()) {
            n += follows.contains(t.topicId) ? 1 : 0;
        }
        return n;
    }

    private long lastPost(StubServer.User u, Forum.Topic t) {
        for (Forum.Post post : forum.postsIn(t.topicId)) {
            if (post.userId == u.userId) {
                return post.postId;
            }
        }
        return 0;
    }
}
