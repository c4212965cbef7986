/*
 * Checks that a GPS fix reaches LBSManager's LocationCache, outlives that instance, and is ignored
 * when its latitude is impossible. It also checks that two callers send the fix to the server:
 * TimerService on its schedule, and the search screen once after it opens. The server's copy is
 * read back as a team mate would see it. A second test runs ApiRequest against a local HTTP server
 * that fails the first request, and checks that the retry carries the same query.
 */
package com.galvorix.ptt.location;

import static com.galvorix.ptt.location.MapTest.await;
import static com.galvorix.ptt.location.MapTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;
import com.galvorix.ptt.activity.SearchTeamActivity;
import com.galvorix.ptt.service.TimerService;
import com.galvorix.ptt.util.PrefsUtils;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class OwnLocationTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The position the server holds for uid, as the team mate sees it. */
	static String position(String mate, String uid) throws Exception {
		// Page 1 of the mate's pastMembers is scanned for the uid; the method returns null when
		// the uid is absent.
		JSONArray rows = new JSONArray(Backend.get("/search/pastMembers", "uid", mate, "page", "1"));
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("uid").equals(uid)) {
				// Doubles print in Java form, so the registration position 1,1 reads as "1.0,1.0".
				return rows.getJSONObject(i).getDouble("lat") + "," + rows.getJSONObject(i).getDouble("lon");
			}
		}
		return null;
	}

	/** Sets a field of the service, returns its old value. */
	static Object set(Object o, String name, Object value) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(o);
		f.set(o, value);
		return old;
	}

	@Test
	public void fixIsCachedAndSavedByTimerServiceAndSearchScreen() throws Exception {
		LocationManager gps = MapTest.locationOn();
		fix(gps, 30.61, 104.01);
		assertEquals(30.61, LBSManager.getInstance().getLocationCache().getLatitude(), 0);
		assertEquals(104.01, LBSManager.getInstance().getLocationCache().getLongitude(), 0);
		// kept over a restart; a fix off the globe is dropped
		assertEquals(104.01, new LocationCache().getLongitude(), 0);
		// Latitude 91 is outside -90..90, so this fix leaves the cached 30.61 in place.
		fix(gps, 91, 104.5);
		assertEquals(30.61, LBSManager.getInstance().getLocationCache().getLatitude(), 0);

		final String me = MapTest.account("walker");
		final String mate = Backend.register("i8m" + System.nanoTime(), "watcher", 1, 1);
		Backend.get("/group/apply", "uid", mate, "groupId", PrefsUtils.getString("groupId"));
		Backend.get("/apply/accept", "uid", me, "tid", mate);

		// TimerService saves 10 min after its start, then every 30 min: here 1 s and 2 s
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class);
		// Both fields must be replaced before create, which starts the schedule.
		assertEquals(600000L, set(timer.get(), "initialDelay", 1000L));
		assertEquals(1800000L, set(timer.get(), "period", 2000L));
		long start = System.currentTimeMillis();
		timer.create();
		// Right after create nothing has been saved, so the server still holds the position given
		// at registration.
		assertEquals("1.0,1.0", position(mate, me));
		await(() -> "30.61,104.01".equals(position(mate, me)));
		// The first save did not come before the 1 s initial delay.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		fix(gps, 30.62, 104.02);
		await(() -> "30.62,104.02".equals(position(mate, me)));
		// The second save needs the 1 s delay plus one 2 s period, hence at least 3 s.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		timer.destroy();

		// the search screen saves it 3 s after it opens
		fix(gps, 30.63, 104.03);
		Robolectric.buildActivity(SearchTeamActivity.class).setup();
		// 2900 ms of looper time stays short of the screen's 3 s delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		Thread.sleep(2500); // past the next period: the stopped service saves no more
		assertEquals("30.62,104.02", position(mate, me));
		// The last 100 ms reaches 3 s, and the search screen saves the newer fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await(() -> "30.63,104.03".equals(position(mate, me)));
	}

	@Test
	public void saveThatFailsOnceIsRetriedWithItsPosition() throws Exception {
		// The handler runs on the server's threads, so the list must accept concurrent adds.
		List<String> queries = new CopyOnWriteArrayList<>();
		// Port 0 takes a free port. The handler answers 500 to the first request and 200 to later
		// ones, always with the same JSON body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			queries.add(x.getRequestURI().getQuery());
			byte[] body = "{\"S\":\"OK\",\"R\":\"\"}".getBytes("UTF-8");
			x.sendResponseHeaders(queries.size() == 1 ? 500 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			// LinkedHashMap keeps insertion order, so the query string is predictable: uid, then
			// lat.
			Map<String, String> params = new LinkedHashMap<>();
			params.put("uid", "7");
			params.put("lat", "30.6");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/position/save?";
			Object result = new ApiRequest(0, new HttpRequestData(0, url, params, null), RuntimeEnvironment.getApplication()).execute();
			assertTrue(((ApiResult) result).success);
			// Exactly two requests arrive with the same query: one retry that carries the original
			// position.
			assertEquals(Arrays.asList("uid=7&lat=30.6", "uid=7&lat=30.6"), queries);
		} finally {
			server.stop(0);
		}
	}
}
