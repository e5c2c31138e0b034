// Stand-in for the app's API server: photo check-ins (type-16 posts) in the operator's check-in topics, their day
// numbers, and a user's own records.
package com.mitera.waterdrop.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

class CheckIns {

    /** Post type and attachment type of a photo check-in. */
    static final int PHOTO_CARD = 16;

    private final StubServer server;

    CheckIns(StubServer server, Uploads uploads) {
        this.server = server;
        for (JsonElement topic : server.data.getAsJsonArray("checkInTopics")) {
            JsonObject o = topic.getAsJsonObject();
            Forum.Topic t = new Forum.Topic();
            t.topicId = o.get("topicId").getAsLong();
            t.type = 2;
            t.title = o.get("title").getAsString();
            t.desc = o.get("desc").getAsString();
            t.createTime = System.currentTimeMillis();
            t.imgUrl = server.forum.files.get(uploads.store(plain(o, 640, 320))).url;
            for (JsonElement e : o.getAsJsonArray("templates")) {
                long fileId = uploads.store(plain(e.getAsJsonObject(), 480, 480));
                Map<String, Object> template = new LinkedHashMap<>();
                template.put("fileId", fileId);
                template.put("imgUrl", server.forum.files.get(fileId).url);
                template.put("content", e.getAsJsonObject().get("content").getAsString());
                t.templateList.add(template);
            }
            server.forum.topics.put(t.topicId, t);
            server.forum.nextId = Math.max(server.forum.nextId, t.topicId + 1);
        }
        server.signed("/api/post/listOfMeByTopic", this::records);
    }

    /** The operator's art for a picture: one solid colour. */
    private static BufferedImage plain(JsonObject o, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(o.get("color").getAsString()));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    /** A check-in needs its text (its picture is an uploaded one or a template); its day number counts the author's calendar days. */
    static Map<String, Object> add(Forum forum, StubServer.User u, Forum.Topic t, Forum.Post post) {
        if (post.content == null) {
            return StubServer.reply(0, "文字不能为空");
        }
        Set<String> days = days(mine(forum, u, t));
        days.add(Forum.day(forum.server.now()));
        post.dayNumber = days.size();
        Map<String, Object> r = forum.publish(u, t, post, "打卡成功");
        post.createTime = forum.server.now();
        r.put("post", forum.postJson(u, post));
        r.put("userDayCount", post.dayNumber);
        return r;
    }

    /** The user's records in the topic: their posts newest first, the day count, and the dates from the first to now. */
    private Map<String, Object> records(StubServer.User u, Map<String, String> p) {
        Forum.Topic t = server.forum.topics.get(Forum.num(p.get("topicId")));
        if (t == null) {
            return StubServer.reply(0, "话题不存在");
        }
        List<Forum.Post> mine = mine(server.forum, u, t);
        Map<String, Object> r = server.forum.postPage(u, mine, p, "topic", server.forum.topicJson(u, t));
        r.put("userDayCount", days(mine).size());
        r.put("firstPublishTimeLong", mine.isEmpty() ? 0 : mine.get(mine.size() - 1).createTime);
        r.put("nowTimeLong", server.now());
        return r;
    }

    /** The user's posts in the topic, newest first. */
    private static List<Forum.Post> mine(Forum forum, StubServer.User u, Forum.Topic t) {
        List<Forum.Post> list = new ArrayList<>();
        for (Forum.Post q : forum.postsIn(t.topicId)) {
            if (q.userId == u.userId) {
                list.add(q);
            }
        }
        return list;
    }

    /** The calendar days ("yyyyMMdd") the posts were made on, each once. */
    private static Set<String> days(List<Forum.Post> posts) {
        Set<String> days = new HashSet<>();
        for (Forum.Post q : posts) {
            days.add(Forum.day(q.createTime));
        }
        return days;
    }
}
