/*
 * Part of the stand-in for the MOA backend server (see StubServer): to-dos, the message box,
 * approvals, my applications, reimbursements, my files (list, upload, save, delete, download)
 * and the statistics log upload. Paths of the workflow and file calls are those written in the
 * app's WorkflowUrls and FileUrls.
 */
package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.State.StoredFile;
import stub.server.State.User;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

final class Workflow {

	static void register(StubServer s) {
		final State st = s.state();

		s.on("/workflow/getTodo", true, r -> {
			List<Object> out = new ArrayList<Object>();
			for (String cid : companies(st, r, r.p("companyIds"))) {
				List<Map<String, Object>> todos = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : st.tasks) {
					if (cid.equals(t.get("companyId")) && r.uid.equals(t.get("userId"))) {
						todos.add(todo(t, t.get("appId"), Json.obj("imgurl", r.base + "/static/img/task.png", "url", r.base + "/web/task?id=" + t.get("id"),
								"status", "0", "name", t.get("name"), "summary", t.get("summary"))));
					}
				}
				for (Map<String, Object> f : st.flows) {
					if (cid.equals(f.get("companyId")) && r.uid.equals(f.get("approver")) && num(f, "status") == 1) {
						todos.add(todo(f, f.get("appId"), flow(st, r, f)));
					}
				}
				for (Map<String, Object> f : st.reimbursements) {
					if (cid.equals(f.get("companyId")) && r.uid.equals(f.get("approver")) && num(f, "status") == 3) {
						todos.add(todo(f, "11", flow(st, r, f)));
					}
				}
				newestFirst(todos);
				out.add(Json.obj("companyId", cid, "todos", limit(todos, r.p("limit"), 200)));
			}
			return out;
		});

		s.on("/workflow/getMessage", true, r -> {
			List<Object> out = new ArrayList<Object>();
			for (Object o : (List<?>) Json.parse(r.need("params"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> q = (Map<String, Object>) o;
				String cid = State.str(q, "companyId"), endId = State.str(q, "endId"), beginId = State.str(q, "beginId");
				int lim = q.get("limit") == null ? 100 : ((Number) q.get("limit")).intValue();
				if (st.member(st.users.get(r.uid), cid) == null) {
					throw new Fail(1, "你不在该企业中");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : st.messages) {
					Object to = m.get("to");
					boolean mine = "*".equals(to) || (to instanceof List && ((List<?>) to).contains(r.uid));
					long id = Long.parseLong(State.str(m, "id"));
					// endId: those newer than it (the newest when empty); beginId: those older than it
					boolean wanted = !beginId.isEmpty() ? id < Long.parseLong(beginId) : endId.isEmpty() || id > Long.parseLong(endId);
					if (cid.equals(m.get("companyId")) && mine && wanted) {
						list.add(m);
					}
				}
				Collections.sort(list, (a, b) -> Long.compare(Long.parseLong(State.str(b, "id")), Long.parseLong(State.str(a, "id"))));
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> m : list.subList(0, Math.min(lim, list.size()))) {
					items.add(Json.obj("id", m.get("id"), "title", m.get("title"), "summary", m.get("summary"), "imgurl", r.base + "/static/img/" + m.get("icon") + ".png",
							"createTime", m.get("createTime"), "url", r.base + "/web/message?id=" + m.get("id"), "msgType", m.get("msgType")));
				}
				out.add(Json.obj("company", Json.obj("id", cid), "list", items, "isEnd", list.size() <= lim ? 1 : 0));
			}
			return out;
		});

		s.on("/workflow/getFlow", true, r -> {
			String status = r.p("status");
			Set<String> cids = companies(st, r, r.p("companyIds"));
			List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : st.flows) {
				boolean mine = status.equals("send") ? ((List<?>) f.get("cc")).contains(r.uid)
						: r.uid.equals(f.get("approver")) && (num(f, "status") == 1) == !status.equals("done");
				if (mine && cids.contains(f.get("companyId"))) {
					hits.add(f);
				}
			}
			return Collections.singletonList(flowPage(st, r, hits));
		});
		s.on("/workflow/getMyFlow", true, r -> flowPage(st, r, own(st, r, st.flows)));
		s.on("/workflow/getPayFlow", true, r -> flowPage(st, r, own(st, r, st.reimbursements)));

