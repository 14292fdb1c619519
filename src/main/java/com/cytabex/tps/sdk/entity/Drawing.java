/*
 * One drawing as the SDK calls return it; field names follow the server's JSON keys, such as
 * material_codes.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

import java.util.List;

/**
 * 图纸信息
 * @ClassName Drawing
 */
@Data
public class Drawing {
	private String id;
	private String name;
	private String owner;
	/**导入状态: 2 finished*/
	private Integer status;
	private Boolean archived;
	private List<String> material_codes;
}
