package com.misavia.voice;

import android.content.Context;

/**
 * Records an AMR file into the app's cache directory through ExtAudioRecorder's compressed mode,
 * reporting each state change to the listener. The caller ends it with stopRecording().
 */
public class RecordHelper {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	/** The recorder could not start. */
	public static final int INTERNAL_ERROR = 1;

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);
	}

	private OnStateChangedListener listener;
	private ExtAudioRecorder recorder;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public void startRecording(Context context) {
		recorder = ExtAudioRecorder.getInstanse(true);
		// Named by the current millisecond, so two recordings started in the same millisecond
		// share a file.
		if (recorder.recordChat(context.getCacheDir().getPath(), System.currentTimeMillis() + ".amr")) {
			listener.onStateChanged(RECORDING_STATE);
		} else {
			recorder = null;
			listener.onError(INTERNAL_ERROR);
		}
	}

	/**
	 * Stops the recording and returns the file's path.
	 */
	public String stopRecording() {
		// Only valid after a startRecording that succeeded.
		String path = recorder.stop();
		recorder = null;
		listener.onStateChanged(IDLE_STATE);
		return path;
	}
}