		// my files
		s.on("/file/getMyFiles", true, r -> {
			List<StoredFile> mine = new ArrayList<StoredFile>();
			for (StoredFile f : st.files.values()) {
				if (f.listed && r.uid.equals(f.owner)) {
					mine.add(0, f);
				}
			}
			int from = 0;
			for (int i = 0; i < mine.size(); i++) {
				if (mine.get(i).id.equals(r.p("beginId"))) {
					from = i + 1;
				}
			}
			int lim = r.p("limit").isEmpty() ? 20 : Integer.parseInt(r.p("limit"));
			List<Object> list = new ArrayList<Object>();
			for (StoredFile f : mine.subList(from, Math.min(mine.size(), from + lim))) {
				list.add(Json.obj("id", f.id, "ctime", f.ctime, "fileSize", String.valueOf(f.bytes == null ? 0 : f.bytes.length), "md5", f.md5 == null ? "" : f.md5,
						"name", f.name, "type", f.type, "url", fileUrl(r, f), "userName", st.users.get(f.owner).name));
			}
			return Json.obj("list", list, "isEnd", from + lim >= mine.size() ? 1 : 0);
		});
		s.on("/file/uploadMyFile", true, r -> upload(st, r, true));
		s.on("/file/uploadFiles", true, r -> upload(st, r, false));
		s.on("/file/saveFile", true, r -> {
			String url = r.need("url");
			StoredFile f = new StoredFile();
			StoredFile known = st.files.get(url.replaceAll("^.*/file/download/(\\d+)/.*$", "$1"));
			String last = url.replaceAll("[?#].*$", "");
			f.name = known != null ? known.name : URLDecoder.decode(last.substring(last.lastIndexOf('/') + 1), "UTF-8");
			f.bytes = known != null ? known.bytes : null;
			if (known == null && url.startsWith("file:")) {
				// a chat file the IM stand-in keeps on this machine: fetch it as the server would
				try (java.io.InputStream in = new java.net.URL(url).openStream()) {
					f.bytes = State.readAll(in);
				} catch (java.io.IOException e) {
					throw new Fail(1, "文件无法读取");
				}
			}
			f.url = f.bytes != null ? null : url;
			f.owner = r.uid;
			f.ctime = System.currentTimeMillis() / 1000;
			f.listed = true;
			st.store(f);
			return StubServer.NO_DATA;
		});
		s.on("/file/deleteFile", true, r -> {
			StoredFile f = st.files.get(r.need("fileId"));
			if (f == null || !f.listed || !r.uid.equals(f.owner)) {
				throw new Fail(1, "文件不存在");
			}
			f.listed = false;
			return StubServer.NO_DATA;
		});
		s.on("/file/download/", false, r -> {
			String[] parts = r.path.split("/");
			StoredFile f = parts.length > 3 ? st.files.get(parts[3]) : null;
			if (f == null || f.bytes == null) {
				r.send(404, "text/plain", new byte[0]);
				return StubServer.SENT;
			}
			return r.sendRange("application/octet-stream", f.bytes);
		});
		s.on("/file/uploadAppLog", true, r -> {
			List<Object> succ = new ArrayList<Object>();
			for (Object o : (List<?>) Json.parse(r.need("data"))) {
				String key = State.str(asMap(o), "key");
				byte[] content = r.upload(key);
				if (content != null) {
					st.logs.add(Json.obj("userId", r.uid, "name", key, "content", new String(content, StandardCharsets.UTF_8)));
					succ.add(Json.obj("key", key));
				}
			}
			StubServer.log("statistics logs from " + r.uid + ": " + succ.size());
			return Json.obj("succ", succ);
		});
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	/** Stores every file the "data" field lists as {name, key}; the app sends one or several. */
	private static Object upload(State st, Req r, boolean listed) {
		List<Object> succ = new ArrayList<Object>();
		for (Object o : (List<?>) Json.parse(r.need("data"))) {
			Map<String, Object> d = asMap(o);
			byte[] bytes = r.upload(State.str(d, "key"));
			if (bytes == null) {
				throw new Fail(1, "缺少文件" + State.str(d, "key"));
			}
			StoredFile f = new StoredFile();
			f.name = State.str(d, "name");
			f.bytes = bytes;
			f.owner = r.uid;
			f.ctime = System.currentTimeMillis() / 1000;
			f.listed = listed;
			st.store(f);
			succ.add(Json.obj("name", f.name, "url", fileUrl(r, f), "type", f.type, "md5", f.md5, "fileSize", String.valueOf(bytes.length)));
		}
		if (succ.isEmpty()) {
			throw new Fail(1, "没有上传文件");
		}
		return Json.obj("succ", succ);
	}

