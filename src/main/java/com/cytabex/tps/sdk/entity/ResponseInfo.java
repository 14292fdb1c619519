package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 上传文件的返回, data holds the file id
 * @ClassName ResponseInfo
 */
@Data
public class ResponseInfo {
	private String data;
}
