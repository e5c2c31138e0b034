// Stand-in for the app's API server, managing one's topic: its statistics (joined, posts, followers, counted from
// the Forum's posts and follows) and its introduction, which only its owner changes.
package com.mitera.waterdrop.server;

import static com.mitera.waterdrop.server.StubServer.empty;
import static com.mitera.waterdrop.server.StubServer.ok;
import static com.mitera.waterdrop.server.StubServer.reply;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class TopicAdmin {

    TopicAdmin(StubServer server) {
        Forum forum = server.forum;
        server.signed("/api/topic/statistics", (u, p) -> {
            Forum.Topic t = forum.topics.get(Forum.num(p.get("topicId")));
            if (t == null) {
                return reply(0, "话题不存在");
            }
            Set<Long> joined = new HashSet<>();
            int posts = 0;
            for (Forum.Post post : forum.postsIn(t.topicId)) {
                joined.add(post.userId);
                posts++;
            }
            int followers = 0;
            for (Set<Long> followed : forum.topicFollows.values()) {
                followers += followed.contains(t.topicId) ? 1 : 0;
            }
            Map<String, Object> stat = new LinkedHashMap<>();
            stat.put("joinCount", joined.size());
            stat.put("postCount", posts);
            stat.put("followCount", followers);
            Map<String, Object> r = ok("ok");
            r.put("topicStatistics", stat);
            return r;
        });
        server.signed("/api/topic/descUpdate", (u, p) -> {
            Forum.Topic t = forum.topics.get(Forum.num(p.get("topicId")));
            if (t == null) {
                return reply(0, "话题不存在");
            }
            if (t.userId != u.userId) {
                return reply(0, "只有话题的创建者可以修改简介");
            }
            if (empty(p.get("desc"))) {
                return reply(0, "请输入话题简介");
            }
            t.desc = p.get("desc").trim();
            return ok("修改成功");
        });
    }
}
