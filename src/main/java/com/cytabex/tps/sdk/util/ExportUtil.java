/*
 * Exports a drawing on the server as dwg, pdf, svg or png and downloads the result into a local
 * folder. The constructor reads the base URL from config.properties and forms the authorization
 * value from the session id. exportFile picks an export URL and a status URL for the format, then
 * runs getExportStatus under a five-minute time limiter. getExportStatus starts the export and
 * polls until the server reports a finished file path, which downloadFile fetches. Blank arguments
 * throw ParameterException, and other failures are logged and give null.
 */
package com.cytabex.tps.sdk.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.tps.sdk.entity.ExportFileInfo;
import com.cytabex.tps.sdk.entity.ExportUrlInfo;
import com.cytabex.tps.sdk.exception.ParameterException;
import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import lombok.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 导出功能
 * @ClassName ExportUtil
 */
@Data
public class ExportUtil {
	private static final Log log = LogFactory.get();

	/**
	 * Outer limit in minutes for the whole start-and-poll step; it bounds a hanging request, since
	 * the poll loop checks its own three-minute limit only between requests.
	 */
	private static final int EXPORT_TIMEOUT = 5;
	private String session;
	/**
	 * Base server address from the tps-sdk.url property; the export, status and download URLs are
	 * all built on it.
	 */
	private String url;
	/**
	 * Sent with each request: the session id after a "Basic " prefix, used unchanged.
	 */
	private String authorization;

	public ExportUtil(String sessionId) {
		Properties properties = new Properties();
		// A missing config.properties gives a null stream, and Properties.load then throws a
		// NullPointerException that this catch does not handle; a read IOException is only printed
		// and leaves url null.
		try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.properties")) {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.url = properties.getProperty("tps-sdk.url");
		this.authorization = "Basic " + sessionId;
	}

	/**
	 * 导出dwg文件
	 * @param drawingId 图纸ID
	 * @param filePath 保存文件地址
	 */
	public File exportDwg(String drawingId, String filePath) {
		return exportFile(drawingId, filePath, "/uie/api/v1.0/sdk/dwg/export/drawing/");
	}

	/**
	 * 导出pdf文件
	 * @param drawingId 图纸ID
	 * @param filePath 保存文件地址
	 */
	public  File exportPdf(String drawingId, String filePath) {
		return exportFile(drawingId, filePath, "/uie/api/v1.0/sdk/pdf/export/drawing/");
	}

	public  File exportSvg(String drawingId, String filePath) {
		return exportFile(drawingId, filePath, "/uie/api/v1.0/sdk/svg/export/drawing/");
	}

	public File exportPng(String drawingId, String filePath){
		return exportFile(drawingId, filePath, "/uie/api/v1.0/sdk/png/export/drawing/");
	}


	public  File exportFile(String drawingId, String targetFolder, String uriInfo) {
		// This check sits outside the try, so ParameterException reaches the caller instead of
		// becoming a null result.
		if (StrUtil.isBlank(drawingId) || StrUtil.isBlank(targetFolder)){
			throw new ParameterException("param is error...");
		}
		ExportUrlInfo exportUrlInfo = new ExportUrlInfo();
		try {
			// Each branch keeps the format path as the type and appends the drawing id to the base
			// URL plus that format's export path or status path.
			if ("/uie/api/v1.0/sdk/dwg/export/drawing/".equals(uriInfo)){
				// dwg
				exportUrlInfo.setType(uriInfo);
				exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/sdk/dwg/export/drawing/" + drawingId);
				exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/sdk/dwg/export/status/" + drawingId);
			} else if ("/uie/api/v1.0/sdk/pdf/export/drawing/".equals(uriInfo)){
				// pdf
				exportUrlInfo.setType(uriInfo);
				exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/sdk/pdf/export/drawing/" + drawingId);
				exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/sdk/pdf/export/status/" + drawingId);
			} else if ("/uie/api/v1.0/sdk/svg/export/drawing/".equals(uriInfo)){
				// svg
				exportUrlInfo.setType(uriInfo);
				exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/sdk/svg/export/drawing/" + drawingId);
				exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/sdk/svg/export/status/" + drawingId);
			}else if ("/uie/api/v1.0/sdk/png/export/drawing/".equals(uriInfo)){
				// png
				exportUrlInfo.setType(uriInfo);
				exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/sdk/png/export/drawing/" + drawingId);
				exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/sdk/png/export/status/" + drawingId);
			}
			else {
				// Thrown inside the try, so an unknown path is logged and null is returned instead
				// of an exception reaching the caller.
				throw new RuntimeException("bad request...");
			}
			Callable<ExportFileInfo> exportStatusSupplier = () -> getExportStatus(exportUrlInfo);
			// On timeout Guava interrupts the polling thread, which cuts its sleep short, and
			// throws TimeoutException, which the catch below turns into null.
			ExportFileInfo exportInfo = getSimpleTimeLimiter().callWithTimeout(exportStatusSupplier, EXPORT_TIMEOUT, TimeUnit.MINUTES);
			// The path is non-null here because getExportStatus returns only an entity whose
			// status is 2 and whose path is set.
			File downFile = downloadFile(exportInfo.getPath(), targetFolder);
			return downFile;
		} catch (Exception e) {
			log.info("export file error: {}", e.getMessage(), e);
		}
		return null;
	}

	//获取路径
	private  ExportFileInfo getExportStatus(ExportUrlInfo exportUrlInfo) throws InterruptedException {
		// 发起导出
		if (exportUrlInfo.getType().equals("/uie/api/v1.0/sdk/dwg/export/drawing/")){
			// The dwg export is started with a POST; the other formats are started by a GET whose
			// response is discarded.
			RestUtil.postAuth(exportUrlInfo.getExportUrl(), authorization);
		}else {
			RestUtil.getExportEntity(exportUrlInfo.getExportUrl(), authorization);
		}
		//记录开始时间
		long startTime = System.currentTimeMillis();
		//定义超时时间3分钟
		long timeout = 180000L;

		// Status -1 or no response fails at once, status 2 with a path ends the wait, and any
		// other status sleeps 10 s; for example, statuses 1, 1, 2 return after two sleeps, about
		// 20 s.
		while ((System.currentTimeMillis() - startTime) < timeout) {
			ExportFileInfo entity = RestUtil.getExportEntity(exportUrlInfo.getExportStatusUrl(), authorization);
			if (entity == null || entity.getStatus() == -1) {
				throw new RuntimeException("export file failed ");
			} else if (entity.getStatus() == 2 && entity.getPath() != null) {
				return entity;
			}
			//10s尝试一次
			Thread.sleep(10000);
		}

		// Reached after 180 s without a final status, which allows about 18 polls 10 s apart.
		throw new RuntimeException("The request timed out...");
	}

	//获取新路径下载文件
	private File downloadFile(String remotePath, String filePath){
		return RestUtil.download(url + "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath?path=", remotePath, filePath);
	}

	/**
	 * Each call builds a new pool of at most one thread, named after the calling thread plus "_1".
	 * The thread is a daemon and ends as soon as its task is done, so none is left behind.
	 */
	private static SimpleTimeLimiter getSimpleTimeLimiter() {
		return SimpleTimeLimiter.create(new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
				new ThreadFactoryBuilder().setDaemon(true).setNameFormat(Thread.currentThread().getName() + "_1").build()));
	}
}
