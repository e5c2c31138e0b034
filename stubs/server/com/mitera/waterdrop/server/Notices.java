// Stand-in for the app's API server: notifications (a comment, like or vote on a user's post tells its author),
// listed newest first and marked read, as NotifyListBean and NotifyBean read them.
package com.mitera.waterdrop.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Notices {

    /** NotifyBean.notifyType. */
    static final int COMMENT = 1, LIKE = 2, VOTE = 3;

    static class Notice {
        long notifyId;
        long userId;
        int notifyType;
        String notifyBody;
        long postId;
        long time;
        boolean read;
    }

    private final StubServer server;
    private final List<Notice> all = new ArrayList<>();

    Notices(StubServer server) {
        this.server = server;
        server.signed("/api/notify/list", (u, p) -> {
            List<Notice> mine = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).userId == u.userId) {
                    mine.add(all.get(i));
                }
            }
            Map<String, Object> r = StubServer.ok("ok");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Notice n : Forum.page(mine, p, r)) {
                list.add(json(n));
            }
            r.put("notifyList", list);
            return r;
        });
        server.signed("/api/notify/read", (u, p) -> {
            try {
                for (JsonElement e : server.gson.fromJson(p.get("notifyId"), JsonArray.class)) {
                    long id = e.getAsLong();
                    for (Notice n : all) {
                        if (n.notifyId == id && n.userId == u.userId) {
                            n.read = true;
                        }
                    }
                }
            } catch (JsonParseException | IllegalStateException | NumberFormatException | NullPointerException e) {
                return StubServer.reply(0, "参数有误");
            }
            return StubServer.ok("ok");
        });
    }

    /** Tells the post's author what the user did to it; nobody is told of their own doings. */
    void tell(StubServer.User by, Forum.Post post, int notifyType, String comment) {
        if (by.userId == post.userId) {
            return;
        }
        String who = StubServer.empty(by.companyName) ? "有人" : by.companyName + "的" + by.industryName;
        Notice n = new Notice();
        n.notifyId = all.size() + 1;
        n.userId = post.userId;
        n.notifyType = notifyType;
        n.notifyBody = who + (notifyType == COMMENT ? "评论了你：" + comment : notifyType == LIKE ? "赞了你的贴子" : "参与了你的投票");
        n.postId = post.postId;
        n.time = System.currentTimeMillis();
        all.add(n);
    }

    private Map<String, Object> json(Notice n) {
        Forum.Post post = server.forum.posts.get(n.postId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("notifyId", n.notifyId);
        m.put("status", n.read ? 1 : 0);
        m.put("notifyType", n.notifyType);
        m.put("notifyBody", n.notifyBody);
        m.put("timeStr", new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(n.time));
        m.put("sourceId", n.postId);
        if (post != null) {
            m.put("type", post.type);
            m.put("sourceBody", post.content);
            m.put("fileUrl", post.image == null ? null : post.image.url);
        }
        return m;
    }
}
