/*
 * Facade over the SDK helpers that holds only a username and password, both set through the
 * Lombok-generated setters before use. Every public operation except getToken first logs in
 * through getToken, which builds a new TokenUtil each time, and takes the session id from the
 * returned TokenInfo. That id goes to a fresh helper (DrawingUtil, ImportUtil, SearchUtil,
 * MaterialCodeUtil or ExportUtil), which does the remote work, and the helper's result is returned
 * unchanged. Nothing is cached between calls, so each operation runs its own login.
 */
package com.cytabex.tps.sdk.sdk;

import com.cytabex.tps.sdk.entity.Drawing;
import com.cytabex.tps.sdk.entity.ImportParameter;
import com.cytabex.tps.sdk.entity.LoginUser;
import com.cytabex.tps.sdk.entity.MaterialCodeInfo;
import com.cytabex.tps.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.tps.sdk.entity.TokenInfo;
import com.cytabex.tps.sdk.util.DrawingUtil;
import com.cytabex.tps.sdk.util.ExportUtil;
import com.cytabex.tps.sdk.util.ImportUtil;
import com.cytabex.tps.sdk.util.MaterialCodeUtil;
import com.cytabex.tps.sdk.util.SearchUtil;
import com.cytabex.tps.sdk.util.TokenUtil;
import lombok.Data;

import java.io.File;
import java.util.List;

/**
 * SDK接口
 * @ClassName SDK
 */
@Data
public class SDK {

	/**用户名*/
	private String username;
	/**密码*/
	private String password;

	/**
	 * 创建图纸
	 * @param drawingName 图纸名称
	 * @return Drawing 图纸信息
	 */
	public Drawing createDrawing(String drawingName) {
		// 1.获取Token
		TokenInfo tokenInfo = this.getToken();
		// 2.获取有效信息
		LoginUser loginUser = tokenInfo.getUserInfo();
		// User info and session id come from the same login, so the drawing is created for the
		// user that owns this session.
		String sessionId = tokenInfo.getSessionId();

		// 3.创建图纸
		DrawingUtil drawingUtil = new DrawingUtil(sessionId);
		Drawing drawing = drawingUtil.create(drawingName, loginUser);
		return drawing;
	}

	/**
	 * 图纸导入
	 * @param file 导入文件
	 * @return Drawing 导入的图纸
	 */
	public Drawing importFile(File file) {
		// 1.获取Token
		TokenInfo tokenInfo = this.getToken();
		// 2.导入参数
		ImportParameter importParameter = new ImportParameter();
		// The importing user's name, id and organization id are copied from the login result into
		// the parameter that ImportUtil turns into its request.
		importParameter.setFile(file);
		importParameter.setOwner(tokenInfo.getUserInfo().getUsername());
		importParameter.setUser_id(tokenInfo.getUserInfo().getId());
		importParameter.setOrganization_id(tokenInfo.getUserInfo().getOrganizationId());
		importParameter.setSessionId(tokenInfo.getSessionId());
		// 3.导入图纸
		ImportUtil importUtil = new ImportUtil(importParameter);
		Drawing drawing = importUtil.importFile();
		return drawing;
	}

	/**
	 * 图纸导入
	 * @param file 导入文件
	 * @param material_codes 附赠的物料号
	 * @return Drawing 导入的图纸
	 */
	public Drawing importFile(File file, List<String> material_codes) {
		// 1.获取Token
		TokenInfo tokenInfo = this.getToken();
		// 2.导入参数
		ImportParameter importParameter = new ImportParameter();
		importParameter.setFile(file);
		importParameter.setOwner(tokenInfo.getUserInfo().getUsername());
		importParameter.setUser_id(tokenInfo.getUserInfo().getId());
		importParameter.setOrganization_id(tokenInfo.getUserInfo().getOrganizationId());
		// Only this overload sets material codes; the single-argument overload leaves them at
		// whatever ImportParameter holds by default.
		importParameter.setMaterial_codes(material_codes);
		importParameter.setSessionId(tokenInfo.getSessionId());
		// 3.导入图纸
		ImportUtil importUtil = new ImportUtil(importParameter);
		Drawing drawing = importUtil.importFile();
		return drawing;
	}

	/**
	 * 登录获取Token
	 */
	public TokenInfo getToken(){
		// A new TokenUtil on each call means no token is kept between operations, so every SDK
		// method runs its own login.
		TokenUtil tokenUtil = new TokenUtil();
		tokenUtil.setUsername(this.username);
		tokenUtil.setPassword(this.password);
		TokenInfo tokenInfo = tokenUtil.getToken();
		return tokenInfo;
	}

