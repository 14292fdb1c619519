package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 导出状态: 2 finished with a path, -1 failed
 * @ClassName ExportFileInfo
 */
@Data
public class ExportFileInfo {
	private int status;
	private String path;
}
