/*
 * Records voice through both SDK entry points, with Robolectric's audio shadows acting as the
 * device. MisaviaCM.startRecording returns a recorder whose stop gives the path of a WAV file in
 * the chat voice folder. The test checks the RIFF/WAVE header and that the file holds more than a
 * header. ChatCenter's helper holds a wake lock while recording and releases it on stopRecording.
 */
package net.galvelix;

import static org.junit.Assert.*;

import android.content.Context;

import com.misavia.voice.ExtAudioRecorder;
import com.misavia.voice.RecordHelper;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import net.galvelix.service.Misavia;
import net.galvelix.service.MisaviaCM;
import net.galvelix.service.api.ChatCenter;
import net.galvelix.service.cache.FileCacheUtils;

/**
 * Job 15: recording through both entry points, Robolectric's audio shadows being the device.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {

	@Test
	public void recordsVoice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Misavia.init(context);

		ExtAudioRecorder recorder = MisaviaCM.startRecording();
		// Letting the recorder run for 300 ms gives it time to write audio data after the header.
		Thread.sleep(300);
		File wav = new File(recorder.stop());
		assertEquals(new File(FileCacheUtils.getChatVoicePath()), wav.getParentFile());
		byte[] head = new byte[12];
		try (FileInputStream in = new FileInputStream(wav)) {
			assertEquals(12, in.read(head));
		}
		// A WAV file starts with "RIFF" in bytes 0 to 3 and has "WAVE" in bytes 8 to 11.
		assertEquals("RIFF", new String(head, 0, 4));
		assertEquals("WAVE", new String(head, 8, 4));
		// A standard WAV header is 44 bytes, so a longer file holds at least some samples.
		assertTrue(wav.length() > 44);

		RecordHelper helper = ChatCenter.getInstance().startRecording(context);
		// The newest wake lock seen by the power manager shadow is held while the helper records
		// and is released by stopRecording.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		helper.stopRecording();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
