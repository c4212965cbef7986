/*
 * Robolectric tests of talking. Holding the talk button or the volume key records from a simulated
 * microphone, plays the send prompt, stores the message and uploads it to the local backend. The
 * static helpers at the end are shared: leader prepares storage and a team on the server, and
 * talkScreen installs a real-time 440 Hz microphone. rows, sent and encoding read the message
 * table and the threads, and await drives the main looper while polling. Singletons are reset
 * after every test, so the next test opens a new database and player.
 */
package com.galvorix.ptt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.db.DatabaseManager;
import com.galvorix.ptt.db.GroupMessageDao;
import com.galvorix.ptt.util.PrefsUtils;
import com.tortaro.vas.audiolib.jar.manager.RecManager;
import com.tortaro.vas.audiolib.jar.media.SpeexRecorder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** Job 11: talking, through the talk screen, the microphone (ShadowAudioRecord) and the server. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void reset() throws Exception {
		resetSingletons();
	}

	@Test
	public void holdingTalkButtonOrVolumeKeyRecordsPromptsAndUploads() throws Exception {
		List<Integer> rowsAtPrompt = new CopyOnWriteArrayList<>();
		// Every media source reports 300 ms and records how many rows exist at that moment.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			rowsAtPrompt.add(rows().size());
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		leader("ann");
		PrefsUtils.putBoolean("play_voioce_befor_send", true);
		PrefsUtils.putBoolean("use_voice_key", true);
		DialogueActivity talk = talkScreen();

		hold(talk.findViewById(R.id.talk_button), 700);
		await(() -> sent() == 1);
		// With use_voice_key on, a volume-up press and release act like holding the talk button,
		// about 0.7 s apart.
		talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		LockSupport.parkNanos(700_000_000L);
		talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		await(() -> sent() == 2);

		// the prompt played before each message was stored and uploaded
		assertEquals(Arrays.asList(0, 1), rowsAtPrompt);
		for (ChatMessage m : rows()) {
			assertTrue(m.voiceFilePath, m.voiceFilePath.startsWith("http:"));
			long ms = Long.parseLong(m.voiceLength); // the time held, in ms
			assertTrue(m.voiceLength, ms > 0 && ms < 5000);
			byte[] head = new byte[36];
			// Each uploaded file is fetched back from its URL. An Ogg page starts with 'OggS', and
			// the Speex header's 8-byte id begins at offset 28, just after the 27-byte page header
			// and its one-byte segment table.
			try (InputStream in = new URL(m.voiceFilePath).openStream()) {
				assertEquals(36, in.readNBytes(head, 0, 36));
			}
			assertEquals("OggS", new String(head, 0, 4, "ISO-8859-1"));
			assertEquals("Speex   ", new String(head, 28, 8, "ISO-8859-1"));
		}
		ListView list = talk.findViewById(R.id.contact_list);
		// The list's count minus its header views is the number of messages shown.
		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void pressWithinOneSecondOfTheLastIsIgnored() throws Exception {
		leader("ann");
		DialogueActivity talk = talkScreen();
		View button = talk.findViewById(R.id.talk_button);
		// The second press comes right after a 300 ms hold, within one second of the first, so no
		// recording starts.
		hold(button, 300);
		touch(button, MotionEvent.ACTION_DOWN);
		assertFalse(RecManager.recording);
		touch(button, MotionEvent.ACTION_UP);
		// The test also waits for the encoder thread to finish, so a second message cannot still
		// be on its way when the rows are counted.
		await(() -> sent() == 1 && !encoding());
		assertEquals(1, rows().size());
	}

	@Test
	public void stopAfterTheTimeLimitStoppedTheRecordingKeepsItsLength() throws Exception {
		leader("ann");
		talkScreen();
		long[] saved = {-1};
		// The recorder is driven directly, without the screen's button.
		SpeexRecorder recorder = new SpeexRecorder(RuntimeEnvironment.getApplication());
		recorder.prepare(1);
		recorder.setSaveListener((path, length) -> saved[0] = length);
		recorder.start();
		LockSupport.parkNanos(300_000_000L);
		recorder.onMaxLength(); // as the recording thread calls it at 60 s
		recorder.stop(); // the user lets go of the button after that
		await(() -> saved[0] >= 0);
		// About 300 ms was recorded, so the saved length must stay under 5000 ms.
		assertTrue("" + saved[0], saved[0] < 5000);
	}

	// ---- shared with HearTest and DialogueActivityTest ----

	/**
	 * Mounted storage with room, and a registered user leading a new team on the server, stored as
	 * login and team creation store them. Returns the uid.
	 */
	public static String leader(String nickname) throws Exception {
		// Mounted storage, the voice directory and registered StatFs stats let storage checks find
		// room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "ptt/voice").mkdirs();
		ShadowStatFs.registerStats(storage, 10000, 10000, 10000);
		String uid = Backend.register("t" + System.nanoTime(), nickname, 39.9, 116.4);
		String group = Backend.get("/group/create", "uid", uid, "lat", "39.9", "lon", "116.4");
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", nickname);
		PrefsUtils.putString("groupId", new JSONObject(group).getString("groupId"));
		PrefsUtils.putString("createUserId", uid);
		return uid;
	}

	/** The talk screen, with the microphone giving a 440 Hz tone in real time. */
	public static DialogueActivity talkScreen() {
		long[] n = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				// Parking 125 µs per sample paces reads at 8000 samples per second, like a real
				// microphone. n keeps the sine's phase continuous across reads.
				LockSupport.parkNanos(size * 125_000L);
				for (int i = 0; i < size; i++) {
					buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n[0]++ / 8000));
				}
				return size;
			}
		});
		DialogueActivity talk = Robolectric.buildActivity(DialogueActivity.class).setup().get();
		// Idling runs the work that setup posted before the screen is used.
		shadowOf(Looper.getMainLooper()).idle();
		return talk;
	}

	public static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	public static void hold(View v, long ms) {
		touch(v, MotionEvent.ACTION_DOWN);
		// Real time passes between down and up, because recording runs on its own threads.
		LockSupport.parkNanos(ms * 1_000_000L);
		touch(v, MotionEvent.ACTION_UP);
	}

	/** The groupMessage rows, oldest first. */
	public static List<ChatMessage> rows() {
		List<ChatMessage> rows = new ArrayList<>();
		Cursor c = new GroupMessageDao().queryAll();
		while (c.moveToNext()) {
			rows.add(GroupMessageDao.parseMessage(c));
		}
		// The cursor is closed once all rows have been parsed.
		c.close();
		return rows;
	}

	public static int sent() {
		// A row counts once its isSended flag is set.
		return (int) rows().stream().filter(m -> m.isSended).count();
	}

	/** Whether a recording is still being encoded (and handed on). */
	public static boolean encoding() {
		// Scans every live thread's stack for a frame whose class name ends with SpeexEncodeTask.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().endsWith("SpeexEncodeTask"));
	}

	/** Lets real time pass (the main looper's clock with it) until the condition holds. */
	public static void await(BooleanSupplier condition) {
		// Each round parks 50 ms of real time and advances the looper's clock by the same 50 ms.
		// After the condition holds, a final idle runs whatever was last posted.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			LockSupport.parkNanos(50_000_000L);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Static state that outlives a test: the database (bound to the old test's files), the player. */
	public static void resetSingletons() throws Exception {
		// The player is destroyed first, then the database singleton is cleared through
		// reflection.
		VoicePlayer.getInstance().destroy();
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
