/*
 * Serves the SDK's paths from one handler on the host and port of tps-sdk.url. Login stores a
 * random session id, and later requests must present it after "Basic ". All state sits in static
 * maps that every caller shares and that are lost when the JVM exits. One counter numbers uploaded
 * files, drawings and export paths.
 */
package tpsstub;

import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.net.multipart.MultipartFormData;
import cn.hutool.core.net.multipart.UploadFile;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.server.HttpServerRequest;
import cn.hutool.http.server.HttpServerResponse;
import cn.hutool.http.server.SimpleServer;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the drawing-platform server, not the server itself: it lets the SDK run end to end
 * on this machine, on the port of tps-sdk.url in config.properties. It checks logins against
 * stubs/users.properties and keeps sessions, uploaded files, drawings and exported files in memory.
 * It answers the URLs and JSON shapes that the SDK's utils send and read, writing its JSON itself.
 * The renderer is not rebuilt: a DWG export is the drawing's uploaded file, a PDF, SVG or PNG export a
 * plain text placeholder that names the drawing and the format.
 */
public class TpsServerStub {

	private static final String SDK = "/uie/api/v1.0/sdk";
	private static final Pattern EXPORT = Pattern.compile(SDK + "/(dwg|pdf|svg|png)/export/(drawing|status)/(.+)");
	private static final Pattern CODE = Pattern.compile(SDK + "/2d/material-code/([^/]+)/(.+)");

	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private static final Map<String, UploadFile> files = new ConcurrentHashMap<>();
	private static final Map<String, Drawing> drawings = new ConcurrentHashMap<>();
	/** Exported files by download path, and the path of each format's export by format and drawing id. */
	private static final Map<String, byte[]> exported = new ConcurrentHashMap<>();
	private static final Map<String, String> exportPaths = new ConcurrentHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger(1000);
	/** stubs/users.properties: username=password,user id,organization id */
	private static final Properties users = new Properties();
	private static SimpleServer server;

	/** A drawing as the server keeps it; only json() is sent. */
	private static class Drawing {
		String id, name, owner, userId, organizationId;
		byte[] file;
		boolean archived;
		List<String> codes = new ArrayList<>();

		JSONObject json() {
			return JSONUtil.createObj().set("id", id).set("name", name).set("owner", owner).set("status", 2)
					.set("archived", archived).set("material_codes", codes);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("drawing-platform server stand-in listening on port " + server.getAddress().getPort());
	}

