/*
 * A thread that creates a nested collection path on the server, uploads a file to its end and
 * downloads another file. It works entirely through static state on WebdavTimedUploader: it reads
 * resource and localFile from there and writes back uploadDone and downloadDone. It closes that
 * shared resource when finished, so the resource has to be open before start and cannot be reused
 * afterwards.
 */
package alrarix.storage.massstorage.hitachi;

import alrarix.common.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

class WebdavTestThread extends Thread {
	private static final String[] messages = {xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), 
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars(""))};     // 11

	@Override
	public void run () {
		    
			    String [] subDirs;
			    StringBuffer dirPath = new StringBuffer();
			    try {
			    try {
					System.out.println(messages[2]);
					
					// The segments of messages[1] are appended under the prefix in messages[3],
					// each preceded by the separator, so dirPath ends as the full remote file
					// path.
					subDirs = StringUtil.getTokenizedStringsWithDelimiter(messages[1], "");
				    dirPath = new StringBuffer(messages[3]);

					for ( int i = 0; i < subDirs.length; i++ ) {
					    dirPath.append("");
						dirPath.append(subDirs[i]);
						// every segment except the last one is created as a collection
						if (i != subDirs.length -1)
						WebdavTimedUploader.resource.mkcolMethod(dirPath.toString());
					}
					System.out.println(messages[8]+ dirPath);

				} catch(HttpException httpex) {
					System.out.println(httpex.toString());
				} catch(IOException ioe){
					System.out.println(ioe.toString());
				}
		        // Errors from creating the collections are only printed, and the upload is still
		        // attempted with whatever path was built.
		        System.out.println(messages[4]);

				// The last segment was never created as a collection, because it is the name the
				// file is PUT under.
				WebdavTimedUploader.uploadDone=WebdavTimedUploader.resource.putMethod(dirPath.toString(), WebdavTimedUploader.localFile);
		        System.out.println(messages[9]+WebdavTimedUploader.uploadDone);
				System.out.println(messages[6]);

				// Fetches the remote path in messages[7] into the local file named by messages[5].
				WebdavTimedUploader.downloadDone = WebdavTimedUploader.resource.getMethod(messages[7], new File(messages[5]));
		        System.out.println(messages[10]+WebdavTimedUploader.downloadDone);
				WebdavTimedUploader.resource.close();
			} catch (HttpException he) {
				System.err.println(messages[0]);
				he.printStackTrace();
				System.out.println(he.toString());
			} catch (IOException e) {
				System.out.println(e.toString());
			}
		     
		} 

	// Applies the single-character key to literals shorter than two chars
	private static char[] toXorChars(String p) {
		char[] chars = p.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
			c ^= '\u003e';
			chars[0] = c;
		}

		return chars;
	}

	// XORs each character with a five-value rotating key
	private static String xorDecode(char[] chars) {
		int i = 0;
		for (int len = chars.length; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = '\u0020';
					break;
				case 1:
					key = '\u0078';
					break;
				case 2:
					key = '\u0016';
					break;
				case 3:
					key = '\u0016';
					break;
				default:
					key = '\u003e';
					break;
			}
			char c = chars[i];
			c ^= key;
			chars[i] = c;
		}

		return new String(chars).intern();
	}
}
