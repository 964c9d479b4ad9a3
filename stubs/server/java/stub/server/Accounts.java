/*
 * Part of the stand-in for the MOA backend server (see StubServer): accounts. SMS codes, login by
 * password or code, register, reset and change password, change phone, session refresh, profile,
 * avatar, reports and the test-account list.
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stub.server.State.User;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

final class Accounts {

	static void register(StubServer s) {
		final State st = s.state();

		s.on("/sms/sendCode", false, r -> {
			String phone = r.need("mobile"), source = r.p("source");
			if (!phone.matches("1\\d{10}")) {
				throw new Fail(1, "请输入正确的手机号");
			}
			User u = st.userByPhone(phone);
			if (u != null && (source.equals("1") || source.equals("7"))) {
				throw new Fail(1, "该手机号已注册");
			}
			if (u == null && (source.equals("2") || source.equals("3") || source.equals("6"))) {
				throw new Fail(1, "该手机号未注册");
			}
			String code = String.valueOf(100000 + st.random.nextInt(900000));
			st.codes.put(phone, code);
			st.lastCodes.put(phone, code);
			// The code is only written to the log here, not sent as an SMS, so the app's user has
			// to read it from this log.
			StubServer.log("SMS to " + phone + " (source " + source + "): 验证码 " + code);
			return StubServer.NO_DATA;
		});
		s.on("/sms/checkCode", false, r -> {
			checkCode(st, r.need("mobile"), r.p("smscode"));
			return StubServer.NO_DATA;
		});

		s.on("/user/login", false, r -> {
			User u = st.userByPhone(r.need("mobile"));
			if (u == null) {
				throw new Fail(1, "该手机号未注册");
			}
			if ("2".equals(r.p("checktype"))) {
				checkCode(st, u.mobile, r.p("smscode"));
			} else if (!u.pwdHash.equalsIgnoreCase(r.p("passwd"))) {
				throw new Fail(1, "手机号或密码错误");
			}
			return accountData(st, r, u);
		});
		s.on("/user/register", false, r -> {
			String phone = r.need("mobile"), pwd = r.need("passwd");
			if (st.userByPhone(phone) != null) {
				throw new Fail(1, "该手机号已注册");
			}
			checkCode(st, phone, r.p("smscode"));
			User u = new User();
			u.id = st.newId();
			u.mobile = phone;
			u.name = "用户" + phone.substring(phone.length() - 4);
			u.pwdHash = pwd.toLowerCase();
			st.users.put(u.id, u);
			return accountData(st, r, u);
		});
		s.on("/user/updatePasswd", false, r -> {
			User u = st.userByPhone(r.need("mobile"));
			if (u == null) {
				throw new Fail(1, "该手机号未注册");
			}
			String pwd = r.need("passwd");
			checkCode(st, u.mobile, r.p("smscode"));
			u.pwdHash = pwd.toLowerCase();
			return accountData(st, r, u);
		});
		s.on("/user/modPasswd", true, r -> {
			User u = st.users.get(r.uid);
			if (!u.pwdHash.equalsIgnoreCase(r.p("passwd"))) {
				throw new Fail(1, "原密码错误");
			}
			u.pwdHash = r.need("newPasswd").toLowerCase();
			return accountData(st, r, u);
		});
		s.on("/user/updateMobile", true, r -> {
			User u = st.users.get(r.uid);
			String to = r.need("toMobile");
			if (!u.mobile.equals(r.p("fromMobile"))) {
				throw new Fail(1, "原手机号不正确");
			}
			if (st.userByPhone(to) != null) {
				throw new Fail(1, "该手机号已被绑定");
			}
			checkCode(st, to, r.p("smsCode"));
			u.mobile = to;
			return accountData(st, r, u);
		});
		s.on("/user/updateLogin", true, r -> {
			String session = st.randomHex(16);
			st.sessions.put(session, r.uid);
			return Json.obj("session", session);
		});
		s.on("/user/updateProfile", true, r -> {
			String sex = r.need("sex");
			if (!sex.equals("1") && !sex.equals("2")) {
				throw new Fail(1, "性别不正确");
			}
			st.users.get(r.uid).sex = Integer.parseInt(sex);
			return StubServer.NO_DATA;
		});
		s.on("/user/updateProfilePicture", true, r -> {
			byte[] image = r.upload("image");
			if (image == null || image.length == 0) {
				throw new Fail(1, "请上传头像");
			}
			User u = st.users.get(r.uid);
			u.avatar = image;
			u.avatarVersion++;
			return Json.obj("imgurl", avatarUrl(r, u));
		});
		s.on("/user/avatar", false, r -> {
			User u = st.users.get(r.p("userId"));
			if (u == null) {
				r.send(404, "text/plain", new byte[0]);
			} else if (u.avatar != null) {
				r.sendRange("image/jpeg", u.avatar);
			} else {
				r.sendRange("image/png", Resources.png(u.name));
			}
			return StubServer.SENT;
		});
		s.on("/support/report", true, r -> {
			Map<String, Object> report = Json.obj("from", r.uid, "time", System.currentTimeMillis() / 1000);
			report.putAll(asMap(Json.parse(new String(Base64.getMimeDecoder().decode(r.need("data")), StandardCharsets.UTF_8))));
			st.reports.add(report);
			StubServer.log("report: " + Json.write(report));
			return StubServer.NO_DATA;
		});
		s.on("/autotest/test/getUsers", false, r -> {
			// the app fills in the password "123456", so the phone of a user who has it
			String hash = State.md5("123456" + State.SALT);
			for (User u : st.users.values()) {
				if (u.pwdHash.equalsIgnoreCase(hash)) {
					return u.mobile;
				}
			}
			throw new Fail(1, "没有可用的测试账号");
		});
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		if (!(o instanceof Map)) {
			throw new Fail(1, "举报内容不正确");
		}
		return (Map<String, Object>) o;
	}

	/** Checks a code once: a right code is used up, a wrong or missing one refused. */
	static void checkCode(State st, String phone, String code) {
		String want = st.codes.get(phone);
		if (want == null) {
			throw new Fail(1, "请先获取验证码");
		}
		if (!want.equals(code)) {
			throw new Fail(1, "验证码错误");
		}
		st.codes.remove(phone);
	}

	/** The AccountData reply, with a new session. */
	private static Object accountData(State st, Req r, User u) {
		String session = st.randomHex(16);
		st.sessions.put(session, u.id);
		return Json.obj("userId", u.id, "session", session, "token", State.imToken(u.id),
				"userInfo", Json.obj("name", u.name, "sex", u.sex, "imgurl", avatarUrl(r, u), "mobile", u.mobile));
	}

	static String avatarUrl(Req r, User u) {
		return r.base + "/user/avatar?userId=" + u.id + (u.avatarVersion > 0 ? "&v=" + u.avatarVersion : "");
	}

	/** {userId, name, imgurl, mobile, sex} of each user id that exists. */
	static List<Object> briefs(State st, Req r, Iterable<String> ids, String sexKey) {
		List<Object> out = new ArrayList<Object>();
		for (String id : ids) {
			User u = st.users.get(id);
			if (u != null) {
				out.add(Json.obj("userId", u.id, "name", u.name, "imgurl", avatarUrl(r, u), "mobile", u.mobile, sexKey, String.valueOf(u.sex)));
			}
		}
		return out;
	}
}