	/** Starts the stand-in once per JVM. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		Properties config = new Properties();
		try (InputStream in = TpsServerStub.class.getClassLoader().getResourceAsStream("config.properties")) {
			config.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		try (FileReader reader = new FileReader("stubs/users.properties", StandardCharsets.UTF_8)) {
			users.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		URL url = URLUtil.url(config.getProperty("tps-sdk.url"));
		server = new SimpleServer(url.getHost(), url.getPort());
		server.addAction("/", TpsServerStub::handle);
		server.start();
	}

	private static void handle(HttpServerRequest req, HttpServerResponse res) throws IOException {
		String path = req.getPath();
		if (path.equals(SDK + "/login")) {
			login(JSONUtil.parseObj(req.getBody()), res);
			return;
		}
		if (path.equals("/api/fileManagerHub/v1.0/fileTransfer/downloadByPath")) {
			// Open like a signed link: RestUtil.download sends no Authorization header.
			byte[] bytes = exported.get(HttpUtil.decodeParamMap(req.getQuery(), StandardCharsets.UTF_8).get("path"));
			reply(res, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
			return;
		}
		String auth = req.getHeader("Authorization");
		if (auth == null || !auth.startsWith("Basic ") || !sessions.contains(auth.substring(6))) {
			reply(res, 401, JSONUtil.createObj().set("message", "not logged in"));
			return;
		}
		Matcher export = EXPORT.matcher(path);
		Matcher code = CODE.matcher(path);
		if (path.equals("/api/fileManagerHub/v1.0/fileDrawing/uploadFile")) {
			String fileId = "file-" + ids.incrementAndGet();
			files.put(fileId, req.getMultipart().getFile("file"));
			reply(res, 200, JSONUtil.createObj().set("data", fileId));
		} else if (path.equals(SDK + "/2d/import-dwg")) {
			JSONObject body = JSONUtil.parseObj(req.getBody());
			UploadFile file = files.get(body.getStr("fileId"));
			if (file == null) {
				reply(res, 404, JSONUtil.createObj().set("message", "no such file"));
				return;
			}
			Drawing drawing = newDrawing(file.getFileName(), body, file.getFileContent());
			if (body.getJSONArray("material_codes") != null) {
				drawing.codes.addAll(body.getJSONArray("material_codes").toList(String.class));
			}
			replyDrawing(res, drawing);
		} else if (path.equals(SDK + "/2d/create-drawing")) {
			JSONObject body = JSONUtil.parseObj(req.getBody());
			replyDrawing(res, newDrawing(body.getStr("name"), body, null));
		} else if (path.equals(SDK + "/2d/copy-drawing")) {
			JSONObject body = JSONUtil.parseObj(req.getBody());
			Drawing source = drawings.get(body.getStr("drawingId"));
			Drawing copy = source == null ? null : newDrawing(body.getStr("name"), null, source.file);
			if (copy != null) {
				copy.owner = source.owner;
				copy.userId = source.userId;
				copy.organizationId = source.organizationId;
				copy.codes.addAll(source.codes);
			}
			replyDrawing(res, copy);
		} else if (path.equals(SDK + "/2d/delete-drawing")) {
			replyDrawing(res, drawings.remove(JSONUtil.parseObj(req.getBody()).getStr("drawingId")));
		} else if (path.equals(SDK + "/2d/archive-drawing")) {
			Drawing drawing = drawings.get(JSONUtil.parseObj(req.getBody()).getStr("drawingId"));
			if (drawing != null) {
				drawing.archived = true;
			}
			replyDrawing(res, drawing);
		} else if (path.startsWith(SDK + "/2d/search/id/")) {
			replyDrawing(res, drawings.get(path.substring((SDK + "/2d/search/id/").length())));
		} else if (path.startsWith(SDK + "/2d/search/code/")) {
			String materialCode = path.substring((SDK + "/2d/search/code/").length());
			// The newest drawing that carries the code.
			replyDrawing(res, drawings.values().stream().filter(d -> d.codes.contains(materialCode))
					.max(Comparator.comparingInt(d -> Integer.parseInt(d.id.substring(2)))).orElse(null));
		} else if (path.equals(SDK + "/2d/material-code") && req.isPostMethod()) {
			addCode(req.getMultipart(), res);
		} else if (code.matches() && "DELETE".equals(req.getMethod())) {
			Drawing drawing = drawings.get(code.group(1));
			replyDrawing(res, drawing != null && drawing.codes.remove(code.group(2)) ? drawing : null);
		} else if (export.matches()) {
			export(export.group(1), export.group(2).equals("drawing"), drawings.get(export.group(3)), res);
		} else {
			reply(res, 404, JSONUtil.createObj().set("message", "no such endpoint"));
		}
	}

	private static void login(JSONObject user, HttpServerResponse res) throws IOException {
		String username = user.getStr("username");
		String[] entry = username == null ? null : users.getProperty(username, "").split(",");
		if (entry == null || entry.length != 3 || !entry[0].equals(user.getStr("password"))) {
			reply(res, 401, JSONUtil.createObj().set("message", "wrong username or password"));
			return;
		}
		String sessionId = IdUtil.fastSimpleUUID();
		sessions.add(sessionId);
		JSONObject userInfo = JSONUtil.createObj().set("id", entry[1]).set("username", username).set("organizationId", entry[2]);
		reply(res, 200, JSONUtil.createObj().set("data", JSONUtil.createObj().set("sessionId", sessionId).set("userInfo", userInfo)));
	}

	/** A new drawing, filed under the owner, user_id and organization_id of the request, if given. */
	private static Drawing newDrawing(String name, JSONObject request, byte[] file) {
		Drawing drawing = new Drawing();
		drawing.id = "3:" + ids.incrementAndGet();
		drawing.name = name;
		if (request != null) {
			drawing.owner = request.getStr("owner");
			drawing.userId = request.getStr("user_id");
			drawing.organizationId = request.getStr("organization_id");
		}
		drawing.file = file;
		drawings.put(drawing.id, drawing);
		return drawing;
	}

	private static void addCode(MultipartFormData form, HttpServerResponse res) throws IOException {
		Drawing drawing = drawings.get(form.getParam("drawingId"));
		if (drawing == null) {
			reply(res, 404, JSONUtil.createObj().set("message", "no such drawing"));
			return;
		}
		drawing.codes.add(form.getParam("materialCode"));
		reply(res, 200, JSONUtil.createObj().set("result",
				JSONUtil.createObj().set("drawingId", drawing.id).set("materialCode", form.getParam("materialCode"))));
	}

	/** Starting an export makes its file at once; its status then answers 2 with the download path. */
	private static void export(String format, boolean start, Drawing drawing, HttpServerResponse res) throws IOException {
		if (drawing == null) {
			reply(res, 404, JSONUtil.createObj().set("message", "no such drawing"));
			return;
		}
		String path = exportPaths.get(format + drawing.id);
		if (start) {
			path = "/export/" + ids.incrementAndGet() + "/" + FileNameUtil.mainName(drawing.name) + "." + format;
			byte[] bytes = format.equals("dwg") && drawing.file != null ? drawing.file
					: ("Placeholder " + format.toUpperCase() + " export of drawing " + drawing.id + " (" + drawing.name + ")").getBytes(StandardCharsets.UTF_8);
			exported.put(path, bytes);
			exportPaths.put(format + drawing.id, path);
		}
		JSONObject status = path == null ? JSONUtil.createObj().set("status", -1) : JSONUtil.createObj().set("status", 2).set("path", path);
		reply(res, 200, JSONUtil.createObj().set("result", status));
	}

	private static void replyDrawing(HttpServerResponse res, Drawing drawing) throws IOException {
		if (drawing == null) {
			reply(res, 404, JSONUtil.createObj().set("message", "no such drawing"));
		} else {
			reply(res, 200, JSONUtil.createObj().set("result", drawing.json()));
		}
	}

	private static void reply(HttpServerResponse res, int status, JSONObject json) throws IOException {
		reply(res, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	private static void reply(HttpServerResponse res, int status, byte[] body, String contentType) throws IOException {
		res.setContentType(contentType);
		res.send(status, body.length);
		res.getOut().write(body);
		res.getOut().close();
	}
}