	static String fileUrl(Req r, StoredFile f) throws RuntimeException {
		if (f.url != null) {
			return f.url;
		}
		try {
			return r.base + "/file/download/" + f.id + "/" + java.net.URLEncoder.encode(f.name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's companies, narrowed to a comma list when one is given. */
	private static Set<String> companies(State st, Req r, String csv) {
		Set<String> wanted = Contacts.ids(csv), out = new java.util.LinkedHashSet<String>();
		for (State.Member m : st.users.get(r.uid).members) {
			if (wanted.isEmpty() || wanted.contains(m.companyId)) {
				out.add(m.companyId);
			}
		}
		return out;
	}

	/** Flows the user applied for, by status (0 = all) and company. */
	private static List<Map<String, Object>> own(State st, Req r, List<Map<String, Object>> from) {
		String status = r.p("status"), cid = r.p("companyId");
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : from) {
			if (r.uid.equals(f.get("applicant")) && (status.isEmpty() || status.equals("0") || status.equals(State.str(f, "status")))
					&& (cid.isEmpty() || cid.equals(f.get("companyId")))) {
				hits.add(f);
			}
		}
		return hits;
	}

	/** One page {isEnd, flows}, newest first, after the item whose id or title is beginId. */
	private static Object flowPage(State st, Req r, List<Map<String, Object>> hits) {
		newestFirst(hits);
		int from = 0;
		String begin = r.p("beginId");
		for (int i = 0; i < hits.size() && !begin.isEmpty(); i++) {
			if (begin.equals(hits.get(i).get("id")) || begin.equals(hits.get(i).get("name"))) {
				from = i + 1;
			}
		}
		int lim = r.p("limit").isEmpty() ? 20 : Integer.parseInt(r.p("limit"));
		List<Object> flows = new ArrayList<Object>();
		for (Map<String, Object> f : hits.subList(from, Math.min(hits.size(), from + lim))) {
			flows.add(flow(st, r, f));
		}
		return Json.obj("isEnd", from + lim >= hits.size() ? 1 : 0, "flows", flows);
	}

	private static Map<String, Object> flow(State st, Req r, Map<String, Object> f) {
		User applicant = st.users.get(State.str(f, "applicant"));
		Map<String, Object> out = Json.obj("id", f.get("id"), "name", f.get("name"), "summary", f.get("summary"), "status", State.str(f, "status"),
				"imgurl", Accounts.avatarUrl(r, applicant), "url", r.base + "/web/flow?id=" + f.get("id"), "createTime", f.get("createTime"));
		if (f.containsKey("amt")) {
			out.put("amt", f.get("amt"));
		}
		return out;
	}

	private static Map<String, Object> todo(Map<String, Object> item, Object appId, Map<String, Object> content) {
		return Json.obj("id", item.get("id"), "appId", String.valueOf(appId), "createTime", item.get("createTime"),
				"notice", Boolean.TRUE.equals(item.get("urged")) ? "1" : "0", "content", content);
	}

	private static void newestFirst(List<Map<String, Object>> list) {
		Collections.sort(list, (a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
	}

	private static List<Map<String, Object>> limit(List<Map<String, Object>> list, String lim, int dflt) {
		return list.subList(0, Math.min(list.size(), lim.isEmpty() ? dflt : Integer.parseInt(lim)));
	}

	static long num(Map<String, Object> m, String k) {
		return Long.parseLong(State.str(m, k));
	}
}
