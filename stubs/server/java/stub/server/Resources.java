/*
 * Part of the stand-in for the MOA backend server (see StubServer): the start-up configuration
 * (/remote/remote: company versions, work-table tiles, web preload files, areas and industries),
 * the version check with its downloadable package, common questions, and the static images and
 * plain web pages the app's items link to.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stub.server.State.Company;
import stub.server.State.Member;
import stub.server.StubServer.Req;

final class Resources {

	private static byte[] apk;

	@SuppressWarnings("unchecked")
	static void register(StubServer s) {
		final State st = s.state();

		s.on("/remote/remote", true, r -> {
			List<Object> companies = new ArrayList<Object>();
			for (Member m : st.users.get(r.uid).members) {
				Company c = st.companies.get(m.companyId);
				List<Object> sections = new ArrayList<Object>();
				for (Object o : c.worktable == null ? new ArrayList<Object>() : c.worktable) {
					Map<String, Object> sec = (Map<String, Object>) o;
					List<Object> tiles = new ArrayList<Object>();
					for (Object t : (List<Object>) sec.get("data")) {
						Map<String, Object> tile = (Map<String, Object>) t;
						tiles.add(Json.obj("title", tile.get("title"), "navtitle", tile.get("navtitle"), "imgurl", r.base + "/static/img/" + tile.get("icon") + ".png",
								"url", r.base + "/web/app?companyId=" + c.id + "&typeId=" + tile.get("typeId"), "typeId", tile.get("typeId")));
					}
					sections.add(Json.obj("title", sec.get("title"), "defaultText", sec.get("defaultText"), "showLines", sec.get("showLines"), "data", tiles));
				}
				companies.add(Json.obj("id", c.id, "version", String.valueOf(c.version), "worktableNew", sections));
			}
			List<Object> preload = new ArrayList<Object>();
			for (Object o : (List<Object>) st.remote.get("webPreloadFiles")) {
				Map<String, Object> f = (Map<String, Object>) o;
				preload.add(Json.obj("url", r.base + f.get("path"), "md5", State.md5(State.str(f, "content")), "checkMd5", 1));
			}
			return Json.obj("version", State.str(st.remote, "version"), "companyInfos", companies, "webPreloadFiles", preload,
					"companyOtherInfo", st.remote.get("companyOtherInfo"));
		});

		s.on("/remote/getNewVersion", false, r -> {
			String have = r.p("_appver").isEmpty() ? "1.0" : r.p("_appver"), newest = State.str(st.version, "version");
			if (compare(have, newest) >= 0) {
				return StubServer.NO_DATA; // no data: no update
			}
			return Json.obj("mustUpdate", compare(have, State.str(st.version, "minVersion")) < 0 ? "1" : "0", "newVersion", newest,
					"newApkSize", String.format("%.1fM", apk(st).length / 1048576.0), "newVersionDescription", st.version.get("description"),
					"updateUrl", r.base + "/download/moa-" + newest + ".apk");
		});
		s.on("/download/", false, r -> {
			if (!r.path.equals("/download/moa-" + State.str(st.version, "version") + ".apk")) {
				r.send(404, "text/plain", new byte[0]);
				return StubServer.SENT;
			}
			return r.sendRange("application/vnd.android.package-archive", apk(st));
		});

		s.on("/remote/getCommonQuestion", false, r -> {
			List<Object> out = new ArrayList<Object>();
			List<Object> qs = (List<Object>) st.remote.get("questions");
			for (int i = 0; i < qs.size(); i++) {
				out.add(Json.obj("title", ((Map<String, Object>) qs.get(i)).get("title"), "url", r.base + "/web/question?id=" + i));
			}
			return out;
		});

		s.on("/static/img/", false, r -> {
			r.send(200, "image/png", png(r.path.substring("/static/img/".length())));
			return StubServer.SENT;
		});
		s.on("/static/preload/", false, r -> {
			for (Object o : (List<Object>) st.remote.get("webPreloadFiles")) {
				Map<String, Object> f = (Map<String, Object>) o;
				if (r.path.equals(f.get("path"))) {
					return r.sendRange(r.path.endsWith(".css") ? "text/css; charset=utf-8" : "application/javascript; charset=utf-8",
							State.str(f, "content").getBytes(StandardCharsets.UTF_8));
				}
			}
			r.send(404, "text/plain", new byte[0]);
			return StubServer.SENT;
		});
		s.on("/web/", false, r -> {
			String[] page = page(st, r);
			if (page == null) {
				r.send(404, "text/plain; charset=utf-8", "页面不存在".getBytes(StandardCharsets.UTF_8));
				return StubServer.SENT;
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(page[0])
					+ "</title></head><body><h3>" + esc(page[0]) + "</h3>" + page[1] + "</body></html>";
			r.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return StubServer.SENT;
		});
	}

	/** Title and body of a web page that a tile, to-do, flow, message or question links to. */
	@SuppressWarnings("unchecked")
	private static String[] page(State st, Req r) {
		String kind = r.path.substring("/web/".length()), id = r.p("id");
		if (kind.equals("app")) {
			Company c = st.companies.get(r.p("companyId"));
			for (Object o : c == null ? new ArrayList<Object>() : c.worktable) {
				for (Object t : (List<Object>) ((Map<String, Object>) o).get("data")) {
					Map<String, Object> tile = (Map<String, Object>) t;
					if (r.p("typeId").equals(tile.get("typeId"))) {
						return new String[] {State.str(tile, "navtitle"), "<p>" + esc(c.name + " · " + tile.get("title")) + "</p>"};
					}
				}
			}
		} else if (kind.equals("question")) {
			List<Object> qs = (List<Object>) st.remote.get("questions");
			int i = id.matches("\\d+") ? Integer.parseInt(id) : -1;
			if (i >= 0 && i < qs.size()) {
				Map<String, Object> q = (Map<String, Object>) qs.get(i);
				return new String[] {State.str(q, "title"), "<p>" + esc(State.str(q, "answer")) + "</p>"};
			}
		} else {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			all.addAll(kind.equals("message") ? st.messages : kind.equals("task") ? st.tasks : st.flows);
			if (kind.equals("flow")) {
				all.addAll(st.reimbursements);
			}
			for (Map<String, Object> m : all) {
				if (id.equals(m.get("id"))) {
					StringBuilder b = new StringBuilder("<p>" + esc(State.str(m, "summary")) + "</p>");
					State.User who = st.users.get(State.str(m, "applicant"));
					if (who != null) {
						b.append("<p>申请人：").append(esc(who.name)).append("</p>");
					}
					if (m.containsKey("amt")) {
						b.append("<p>金额：").append(esc(State.str(m, "amt"))).append("元</p>");
					}
					return new String[] {State.str(m, m.containsKey("title") ? "title" : "name"), b.toString()};
				}
			}
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Compares dotted version numbers: 1.0 < 1.0.1 < 1.1. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** The new version's package: a zip (as an APK is) of its notes and a payload, made once. */
	private static synchronized byte[] apk(State st) throws IOException {
		if (apk == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("assets/release-notes.txt"));
				zip.write((State.str(st.version, "version") + "\n" + State.str(st.version, "description")).getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("classes.dex"));
				byte[] payload = new byte[300 * 1024];
				new Random(State.str(st.version, "version").hashCode()).nextBytes(payload);
				zip.write(payload);
			}
			apk = out.toByteArray();
		}
		return apk;
	}

	/** A plain square PNG in a colour taken from the name, for avatars and icons. */
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