	/**
	 * 根据图纸ID/物料号检测导入进度
	 * @param id 图纸ID/物料号
	 * @return Drawing 图纸
	 */
	public Drawing getDrawingStatus(String id){
		String sessionId = this.getToken().getSessionId();
		SearchUtil searchUtil = new SearchUtil(id, sessionId);
		// Ids starting with "3:", "4:" or "54:" are searched as drawing ids and anything else as a
		// material code; for example "4:17" goes to searchById and "ABC-100" goes to searchByCode.
		// A null id fails here with a NullPointerException, after the login has already run.
		boolean isDrawingId = id.startsWith("3:") || id.startsWith("4:") || id.startsWith("54:");
		Drawing drawing = isDrawingId ? searchUtil.searchById() : searchUtil.searchByCode();
		return drawing;
	}

	/**
	 * 添加物料号
	 * @param drawingId 图纸ID
	 * @param materialCode 物料号
	 * @return MaterialCodeInfo 物料信息
	 */
	public MaterialCodeInfo addMaterialCode(String drawingId,String materialCode){
		String sessionId = this.getToken().getSessionId();
		// The helper is bound to one drawing id, one material code and the session, and
		// delMaterialCode builds it the same way.
		MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId, materialCode, sessionId);
		MaterialCodeInfo materialCodeInfo = materialCodeUtil.addMaterialCode();
		return materialCodeInfo;
	}

	/**
	 * 删除物料号
	 * @param drawingId 图纸ID
	 * @param materialCode 物料号
	 */
	public void delMaterialCode(String drawingId,String materialCode){
		String sessionId = this.getToken().getSessionId();
		MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId, materialCode, sessionId);
		materialCodeUtil.deleteMaterialCode();
	}

	/**
	 * 复制图纸
	 * @param drawing 复制的图纸信息
	 * @return Drawing 复制成功的图纸
	 */
	public Drawing copyDrawing(ReqCopyDrawingInfo drawing){
		String sessionId = this.getToken().getSessionId();
		DrawingUtil drawingUtil = new DrawingUtil(sessionId);
		Drawing copyDrawing = drawingUtil.copy(drawing);
		return copyDrawing;
	}

	/**
	 * 删除图纸
	 * @param drawingId 图纸ID
	 */
	public void delDrawing(String drawingId){
		String sessionId = this.getToken().getSessionId();
		DrawingUtil drawingUtil = new DrawingUtil(sessionId);
		drawingUtil.delDrawing(drawingId);
	}

	/**
	 * 导出dwg文件
	 * @param drawingId 图纸ID
	 * @param filePath 保存文件地址
	 */
	public File exportDwg(String drawingId, String filePath){
		// ExportUtil returns null when the export or download fails and throws ParameterException
		// for a blank id or path, so callers must check for null.
		String sessionId = this.getToken().getSessionId();
		ExportUtil exportUtil = new ExportUtil(sessionId);
		File dwgFile = exportUtil.exportDwg(drawingId, filePath);
		return dwgFile;
	}

	/**
	 * 导出pdf文件
	 * @param drawingId 图纸ID
	 * @param filePath 保存文件地址
	 */
	public File exportPdf(String drawingId, String filePath){
		String sessionId = this.getToken().getSessionId();
		ExportUtil exportUtil = new ExportUtil(sessionId);
		File pdfFile = exportUtil.exportPdf(drawingId, filePath);
		return pdfFile;
	}

	/**
	 * Same flow as exportDwg but for the SVG format, including the null result on failure.
	 */
	public File exportSvg(String drawingId, String filePath){
		String sessionId = this.getToken().getSessionId();
		ExportUtil exportUtil = new ExportUtil(sessionId);
		File svgFile = exportUtil.exportSvg(drawingId, filePath);
		return svgFile;
	}

	/**
	 * PNG variant of the same export flow.
	 */
	public File exportPng(String drawingId, String filePath){
		String sessionId = this.getToken().getSessionId();
		ExportUtil exportUtil = new ExportUtil(sessionId);
		File pngFile = exportUtil.exportPng(drawingId, filePath);
		return pngFile;
	}

	/**
	 * 归档图纸
	 * @param drawingId 图纸ID
	 * @return Drawing 归档成功的图纸
	 */
	public Drawing drawingArchiving(String drawingId){
		// Like copyDrawing and delDrawing, this uses only the session id from the login and not
		// the user info.
		String sessionId = this.getToken().getSessionId();
		DrawingUtil drawingUtil = new DrawingUtil(sessionId);
		Drawing drawing = drawingUtil.archiving(drawingId);
		return drawing;
	}

}
