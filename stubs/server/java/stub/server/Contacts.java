/*
 * Part of the stand-in for the MOA backend server (see StubServer): the company tree, company
 * registration, user cards, collected users and groups, and chat groups (rooms).
 */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.State.Company;
import stub.server.State.Group;
import stub.server.State.Member;
import stub.server.State.User;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

final class Contacts {

	static void register(StubServer s) {
		final State st = s.state();
		for (Group g : st.groups.values()) {
			imMembers(g);
		}

		s.on("/Company/getCompany", true, r -> {
			Set<String> wanted = ids(r.p("companyIds"));
			List<Object> out = new ArrayList<Object>();
			for (Member m : st.users.get(r.uid).members) {
				if (wanted.isEmpty() || wanted.contains(m.companyId)) {
					out.add(tree(st, r, st.companies.get(m.companyId)));
				}
			}
			return out;
		});
		s.on("/company/addCompany", true, r -> {
			String full = r.need("fullname"), name = r.p("name");
			for (Company c : st.companies.values()) {
				if (c.fullName.equals(full)) {
					throw new Fail(1, "该企业已注册");
				}
			}
			Company c = new Company();
			c.id = st.newId();
			c.fullName = full;
			c.name = name.isEmpty() ? full : name;
			c.level = "1";
			c.industry = r.p("industry");
			c.area = r.p("area");
			c.version = 1;
			st.companies.put(c.id, c);
			User u = st.users.get(r.uid);
			Member m = new Member();
			m.companyId = c.id;
			m.branchId = m.nickname = m.email = m.phone = m.address = "";
			m.job = "管理员";
			u.members.add(m);
			return Arrays.<Object>asList(tree(st, r, c));
		});
		s.on("/user/getUserInfo", true, r -> {
			User me = st.users.get(r.uid), u = st.users.get(r.need("otheruid"));
			if (u == null) {
				throw new Fail(1, "用户不存在");
			}
			List<Object> companies = new ArrayList<Object>();
			for (Member m : u.members) {
				if (u == me || st.member(me, m.companyId) != null) {
					Company c = st.companies.get(m.companyId);
					companies.add(Json.obj("companyInfo", Json.obj("id", c.id, "name", c.name, "fullName", c.fullName),
							"branchInfo", Arrays.asList(Json.obj("branch_name", branchName(c.branches, m.branchId), "job", m.job)),
							"userInfo", Json.obj("name", u.name, "mobile", u.mobile, "email", m.email, "contactAddress", m.address, "phone", m.phone)));
				}
			}
			int reason = u.members.isEmpty() ? 1 : companies.isEmpty() ? 2 : 0;
			Map<String, Object> data = Json.obj("userInfo", Json.obj("userId", u.id, "name", u.name, "imgurl", Accounts.avatarUrl(r, u), "mobile", u.mobile, "sex", u.sex),
					"reason", reason);
			if ("1".equals(r.p("detail"))) {
				data.put("company", companies);
			}
			return data;
		});

		// collected (favourite) users and groups
		s.on("/chat/addContactUser", true, r -> {
			String id = r.need("touid");
			if (!st.users.containsKey(id)) {
				throw new Fail(1, "用户不存在");
			}
			st.users.get(r.uid).collectedUsers.add(id);
			return StubServer.NO_DATA;
		});
		s.on("/chat/delContactUser", true, r -> {
			st.users.get(r.uid).collectedUsers.remove(r.need("deluid"));
			return StubServer.NO_DATA;
		});
		s.on("/chat/checkUsetAtt", true, r -> Json.obj("status", st.users.get(r.uid).collectedUsers.contains(r.need("touid")) ? "1" : "0"));
		s.on("/chat/getContactUsers", true, r -> {
			List<Object> all = Accounts.briefs(st, r, st.users.get(r.uid).collectedUsers, "sex");
			return Json.obj("total", String.valueOf(all.size()), "data", page(all, r));
		});
		s.on("/chat/addContactRoom", true, r -> {
			group(st, r.need("roomid"));
			st.users.get(r.uid).collectedGroups.add(r.p("roomid"));
			return StubServer.NO_DATA;
		});
		s.on("/chat/delContactRoom", true, r -> {
			st.users.get(r.uid).collectedGroups.remove(r.need("roomid"));
			return StubServer.NO_DATA;
		});
		s.on("/chat/checkRoomAtt", true, r -> Json.obj("status", st.users.get(r.uid).collectedGroups.contains(r.need("roomid")) ? "1" : "0"));
		s.on("/chat/getContactRoomList", true, r -> {
			List<Object> all = new ArrayList<Object>();
			for (String id : st.users.get(r.uid).collectedGroups) {
				Group g = st.groups.get(id);
				if (g != null) {
					all.add(Json.obj("roomid", g.id, "name", g.name));
				}
			}
			return Json.obj("total", String.valueOf(all.size()), "data", page(all, r));
		});

		// chat groups
		s.on("/chat/getRoomInfo", true, r -> {
			List<Object> out = new ArrayList<Object>();
			for (String id : ids(r.p("roomids"))) {
				Group g = st.groups.get(id);
				if (g != null) {
					out.add(roomInfo(st, r, g, "userIds", new ArrayList<String>(g.members)));
				}
			}
			return out;
		});
		s.on("/chat/createRoom", true, r -> {
			Group g = new Group();
			g.id = st.newId();
			g.owner = r.uid;
			g.members.add(r.uid);
			addMembers(st, g, r.need("userIds"));
			g.name = r.p("name");
			if (g.name.isEmpty()) {
				StringBuilder b = new StringBuilder();
				for (String id : g.members) {
					b.append(b.length() > 0 ? "、" : "").append(st.users.get(id).name);
				}
				g.name = b.length() > 16 ? b.substring(0, 16) : b.toString();
			}
			st.groups.put(g.id, g);
			imMembers(g);
			return Json.obj("id", g.id);
		});
		s.on("/chat/quitRoom", true, r -> {
			Group g = group(st, r.need("roomid"));
			Set<String> leaving = ids(r.need("userIds"));
			if (!g.owner.equals(r.uid) && !(leaving.size() == 1 && leaving.contains(r.uid))) {
				throw new Fail(1, "只有群主可以移除成员");
			}
			g.members.removeAll(leaving);
			if (g.members.isEmpty()) {
				st.groups.remove(g.id);
			} else if (leaving.contains(g.owner)) {
				g.owner = g.members.get(0);
			}
			imMembers(g);
			return StubServer.NO_DATA;
		});
		s.on("/chat/getRoomUserList", true, r -> Accounts.briefs(st, r, group(st, r.need("roomid")).members, "gender"));
		s.on("/chat/joinRoom", true, r -> {
			Group g = group(st, r.need("roomid"));
			if (!g.members.contains(r.uid)) {
				throw new Fail(1, "你不在该群中");
			}
			addMembers(st, g, r.need("userIds"));
			imMembers(g);
			return StubServer.NO_DATA;
		});
		s.on("/chat/updateRoomInfo", true, r -> {
			Group g = group(st, r.need("roomid"));
			String name = r.need("name");
			if (!g.members.contains(r.uid)) {
				throw new Fail(1, "你不在该群中");
			}
			g.name = name.length() > 16 ? name.substring(0, 16) : name;
			return StubServer.NO_DATA;
		});
		s.on("/chat/getQrcode", true, r -> {
			Group g = group(st, r.need("roomId"));
			String code = "moa-group:" + st.randomHex(12);
			java.util.Calendar until = java.util.Calendar.getInstance();
			until.add(java.util.Calendar.DAY_OF_YEAR, 7);
			st.qrCodes.put(code, new String[] {g.id, r.uid, String.valueOf(until.getTimeInMillis())});
			return Json.obj("code", code, "msg", String.format("该二维码7天内（%d月%d日前）有效，重新进入将更新",
					until.get(java.util.Calendar.MONTH) + 1, until.get(java.util.Calendar.DAY_OF_MONTH)));
		});
		s.on("/chat/getRoomInfoByCode", true, r -> {
			String[] c = qr(st, r.need("qrCode"));
			Map<String, Object> info = roomInfo(st, r, group(st, c[0]), "inviteUserId", c[1]);
			return info;
		});
		s.on("/chat/joinRoomByCode", true, r -> {
			Group g = group(st, qr(st, r.need("qrCode"))[0]);
			if (!g.members.contains(r.uid)) {
				g.members.add(r.uid);
			}
			imMembers(g);
			return StubServer.NO_DATA;
		});
	}

