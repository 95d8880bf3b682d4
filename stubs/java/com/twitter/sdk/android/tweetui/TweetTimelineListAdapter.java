/*
 * Stand-in for Twitter Kit's timeline adapter: lists the timeline's tweets as plain text rows,
 * loaded in the background and shown on the main thread.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import java.util.List;

public class TweetTimelineListAdapter extends ArrayAdapter<String> {

    public TweetTimelineListAdapter(Context context, final UserTimeline timeline) {
        super(context, android.R.layout.simple_list_item_1);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> tweets = timeline.load();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            addAll(tweets);
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
