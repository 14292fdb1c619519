/*
 * JSON body for importing an already uploaded file by its fileId. The constructor leaves
 * material_codes null, so codes are added separately through the Lombok setter.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

import java.util.List;

/**
 * 导入请求, the JSON body of import-dwg
 * @ClassName ImportRequest
 */
@Data
public class ImportRequest {
	private String fileId;
	private String organization_id;
	private String user_id;
	private String owner;
	private List<String> material_codes;

	public ImportRequest(String fileId, String organization_id, String user_id, String owner) {
		this.fileId = fileId;
		this.organization_id = organization_id;
		this.user_id = user_id;
		this.owner = owner;
	}
}
