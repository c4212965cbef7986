/*
 * Robolectric tests of hearing voice. Another member sends voice through the local backend; the
 * app receives it over XMPP, stores and downloads it, and plays it. The leader setup, the talk
 * screen and the polling come from TalkTest. An AudioTrack listener counts the samples and their
 * magnitude per track, which confirms that a decoded tone was played. Two smaller tests drive
 * VoicePlayer and RecManager directly, for queuing and for files that cannot play. Singletons are
 * reset after every test.
 */
package com.galvorix.ptt.audio;

import static com.galvorix.ptt.audio.TalkTest.await;
import static com.galvorix.ptt.audio.TalkTest.hold;
import static com.galvorix.ptt.audio.TalkTest.leader;
import static com.galvorix.ptt.audio.TalkTest.rows;
import static com.galvorix.ptt.audio.TalkTest.sent;
import static com.galvorix.ptt.audio.TalkTest.talkScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.galvorix.ptt.xmpp.XmppSessionTest;
import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.voice.VoiceFiles;
import com.galvorix.ptt.xmpp.XMPPService;
import com.tortaro.vas.audiolib.jar.manager.RecManager;
import com.tortaro.vas.audiolib.jar.speex.encoder.SpeexEncodeTask;
import com.tortaro.vas.audiolib.jar.speex.session.SpeexSession;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 12: another member's voice reaches the app over XMPP (VOC), is stored and downloaded, and is
 * played (ShadowAudioTrack) at once with auto-play on (also after the user has talked), or when
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class HearTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void reset() throws Exception {
		TalkTest.resetSingletons();
	}

	@Test
	public void incomingVoiceIsStoredDownloadedAndPlayedAtOnceOrOnTapThenRead() throws Exception {
		String ann = leader("ann");
		String bob = Backend.register("t" + System.nanoTime(), "bob", 39.9, 116.4);
		// Ann invites Bob and Bob accepts, which makes Bob a member of Ann's team.
		Backend.get("/group/invite", "uid", ann, "tid", bob);
		Backend.get("/invite/accept", "uid", bob, "tid", ann);
		// Auto-play starts off, so the first two messages must only be stored and downloaded, not
		// played.
		PrefsUtils.putBoolean("paly_voice", false);
		PrefsUtils.putBoolean(AppConstants.welcomeKey, true); // as the first start left it
		// per AudioTrack (one a message played): samples, their summed magnitude
		Map<AudioTrack, long[]> played = new ConcurrentHashMap<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			long[] sum = played.computeIfAbsent(track, t -> new long[2]);
			// The data is 16-bit little-endian PCM: each byte pair is one sample, low byte first.
			// The cast to short restores the sign before abs.
			for (int i = 0; i + 1 < data.length; i += 2) {
				sum[0]++;
				sum[1] += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
			}
		});
		DialogueActivity talk = talkScreen();
		await(() -> new GroupUserDao().findByUid(bob) != null);
		Robolectric.buildService(XMPPService.class).create();
		// The backend sends only once the XMPP session is stable, so no push is missed.
		await(XmppSessionTest::stable);
		File voice = tone(new File(Environment.getExternalStorageDirectory(), "bob.spx"));
		String groupId = PrefsUtils.getString("groupId");

		// auto-play off: stored and downloaded, not played
		Backend.sendVoice(bob, groupId, Files.readAllBytes(voice.toPath()));
		Backend.sendVoice(bob, groupId, Files.readAllBytes(voice.toPath()));
		// Both rows must exist and both files must be on local storage, while no track has played
		// yet.
		await(() -> rows().size() == 2 && rows().stream().allMatch(HearTest::downloaded));
		assertEquals(0, played.size());
		// the user talks (which stops the player while recording)
		hold(talk.findViewById(R.id.talk_button), 500);
		await(() -> sent() == 1);
		// auto-play on: played at once and marked read
		PrefsUtils.putBoolean("paly_voice", true);
		Backend.sendVoice(bob, groupId, Files.readAllBytes(voice.toPath()));
		// Rows run oldest first: Bob, Bob, Ann, Bob. Index 3 is Bob's third message, played on
		// arrival.
		await(() -> rows().size() == 4 && rows().get(3).isReaded && played.size() == 1);
		// a tap on an unread message plays the unread run from it
		ListView list = talk.findViewById(R.id.contact_list);
		// Row 0 is Bob's first unread message. Tapping it plays the unread run, two more tracks,
		// for three in all.
		tapPlay(list, 0);
		await(() -> rows().stream().allMatch(m -> m.isReaded) && played.size() == 3);
		// a tap on a read message plays just that one
		tapPlay(list, 3);
		// 5600 samples is the tone's 0.7 s at 8000 samples per second.
		await(() -> played.size() == 4 && played.values().stream().allMatch(sum -> sum[0] == 5600)); // 0.7 s
		for (ChatMessage m : rows()) {
			assertEquals(m.uid.equals(bob) ? "bob" : "ann", m.nickname);
			assertTrue(m.voiceFilePath.startsWith("http:"));
		}
		for (long[] sum : played.values()) {
			// A sine of amplitude 8000 averages about 5090 in magnitude (8000·2/π), so an average
			// above 3000 shows the tone came through and not silence.
			assertTrue("the tone, decoded", sum[1] / sum[0] > 3000);
		}
	}

	@Test
	public void localVoiceQueuedAsThePlayerStartsIsPlayed() throws Exception {
		leader("ann");
		List<AudioTrack> played = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(track));
		File voice = tone(new File(Environment.getExternalStorageDirectory(), "mine.spx"));
		// Destroying the player first makes the next getInstance call the first one on a new
		// player.
		VoicePlayer.getInstance().destroy();
		// the first call after the player was made, before its thread has run
		VoicePlayer.getInstance().enqueue(voice.getPath(), "700");
		await(() -> !played.isEmpty());
	}

	@Test
	public void filesThatCannotPlayEndAtOnceAndANewFileReleasesThePlayingOne() throws Exception {
		leader("ann");
		List<MediaPlayer> made = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
			made.add(player);
		});
		File dir = Environment.getExternalStorageDirectory();
		for (String name : new String[] {"a.mp3", "b.mp3"}) {
			// Only a.mp3 and b.mp3 get media info, 5000 ms each. The gone files have none and do
			// not exist.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, name).getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		RecManager player = new RecManager();
		RecManager.stopSpeex(); // as VoicePlayer does before each voice
		player.playFile(new File(dir, "gone.spx").getPath(), 700);
		// A missing speex file stops playing on its own, while a missing mp3 has already stopped
		// by the time the call returns.
		await(() -> !RecManager.isPlaying());
		player.playFile(new File(dir, "gone.mp3").getPath(), 700);
		assertFalse(RecManager.isPlaying());

		player.playFile(new File(dir, "a.mp3").getPath(), 5000);
		player.playFile(new File(dir, "b.mp3").getPath(), 5000);
		// Once b.mp3 has started, the player made before it has reached END and the last one made
		// is STARTED.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(1)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(made.get(2)).getState());
		// Six seconds of looper time pass b.mp3's 5 s length, so playback has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(RecManager.isPlaying());
	}

	/** Taps the play button of the list's row for the message at index, as bound by the list's adapter. */
	private static void tapPlay(ListView list, int index) {
		// Header views come first in the adapter, so the row position is offset by their count. A
		// new view is bound for that position and its play button is clicked.
		list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list).findViewById(R.id.play).performClick();
	}

	private static boolean downloaded(ChatMessage m) {
		// A downloaded file sits under ptt/voice on external storage, named by VoiceFiles from the
		// remote path.
		return new File(Environment.getExternalStorageDirectory(), "ptt/voice/" + VoiceFiles.getVoiceFileName(m.voiceFilePath)).exists();
	}

	/** 0.7 s of a 440 Hz tone, encoded by the app's encoder into an Ogg Speex file. */
	private static File tone(File file) {
		// 5600 samples at 8000 Hz is 0.7 s of a 440 Hz sine at amplitude 8000.
		short[] samples = new short[5600];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		SpeexEncodeTask encoder = new SpeexEncodeTask(file.getPath(), new SpeexSession());
		encoder.putData(samples, samples.length);
		encoder.run(); // not running: drains what was put, then closes the file
		return file;
	}

}
