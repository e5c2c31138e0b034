// Stand-in for the app's API server: the bullet screen's card barrage, from the card topics users made and the
// cards punched in them (the Forum's topics and posts).
package com.mitera.waterdrop.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Barrage {

    Barrage(StubServer server) {
        server.signed("/api/post/cardBarrage", (u, p) -> cardBarrage(server.forum, u));
    }

    /**
     * The card topics, newest first (the arsenal shows each one's first card), and for each of them that has
     * punch-ins a group of its punched cards, newest first, each user's latest on each card (it carries the
     * user's record, as the lists show it); each group flies at its own angle, spread round the circle.
     */
    private static Map<String, Object> cardBarrage(Forum forum, StubServer.User u) {
        List<Object> topicList = new ArrayList<>();
        List<List<Map<String, Object>>> groups = new ArrayList<>();
        for (Forum.Topic t : forum.topics.values()) {
            if (t.type != 1) {
                continue;
            }
            topicList.add(0, forum.topicJson(u, t));
            List<Map<String, Object>> group = new ArrayList<>();
            Set<String> punched = new HashSet<>();
            for (Forum.Post post : forum.postsIn(t.topicId)) {
                if (post.cardId > 0 && punched.add(post.userId + "/" + post.cardId)) {
                    Map<String, Object> card = new LinkedHashMap<>();
                    card.put("cardId", post.cardId);
                    card.put("cardName", forum.card(post.cardId).cardName);
                    card.put("post", forum.postJson(u, post));
                    group.add(card);
                }
            }
            if (!group.isEmpty()) {
                groups.add(0, group);
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            for (Map<String, Object> card : groups.get(i)) {
                card.put("angle", 360 * i / groups.size());
            }
        }
        Map<String, Object> barrage = new LinkedHashMap<>();
        barrage.put("topicList", topicList);
        barrage.put("cardPointArray", groups);
        Map<String, Object> r = StubServer.ok("ok");
        r.put("cardBarrage", barrage);
        return r;
    }
}
