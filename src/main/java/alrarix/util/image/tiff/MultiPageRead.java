/*
 * Builds a frame from the file path in the first argument, then packs and shows it; an IOException
 * from construction is printed.
 */
package alrarix.util.image.tiff;

import java.awt.Frame;
import java.io.IOException;

public class MultiPageRead extends Frame {

	public MultiPageRead (String multiPageFile) throws IOException {
	}

	public static void main(String[] args) {
		String filename = args[0];
		try {
			MultiPageRead mpr = new MultiPageRead(filename);
			mpr.pack();
			mpr.show();
		} catch (IOException e) {
			System.out.println(e);
		}
	}
}
