/*
 * Stand-in for androidrecording's audio playback: plays a URL with android.media.MediaPlayer,
 * tells the handler once it is prepared, and shows its controls in a MediaController anchored to
 * the visualizer.
 */
package com.skd.androidrecording.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.visualizer.VisualizerView;

public class AudioPlaybackManager implements MediaController.MediaPlayerControl {
    private final MediaPlayer player = new MediaPlayer();
    private final MediaController controller;
    private final PlaybackHandler handler;
    private boolean prepared;

    public AudioPlaybackManager(Context context, VisualizerView view, PlaybackHandler handler) {
        this.handler = handler;
        controller = new MediaController(context);
        controller.setMediaPlayer(this);
        controller.setAnchorView(view);
    }

    /**
     * Blocking: the caller runs it off the main thread.
     */
    public void setupPlayback(String url) {
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.prepare();
            prepared = true;
            if (handler != null)
                handler.onPreparePlayback();
        } catch (Exception e) {
            Log.e("AudioPlaybackManager", "cannot play " + url, e);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        if (prepared)
            player.start();
    }

    @Override
    public void pause() {
        if (prepared && player.isPlaying())
            player.pause();
    }

    public void dispose() {
        prepared = false;
        player.release();
    }

    public void showMediaController() {
        if (prepared && !controller.isShowing())
            controller.show();
    }

    public void hideMediaController() {
        controller.hide();
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared)
            player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }
}
