/*
 * The logged-in user's id, name and organization, as login returns them.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 登录用户信息
 * @ClassName LoginUser
 */
@Data
public class LoginUser {
	private String id;
	private String username;
	private String organizationId;
}
