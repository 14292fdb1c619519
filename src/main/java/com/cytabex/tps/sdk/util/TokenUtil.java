/*
 * Logs in with the username and password set on the instance and returns the session that the
 * other utils turn into their Authorization header. The constructor reads only the base URL, so
 * setUsername and setPassword must be called before getToken.
 */
package com.cytabex.tps.sdk.util;

import com.cytabex.tps.sdk.entity.TokenInfo;
import com.cytabex.tps.sdk.entity.User;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 登录功能
 * @ClassName TokenUtil
 */
@Data
public class TokenUtil {

	private String username;
	private String password;
	private String url;

	public TokenUtil() {
		Properties properties = new Properties();
		// Reads config.properties the same way as ExportUtil.
		try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.properties")) {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.url = properties.getProperty("tps-sdk.url");
	}

	/**
	 * 登录获取Token
	 */
	public TokenInfo getToken() {
		User user = new User();
		user.setUsername(username);
		user.setPassword(password);
		return RestUtil.post(url + "/uie/api/v1.0/sdk/login", user);
	}
}
