package com.cytabex.tps.sdk.util;

import com.cytabex.tps.sdk.entity.Drawing;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 查询功能: 按图纸ID或物料号查询图纸
 * @ClassName SearchUtil
 */
@Data
public class SearchUtil {

	private String id;
	private String url;
	private String authorization;

	public SearchUtil(String id, String sessionId) {
		this.id = id;
		Properties properties = new Properties();
		// Reads config.properties the same way as ExportUtil.
		try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.properties")) {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.url = properties.getProperty("tps-sdk.url");
		this.authorization = "Basic " + sessionId;
	}

	/**
	 * 按图纸ID查询, null when the server has no such drawing
	 */
	public Drawing searchById() {
		return RestUtil.getObject(url + "/uie/api/v1.0/sdk/2d/search/id/" + id, authorization);
	}

	/**
	 * 按物料号查询, null when no drawing carries the code
	 */
	public Drawing searchByCode() {
		return RestUtil.getObject(url + "/uie/api/v1.0/sdk/2d/search/code/" + id, authorization);
	}
}
