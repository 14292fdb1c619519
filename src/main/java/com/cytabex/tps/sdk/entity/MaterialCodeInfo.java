/*
 * One material code and the drawing it is attached to.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 物料信息
 * @ClassName MaterialCodeInfo
 */
@Data
public class MaterialCodeInfo {
	private String drawingId;
	private String materialCode;
}
