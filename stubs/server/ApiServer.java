// Replacement of the app's backend for local runs and tests: the HTTP API that the app calls (the
// URL strings in src/main/res/values/strings.xml) on 127.0.0.1:9119, state in memory, pushes sent
// through prosody's component port (prosody.cfg.lua).
// Run with plain JDK 17: java stubs/server/ApiServer.java (start.sh does it).
// Settings (env): PTT_RUN work dir, PTT_PROSODY_CFG, PTT_LATEST_VERSION + PTT_PACKAGE (+ PTT_RELEASE_TEXT).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

/**
 * All request state lives in the static fields below and is changed only inside handle's lock on
 * this class, so API calls run one at a time even though the HTTP executor is a pool; file
 * downloads and the feedback page run outside that lock.
 */
public class ApiServer {
	/**
	 * User JIDs are uid@DOMAIN, PUSH names the component that sends pushes, and SECRET is hashed
	 * with the stream id during the component handshake in connect.
	 */
	static final String DOMAIN = "chatserver.example", PUSH = "push.chatserver.example", SECRET = "ptt-push";
	static final String RUN = env("PTT_RUN", "/tmp/ptt-server"), CFG = env("PTT_PROSODY_CFG", "stubs/server/prosody.cfg.lua");
	/**
	 * If either is unset, the update check gives an empty reply and every /pkg/ path falls through
	 * to the API router, which answers 404.
	 */
	static final String PKG = System.getenv("PTT_PACKAGE"), LATEST = System.getenv("PTT_LATEST_VERSION");
	/**
	 * Uploaded voice clips are stored here under generated names and served back by handle's
	 * /voice/ route.
	 */
	static final File VOICE = new File(RUN, "voice");

	/**
	 * imei is the login key found through byImei; mates and groups are only ever added to, never
	 * cleared, so the past-members and my-groups searches keep people and teams after the user
	 * leaves.
	 */
	static class User {
		String uid, imei, name;
		double lat, lon;
		long created, updated;
		Group group;
		Set<String> mates = new HashSet<>(), groups = new HashSet<>(); // once teamed with, once joined
	}

	/**
	 * The leader is also in members; lat and lon follow the leader's reported position, and
	 * updated moves on joins, member leaves and leader moves.
	 */
	static class Group {
		String id;
		User leader;
		List<User> members = new ArrayList<>();
		double lat, lon;
		long created, updated;
	}

	/**
	 * code becomes errCode and the message errDesc of an ERR reply, which is still sent with HTTP
	 * 200; codes used are 100 for a missing parameter or file, 201 for a missing device id, 101
	 * for an unknown caller, 102 for removal errors and 103 for the rest.
	 */
	static class Fail extends Exception {
		String code;
		Fail(String code, String desc) { super(desc); this.code = code; }
	}

	// raw JSON
	record J(String s) {}

	/**
	 * byImei makes registering again with the same device id return the same account; callers lets
	 * the group searches find the caller by client IP, since they read no uid.
	 */
	static Map<String, User> users = new HashMap<>();
	static Map<String, String> byImei = new HashMap<>(), callers = new HashMap<>(); // caller address -> last uid
	static Map<String, Group> groups = new HashMap<>();
	/**
	 * A later invite from the same inviter to the same user overwrites the group id, and accepting
	 * or refusing removes the key, so each invite is answered at most once.
	 */
	static Map<String, String> invites = new HashMap<>(); // invitee/inviter -> group id
	/**
	 * Being a set, a repeated request from the same applicant to the same team is kept once.
	 */
	static Set<String> applies = new HashSet<>(); // applicant/group id
	/**
	 * Last id handed out by id().
	 */
	static long lastId;
	/**
	 * Current component socket and its writer; set only by connect after a successful handshake
	 * and reused by push until the socket is closed.
	 */
	static Socket xs;
	static Writer xw;

