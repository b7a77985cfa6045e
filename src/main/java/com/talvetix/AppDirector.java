package com.talvetix;

import android.media.MediaPlayer;

import com.talvetix.history.manager.beacon.BeaconMgr;

/**
 * Holds the objects that screens of the app share while the process lives: the beacon manager
 * and the media player of the audio guide.
 */
public class AppDirector {

    private static final AppDirector sShared = new AppDirector();

    private final AppObject mAppObject = new AppObject();

    public static AppDirector shared() {
        return sShared;
    }

    public AppObject getAppObject() {
        return mAppObject;
    }

    public static class AppObject {
        private BeaconMgr mBeaconMgr;
        private MediaPlayer mMediaPlayer;

        public BeaconMgr getBeaconMgr() {
            return mBeaconMgr;
        }

        public void setBeaconMgr(BeaconMgr beaconMgr) {
            mBeaconMgr = beaconMgr;
        }

        public MediaPlayer getMediaPlayer() {
            return mMediaPlayer;
        }

        public void setMediaPlayer(MediaPlayer mediaPlayer) {
            mMediaPlayer = mediaPlayer;
        }
    }
}
