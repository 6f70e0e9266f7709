package com.misavia.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One recording from the microphone. Uncompressed: AudioRecord's 16-bit mono PCM at RATE is
 * written by a thread into a WAV file (44-byte RIFF header). Compressed: MediaRecorder writes AMR.
 * The caller must call stop(), which finishes the file and returns its path.
 */
public class ExtAudioRecorder {
	private static final int RATE = 8000;
	/**
	 * 8000 samples of 2 bytes, mono, make 16000 bytes per second.
	 */
	private static final int BYTES_PER_SECOND = RATE * 2;

	private final boolean compressed;
	private AudioRecord audioRecord;
	private MediaRecorder mediaRecorder;
	private Thread thread;
	private volatile boolean recording;
	private File file;

	private ExtAudioRecorder(boolean compressed) {
		this.compressed = compressed;
	}

	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder(compressed);
	}

	/**
	 * Starts recording into dir/name; false when the device would not start.
	 */
	public boolean recordChat(String dir, String name) {
		// Set first, so stop() can return the path in either mode.
		file = new File(dir, name);
		try {
			if (compressed) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(file.getPath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			} else {
				// The device's minimum buffer is also the size of each read in writeWav.
				final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				audioRecord.startRecording();
				// Set before the thread starts, so its loop does not end at once.
				recording = true;
				thread = new Thread(new Runnable() {
					public void run() {
						writeWav(size);
					}
				});
				thread.start();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops recording, finishes the file and returns its path.
	 */
	public String stop() {
		if (compressed) {
			mediaRecorder.stop();
			mediaRecorder.release();
		} else {
			recording = false;
			try {
				// Joined before the recorder is stopped and released, so the thread never reads
				// from a released recorder and the header is final before the path is returned.
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			audioRecord.stop();
			audioRecord.release();
		}
		return file.getPath();
	}

	private void writeWav(int bufferSize) {
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// Truncates any older file of the same name.
			out.setLength(0);
			// A placeholder with a data size of 0, overwritten once the size is known.
			out.write(wavHeader(0));
			byte[] buffer = new byte[bufferSize];
			long start = System.currentTimeMillis();
			int size = 0;
			int n;
			// A read error ends the recording; a read of 0 bytes just tries again.
			while (recording && (n = audioRecord.read(buffer, 0, bufferSize)) >= 0) {
				out.write(buffer, 0, n);
				size += n;
				// read() blocks on a device; where it returns at once, wait so the file keeps real time.
				long ahead = size * 1000L / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
				if (ahead > 0)
					Thread.sleep(ahead);
			}
			out.seek(0);
			// An exception in the loop skips this, leaving a header that says 0 bytes.
			out.write(wavHeader(size));
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	private static byte[] wavHeader(int dataSize) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus 8: 16000 data bytes give 16036 in a 16044-byte
		// file.
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		// Block align 2 means 1 channel of 2 bytes, at 16 bits per sample.
		b.putInt(RATE).putInt(BYTES_PER_SECOND).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataSize);
		return b.array();
	}
}