	/**
	 * Binding to the loopback address keeps the API reachable only from this host; the cached pool
	 * lets several downloads run at once.
	 */
	public static void main(String[] args) throws Exception {
		VOICE.mkdirs();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 9119), 50);
		s.createContext("/", ApiServer::handle);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		log("API on http://127.0.0.1:9119, work dir " + RUN);
	}

	/**
	 * Routes in order: voice files, the configured package, the feedback page, then every other
	 * path to the JSON API in call.
	 */
	static void handle(HttpExchange x) {
		try {
			String p = x.getRequestURI().getPath();
			// The eleven lowercase base-36 characters match the names /voice/send generates;
			// substring(7) drops the leading "/voice/".
			if (p.matches("/voice/[0-9a-z]{11}\\.spx")) {
				sendFile(x, new File(VOICE, p.substring(7)), "audio/ogg");
			} else if (p.startsWith("/pkg/") && PKG != null && p.substring(5).equals(new File(PKG).getName())) {
				sendFile(x, new File(PKG), "application/vnd.android.package-archive");
			} else if (p.equals("/feedback")) {
				String t = "";
				if (x.getRequestMethod().equals("POST")) {
					// The form body is urlencoded and dec keeps '+', so plus signs become spaces
					// first: "text=hi+there" is logged as "text=hi there".
					log("feedback: " + dec(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('+', ' ')));
					t = "<p>Thank you.</p>";
				}
				reply(x, 200, "text/html; charset=UTF-8", ("<html><body><h3>Feedback</h3>" + t + "<form method=post><textarea name=text></textarea><br><input type=submit></form></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, byte[]> q = params(x);
				String r;
				synchronized (ApiServer.class) {
					// Only a uid that names a known user is recorded for this client address, so
					// unknown or missing uids never overwrite a mapping.
					if (users.containsKey(s(q, "uid")))
						callers.put(x.getRemoteAddress().getAddress().getHostAddress(), s(q, "uid"));
					try {
						// A null result means no route matched and becomes 404; any other value,
						// including the empty string most actions return, is wrapped as
						// {"S":"OK","R":...}.
						Object o = call(p, q, x);
						r = o == null ? null : "{\"S\":\"OK\",\"R\":" + js(o) + "}";
					} catch (Fail f) {
						r = "{\"S\":\"ERR\",\"R\":" + js(obj("errCode", f.code, "errDesc", f.getMessage())) + "}";
					}
				}
				// Responses longer than 200 characters are cut in the log only, not in the reply.
				log(x.getRequestMethod() + " " + p + " " + (s(q, "uid").isEmpty() ? "" : "uid=" + s(q, "uid") + " ") + "-> " + (r == null ? "404" : r.length() > 200 ? r.substring(0, 200) + "..." : r));
				if (r == null)
					reply(x, 404, "text/plain", "not found".getBytes());
				else
					reply(x, 200, "application/json; charset=UTF-8", r.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// Unexpected exceptions become a 500 with the exception text; a failure to send that
			// reply is ignored because the exchange is closed in finally either way.
			e.printStackTrace();
			try {
				reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e2) {
			}
		} finally {
			x.close();
		}
	}

	/**
	 * Runs under the class lock from handle; returns a J object, a list of J rows or a string for
	 * a known path, and null for any other path. Rule errors are thrown as Fail, and other
	 * exceptions reach handle as 500s.
	 */
	static Object call(String p, Map<String, byte[]> q, HttpExchange x) throws Exception {
		long now = System.currentTimeMillis();
		User u, t;
		Group g;
		switch (p) {
		case "/user/register": {
			String imei = s(q, "imei"), nick = need(q, "nickname");
			if (imei.isEmpty()) // the device id is the account's credential
				throw new Fail("201", "no device id");
			// An unknown device id gives byImei null and then users.get(null) null, so a new
			// account is made; a known one is reused and only its nickname and position change.
			u = users.get(byImei.get(imei));
			if (u == null) {
				u = new User();
				u.uid = id();
				u.imei = imei;
				u.created = now;
				// The chat account is created before the user is stored, so when registration with
				// the XMPP server fails nothing is kept and the client gets Fail 103.
				account(u.uid);
				users.put(u.uid, u);
				byImei.put(imei, u.uid);
			}
			u.name = nick;
			position(u, q);
			callers.put(x.getRemoteAddress().getAddress().getHostAddress(), u.uid);
			return obj("uid", u.uid, "nickname", u.name);
		}
		case "/group/mine": {
			// A user not in a team gets empty strings and an empty member list rather than an
			// error.
			g = me(q).group;
			List<J> l = new ArrayList<>();
			if (g != null)
				for (User m : g.members)
					l.add(obj("uid", m.uid, "uname", m.name));
			return obj("groupId", g == null ? "" : g.id, "createUserId", g == null ? "" : g.leader.uid,
					"createUserName", g == null ? "" : g.leader.name, "groupUserVoList", l);
		}
		case "/group/create":
			u = me(q);
			// A user already in a team leaves it first, and a leader's old team is disbanded;
			// leave also clears u.group, so position below does not move the old team.
			if (u.group != null)
				leave(u, " left the team");
			position(u, q);
			g = new Group();
			g.id = id();
			g.leader = u;
			g.lat = u.lat;
			g.lon = u.lon;
			g.created = now;
			groups.put(g.id, g);
			// notify is false so the creator gets no JNG; join still adds the leader to members
			// and to u.groups.
			join(u, g, false);
			return obj("groupId", g.id);
		case "/user/position":
			position(me(q), q);
			return "";
		case "/user/rename": {
			u = me(q);
			String old = u.name;
			u.name = need(q, "newname");
			// Only the other members hear of a real name change; setting the same name sends
			// nothing.
			if (u.group != null && !old.equals(u.name))
				for (User m : u.group.members)
					if (m != u)
						push(m, "CMN", obj("changeUid", u.uid, "time", now, "groupId", u.group.id, "changeNameMsg", old + " is now " + u.name));
			return "";
		}
		case "/voice/send": {
			u = me(q);
			g = team(u);
			byte[] file = q.get("file");
			if (file == null)
				throw new Fail("100", "file missing");
			// The id is written in base 36 and left-padded with zeros to eleven characters: an id
			// of 1000000000000 gives 000cre66i9s.spx, which the /voice/ route accepts.
			String name = String.format("%11s", Long.toString(Long.parseLong(id()), 36)).replace(' ', '0') + ".spx";
			Files.write(new File(VOICE, name).toPath(), file);
			// The Host header is reused so members fetch the clip through the same address the
			// sender reached; without it the loopback default is used.
			String host = x.getRequestHeaders().getFirst("Host"), url = "http://" + (host == null ? "127.0.0.1:9119" : host) + "/voice/" + name;
			for (User m : g.members)
				if (m != u)
					push(m, "VOC", obj("sendId", u.uid, "chatMsg", url, "timeLength", s(q, "timeLength"), "time", now));
			return url;
		}
		case "/group/invite":
			u = me(q);
			t = other(q);
			g = team(u);
			// t may still be in another team; accepting later moves t through join, which leaves
			// the old team first.
			if (t.group == g)
				throw new Fail("103", t.name + " is already in your team");
			invites.put(t.uid + "/" + u.uid, g.id);
			push(t, "ING", obj("srcId", u.uid, "tid", t.uid, "groupId", g.id, "inviteMsg", u.name + " invites you to join " + (g.leader == u ? "the team" : g.leader.name + "'s team")));
			return "";
		case "/group/apply":
			u = me(q);
			// Any user may ask to join any existing team, including while in another one.
			g = groups.get(need(q, "groupId"));
			if (g == null)
				throw new Fail("103", "The team no longer exists");
			if (u.group == g)
				throw new Fail("103", "You are already in this team");
			applies.add(u.uid + "/" + g.id);
			push(g.leader, "APG", obj("srcId", u.uid, "tid", g.leader.uid, "groupId", g.id, "applyMsg", u.name + " asks to join your team"));
			return "";
		case "/invite/accept":
			u = me(q);
			t = other(q);
			// The key is invitee/inviter, so only the invited user can accept; an invite to a team
			// disbanded since then finds no group and fails.
			g = groups.get(invites.remove(u.uid + "/" + t.uid));
			if (g == null)
				throw new Fail("103", "The invitation is no longer valid");
			// notify is true, so every member, the newcomer included, gets JNG.
			join(u, g, true);
			return "";
		case "/invite/refuse":
			u = me(q);
			t = other(q);
			if (invites.remove(u.uid + "/" + t.uid) == null)
				throw new Fail("103", "No such invitation");
			push(t, "RIG", obj("refuseMsg", u.name + " declined your invitation"));
			return "";
		case "/apply/accept":
		case "/apply/refuse":
			u = me(q);
			t = other(q);
			g = team(u);
			// Both answers check leadership first and then consume the request, so a request can
			// be answered only once.
			if (g.leader != u)
				throw new Fail("103", "Only the team leader can answer requests");
			if (!applies.remove(t.uid + "/" + g.id))
				throw new Fail("103", "No such request");
			if (p.equals("/apply/accept"))
				join(t, g, true);
			else
				push(t, "RAG", obj("refuseMsg", u.name + " declined your request to join the team"));
			return "";
		case "/group/remove":
			u = me(q);
			t = other(q);
			if (u.group == null || u.group.leader != u)
				throw new Fail("102", "Only the team leader can remove members");
			// A leader cannot remove themselves this way; quitting disbands the team instead.
			if (t.group != u.group || t == u)
				throw new Fail("102", t.name + " is not a member of your team");
			leave(t, " was removed from the team");
			return "";
		case "/group/quit":
			u = me(q);
			// Called only for its Fail when the user has no team.
			team(u);
			leave(u, " left the team");
			return "";
		case "/position/ask":
		case "/position/send":
			u = me(q);
			// Unknown ids are skipped silently; these pushes carry msg as given, not base64 JSON,
			// and come from the asker's own uid at the push component.
			for (String id : need(q, "tids").split(","))
				if (users.containsKey(id.trim()))
					push(id.trim(), u.uid + "@" + PUSH, p.endsWith("ask") ? "LOCBEG" : "LOCCUR", s(q, "msg"));
			return "";
		case "/search/nearbyGroups":
		case "/search/myGroups": {
			// The caller is found through the client address recorded in handle, not through a uid
			// parameter, and is null when this address never sent a known uid.
			User c = users.get(callers.get(x.getRemoteAddress().getAddress().getHostAddress()));
			// Missing or unparsable lat and lon default to 0, and the list is then sorted by
			// distance from that point.
			double la = d(q, "lat", 0), lo = d(q, "lon", 0);
			String kw = s(q, "keyword").toLowerCase();
			List<Group> l = new ArrayList<>();
			// The team named by groupId is excluded and an empty keyword matches every leader;
			// nearby lists teams other than the caller's current one (all of them for an unknown
			// caller), while myGroups lists only existing teams the caller has joined before, none
			// for an unknown caller.
			for (Group e : groups.values())
				if (!e.id.equals(s(q, "groupId")) && e.leader.name.toLowerCase().contains(kw)
						&& (p.endsWith("nearbyGroups") ? c == null || c.group != e : c != null && c.groups.contains(e.id)))
					l.add(e);
			l.sort(Comparator.comparingDouble(e -> dist(la, lo, e.lat, e.lon)));
			List<J> rows = new ArrayList<>();
			for (Group e : page(l, q)) {
				StringBuilder names = new StringBuilder();
				for (User m : e.members)
					names.append(names.length() > 0 ? "," : "").append(m.name);
				// Group rows put the member count in status and leave the person fields empty.
				rows.add(row(e.id, e.leader.name, e.leader.uid, "" + e.members.size(), "", "", names.toString(),
						e.created, e.updated, e.lat, e.lon, c != null && c.groups.contains(e.id)));
			}
			return rows;
		}
		case "/search/nearbyPeople":
		case "/search/pastMembers": {
			User c = me(q);
			List<User> l = new ArrayList<>();
			// nearbyPeople lists every other user; pastMembers only those ever in a team with the
			// caller.
			for (User e : users.values())
				if (e != c && (p.endsWith("nearbyPeople") || c.mates.contains(e.uid)))
					l.add(e);
			// Unlike the group search, distance is measured from the caller's stored position, not
			// from request parameters.
			l.sort(Comparator.comparingDouble(e -> dist(c.lat, c.lon, e.lat, e.lon)));
			List<J> rows = new ArrayList<>();
			for (User e : page(l, q))
				rows.add(row("", "", "", e.group == null ? "0" : "1", e.uid, e.name, "", e.created, e.updated, e.lat, e.lon, c.mates.contains(e.uid)));
			return rows;
		}
		case "/user/latestClientVer": {
			// An empty reply means no update: nothing configured, or the client version is equal
			// or newer by compare, e.g. "1.10" against "1.9" is newer.
			if (LATEST == null || PKG == null || compare(s(q, "ver"), LATEST) >= 0)
				return "";
			File f = new File(PKG);
			if (!f.isFile())
				throw new Fail("103", "package missing");
			String host = x.getRequestHeaders().getFirst("Host");
			return obj("versionName", LATEST, "downLoadPath", "http://" + (host == null ? "127.0.0.1:9119" : host) + "/pkg/" + f.getName(),
					"releaseText", env("PTT_RELEASE_TEXT", ""), "fileSize", f.length());
		}
		default:
			return null;
		}
	}

	// joins u to g (leaving the old team first); JNG to all members when asked
	static void join(User u, Group g, boolean notify) {
		// Rejoining the current team does nothing, so no duplicate member or JNG appears.
		if (u.group == g)
			return;
		if (u.group != null)
			leave(u, " left the team");
		// Mates are linked both ways before u is added, so u never becomes its own mate.
		for (User m : g.members) {
			m.mates.add(u.uid);
			u.mates.add(m.uid);
		}
		g.members.add(u);
		g.updated = System.currentTimeMillis();
		u.group = g;
		u.groups.add(g.id);
		if (notify)
			for (User m : g.members)
				push(m, "JNG", obj("joinId", u.uid, "groupId", g.id, "joinMsg", u.name + " joined " + g.leader.name + "'s team"));
	}

	// a leader's leaving disbands the team (DBG to all), a member's sends LVG to all, u included
	static void leave(User u, String why) {
		// u.group is never null here; every path into leave checks it first.
		Group g = u.group;
		// A disbanded team keeps its member list but is dropped from groups, so searches stop
		// showing it; each member's group is cleared and each, the leader included, gets DBG.
		if (g.leader == u) {
			groups.remove(g.id);
			for (User m : g.members) {
				m.group = null;
				push(m, "DBG", obj("disbandId", u.uid, "groupId", g.id, "disbandMsg", u.name + " disbanded the team"));
			}
		} else {
			// LVG goes out before the removal so the leaving member is told as well.
			for (User m : g.members)
				push(m, "LVG", obj("leaveId", u.uid, "leaveMsg", u.name + why));
			g.members.remove(u);
			g.updated = System.currentTimeMillis();
			u.group = null;
		}
	}

	static void position(User u, Map<String, byte[]> q) {
		// A missing or unparsable coordinate keeps the old value while updated still moves.
		u.lat = d(q, "lat", u.lat);
		u.lon = d(q, "lon", u.lon);
		u.updated = System.currentTimeMillis();
		// Only a leader's move moves the team, which is why search rows show the leader's place.
		if (u.group != null && u.group.leader == u) {
			u.group.lat = u.lat;
			u.group.lon = u.lon;
			u.group.updated = u.updated;
		}
	}

	static User me(Map<String, byte[]> q) throws Fail {
		User u = users.get(need(q, "uid"));
		// 101 with a log-in-again message marks the caller's own uid as unknown, unlike 103 for an
		// unknown target in other.
		if (u == null)
			throw new Fail("101", "Unknown user, please log in again");
		return u;
	}

	static User other(Map<String, byte[]> q) throws Fail {
		User u = users.get(need(q, "tid"));
		if (u == null)
			throw new Fail("103", "Unknown user");
		return u;
	}

	static Group team(User u) throws Fail {
		if (u.group == null)
			throw new Fail("103", "You are not in a team");
		return u.group;
	}

	static J row(String id, String cName, String cId, String status, String uid, String uname, String members,
			long created, long updated, double lat, double lon, boolean history) {
		// One row shape serves group and people searches; fields that do not apply are empty
		// strings, and isHistory is "Y" or "N".
		return obj("id", id, "createUserName", cName, "createUserId", cId, "status", status, "uid", uid, "uname", uname,
				"memberName", members, "dateCreated", created, "dateUpdated", updated, "lat", lat, "lon", lon, "isHistory", history ? "Y" : "N");
	}

	// 20 rows a page, pages from 1
	static <T> List<T> page(List<T> l, Map<String, byte[]> q) {
		// page=3 gives rows 40 to 59; a missing, zero or negative page counts as 1, "2.7" as 2 by
		// truncation, and a page past the end gives an empty list.
		int p = Math.max(1, (int) d(q, "page", 1));
		return l.subList(Math.min(l.size(), (p - 1) * 20), Math.min(l.size(), p * 20));
	}

	static double dist(double la1, double lo1, double la2, double lo2) {
		// Haversine formula; the result, scaled by the constant below, is used only to sort search
		// rows.
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	static int compare(String a, String b) {
		// Versions compare as runs of digits, missing runs as 0: "1.2" equals "1.2.0", and "1.10"
		// is newer than "1.9" because 10 > 9.
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (m != n)
				return Long.compare(m, n);
		}
		return 0;
	}

	// unique across restarts (time based)
	static String id() {
		// With lastId 5000 and the clock at 5000 the next ids are 5001, 5002 and so on, so ids
		// keep increasing even when many are made in one millisecond.
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return String.valueOf(lastId);
	}

	// creates the XMPP account uid/uid
	static void account(String uid) throws Fail {
		try {
			// Registers user uid on DOMAIN with password uid using the server's control tool;
			// stderr is merged so a failure message carries the tool's output.
			Process pr = new ProcessBuilder("prosodyctl", "--config", CFG, "register", uid, DOMAIN, uid).redirectErrorStream(true).start();
			// Output is read to the end before waitFor, so a full pipe cannot stall the tool.
			String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (pr.waitFor() != 0)
				throw new IOException(out);
		} catch (Exception e) {
			throw new Fail("103", "Chat account not created: " + e.getMessage());
		}
	}

	static void push(User to, String subject, J json) {
		// Structured pushes are JSON, base64 encoded into the body and sent from server at the
		// push component.
		push(to.uid, "server@" + PUSH, subject, Base64.getEncoder().encodeToString(js(json).getBytes(StandardCharsets.UTF_8)));
	}

	static void push(String to, String from, String subject, String body) {
		// esc keeps quotes and angle brackets in names and messages from breaking the stanza.
		String m = "<message type='headline' from='" + esc(from) + "' to='" + esc(to) + "@" + DOMAIN + "'><subject>" + esc(subject) + "</subject><body>" + esc(body) + "</body></message>";
		// Two attempts: a failure closes the socket so the second one reconnects; if both fail the
		// message is dropped and only logged, and the caller never sees an error.
		for (int i = 0; i < 2; i++)
			try {
				if (xs == null || xs.isClosed())
					connect();
				xw.write(m);
				xw.flush();
				log("push " + subject + " " + from + " -> " + to);
				return;
			} catch (Exception e) {
				log("push failed: " + e);
				try {
					if (xs != null)
						xs.close();
				} catch (IOException e2) {
				}
			}
	}

	// XEP-0114 component session; a reader thread drains the stream and closes the socket at its end
	static void connect() throws Exception {
		// Opens the stream as PUSH, answers with the SHA-1 of stream id plus SECRET and waits for
		// the server's empty handshake; xs and xw are set only once that succeeds.
		Socket s = new Socket("127.0.0.1", 5347);
		// The 5 second timeout applies only while waiting for the handshake replies; it is lifted
		// afterwards because the stream then stays idle between pushes.
		s.setSoTimeout(5000);
		Reader r = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
		Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		w.write("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + PUSH + "'>");
		w.flush();
		String id = read(r, "<stream:stream[^>]*\\sid=['\"]([^'\"]+)['\"]").group(1);
		byte[] h = MessageDigest.getInstance("SHA-1").digest((id + SECRET).getBytes(StandardCharsets.UTF_8));
		// %040x keeps leading zeros so the digest is always 40 hex digits.
		w.write("<handshake>" + String.format("%040x", new BigInteger(1, h)) + "</handshake>");
		w.flush();
		read(r, "<handshake\\s*/>|<handshake>\\s*</handshake>");
		s.setSoTimeout(0);
		xs = s;
		xw = w;
		// Drains and discards whatever the server sends; when the stream ends or fails it closes
		// the socket, so the next push sees it closed and reconnects.
		Thread t = new Thread(() -> {
			try {
				while (r.read() >= 0)
					;
			} catch (IOException e) {
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		});
		// Daemon so it never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
		log("push component connected");
	}

	static Matcher read(Reader r, String regex) throws IOException {
		Pattern p = Pattern.compile(regex);
		StringBuilder b = new StringBuilder();
		for (int c; (c = r.read()) >= 0;) {
			b.append((char) c);
			Matcher m = p.matcher(b);
			// The pattern is tried only after a '>' since both awaited tags end there, and
			// characters are read one at a time so nothing past the tag is taken from r before the
			// drain thread reuses it; end of stream throws.
			if (c == '>' && m.find())
				return m;
		}
		throw new IOException("component stream ended: " + b);
	}

	static Map<String, byte[]> params(HttpExchange x) throws IOException {
		Map<String, byte[]> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery(), ct = x.getRequestHeaders().getFirst("Content-Type");
		// Query values are decoded with dec but keys are not; a pair with no '=' or an empty key
		// is skipped, and later values replace earlier ones.
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), dec(kv.substring(i + 1)).getBytes(StandardCharsets.UTF_8));
			}
		// Only a multipart body with a boundary in Content-Type is read here; any other body is
		// not.
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (m.find()) {
			// d is CRLF, "--" and the boundary; the first boundary is searched without its CRLF
			// because it starts the body.
			byte[] b = x.getRequestBody().readAllBytes(), d = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			for (int i = find(b, Arrays.copyOfRange(d, 2, d.length), 0); i >= 0;) {
				// h skips the boundary and its line end, e is the blank line ending the part
				// headers, n the next delimiter; a part lacking either ends the loop, as the
				// closing "--boundary--" does.
				int h = i + d.length, e = find(b, "\r\n\r\n".getBytes(), h), n = e < 0 ? -1 : find(b, d, e);
				if (n < 0)
					break;
				Matcher nm = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(new String(b, h, e - h, StandardCharsets.UTF_8));
				// Part bodies are kept as raw bytes, which carries the uploaded voice file
				// unchanged; a part without a name is skipped.
				if (nm.find())
					q.put(nm.group(1), Arrays.copyOfRange(b, e + 4, n));
				// n + 2 points at the "--" of the next boundary, the same place the first match
				// found.
				i = n + 2;
			}
		}
		return q;
	}

	static int find(byte[] a, byte[] p, int from) {
		// Plain scan; -1 when the pattern is absent or longer than what is left.
		outer: for (int i = from; i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (a[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// params come unencoded: decode only valid %XX, keep '+'
	static String dec(String s) {
		// Examples: "a%20b" gives "a b", "50%" stays "50%" because the lone % becomes %25, and
		// "a+b" stays "a+b".
		return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static String s(Map<String, byte[]> q, String k) {
		byte[] v = q.get(k);
		// Missing keys give "" and values are trimmed, so need treats whitespace-only values as
		// missing.
		return v == null ? "" : new String(v, StandardCharsets.UTF_8).trim();
	}

	static String need(Map<String, byte[]> q, String k) throws Fail {
		if (s(q, k).isEmpty())
			throw new Fail("100", k + " missing");
		return s(q, k);
	}

	static double d(Map<String, byte[]> q, String k, double def) {
		try {
			double v = Double.parseDouble(s(q, k));
			// "NaN" and "Infinity" parse without error, so they are mapped to the default like
			// non-numbers.
			return Double.isNaN(v) || Double.isInfinite(v) ? def : v;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// all values are written as JSON strings
	static J obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		// Values go through js, so a J or list is embedded as is and every other value, numbers
		// too, is quoted: obj("lat", 1.5) gives {"lat":"1.5"}.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "," : "").append(js(kv[i])).append(':').append(js(kv[i + 1]));
		return new J(b.append('}').toString());
	}

	static String js(Object v) {
		if (v instanceof J)
			return ((J) v).s();
		StringBuilder b = new StringBuilder();
		if (v instanceof List) {
			for (Object o : (List<?>) v)
				b.append(b.length() > 0 ? "," : "").append(js(o));
			return "[" + b + "]";
		}
		for (char c : String.valueOf(v).toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return "\"" + b + "\"";
	}

	static String esc(String s) {
		// & is replaced first so the entities added by later replacements are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpServer there is no body, as an empty reply needs.
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
	}

	// honours "Range: bytes=n-"
	static void sendFile(HttpExchange x, File f, String type) throws IOException {
		if (!f.isFile()) {
			reply(x, 404, "text/plain", "not found".getBytes());
			return;
		}
		long len = f.length(), from = 0;
		// A missing Range header becomes "null", which does not match, so the whole file is sent
		// with 200.
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
		boolean range = m.find();
		if (range) {
			from = Long.parseLong(m.group(1));
			// Example: a 1000-byte file with "bytes=400-" gets 206, Content-Range bytes
			// 400-999/1000 and 600 bytes; a start of 1000 or more gets 416.
			if (from >= len) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + len);
				reply(x, 416, type, new byte[0]);
				return;
			}
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		// An empty remainder is sent with -1, meaning no body.
		x.sendResponseHeaders(range ? 206 : 200, len - from == 0 ? -1 : len - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0;)
				x.getResponseBody().write(buf, 0, n);
		}
		log("GET " + x.getRequestURI().getPath() + " " + (range ? "206 from " + from : "200"));
	}

	static String env(String k, String def) {
		String v = System.getenv(k);
		return v == null || v.isEmpty() ? def : v;
	}

	static void log(String s) {
		System.out.println(new Date() + " " + s);
	}
}
