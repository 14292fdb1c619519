/*
 * Wraps Hutool HTTP calls to a remote service, turning JSON replies into SDK entities and
 * streaming file downloads to disk. Most requests start from createGet or createPost, which attach
 * the caller's authorization value plus two fixed application headers. Each typed method then
 * executes once and unwraps a "result" or "data" node. The methods that check the status log and
 * return null for anything but 200. download derives a local file name from the remote path, then
 * calls openStream, createParentPath and inputStream2File in that order. The class holds no state
 * beyond its logger.
 */
package com.cytabex.tps.sdk.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpStatus;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.tps.sdk.entity.Drawing;
import com.cytabex.tps.sdk.entity.ExportFileInfo;
import com.cytabex.tps.sdk.entity.MaterialCodeInfo;
import com.cytabex.tps.sdk.entity.ResponseInfo;
import com.cytabex.tps.sdk.entity.ResultInfo;
import com.cytabex.tps.sdk.entity.TokenInfo;
import com.cytabex.tps.sdk.entity.User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * HTTP工具类
 */
public class RestUtil {

    /**
     * Shared by every method to record failed requests and the outcome of delete.
     */
    private static final Log log = LogFactory.get();

    /**
     * Builds a GET without sending it, so callers can still add headers. The authorization value
     * is sent exactly as given, with no scheme prefix added.
     */
    public static HttpRequest createGet(String url, String authorization) {
        HttpRequest request = HttpUtil.createGet(url)
                .header("Authorization", authorization)
                .header("Content-Type", "application/json")
                .header("X-Bmob-Application-Id","YOUR_BMOB_APPLICATION_ID")
                .header("X-Bmob-REST-API-Key","YOUR_BMOB_REST_API_KEY")
                ;
        return request;
    }

    /**
     * Unlike createGet, no Content-Type is set here, so each caller sets its own: JSON in
     * postFile, postAuthEntity and postAuthDelEntity, and multipart in postAuthObject.
     */
    public static HttpRequest createPost(String url, String authorization) {
        HttpRequest request = HttpRequest.post(url)
                .header("Authorization", authorization)
                .header("X-Bmob-Application-Id","YOUR_BMOB_APPLICATION_ID")
                .header("X-Bmob-REST-API-Key","YOUR_BMOB_REST_API_KEY")
                ;
        return request;
    }

