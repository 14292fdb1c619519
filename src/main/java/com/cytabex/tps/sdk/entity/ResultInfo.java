package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 通用返回, the payload under "result"
 * @ClassName ResultInfo
 */
@Data
public class ResultInfo {
	private Object result;
}
