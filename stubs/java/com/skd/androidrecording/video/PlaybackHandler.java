/*
 * Stand-in for androidrecording (a library that can't be had here): told when playback is
 * prepared.
 */
package com.skd.androidrecording.video;

public abstract class PlaybackHandler {
    public abstract void onPreparePlayback();
}