	static Set<String> ids(String csv) {
		Set<String> out = new LinkedHashSet<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	private static List<Object> page(List<Object> all, Req r) {
		int page = Math.max(1, r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page")));
		int size = r.p("psize").isEmpty() ? 20 : Integer.parseInt(r.p("psize"));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static Group group(State st, String id) {
		Group g = st.groups.get(id);
		if (g == null) {
			throw new Fail(1, "群组不存在");
		}
		return g;
	}

	private static String[] qr(State st, String code) {
		String[] c = st.qrCodes.get(code);
		if (c == null || !st.groups.containsKey(c[0]) || Long.parseLong(c[2]) < System.currentTimeMillis()) {
			throw new Fail(1, "二维码已失效");
		}
		return c;
	}

	private static void addMembers(State st, Group g, String csv) {
		for (String id : ids(csv)) {
			if (!st.users.containsKey(id)) {
				throw new Fail(1, "用户不存在：" + id);
			}
			if (!g.members.contains(id)) {
				g.members.add(id);
			}
		}
	}

	/**
	 * Tells the IM stand-in who is in the group, as the IM server learns it from this backend: the
	 * stand-in delivers a group's messages to these members. Alone (no IM stand-in on the class
	 * path) there is nobody to tell.
	 */
	private static void imMembers(Group g) {
		try {
			io.rong.imlib.RongStore.setGroupMembers(g.id, g.members);
		} catch (LinkageError e) {
			// the server runs alone
		}
	}

	private static Map<String, Object> roomInfo(State st, Req r, Group g, String key, Object value) {
		List<Object> imgs = new ArrayList<Object>();
		for (String id : g.members.subList(0, Math.min(9, g.members.size()))) {
			imgs.add(Json.obj("imgurl", Accounts.avatarUrl(r, st.users.get(id))));
		}
		return Json.obj("roomInfo", Json.obj("roomid", g.id, "name", g.name, "userId", g.owner), "userInfo", imgs, key, value);
	}

	/** One company as GetOrganizationRequest reads it: info, department tree, people at the top. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> tree(State st, Req r, Company c) {
		return Json.obj("companyInfo", Json.obj("id", c.id, "version", String.valueOf(c.version), "level", c.level, "fullName", c.fullName, "name", c.name),
				"branchList", branches(st, r, c, c.branches), "users", people(st, r, c, ""));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> branches(State st, Req r, Company c, List<Object> seed) {
		List<Object> out = new ArrayList<Object>();
		for (Object o : seed == null ? new ArrayList<Object>() : seed) {
			Map<String, Object> b = (Map<String, Object>) o;
			String id = State.str(b, "id");
			out.add(Json.obj("id", id, "name", State.str(b, "name"),
					"branchList", branches(st, r, c, (List<Object>) b.get("branches")), "users", people(st, r, c, id)));
		}
		return out;
	}

	private static List<Object> people(State st, Req r, Company c, String branchId) {
		List<Object> out = new ArrayList<Object>();
		for (User u : st.membersOf(c.id)) {
			Member m = st.member(u, c.id);
			if (m.branchId.equals(branchId)) {
				out.add(Json.obj("id", u.id, "companyId", c.id, "branchId", branchId, "name", u.name, "nickname", m.nickname.isEmpty() ? u.name : m.nickname,
						"mobile", u.mobile, "email", m.email, "phone", m.phone, "imgurl", Accounts.avatarUrl(r, u), "job", m.job, "sex", String.valueOf(u.sex)));
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static String branchName(List<Object> seed, String id) {
		for (Object o : seed == null ? new ArrayList<Object>() : seed) {
			Map<String, Object> b = (Map<String, Object>) o;
			if (State.str(b, "id").equals(id)) {
				return State.str(b, "name");
			}
			String inner = branchName((List<Object>) b.get("branches"), id);
			if (!inner.isEmpty()) {
				return inner;
			}
		}
		return "";
	}
}
