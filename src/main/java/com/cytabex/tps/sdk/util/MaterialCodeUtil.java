/*
 * Adds or removes one material code on one drawing. The constructor fixes the drawing id, the code
 * and the Authorization header built from the session, so one instance serves one code.
 * addMaterialCode hands both values to RestUtil.postAuthObject, and deleteMaterialCode builds them
 * into the path of a RestUtil.delete call.
 */
package com.cytabex.tps.sdk.util;

import com.cytabex.tps.sdk.entity.MaterialCodeInfo;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 物料号功能: 添加, 删除
 * @ClassName MaterialCodeUtil
 */
@Data
public class MaterialCodeUtil {

	private String drawingId;
	private String materialCode;
	private String url;
	private String authorization;

	public MaterialCodeUtil(String drawingId, String materialCode, String sessionId) {
		this.drawingId = drawingId;
		this.materialCode = materialCode;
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
	 * 添加物料号
	 */
	public MaterialCodeInfo addMaterialCode() {
		return RestUtil.postAuthObject(url + "/uie/api/v1.0/sdk/2d/material-code", authorization, drawingId, materialCode);
	}

	/**
	 * 删除物料号
	 */
	public void deleteMaterialCode() {
		// Both values go into the path as given. For example, drawing 3:1004 and code ADD-1 give
		// .../material-code/3:1004/ADD-1.
		RestUtil.delete(url + "/uie/api/v1.0/sdk/2d/material-code/" + drawingId + "/" + materialCode, authorization);
	}
}
