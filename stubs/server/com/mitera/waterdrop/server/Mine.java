// Stand-in for the app's API server, the "my" tab's part: the user's own account (company, industry, login
// phone, password, logout), the lists about the user (own posts, liked, voted, punched in; created topics;
// followed companies), the latest and hottest posts, and the red dots for what is new since the user looked.
package com.mitera.waterdrop.server;

import static com.mitera.waterdrop.server.StubServer.empty;
import static com.mitera.waterdrop.server.StubServer.ok;
import static com.mitera.waterdrop.server.StubServer.reply;

import com.mitera.waterdrop.server.Forum.Post;
import com.mitera.waterdrop.server.Forum.Topic;
import com.mitera.waterdrop.server.StubServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Mine {

    private final StubServer server;
    /** "userId/what/id" -> the newest postId when the user last looked at it. */
    private final Map<String, Long> seen = new HashMap<>();

    Mine(StubServer server) {
        this.server = server;
        server.signed("/api/user/updateCompany", (u, p) -> {
            if (empty(p.get("name"))) {
                return reply(0, "公司简称不能为空");
            }
            Map<String, Object> r = ok("保存成功");
            r.put("companyId", server.company(u, p.get("name")));
            return r;
        });
        server.signed("/api/user/updateIndustry", (u, p) -> {
            String industry = StubServer.industryName(server.data.getAsJsonArray("industry"), p.get("code"), "");
            if (industry == null) {
                return reply(0, "行业方向有误");
            }
            u.industryId = Long.parseLong(p.get("code"));
            u.industryName = industry;
            return ok("保存成功");
        });
        server.signed("/api/user/bind", this::bind);
        server.signed("/api/user/changePassword", (u, p) -> {
            if (u.password == null || !u.password.equals(p.get("oldPassword"))) {
                return reply(0, "原密码错误");
            }
            if (empty(p.get("newPassword"))) {
                return reply(0, "请输入新密码");
            }
            u.password = p.get("newPassword");
            return server.login(u, "密码修改成功");
        });
        server.signed("/api/user/logout", (u, p) -> {
            server.byTicket.values().removeIf(known -> known == u);
            return ok("已退出");
        });
        server.signed("/api/post/hasNew", (u, p) -> {
            Map<String, Object> r = ok("ok");
            r.put("followCompany", false);
            for (long c : Forum.followed(server.forum.companyFollows, u)) {
                if (hasNew(u, Math.max(seen(u, "company", c), seen(u, "followList", 0)), inCompany(c))) {
                    r.put("followCompany", true);
                }
            }
            r.put("myIndustry", u.industryId > 0 && hasNew(u, seen(u, "industry", u.industryId), inIndustry(u.industryId)));
            r.put("myCompany", u.companyId > 0 && hasNew(u, seen(u, "company", u.companyId), inCompany(u.companyId)));
            r.put("myTopic", false);
            for (Topic t : server.forum.topics.values()) {
                if (t.userId == u.userId
                        && hasNew(u, Math.max(seen(u, "topic", t.topicId), seen(u, "createList", 0)), q -> q.topicId == t.topicId)) {
                    r.put("myTopic", true);
                }
            }
            return r;
        });
        server.signed("/api/post/listAboutMe", (u, p) -> {
            int type = (int) Forum.num(p.get("type"));
            List<Post> list = new ArrayList<>();
            for (Post q : server.forum.newestFirst()) {
                if (type == 1 ? q.userId == u.userId && q.cardId == 0
                        : type == 2 ? commented(u, q)
                        : type == 3 ? q.favours.contains(u.userId)
                        : type == 4 ? q.votes.containsKey(u.userId)
                        : type == 5 && q.userId == u.userId && q.cardId > 0) {
                    list.add(q);
                }
            }
            // A punch-in carries the user's record on its card, so the latest of each card stands for it.
            Set<Long> cards = new HashSet<>();
            list.removeIf(q -> q.cardId > 0 && !cards.add(q.cardId));
            return server.forum.postPage(u, list, p, null, null);
        });
        server.signed("/api/post/list", (u, p) -> server.forum.postPage(u, server.forum.newestFirst(), p, null, null));
        server.signed("/api/post/hotlist", (u, p) -> {
            List<Post> list = server.forum.newestFirst();
            list.sort((a, b) -> heat(b) - heat(a));
            return server.forum.postPage(u, list, p, null, null);
        });
        server.signed("/api/topic/createList", (u, p) -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Topic t : server.forum.topics.values()) {
                if (t.userId == u.userId) {
                    topics.add(0, server.forum.topicJson(u, t));
                }
            }
            Map<String, Object> r = ok("ok");
            r.put("topicList", Forum.page(topics, p, r));
            look(u, "createList", 0);
            return r;
        });
        server.signed("/api/company/followList", (u, p) -> {
            List<Map<String, Object>> companies = new ArrayList<>();
            for (long c : Forum.followed(server.forum.companyFollows, u)) {
                Map<String, Object> company = new LinkedHashMap<>();
                company.put("code", c);
                company.put("name", server.forum.companyName(c));
                company.put("hasNew", hasNew(u, seen(u, "company", c), inCompany(c)));
                companies.add(0, company);
            }
            Map<String, Object> r = ok("ok");
            r.put("companyList", Forum.page(companies, p, r));
            look(u, "followList", 0);
            return r;
        });
    }

    /** Notes the pages that show what the red dots and a topic's fresh count tell of: a company's, an industry's and a topic's posts. */
    void looked(User u, String path, Map<String, String> p) {
        if (path.equals("/api/post/listByCompany")) {
            look(u, "company", Forum.num(p.get("companyId")));
        } else if (path.equals("/api/post/listByIndustry")) {
            look(u, "industry", Forum.num(p.get("industryId")));
        } else if (path.equals("/api/post/listByTopic")) {
            look(u, "topic", Forum.num(p.get("topicId")));
        }
    }

    private void look(User u, String what, long id) {
        List<Post> all = server.forum.newestFirst();
        seen.put(u.userId + "/" + what + "/" + id, all.isEmpty() ? 0 : all.get(0).postId);
    }

    long seen(User u, String what, long id) {
        Long postId = seen.get(u.userId + "/" + what + "/" + id);
        return postId == null ? 0 : postId;
    }

    /** Whether someone else has posted there after the given post. */
    private boolean hasNew(User u, long after, Predicate<Post> there) {
        for (Post q : server.forum.posts.values()) {
            if (q.postId > after && q.userId != u.userId && there.test(q)) {
                return true;
            }
        }
        return false;
    }

    private static Predicate<Post> inCompany(long id) {
        return q -> q.companyId == id || q.atCompanyId == id;
    }

    private static Predicate<Post> inIndustry(long id) {
        return q -> q.industryId == id || q.atIndustryId == id;
    }

    private boolean commented(User u, Post q) {
        for (Comments.Comment c : server.comments.byPost.getOrDefault(q.postId, new ArrayList<>())) {
            if (c.userId == u.userId) {
                return true;
            }
        }
        return false;
    }

    /** How much a post has been taken up: likes, votes and comments. */
    private static int heat(Post q) {
        return q.favours.size() + q.votes.size() + q.commentCount;
    }

    /** Gives a user who came through WeChat or Weibo a phone and password to log in with. */
    private Map<String, Object> bind(User u, Map<String, String> p) {
        String phone = p.get("account");
        if (u.phone != null) {
            return reply(0, "已设置过登录手机号");
        }
        if (phone == null || server.byPhone.containsKey(phone)) {
            return reply(0, "该手机号已注册");
        }
        if (empty(p.get("password"))) {
            return reply(0, "请输入密码");
        }
        if (!server.useCode(phone, "2", p.get("phoneCode"))) {
            return reply(0, "验证码错误");
        }
        u.phone = phone;
        u.password = p.get("password");
        server.byPhone.put(phone, u);
        return ok("设置成功");
    }
}
