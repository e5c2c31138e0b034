// Stand-in for the app's API server: a post's detail page (the post, its comments with floors and a head
// per commenter, its share text), deleting a comment or a post by its author, and who voted on a post,
// grouped by the voters' companies and industries. Posts, likes and votes are the Forum's.
package com.mitera.waterdrop.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Comments {

    static class Comment {
        long commentId;
        long postId;
        long userId;
        /** The commenter as CommentDetailBean.user reads it, as the commenter stood when commenting. */
        Map<String, Object> user;
        String text;
        int floor;
        int head;
        long createTime;
    }

    private final StubServer server;
    /** postId -> its comments, oldest (lowest floor) first. */
    final Map<Long, List<Comment>> byPost = new HashMap<>();
    /** postId -> the last floor given (floors of deleted comments are not given again). */
    private final Map<Long, Integer> floors = new HashMap<>();
    /** postId -> commenter's userId -> head, numbered in the order they first commented. */
    private final Map<Long, Map<Long, Integer>> heads = new HashMap<>();
    private long nextId = 1;

    Comments(StubServer server) {
        this.server = server;
        server.signed("/api/post/detail", (u, p) -> {
            Forum.Post post = server.forum.posts.get(Forum.num(p.get("postId")));
            if (post == null) {
                return StubServer.reply(23, "该贴已被删除");
            }
            Map<String, Object> r = StubServer.ok("ok");
            r.put("post", server.forum.postJson(u, post));
            List<Comment> list = of(post.postId);
            int size = p.get("commentSize") == null ? 20 : (int) Forum.num(p.get("commentSize"));
            r.put("comments", json(list.subList(0, Math.min(size, list.size()))));
            r.put("hasMoreComment", list.size() > size);
            r.put("shareText", server.gson.toJson(shareText(post)));
            r.put("shareParam", String.valueOf(post.postId));
            return r;
        });
        server.signed("/api/post/commentList", (u, p) -> {
            List<Comment> list = of(Forum.num(p.get("postId")));
            int from = (int) Math.min(list.size(), Math.max(0, Forum.num(p.get("offset"))));
            int limit = p.get("limit") == null ? 20 : (int) Forum.num(p.get("limit"));
            Map<String, Object> r = StubServer.ok("ok");
            r.put("comments", json(list.subList(from, Math.min(list.size(), from + limit))));
            return r;
        });
        server.signed("/api/post/addComment", (u, p) -> {
            Forum.Post post = server.forum.posts.get(Forum.num(p.get("postId")));
            if (post == null) {
                return StubServer.reply(23, "该贴已被删除");
            }
            if (StubServer.empty(p.get("comment"))) {
                return StubServer.reply(0, "评论不能为空");
            }
            Comment c = add(u, post, p.get("comment").trim());
            Map<String, Object> r = StubServer.ok("评论成功");
            r.put("comment", json(c));
            r.put("commentCount", post.commentCount);
            return r;
        });
        server.signed("/api/post/commentDelete", (u, p) -> {
            long id = Forum.num(p.get("commentId"));
            for (List<Comment> list : byPost.values()) {
                for (Comment c : list) {
                    if (c.commentId == id) {
                        if (c.userId != u.userId) {
                            return StubServer.reply(0, "只能删除自己的评论");
                        }
                        list.remove(c);
                        Forum.Post post = server.forum.posts.get(c.postId);
                        if (post != null) {
                            post.commentCount = list.size();
                        }
                        return StubServer.ok("删除成功");
                    }
                }
            }
            return StubServer.reply(0, "评论不存在");
        });
        server.signed("/api/post/delete", (u, p) -> {
            Forum.Post post = server.forum.posts.get(Forum.num(p.get("postId")));
            if (post == null) {
                return StubServer.reply(23, "该贴已被删除");
            }
            if (post.userId != u.userId) {
                return StubServer.reply(0, "只能删除自己的贴子");
            }
            server.forum.posts.remove(post.postId);
            byPost.remove(post.postId);
            return StubServer.ok("删除成功");
        });
        server.signed("/api/post/voteStatistics", (u, p) -> {
            Forum.Post post = server.forum.posts.get(Forum.num(p.get("postId")));
            if (post == null) {
                return StubServer.reply(23, "该贴已被删除");
            }
            Map<String, Object> statistics = new LinkedHashMap<>();
            statistics.put("companyList", voters(post, true));
            statistics.put("industryList", voters(post, false));
            Map<String, Object> r = StubServer.ok("ok");
            r.put("voteStatistics", statistics);
            return r;
        });
    }

    /** The one place a comment is added: its floor, the commenter's head on this post, the post's count. */
    Comment add(StubServer.User u, Forum.Post post, String text) {
        Map<Long, Integer> postHeads = heads.computeIfAbsent(post.postId, k -> new HashMap<>());
        Comment c = new Comment();
        c.commentId = nextId++;
        c.postId = post.postId;
        c.userId = u.userId;
        c.user = new LinkedHashMap<>();
        c.user.put("userId", u.userId);
        c.user.put("industryId", u.industryId);
        c.user.put("industryName", u.industryName);
        c.user.put("companyId", u.companyId);
        c.user.put("companyName", u.companyName);
        c.text = text;
        c.floor = floors.merge(post.postId, 1, Integer::sum);
        c.head = postHeads.computeIfAbsent(u.userId, k -> postHeads.size());
        c.createTime = System.currentTimeMillis();
        List<Comment> list = of(post.postId);
        list.add(c);
        post.commentCount = list.size();
        server.notices.tell(u, post, Notices.COMMENT, text);
        return c;
    }

    List<Comment> of(long postId) {
        return byPost.computeIfAbsent(postId, k -> new ArrayList<>());
    }

    private static Map<String, Object> json(Comment c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("commentId", c.commentId);
        m.put("comment", c.text);
        m.put("floor", c.floor);
        m.put("head", c.head);
        m.put("timeStr", new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(c.createTime));
        m.put("user", c.user);
        return m;
    }

    private static List<Map<String, Object>> json(List<Comment> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : list) {
            out.add(json(c));
        }
        return out;
    }

    /** What ShareDialog reads from the post's shareText. */
    private Map<String, String> shareText(Forum.Post post) {
        Forum.Topic t = server.forum.topics.get(post.topicId);
        String title = t == null ? "" : "#" + t.title;
        String text = post.content == null ? "" : post.content;
        Map<String, String> share = new LinkedHashMap<>();
        share.put("wxShareTitle", title);
        share.put("wxShareDesc", text);
        share.put("wbShareTitle", title + "# " + text);
        share.put("smsShareTitle", title + " " + text);
        share.put("url", server.baseUrl() + "/post/" + post.postId);
        share.put("shareParam", String.valueOf(post.postId));
        return share;
    }

    /** The post's voters grouped by company (or industry): each group's size and its votes per option. */
    private List<Map<String, Object>> voters(Forum.Post post, boolean byCompany) {
        Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map.Entry<Long, Long> vote : post.votes.entrySet()) {
            StubServer.User v = server.byId.get(vote.getKey());
            long code = byCompany ? v.companyId : v.industryId;
            if (code == 0) {
                continue;
            }
            Map<String, Object> g = groups.get(code);
            if (g == null) {
                g = new LinkedHashMap<>();
                g.put(byCompany ? "companyCode" : "industryCode", code);
                g.put(byCompany ? "companyName" : "industryName", byCompany ? v.companyName : v.industryName);
                g.put("count", 0);
                List<Map<String, Object>> options = new ArrayList<>();
                for (Forum.Option o : post.options) {
                    Map<String, Object> option = new LinkedHashMap<>();
                    option.put("optionId", o.optionId);
                    option.put("voteContent", o.content);
                    option.put("voteCount", 0);
                    options.add(option);
                }
                g.put("voteOptionList", options);
                groups.put(code, g);
            }
            g.put("count", (int) g.get("count") + 1);
            for (Object o : (List<?>) g.get("voteOptionList")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> option = (Map<String, Object>) o;
                if (option.get("optionId").equals(vote.getValue())) {
                    option.put("voteCount", (int) option.get("voteCount") + 1);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>(groups.values());
        list.sort((a, b) -> (int) b.get("count") - (int) a.get("count"));
        return list;
    }
}
