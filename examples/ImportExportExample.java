import com.cytabex.tps.sdk.entity.Drawing;
import com.cytabex.tps.sdk.sdk.SDK;

import java.io.File;
import java.util.Collections;

/**
 * README example: imports a DWG file with a material code, looks the drawing up by that code and
 * exports it as PDF. Arguments: the DWG file and the folder for the PDF.
 */
public class ImportExportExample {

	public static void main(String[] args) {
		SDK sdk = new SDK();
		sdk.setUsername("admin");
		sdk.setPassword("admin123");

		Drawing imported = sdk.importFile(new File(args[0]), Collections.singletonList("MC-0001"));
		System.out.println("imported: " + imported);
		Drawing found = sdk.getDrawingStatus("MC-0001");
		System.out.println("found by material code: " + found);
		File pdf = sdk.exportPdf(found.getId(), args[1]);
		System.out.println("exported: " + pdf);
	}
}
