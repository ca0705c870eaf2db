/*
 * Plays one audio source at a time through one static MediaPlayer shared by all callers. When
 * playback ends, it notifies the latest callback and passes the auto flag of the last playMp3
 * call.
 */
package com.renvevik.android.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class MediaPlayerUtils {

	private static MediaPlayer mp  = new MediaPlayer();
	private static MusicCallBack mMusicCallBack;
	private  String mp3Path ;
	private static boolean auto;
	public static void playMp3(String mp3,
			MusicCallBack musicCallBack,boolean auto) {
		checkFile(mp3);
		MediaPlayerUtils.auto = auto;
		if (mp == null) {
			mp = new MediaPlayer();
		}
		try {
			// a player left idle by a completion's reset() may not be stopped
			if (mp.isPlaying()) {
				mp.stop();
			}
			// reset returns the player to idle so that setDataSource is allowed; prepare then
			// blocks the calling thread until the player is ready.
			mp.reset();
			mp.setDataSource(mp3);
			mp.prepare();
			mp.start();
			mp.setOnCompletionListener(mOnCompletionListener);
		} catch (IllegalStateException e) {
			// On a state error the player is swapped for a new one and this file is not played,
			// though the callback is still stored.
			mp = null;
			mp = new MediaPlayer();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMusicCallBack = musicCallBack;
	}

	public static void stopMp3() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			// Releasing and then nulling means the next playMp3 builds a new player.
			mp.release();
			mp = null;
		}
	}

	private static MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {
			player.reset();
			if (mMusicCallBack != null) {
				mMusicCallBack.playEnd(auto);
			}
		}
	};

	public static interface MusicCallBack {
		void playEnd(boolean isAuto);
	}
	
	
	

	private  static void checkFile(String mp3path) {
		if (!TextUtils.isEmpty(mp3path)) {
			File file = new File(mp3path);
			if (file!=null&&!file.exists()) {
			}
		}
		
	}
	
	public static boolean isPlaying(){
		return mp!=null?mp.isPlaying():false;
	}
	
}
