/*
 * Sends create, copy, delete and archive requests for drawings to the server whose base URL is
 * tps-sdk.url in config.properties. The constructor reads that URL once and builds the
 * Authorization header from a session id, so each instance is tied to one login. Each method
 * serializes a JSON body with JsonUtil and passes it with that header to a RestUtil call.
 */
package com.cytabex.tps.sdk.util;

import cn.hutool.core.map.MapUtil;

import com.cytabex.tps.sdk.entity.Drawing;
import com.cytabex.tps.sdk.entity.LoginUser;
import com.cytabex.tps.sdk.entity.ReqCopyDrawingInfo;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 图纸功能: 创建, 复制, 删除, 归档
 * @ClassName DrawingUtil
 */
@Data
public class DrawingUtil {

	private String url;
	private String authorization;

	public DrawingUtil(String sessionId) {
		Properties properties = new Properties();
		// Reads config.properties the same way as ExportUtil.
		try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.properties")) {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.url = properties.getProperty("tps-sdk.url");
		// The header holds the raw session id after "Basic ", not a Base64 user:password pair as
		// in standard HTTP Basic auth.
		this.authorization = "Basic " + sessionId;
	}

	/**
	 * 创建图纸, filed under the given user
	 */
	public Drawing create(String drawingName, LoginUser user) {
		// The drawing is filed under the given user, which must not be null: owner is the
		// username, and user_id and organization_id are its ids.
		String json = JsonUtil.serialize(MapUtil.builder("name", drawingName).put("user_id", user.getId())
				.put("owner", user.getUsername()).put("organization_id", user.getOrganizationId()).build());
		return RestUtil.postAuthEntity(url + "/uie/api/v1.0/sdk/2d/create-drawing", authorization, json);
	}

	/**
	 * 复制图纸
	 */
	public Drawing copy(ReqCopyDrawingInfo drawing) {
		return RestUtil.postAuthEntity(url + "/uie/api/v1.0/sdk/2d/copy-drawing", authorization, JsonUtil.serialize(drawing));
	}

	/**
	 * 删除图纸
	 */
	public void delDrawing(String drawingId) {
		RestUtil.postAuthDelEntity(url + "/uie/api/v1.0/sdk/2d/delete-drawing", authorization, JsonUtil.serialize(MapUtil.of("drawingId", drawingId)));
	}

	/**
	 * 归档图纸
	 */
	public Drawing archiving(String drawingId) {
		return RestUtil.postAuthEntity(url + "/uie/api/v1.0/sdk/2d/archive-drawing", authorization, JsonUtil.serialize(MapUtil.of("drawingId", drawingId)));
	}
}
