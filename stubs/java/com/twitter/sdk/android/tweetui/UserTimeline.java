/*
 * Stand-in for Twitter Kit's user timeline: a screen name's tweets, read from the stand-in
 * server's timeline (stubs/server) at https://api.twitter.example.
 */
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UserTimeline {
    private final String screenName;
    private final boolean includeReplies, includeRetweets;
    private final int maxItemsPerRequest;

    private UserTimeline(Builder builder) {
        screenName = builder.screenName;
        includeReplies = builder.includeReplies;
        includeRetweets = builder.includeRetweets;
        maxItemsPerRequest = builder.maxItemsPerRequest;
    }

    /**
     * Blocking: the tweets' texts, newest first.
     */
    List<String> load() throws Exception {
        // Blocks and makes a single request with no OAuth or guest token, keeping only each
        // tweet's text, whereas Twitter Kit's timeline pages asynchronously through callbacks with
        // since_id and max_id, yields full Tweet objects, and the real endpoint requires
        // authentication.
        String url = "https://api.twitter.example/1.1/statuses/user_timeline.json?screen_name="
                + URLEncoder.encode(screenName == null ? "" : screenName, "UTF-8")
                + "&count=" + maxItemsPerRequest + "&exclude_replies=" + !includeReplies
                + "&include_rts=" + includeRetweets;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        JSONArray tweets = new JSONArray(out.toString("UTF-8"));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tweets.length(); i++)
            texts.add(tweets.getJSONObject(i).getString("text"));
        return texts;
    }

    public static class Builder {
        private String screenName;
        private boolean includeReplies, includeRetweets;
        private int maxItemsPerRequest = 30;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder includeReplies(boolean includeReplies) {
            this.includeReplies = includeReplies;
            return this;
        }

        public Builder includeRetweets(boolean includeRetweets) {
            this.includeRetweets = includeRetweets;
            return this;
        }

        public Builder maxItemsPerRequest(int maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(this);
        }
    }
}
