/*
 * Login result: the session id for later requests, plus the user.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 登录返回的Token
 * @ClassName TokenInfo
 */
@Data
public class TokenInfo {
	private String sessionId;
	private LoginUser userInfo;
}
