package com.cytabex.tps.sdk.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.tps.sdk.entity.Drawing;
import com.cytabex.tps.sdk.entity.ImportParameter;
import com.cytabex.tps.sdk.entity.ImportRequest;
import lombok.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 导入功能
 * @ClassName ImportUtil
 */
@Data
public class ImportUtil {
	private static final Log log = LogFactory.get();

	private ImportParameter importParameter;
	private String url;

	public ImportUtil(ImportParameter importParameter) {
		this.importParameter = importParameter;
		Properties properties = new Properties();
		// Reads config.properties the same way as ExportUtil. An IOException is only printed,
		// which leaves url null.
		try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.properties")) {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.url = properties.getProperty("tps-sdk.url");
	}

	/**
	 * This works in two steps. The file is uploaded to obtain a file id, then the import request
	 * is posted with that id and the owner, organization, user and material codes from the
	 * parameter. A null file throws. Any later failure is logged and returns null.
	 */
	public Drawing importFile(){
		//basic方式
		String authorization = "Basic " + importParameter.getSessionId();
		//上传文件
		File file =  importParameter.getFile();
		if (file == null){
			throw new RuntimeException("file is null...");
		}
		String fileId = null;
		try {
			fileId = RestUtil.postFile(url + "/api/fileManagerHub/v1.0/fileDrawing/uploadFile", authorization, file);
			ImportRequest importRequest = new ImportRequest(fileId, importParameter.getOrganization_id(), importParameter.getUser_id(), importParameter.getOwner());
			importRequest.setMaterial_codes(importParameter.getMaterial_codes());
			Drawing drawing = RestUtil.postAuthEntity(url + "/uie/api/v1.0/sdk/2d/import-dwg", authorization, JsonUtil.serialize(importRequest));
			return drawing;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
}
