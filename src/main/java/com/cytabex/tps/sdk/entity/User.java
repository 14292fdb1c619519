/*
 * Login request body holding the username and password.
 */
package com.cytabex.tps.sdk.entity;

import lombok.Data;

/**
 * 登录请求
 * @ClassName User
 */
@Data
public class User {
	private String username;
	private String password;
}
