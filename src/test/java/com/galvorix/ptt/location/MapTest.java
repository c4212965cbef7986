/*
 * Drives the talk screen's map end to end against the Backend server, with a second XMPP login
 * acting as the team mate. Simulated GPS fixes and Backend calls feed GroupUserDao. Five-second
 * main-looper ticks redraw the markers and send LOCBEG asks, and the mate's packet listener counts
 * what the app sends. The static helpers are shared with other location tests: locationOn and fix
 * run before any screen starts, and account runs before the activity reads the stored prefs. await
 * interleaves main-looper work with the other threads that change the awaited state.
 */
package com.galvorix.ptt.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.galvorix.ptt.xmpp.XmppSessionTest;
import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.xmpp.XMPPService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Location permission granted, GPS and network on. */
	static LocationManager locationOn() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return lm;
	}

	static void fix(LocationManager lm, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Idling the main looper delivers the simulated fix to its listeners before the caller
		// reads any cache.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A registered user leading a new team, stored as the app's account; returns the uid. */
	static String account(String nickname) throws Exception {
		// System.nanoTime makes each registration name unique, so accounts from earlier runs or
		// other tests don't clash on the server.
		String uid = Backend.register("i8" + System.nanoTime(), nickname, 1, 1);
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", nickname);
		PrefsUtils.putString("createUserId", uid);
		// The new team's groupId is read from the server's JSON reply to /group/create, which is
		// called with lat and lon 1.
		PrefsUtils.putString("groupId", new JSONObject(Backend.get("/group/create", "uid", uid, "lat", "1", "lon", "1")).getString("groupId"));
		// commit writes synchronously, so the flag is stored before any screen is built.
		PrefsUtils.getPreferences().edit().putBoolean(AppConstants.guideKey, true).commit();
		return uid;
	}

	/** Runs the main looper while real threads work, until done or 20 s. */
	static void await(Callable<Boolean> done) throws Exception {
		// Each pass checks the condition first, then the deadline, then idles the main looper,
		// then lets 50 ms of real time pass. A condition that is already true returns without any
		// idling.
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void tick() {
		// Five seconds of looper time is one ask period, so each tick sends one LOCBEG and
		// refreshes the markers once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** A new own fix: a tick stores it for the map, the next one shows it. */
	static void move(LocationManager gps, MapView map, String me, double lat, double lon) throws Exception {
		fix(gps, lat, lon);
		tick();
		// Exact double equality works because the stored latitude is the same double that was
		// passed to fix.
		await(() -> new GroupUserDao().findByUid(me).latitude == lat);
		tick();
		// Coordinates are compared in microdegrees: 30.65 becomes 30650000 through Math.round(lat
		// * 1e6).
		await(() -> markers(map).startsWith("1 Me " + Math.round(lat * 1e6) + "," + Math.round(lon * 1e6) + ";"));
	}

	static String markers(MapView map) {
		StringBuilder s = new StringBuilder();
		// Overlay 0 must be the LocationOverlay. Its items are read in order, so the own marker is
		// expected first.
		for (Object o : ((LocationOverlay) map.getOverlays().get(0)).items) {
			OverlayItem i = (OverlayItem) o;
			s.append(i.getTitle()).append(' ').append(i.getSnippet()).append(' ').append(i.getPoint().getLatitudeE6())
					.append(',').append(i.getPoint().getLongitudeE6()).append(';');
		}
		return s.toString();
	}

	/** Zoom level, read off the map's projection (a zoom level step doubles the scale). */
	static int zoom(MapView map) {
		int dx = map.getProjection().toPixels(new GeoPoint(0, 45000000), null).x - map.getProjection().toPixels(new GeoPoint(0, 0), null).x;
		// 45 degrees of longitude is an eighth of a 256-pixel-wide world, so at level z it spans
		// 32·2^z pixels. For example, dx = 1024 gives log2(1024/32) = 5.
		return (int) Math.round(Math.log(dx / 32.0) / Math.log(2));
	}

	static boolean centredOn(MapView map, int latE6, int lonE6) {
		Point p = map.getProjection().toPixels(new GeoPoint(latE6, lonE6), null);
		// This needs an exact pixel match, with width and height halved by integer division.
		return p.x == map.getWidth() / 2 && p.y == map.getHeight() / 2;
	}

	static int count(List<Message> got, String subject, String from) {
		int n = 0;
		// The packet listener adds messages from the connection's thread, so reads lock the same
		// list.
		synchronized (got) {
			for (Message m : got) {
				// A message counts only if it has this subject and its sender starts with this uid
				// followed by @.
				n += subject.equals(m.getSubject()) && m.getFrom().startsWith(from + "@") ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void mapShowsMembersAsksTheirPositionsAndZooms() throws Exception {
		LocationManager gps = locationOn();
		fix(gps, 30.66, 104.06);
		final String me = account("lead");
		final String mate = Backend.register("i8m" + System.nanoTime(), "mate", 1, 1);
		Backend.get("/group/apply", "uid", mate, "groupId", PrefsUtils.getString("groupId"));
		Backend.get("/apply/accept", "uid", me, "tid", mate);
		// the mate's phone
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "chatserver.example"));
		other.connect();
		other.login(mate, mate, "test");
		final List<Message> got = new ArrayList<Message>();
		other.addPacketListener(p -> {
			synchronized (got) {
				got.add((Message) p);
			}
		}, new PacketTypeFilter(Message.class));

		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the activity is built, so it exists when the activity
		// looks for it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		DialogueActivity talk = Robolectric.buildActivity(DialogueActivity.class).setup().get();
		// Robolectric does not run a started service on its own, so XMPPService is created from
		// the intent the app queued.
		Robolectric.buildService(XMPPService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// The mate must be in the local member list and the session settled before the map is
		// opened.
		await(() -> new GroupUserDao().findByUid(mate) != null && XmppSessionTest.stable());
		ViewFlipper flipper = talk.findViewById(R.id.flipper);
		MapView map = talk.findViewById(R.id.map_view);

		// the switch button shows the map and starts asking the members every 5 s; GPS off, it offers the settings
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		talk.findViewById(R.id.img_switch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, flipper.getDisplayedChild());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(talk).getNextStartedActivity().getAction());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The first ask needs no tick: it is sent once the map is shown.
		await(() -> count(got, "LOCBEG", me) == 1);
		// The mate's reply goes through the server. The app stores it in GroupUserDao, and only
		// the next tick puts it on the map.
		Backend.get("/position/send", "uid", mate, "tids", me, "msg", "30.67,104.07");
		await(() -> new GroupUserDao().findByUid(mate).latitude == 30.67);
		tick();
		// The own marker comes first, then the mate's. Each is written as title, snippet, then
		// latitude and longitude in microdegrees.
		await(() -> markers(map).equals("1 Me 30660000,104060000;4 mate 30670000,104070000;"));
		// The tick just before sent the second ask.
		await(() -> count(got, "LOCBEG", me) == 2);
		Backend.get("/position/send", "uid", mate, "tids", me, "msg", "30.68,104.08");
		await(() -> new GroupUserDao().findByUid(mate).latitude == 30.68);
		tick();
		await(() -> markers(map).endsWith("4 mate 30680000,104080000;"));

		// the app answers the mate's ask with its own position
		Backend.get("/position/ask", "uid", mate, "tids", me, "msg", "fent");
		// The reply's body is the own fix with latitude first, the reverse of the order
		// getDistance takes.
		await(() -> count(got, "LOCCUR", me) == 1);
		synchronized (got) {
			for (Message m : got) {
				if (m.getSubject().equals("LOCCUR")) {
					assertEquals("30.66,104.06", m.getBody());
				}
			}
		}

		// the distance in the mate's bubble is asked of the page, own position first, longitude first
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(shadowOf(LBSHelper.webView).getLastLoadedUrl().startsWith("javascript:getDistance(104.06,30.66,104.08,30.68,"));

		// once the first fits are done, moving keeps the map where it is until "centre" is pressed
		move(gps, map, me, 30.65, 104.05);
		move(gps, map, me, 30.64, 104.04);
		// After two moves, the map has not followed the newest fix.
		assertFalse(centredOn(map, 30640000, 104040000));
		int level = zoom(map);
		talk.findViewById(R.id.btnZoomIn).performClick();
		// Each zoom button moves the level by exactly one, so one in and two outs end at level -
		// 1.
		assertEquals(level + 1, zoom(map));
		talk.findViewById(R.id.btnZoomOut).performClick();
		talk.findViewById(R.id.btnZoomOut).performClick();
		assertEquals(level - 1, zoom(map));
		talk.findViewById(R.id.btnLocation).performClick();
		// The location button recentres on the last fix, and the mate at 30.68,104.08 must still
		// fall inside the view.
		assertTrue(centredOn(map, 30640000, 104040000));
		Point mateAt = map.getProjection().toPixels(new GeoPoint(30680000, 104080000), null);
		assertTrue(mateAt.x >= 0 && mateAt.x < map.getWidth() && mateAt.y >= 0 && mateAt.y < map.getHeight());

		// a strong shake goes back to the list, where no more asks go out; a weak or a second one within 1 s does nothing
		await(() -> count(got, "LOCBEG", me) == 7); // one a tick
		// Acceleration magnitudes: (3,12,9) is about 15.3 and leaves the map, (-25,3,9) is about
		// 26.7 and flips to the list. (3,22,9), about 24, comes within 1 s of that flip and
		// changes nothing.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3, 12, 9}).build());
		assertEquals(1, flipper.getDisplayedChild());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-25, 3, 9}).build());
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3, 22, 9}).build());
		assertEquals(0, flipper.getDisplayedChild());
		// A further tick and half a second of real time bring no eighth ask.
		tick();
		Thread.sleep(500);
		assertEquals(7, count(got, "LOCBEG", me));
		other.disconnect();
	}
}
