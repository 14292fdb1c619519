/*
 * Drives the SDK's calls over HTTP against TpsServerStub, which is started once before any test.
 * The server keeps its drawings in static maps that last across tests, while JUnit gives each test
 * a new SDK. Tests therefore read only drawings they created themselves. They also use material
 * codes no other test uses, because a code lookup returns the newest drawing carrying that code.
 */
package com.cytabex.tps.sdk.sdk;

import com.cytabex.tps.sdk.entity.Drawing;
import com.cytabex.tps.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.tps.sdk.entity.TokenInfo;
import com.cytabex.tps.sdk.exception.ParameterException;
import com.cytabex.tps.sdk.util.RestUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tpsstub.TpsServerStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs every SDK job end to end against the server stand-in in stubs/.
 */
class SDKTest {

	@TempDir
	static Path dir;
	static File dwg;
	final SDK sdk = new SDK();

	@BeforeAll
	static void startServer() throws IOException {
		TpsServerStub.start();
		// These bytes are what exportDwgHoldsUploadedBytes expects to get back unchanged.
		dwg = Files.write(dir.resolve("part.dwg"), new byte[]{'A', 'C', '1', '0', '3', '2', 7, 0, 42}).toFile();
	}

	/**
	 * JUnit makes a new instance for each test by default, so each test gets a fresh SDK with
	 * these credentials.
	 */
	SDKTest() {
		sdk.setUsername("admin");
		sdk.setPassword("admin123");
	}

	@Test
	void loginReturnsSessionAndUser() {
		TokenInfo token = sdk.getToken();
		assertNotNull(token.getSessionId());
		// The server splits the admin entry of users.properties into password, user id and
		// organization id, which gives 1001 and 501 here.
		assertEquals("1001", token.getUserInfo().getId());
		assertEquals("admin", token.getUserInfo().getUsername());
		assertEquals("501", token.getUserInfo().getOrganizationId());
	}

	@Test
	void importFileWithoutCodes() {
		Drawing drawing = sdk.importFile(dwg);
		// Ids are "3:" plus a counter that is also used for file ids and export paths, so only the
		// prefix is fixed.
		assertTrue(drawing.getId().startsWith("3:"));
		assertEquals("part.dwg", drawing.getName());
		assertEquals("admin", drawing.getOwner());
		assertEquals(2, drawing.getStatus());
		assertEquals(List.of(), drawing.getMaterial_codes());
	}

	@Test
	void importFileCarriesMaterialCodes() {
		Drawing drawing = sdk.importFile(dwg, Arrays.asList("IMP-1", "IMP-2"));
		assertEquals(List.of("IMP-1", "IMP-2"), drawing.getMaterial_codes());
	}

	@Test
	void importNullFileThrows() {
		assertThrows(RuntimeException.class, () -> sdk.importFile(null));
	}

	@Test
	void createDrawingForLoggedInUser() {
		Drawing drawing = sdk.createDrawing("blank sheet");
		assertEquals("blank sheet", drawing.getName());
		assertEquals("admin", drawing.getOwner());
	}

	@Test
	void copyDrawingKeepsCodes() {
		Drawing source = sdk.importFile(dwg, List.of("COPY-1"));
		ReqCopyDrawingInfo request = new ReqCopyDrawingInfo();
		request.setDrawingId(source.getId());
		request.setName("copy of part");
		Drawing copy = sdk.copyDrawing(request);
		assertNotEquals(source.getId(), copy.getId());
		assertEquals("copy of part", copy.getName());
		assertEquals(List.of("COPY-1"), copy.getMaterial_codes());
	}

	@Test
	void deletedDrawingIsGone() {
		Drawing drawing = sdk.createDrawing("to delete");
		sdk.delDrawing(drawing.getId());
		// The server answers a lookup of a removed id with 404, which is expected here as null.
		assertNull(sdk.getDrawingStatus(drawing.getId()));
	}

	@Test
	void archivedDrawingComesBackArchived() {
		Drawing drawing = sdk.createDrawing("to archive");
		assertTrue(sdk.drawingArchiving(drawing.getId()).getArchived());
	}

	@Test
	void lookupByIdAndByCode() {
		Drawing drawing = sdk.importFile(dwg, List.of("FIND-1"));
		// Drawing equality is Lombok's field-by-field equals, so both lookups must return the same
		// name, owner, status, archived flag and codes.
		assertEquals(drawing, sdk.getDrawingStatus(drawing.getId()));
		assertEquals(drawing, sdk.getDrawingStatus("FIND-1"));
		assertNull(sdk.getDrawingStatus("3:unknown"));
	}

	@Test
	void addAndDeleteMaterialCode() {
		Drawing drawing = sdk.importFile(dwg);
		assertEquals("ADD-1", sdk.addMaterialCode(drawing.getId(), "ADD-1").getMaterialCode());
		assertEquals(drawing.getId(), sdk.getDrawingStatus("ADD-1").getId());
		sdk.delMaterialCode(drawing.getId(), "ADD-1");
		assertNull(sdk.getDrawingStatus("ADD-1"));
	}

	@Test
	void exportDwgHoldsUploadedBytes() throws IOException {
		Drawing drawing = sdk.importFile(dwg);
		// The file name comes from the export path, which is the main part of the drawing name
		// plus the format, e.g. part.dwg.
		File file = sdk.exportDwg(drawing.getId(), dir.resolve("dwg").toString());
		assertEquals("part.dwg", file.getName());
		assertArrayEquals(Files.readAllBytes(dwg.toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	void exportPdfStartedWithGet() {
		Drawing drawing = sdk.importFile(dwg);
		File file = sdk.exportPdf(drawing.getId(), dir.resolve("pdf").toString());
		assertEquals("part.pdf", file.getName());
		assertTrue(file.length() > 0);
	}

	@Test
	void exportLeavesNoPollingThreadBehind() throws InterruptedException {
		sdk.exportDwg(sdk.importFile(dwg).getId(), dir.resolve("threads").toString());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only a thread named like the test thread plus "_1" is checked; if no such thread
			// exists, nothing is asserted.
			if (thread.getName().equals(Thread.currentThread().getName() + "_1")) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	void downloadCutOffMidwayFails() {
		// Yields two bytes and then throws on the next read, so the copy fails after writing part
		// of the file.
		InputStream cutOff = new SequenceInputStream(new ByteArrayInputStream(new byte[]{1, 2}), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		assertThrows(RuntimeException.class, () -> RestUtil.inputStream2File(cutOff, dir.resolve("cut.dwg").toFile()));
	}

	@Test
	void exportFailures() {
		// A blank drawing id or an empty folder is expected to throw. An unknown drawing makes the
		// server answer 404, which is expected as null.
		assertThrows(ParameterException.class, () -> sdk.exportPng(" ", dir.toString()));
		assertThrows(ParameterException.class, () -> sdk.exportSvg("3:1", ""));
		assertNull(sdk.exportSvg("3:unknown", dir.toString()));
	}
}
