package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 复制图纸请求
 * @ClassName ReqCopyDrawingInfo
 */
@Data
public class ReqCopyDrawingInfo {
	/**被复制的图纸ID*/
	private String drawingId;
	/**新图纸名称*/
	private String name;
}
