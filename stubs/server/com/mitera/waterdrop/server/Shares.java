// Stand-in for the app's API server: shares counted per shared thing and channel, and the app's packages served for the upgrade.
package com.mitera.waterdrop.server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Shares {

    private static final List<String> CHANNELS = Arrays.asList("wb", "wx-friend", "wx-timeline");
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    Shares(StubServer s) {
        // key: where the share started (topic, post, bullet…), value: the shareParam of what was shared, type: the channel.
        s.open("/api/statistics/share", (u, p) -> {
            if (!CHANNELS.contains(p.get("type"))) {
                return StubServer.reply(0, "分享渠道有误");
            }
            counts.merge(p.get("key") + "/" + p.get("value") + "/" + p.get("type"), 1, Integer::sum);
            return StubServer.ok("ok");
        });
        s.files("/download/");
    }

    /** How many times what shareParam names was shared from the given place over the given channel. */
    public int count(String from, String shareParam, String channel) {
        return counts.getOrDefault(from + "/" + shareParam + "/" + channel, 0);
    }
}
