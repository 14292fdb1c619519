/*
 * An export format's type with its start URL and status URL.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 导出地址
 * @ClassName ExportUrlInfo
 */
@Data
public class ExportUrlInfo {
	private String type;
	private String exportUrl;
	private String exportStatusUrl;
}
