// Stand-in for the app's API server: the lists of the Topic and Discover tabs (batch runs, banners, followed and
// joined topics, hot, recommended and latest topics, search), computed from what users made in Forum.
package com.mitera.waterdrop.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TopicLists {

    private final StubServer s;

    TopicLists(StubServer s) {
        this.s = s;
        s.open("/api/batch/batchRun", s::batch);
        s.signed("/api/batch/loginBatchRun", s::batch);
        s.open("/api/ad/getBannerList", (u, p) -> banners(p.get("type")));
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
}
