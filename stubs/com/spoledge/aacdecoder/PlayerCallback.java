// Stand-in for the native AAC decoder library's player callback: only the members the plugin overrides.
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {
	void playerStarted();

	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	void playerStopped(int perf);

	void playerException(Throwable t);

	void playerMetadata(String key, String value);

	void playerAudioTrackCreated(AudioTrack track);
}
