/*
 * Inputs for one import: the DWG file, its material codes, the session and the user it is filed
 * under.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

import java.io.File;
import java.util.List;

/**
 * 导入参数
 * @ClassName ImportParameter
 */
@Data
public class ImportParameter {
	private File file;
	private String owner;
	private String user_id;
	private String organization_id;
	private List<String> material_codes;
	private String sessionId;
}
