/*
 * Part of the stand-in for the MOA backend server (see StubServer): its whole state, in memory,
 * seeded from the JSON files in stubs/server/data (class path /stubserver/). Handlers change it
 * while holding the State's lock; tests may read it the same way.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

	/** The salt AccountRequestManager appends to a password before hashing it with MD5. */
	public static final String SALT = "YOUR_PASSWORD_SALT";

	public static final class User {
		public String id, name, mobile, pwdHash;
		public int sex;
		public byte[] avatar;
		public int avatarVersion;
		public final List<Member> members = new ArrayList<Member>();
		public final Set<String> collectedUsers = new LinkedHashSet<String>();
		public final Set<String> collectedGroups = new LinkedHashSet<String>();
	}

	/** A user's place in one company. */
	public static final class Member {
		public String companyId, branchId, job, nickname, email, phone, address;
	}

	public static final class Company {
		public String id, name, fullName, level, industry, area;
		public int version;
		public List<Object> branches = new ArrayList<Object>(), worktable = new ArrayList<Object>();
	}

	public static final class Group {
		public String id, name, owner;
		public final List<String> members = new ArrayList<String>();
	}

	public static final class StoredFile {
		public String id, owner, name, type, md5, url;
		public byte[] bytes;
		public long ctime;
		/** Shown in the owner's "my files" list. */
		public boolean listed;
	}

	public final long startSec = System.currentTimeMillis() / 1000;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** session -> userId */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** phone -> code not yet used; lastCodes keeps the last one sent, used or not. */
	public final Map<String, String> codes = new HashMap<String, String>(), lastCodes = new HashMap<String, String>();
	/** group QR code -> {roomId, inviter, valid until (ms)} */
	public final Map<String, String[]> qrCodes = new HashMap<String, String[]>();
	/** Seeded lists, as read from the data files (createTime added). */
	public final List<Map<String, Object>> flows, reimbursements, tasks, messages;
	public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
	public final List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>(), reports = new ArrayList<Map<String, Object>>();
	public final Map<String, Object> remote, version;
	public int nextId = 50001;
	final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	State() {
		for (Object o : (List<Object>) load("companies.json")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Company c = new Company();
			c.id = str(m, "id");
			c.name = str(m, "name");
			c.fullName = str(m, "fullName");
			c.level = str(m, "level");
			c.industry = str(m, "industry");
			c.area = str(m, "area");
			c.version = Integer.parseInt(str(m, "version"));
			c.branches = (List<Object>) m.get("branches");
			c.worktable = (List<Object>) m.get("worktable");
			companies.put(c.id, c);
		}
		for (Object o : (List<Object>) load("users.json")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.id = str(m, "id");
			u.name = str(m, "name");
			u.mobile = str(m, "mobile");
			u.pwdHash = md5(str(m, "password") + SALT);
			u.sex = Integer.parseInt(str(m, "sex"));
			for (Object mo : (List<Object>) m.get("members")) {
				Map<String, Object> mm = (Map<String, Object>) mo;
				Member b = new Member();
				b.companyId = str(mm, "companyId");
				b.branchId = str(mm, "branchId");
				b.job = str(mm, "job");
				b.nickname = str(mm, "nickname");
				b.email = str(mm, "email");
				b.phone = str(mm, "phone");
				b.address = str(mm, "address");
				u.members.add(b);
			}
			for (Object x : (List<Object>) m.get("collectedUsers")) {
				u.collectedUsers.add((String) x);
			}
			for (Object x : (List<Object>) m.get("collectedGroups")) {
				u.collectedGroups.add((String) x);
			}
			users.put(u.id, u);
		}
		for (Object o : (List<Object>) load("groups.json")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Group g = new Group();
			g.id = str(m, "id");
			g.name = str(m, "name");
			g.owner = str(m, "owner");
			for (Object x : (List<Object>) m.get("members")) {
				g.members.add((String) x);
			}
			groups.put(g.id, g);
		}
		Map<String, Object> wf = (Map<String, Object>) load("workflow.json");
		flows = timed((List<Object>) wf.get("flows"));
		reimbursements = timed((List<Object>) wf.get("reimbursements"));
		tasks = timed((List<Object>) wf.get("tasks"));
		messages = timed((List<Object>) wf.get("messages"));
		for (Map<String, Object> m : timed((List<Object>) load("files.json"))) {
			StoredFile f = new StoredFile();
			f.id = str(m, "id");
			f.owner = str(m, "owner");
			f.name = str(m, "name");
			f.bytes = str(m, "content").getBytes(StandardCharsets.UTF_8);
			f.ctime = (Long) m.get("createTime");
			f.listed = true;
			store(f);
		}
		remote = (Map<String, Object>) load("remote.json");
		version = (Map<String, Object>) load("version.json");
	}

	/** Turns each item's "ago" (seconds before the start) into createTime (seconds). */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> timed(List<Object> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object o : list) {
			Map<String, Object> m = (Map<String, Object>) o;
			m.put("createTime", startSec - ((Number) m.remove("ago")).longValue());
			out.add(m);
		}
		return out;
	}

	static Object load(String name) {
		try (InputStream in = State.class.getResourceAsStream("/stubserver/" + name)) {
			if (in == null) {
				throw new IllegalStateException("seed file /stubserver/" + name + " not on the class path");
			}
			return Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	public static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The IM token rule shared with the IM stand-in: userId + "." + md5hex("rongim-stub|" + userId). */
	public static String imToken(String userId) {
		return userId + "." + md5("rongim-stub|" + userId);
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.mobile.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public Member member(User u, String companyId) {
		for (Member m : u.members) {
			if (m.companyId.equals(companyId)) {
				return m;
			}
		}
		return null;
	}

	public List<User> membersOf(String companyId) {
		List<User> out = new ArrayList<User>();
		for (User u : users.values()) {
			if (member(u, companyId) != null) {
				out.add(u);
			}
		}
		return out;
	}

	public StoredFile store(StoredFile f) {
		if (f.id == null) {
			f.id = newId();
		}
		if (f.bytes != null) {
			f.md5 = md5(f.bytes);
		}
		int dot = f.name.lastIndexOf('.');
		f.type = dot < 0 ? "" : f.name.substring(dot + 1).toLowerCase();
		files.put(f.id, f);
		return f;
	}
}