    /**
     * Expects an envelope whose "result" node holds the drawing. A non-200 status yields null
     * rather than an exception, so callers must null-check.
     */
    public static Drawing getObject(String url, String authorization) {
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.deserialize(jsonNode.get("result"),Drawing.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    /**
     * Accepts either reply shape. {"result":{...}} is unwrapped, while a bare {...} is mapped
     * directly, so both give the same entity.
     */
    public static ExportFileInfo getExportEntity(String url, String authorization) {
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            if (jsonNode.has("result")){
                return JsonUtil.convertValue(jsonNode.get("result"), ExportFileInfo.class);
            }else {
                return JsonUtil.convertValue(jsonNode, ExportFileInfo.class);
            }
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    /**
     * Maps the whole reply to ResultInfo without unwrapping "result", unlike getObject.
     */
    public static ResultInfo getResult(String url, String authorization) {
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.deserialize(jsonNode, ResultInfo.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    public static File download(String url, String path, String filePath) {
        // The whole path is form-encoded, slashes included, and appended directly, so url must
        // already end where the encoded path belongs. The stream is closed when the copy ends.
        try (InputStream inputStream = openStream(url + URLEncoder.encode(path, StandardCharsets.UTF_8))) {
            final String[] split = path.split("/|@");
            // The file is placed directly under filePath, and FileOutputStream replaces any
            // existing file of that name.
            Path temp = Paths.get(filePath).resolve(split[split.length-1]);
            File file = temp.toFile();
            createParentPath(file);
            inputStream2File(inputStream, file);
            // inputStream2File throws on an I/O error midway; an empty download is also treated
            // as a failure.
            if (file.exists() && file.length() > 0) {
                return file;
            } else {
                throw new RuntimeException("download file error, " + path);
            }
        } catch (Exception e) {
            // Every failure, including the empty-file RuntimeException above, is wrapped again, so
            // the caller's exception may have a RuntimeException as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in by posting the user as JSON with no Authorization header, and reads the token from
     * the "data" node. The status is not checked, so a non-200 body is parsed the same way.
     */
    public static TokenInfo post(String url, User user){
        HttpRequest request = HttpRequest.post(url)
                .header("Content-Type", "application/json")
                .header("X-Bmob-Application-Id","YOUR_BMOB_APPLICATION_ID")
                .header("X-Bmob-REST-API-Key","YOUR_BMOB_REST_API_KEY")
                .body(JsonUtil.serialize(user));
        HttpResponse response = request.execute();
        String body = response.body();
        JsonNode jsonNode = JsonUtil.deserialize(body);
        TokenInfo tokenInfo = JsonUtil.convertValue(jsonNode.get("data"), new TypeReference<TokenInfo>() {});
        return tokenInfo;
    }

    /**
     * Sends the file as form field "file". On 200 it returns the "data" string of the parsed
     * ResponseInfo, otherwise null.
     */
    public static String postFile(String url, String authorization, File file) {
        HttpRequest request = createPost(url, authorization);
        request.header("Content-Type", "application/json").form("file", file);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            ResponseInfo responseInfo = JsonUtil.deserialize(response.body(), ResponseInfo.class);
            return responseInfo.getData();
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    /**
     * Posts a JSON string built by the caller and unwraps "result" into a Drawing, as getObject
     * does.
     */
    public static Drawing postAuthEntity(String url, String authorization, String json) {
        HttpRequest request = createPost(url, authorization);
        request.header("Content-Type", "application/json").body(json);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.deserialize(jsonNode.get("result"),Drawing.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    /**
     * The response is not examined, so only exceptions thrown by execute itself reach the caller.
     */
    public static void postAuthDelEntity(String url, String authorization, String json) {
        HttpRequest request = createPost(url, authorization);
        request.header("Content-Type", "application/json")
                .body(json);
        request.execute();
    }

    /**
     * Sends both values as form fields. It unwraps "result" when present, otherwise maps the whole
     * body, as getExportEntity does.
     */
    public static MaterialCodeInfo postAuthObject(String url, String authorization, String drawingId, String materialCode) {
        HttpRequest request = createPost(url, authorization);
        request.header("Content-Type", "multipart/form-data")
                .form("drawingId", drawingId).form("materialCode", materialCode);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            if (jsonNode.has("result")){
                return JsonUtil.convertValue(jsonNode.get("result"), MaterialCodeInfo.class);
            }else {
                return JsonUtil.convertValue(jsonNode, MaterialCodeInfo.class);
            }
        } else {
            log.error("add materialCode failed, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    /**
     * Unlike the other POST helpers, it sends no body and omits the two application headers. It
     * returns the raw parsed tree for the caller to read.
     */
    public static JsonNode postAuth(String url, String authorization){
        HttpRequest request = HttpUtil.createPost(url)
                .header("Authorization", authorization)
                .header("Content-Type", "application/json");
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK) {
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return jsonNode;
        } else {
            log.error("export dwg error, Http status: {}, body: {}", response.getStatus(), response.body());
        }
        return null;
    }

    /**
     * The status and body are only logged at info level, whatever the status, so the caller cannot
     * tell success from failure.
     */
    public static void delete(String url, String authorization) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json");
        HttpRequest request = HttpUtil.createRequest(Method.DELETE, url)
                .addHeaders(headers);
        HttpResponse response = request.execute();
        log.info("delete materialCode, Http status:{}, body:{}", response.getStatus(), response.body());
    }

    /**
     * Needed because FileOutputStream does not create missing directories. A bare file name has no
     * parent and is skipped.
     */
    public static void createParentPath(File file) {
        File parentFile = file.getParentFile();
        // The mkdirs result is ignored; if it fails, opening the output stream fails, which
        // inputStream2File then throws.
        if (null != parentFile && !parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Only the output stream is closed here; the
     * input stays owned by the caller, and download closes it.
     */
    public static void inputStream2File(InputStream inputStream, File file) {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            log.error("IOError: {}", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The connect attempt times out after 10 seconds and each read after 60 seconds. For an error
     * status, getInputStream throws an IOException, which is wrapped here and reaches download's
     * catch.
     */
    private static InputStream openStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            return connection.getInputStream();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
