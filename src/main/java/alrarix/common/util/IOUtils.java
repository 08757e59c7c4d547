package alrarix.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class IOUtils {
	/**
	 * Default character set
	 *
	 */
	public static final String DEFAULT_CHAR_SET;

	/**
	 * Loads properties from a file
	 *
	 * @param filename
	 *            name of the properties file
	 * @param sysOverride
	 *            boolean flag, whether to override system properties
	 * @return Properties
	 *
	 */
	public static Properties loadProperties(String filename, boolean sysOverride) throws FileNotFoundException, IOException {
		return (loadProperties(filename, sysOverride, DEFAULT_CHAR_SET));
	}

	/**
	 * Loads properties from a file
	 *
	 * @param filename
	 *            name of the properties file
	 * @param sysOverride
	 *            boolean flag, whether to override system properties
	 * @param charSet
	 *            character set used to read the file
	 * @return Properties
	 *
	 */
	public static Properties loadProperties(String filename, boolean sysOverride, String charSet) throws FileNotFoundException,
			IOException {
		return (loadProperties(filename, sysOverride, charSet, false));
	}

	/**
	 * Loads properties from a file
	 * 
	 * @param filename
	 *            name of the properties file
	 * @param sysOverride
	 *            boolean flag, whether to override system properties
	 * @param forDBConn
	 *            boolean flag, whether to first load the file named by this
	 *            file's own entry and then expand all variables
	 * @return Properties
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 */
	public static Properties loadProperties(String filename, boolean sysOverride, boolean forDBConn) throws FileNotFoundException,
			IOException {
		return (loadProperties(filename, sysOverride, DEFAULT_CHAR_SET, forDBConn));
	}

	/**
	 * Loads properties from a file
	 * 
	 * @param filename
	 *            name of the properties file
	 * @param sysOverride
	 *            boolean flag, whether to override system properties
	 * @param charSet
	 *            character set used to read the files
	 * @param forDBConn
	 *            boolean flag, whether to first load the file named by this
	 *            file's own entry and then expand all variables
	 * @return Properties
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 */
	public static Properties loadProperties(String filename, boolean sysOverride, String charSet, boolean forDBConn)
			throws FileNotFoundException, IOException {

		Properties prop = null;
		InputStream dbPropInStream = null;
		InputStream props2RdInStream = null;
		try {
			dbPropInStream = getInputStream(filename);
			prop = sysOverride ? System.getProperties() : new Properties();

			if (forDBConn) {
				String dbTypePropKey = null;
				Properties mainProp = new Properties();

				// the key is the file's own name
				dbTypePropKey = StringUtil.getFileName(filename);
				if (dbTypePropKey.equals(filename))
					dbTypePropKey = StringUtil.getFileName(filename, false);

				// load the file once to find the name of the file to read first
				readPropertiesOverride(mainProp, dbPropInStream, charSet, false);
				String dbTypeFileName = mainProp.getProperty(dbTypePropKey);
				if (!StringUtil.isNull(dbTypeFileName)) {
					props2RdInStream = getInputStream(dbTypeFileName);
					readPropertiesExpanding(prop, props2RdInStream, charSet, false, false);
				}

				/*
				 * read the properties file again, overriding
				 */
				dbPropInStream = getInputStream(filename);

				readPropertiesExpanding(prop, dbPropInStream, charSet, true, false);
				expandAllVariables(prop);
				mainProp.clear();
				mainProp = null;
			} else
				readPropertiesWithCharset(prop, dbPropInStream, charSet);
		} catch (FileNotFoundException e) {
			System.err.println(strings[18] + filename + strings[19]);
			throw e;
		} finally {
			if (dbPropInStream != null) {
				try {
					dbPropInStream.close();
				} catch (Exception e) {
				}
			}
			if (props2RdInStream != null) {
				try {
					props2RdInStream.close();
				} catch (Exception e) {
				}
			}
		}

		return prop;
	}

	public static InputStream getInputStream(String filename) throws FileNotFoundException {
		InputStream in = null;
		File f = new File(filename);
		if (f.exists())
			in = new FileInputStream(f);
		else {
			in = IOUtils.class.getResourceAsStream(filename);
			if (in == null)
				throw new FileNotFoundException(filename);
		}
		return in;
	}

	private static synchronized void readProperties(Properties prop, InputStream inps) throws IOException {
		readPropertiesWithCharset(prop, inps, DEFAULT_CHAR_SET);
	}

	private static synchronized void readPropertiesWithCharset(Properties prop, InputStream inps, String charSet) throws IOException {
		readPropertiesOverride(prop, inps, charSet, true);
	}

	private static synchronized void readPropertiesOverride(Properties prop, InputStream inps, String charSet, boolean sysOverride)
			throws IOException {
		readPropertiesExpanding(prop, inps, charSet, sysOverride, true);
	}

	private static synchronized void readPropertiesExpanding(Properties prop, InputStream inps, String charSet, boolean sysOverride,
			boolean expand) throws IOException {

		// Parses properties lines read with the given character set,
		// resolving \\uxxxx escapes in keys and values.

		final String keyValueSeparators = strings[3];
		final String strictKeyValueSeparators = strings[6];
		final String specialSaveChars = strings[4];
		final String whiteSpaceChars = strings[5];

		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(inps, charSet));

		try {
			while (true) {
				// Get next line
				String nxtLine = reader.readLine();

				if (nxtLine == null)
					break;

				if (nxtLine.length() > 0) {
					char firstChar = nxtLine.charAt(0);
					if ((firstChar == '#') || (firstChar == '!'))
						continue;
				}

				// Continue lines that end in slashes if they are not comments
				while (hasLineContinuation(nxtLine)) {
					String nextLine = reader.readLine();
					if (nextLine == null)
						nextLine = new String("");

					String loppedLine = nxtLine.substring(0, nxtLine.length() - 1);
					// Advance beyond whitespace on new line
					int startIndex = 0;
					for (startIndex = 0; startIndex < nextLine.length(); startIndex++)
						if (whiteSpaceChars.indexOf(nextLine.charAt(startIndex)) == -1)
							break;
					nextLine = nextLine.substring(startIndex, nextLine.length());
					nxtLine = new String(loppedLine + nextLine);
				}

				if (expand)
					nxtLine = processPropertyVariables(prop, nxtLine);

				int len = nxtLine.length();
				int keyStart = 0;
				// Find start of key
				for (keyStart = 0; keyStart < len; keyStart++)
					if (whiteSpaceChars.indexOf(nxtLine.charAt(keyStart)) == -1)
						break;
				// Blank lines are ignored
				if (keyStart == len)
					continue;

				// Find separation between key and value
				int separatorIndex;
				for (separatorIndex = keyStart; separatorIndex < len; separatorIndex++) {
					char currentChar = nxtLine.charAt(separatorIndex);
					if (currentChar == '\\')
						separatorIndex++;
					else if (keyValueSeparators.indexOf(currentChar) != -1)
						break;
				}

				// Skip over whitespace after key if any
				int valueIndex;
				for (valueIndex = separatorIndex; valueIndex < len; valueIndex++)
					if (whiteSpaceChars.indexOf(nxtLine.charAt(valueIndex)) == -1)
						break;

				// Skip over one non whitespace key value separators if any
				if (valueIndex < len)
					if (strictKeyValueSeparators.indexOf(nxtLine.charAt(valueIndex)) != -1)
						valueIndex++;

				// Skip over white space after other separators if any
				while (valueIndex < len) {
					if (whiteSpaceChars.indexOf(nxtLine.charAt(valueIndex)) == -1)
						break;
					valueIndex++;
				}

				String key = nxtLine.substring(keyStart, separatorIndex);

				String value = "";
				if (separatorIndex < len)
					value = nxtLine.substring(valueIndex, len);

				key = unescapeProperty(key);
				value = unescapeProperty(value);

				/*
				 * keep an existing non-empty value unless overriding
				 */
				if (!StringUtil.isNull(prop.getProperty(key)) && !sysOverride)
					continue;
				prop.put(key, value);

			}
		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}
		}
	}

	private static boolean hasLineContinuation(String line) {
		int slashCount = 0;
		int index = line.length() - 1;
		while ((index >= 0) && (line.charAt(index--) == '\\'))
			slashCount++;
		return (slashCount % 2 == 1);
	}

	private static String unescapeProperty(String in) {
		int len = in.length();
		int value = 0;
		StringBuffer outBuffer = new StringBuffer(len);

		for (int x = 0; x < len;) {
			char aChar = in.charAt(x++);
			if (aChar == '\\') {
				aChar = in.charAt(x++);
				if (aChar == 'u') {
					// Read the xxxx
					for (int i = 0; i < 4; i++) {
						aChar = in.charAt(x++);
						switch (aChar) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9': {
								value = (value << 4) + aChar - '0';
								break;
							}
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f': {
								value = (value << 4) + 10 + aChar - 'a';
								break;
							}
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F': {
								value = (value << 4) + 10 + aChar - 'A';
								break;
							}
							default: {
								throw new IllegalArgumentException(strings[23]);
							}
						}
					}
					outBuffer.append((char) value);
					value = 0;
				} else {
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
				outBuffer.append(aChar);
		}
		return outBuffer.toString();
	}

	public static String processPropertyVariables(Properties prop, String in) {
		String DESTINATION_START = strings[17];
		String DESTINATION_END = "";

		int startIndex = 0;
		while ((startIndex = in.indexOf(DESTINATION_START)) != -1) {
			int endIndex = in.indexOf(DESTINATION_END, startIndex);
			if (endIndex == -1)
				throw new RuntimeException(strings[16] + in);

			String key = in.substring(startIndex + 2, endIndex);
			String value = null;
			if (prop != null)
				value = prop.getProperty(key);
			if (value == null)
				value = System.getProperty(key);

			if (value == null)
				throw new RuntimeException(strings[15] + key + "");
			value = StringUtil.replace(value, "", strings[14]);

			// replace obtained value to current respective position
			in = StringUtil.replace(in, DESTINATION_START + key + DESTINATION_END, value);
		}
		
		return in;
	}

	/**
	 * This method expands all variables in a properties object
	 * 
	 * @param prop
	 */
	private static void expandAllVariables(Properties prop) {
		Object objKey = null;
		Object objVal = null;

		// Iterate through all the properties
		for (Enumeration e = prop.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = prop.getProperty(key);

			// If value is null.. then don't proceed.
			if (value == null)
				continue;

			// Process the property and put it back into properties
			prop.put(processPropertyVariables(prop, key), processPropertyVariables(prop, value));
		}
	}

	/**
	 * Deletes all the files and its subdirectories.
	 * 
	 * @param dirName
	 *            directory to be deleted
	 * 
	 */
	public static void deleteDirectory(String dirName) {
		/* To delete all the files in a directory first */
		File dirToDelete = new File(dirName);
		String[] entries = dirToDelete.list();

		if (entries != null) {
			int len = entries.length;
			File currentFile = null;
			for (int i = 0; i < len; ++i) {
				currentFile = new File(dirName + File.separator + entries[i]);
				if (currentFile.isDirectory())
					deleteDirectory(currentFile.getAbsolutePath());
				else {
					if (!currentFile.delete())
						System.out.println(strings[22] + currentFile.getAbsolutePath() + strings[20] + new Date());
				}
			}
			currentFile = null;
		}

		/* after deleting the sub elements delete the directory */
		if (!dirToDelete.delete())
			System.out.println(strings[21] + dirToDelete.getAbsolutePath() + strings[20] + new Date());
	}

	/**
	 * Copying the data from one stream to another stream
	 * 
	 * @param InputStream
	 *            , OutputStream, boolean - flag (whether to close the file or
	 *            not)
	 * 
	 */

	public static long streamCopier(InputStream in, OutputStream out, boolean closeS) throws IOException {
		return streamCopier(in, out, 8192, closeS);
	}

	/**
	 * Copying the data from one stream to another stream
	 * 
	 * @param bufSize
	 *            , InputStream, OutputStream, boolean - flag (whether to close
	 *            the file or not)
	 * 
	 */

	public static long streamCopier(InputStream in, OutputStream out, int buffSiz, boolean closeS) throws IOException {
		return streamCopier(in, out, buffSiz, Long.MAX_VALUE, closeS);
	}

	/**
	 * Copying the data from one stream to another stream
	 * 
	 * @param bufSize
	 *            , InputStream, OutputStream, blobSize - maximum number of
	 *            bytes to copy, boolean - flag (whether to close the file or
	 *            not)
	 * 
	 */

	public static long streamCopier(InputStream in, OutputStream out, int buffSiz, long blobSize, boolean closeS) throws IOException {
		long totalBytes = 0;

		try {
			// if length is explicitly specified,
			if (blobSize == 0)
				return (totalBytes);

			synchronized (in) {
				synchronized (out) {
					int bytesRead = -1;
					byte[] buf = new byte[buffSiz];
					long del = -1;

					while (true) {
						del = blobSize - totalBytes;

						bytesRead = in.read(buf, 0, del >= buffSiz ? buffSiz : (int) del);
						if (bytesRead == -1)
							break;

						out.write(buf, 0, bytesRead);
						out.flush();
						totalBytes += bytesRead;

						// if length is explicitly specified, terminate when correct
						// amount of data has been copied.
						if (blobSize > 0 && blobSize == totalBytes)
							break;
					}

				}
			}

		} finally {
			if (closeS) {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return totalBytes;
	}

	/**
	 * Copying the data from one file to another file
	 * 
	 * @param Source
	 *            file name, Destination file name
	 * 
	 */
	public static long fileCopier(String srcFileName, String destFileName) throws IOException {
		return streamCopier(new FileInputStream(srcFileName), new FileOutputStream(destFileName), 65536, true);
	}

	/**
	 * Checks whether the file is compressed using gzip or not
	 *
	 * @param File
	 *            Name
	 * @return boolean
	 *
	 */

	public static boolean isGZIPFile(String filename) throws IOException {
		PushbackInputStream pushIn = new PushbackInputStream(new FileInputStream(filename), 2);
		try {
			return isGZIPFile(pushIn);
		} finally {
			pushIn.close();
		}
	}

	public static boolean isGZIPFile(PushbackInputStream pushIn) throws IOException {
		boolean isGzip = false;

		int firstByte = pushIn.read();
		int secondByte = pushIn.read();
		int magic = (secondByte << 8) | firstByte;
		if (magic == GZIPInputStream.GZIP_MAGIC)
			isGzip = true;

		// push back only the bytes that were actually read
		if (secondByte != -1)
			pushIn.unread(secondByte);
		if (firstByte != -1)
			pushIn.unread(firstByte);
		return isGzip;
	}

	/**
	 * Reads the next byte, throwing EOFException at end of stream
	 * 
	 * @param InputStream
	 * 
	 */
	public static int readUByte(InputStream in) throws IOException {
		int b = in.read();
		if (b == -1)
			throw new EOFException();

		return b;
	}

	/**
	 * zips a FILE
	 * 
	 * @param String
	 *            file source, String of zip File
	 * 
	 */
	public static void zipper(String str, String zippedStr) throws IOException {
		String[] source = new String[1];
		source[0] = str;
		zipper(source, zippedStr);
	}

	/**
	 * zips a multiple FILES
	 * 
	 * @param String
	 *            [] source files, String of zip File
	 * 
	 */
	public static void zipper(String[] sources, String zippedSource) throws IOException {

		if (sources == null)
			return;

		InputStream inps = null;
		ZipOutputStream zipOut = null;
		FileOutputStream rawOut = null;
		File f = null;
		try {
			rawOut = new FileOutputStream(zippedSource);
			zipOut = new ZipOutputStream(rawOut);
			zipOut.setLevel(Deflater.BEST_COMPRESSION);

			int len = sources.length;

			for (int i = 0; i < len; i++) {
				f = new File(sources[i]);
				try {
					inps = new FileInputStream(f);
					zipOut.putNextEntry(new ZipEntry(f.getName()));
					streamCopier(inps, zipOut, 65536, false);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (inps != null)
							inps.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (zipOut != null)
							zipOut.closeEntry();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			try {
				if (zipOut != null)
					zipOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * zips a multiple FILES
	 * 
	 * @param String
	 *            [] source files, String of zip File
	 * 
	 */
	public static void zipperWithDirectories(String[] sources, String zippedSource) throws IOException {

		if (sources == null)
			return;

		ZipOutputStream zipOut = null;
		FileOutputStream rawOut = null;

		try {
			rawOut = new FileOutputStream(zippedSource);
			zipOut = new ZipOutputStream(rawOut);
			zipOut.setLevel(Deflater.BEST_COMPRESSION);

			int len = sources.length;
			File file = null;

			for (int i = 0; i < len; i++) {
				file = new File(sources[i]);
				if (!file.exists())
					continue;

				if (file.isDirectory())
					addDirectoryToZip(file, file.getName(), zipOut);
				else
					addFileToZip(file, null, zipOut);
			}
		} finally {
			try {
				if (zipOut != null)
					zipOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] convertObject2ByteArray(Object obj) throws IOException {
		if (obj == null) {
			return null;
		}
		// ByteArrayOutputStream
		ByteArrayOutputStream bos = null;
		ObjectOutput out = null;
		try {
			// serialize
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.flush();
			// provide byte array
			byte[] byteArray = bos.toByteArray();

			return byteArray;
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	public static Object convertByteArray2Object(byte[] byteArray) throws IOException, ClassNotFoundException {
		if (byteArray == null) {
			return null;
		}
		// ByteArrayInputStream
		ByteArrayInputStream bis = null;
		ObjectInput in = null;
		try {
			// deserialize
			bis = new ByteArrayInputStream(byteArray);
			in = new ObjectInputStream(bis);
			Object o = in.readObject();

			return o;
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	public static Object objectCopier(Object srcObj) throws IOException, ClassNotFoundException {
		byte[] data = convertObject2ByteArray(srcObj);
		return convertByteArray2Object(data);
	}

	/**
	 * filling buffer(byte[]) with bytes until buffer full or eof
	 * 
	 * @param
	 *            buffer to fill, offset and size to fill, inputstream to feed
	 *            in.
	 * 
	 */
	public static int readLine(byte b[], int off, int len, InputStream in) throws IOException {
		if (len <= 0)
			return 0;

		int c = 0;
		int count = 0;

		while ((c = in.read()) != -1) {
			b[off++] = (byte) c;
			count++;
			if (c == '\n' || count == len) {
				break;
			}
		}
		return count > 0 ? count : -1;
	}

	public static String readFile(File file, int chunkSize) throws Exception {
		if (file == null)
			throw new Exception(strings[0]);
		else if (!file.exists())
			throw new Exception(strings[1]);
		else if (!file.isFile())
			throw new Exception(strings[2]);
		if (chunkSize < 0)
			chunkSize = 2048;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] chunk = new byte[chunkSize];
			int rd = -1;
			while ((rd = fis.read(chunk)) > 0) {
				content.write(chunk, 0, rd);
			}
			return new String(content.toByteArray());
		} finally {
			if (fis != null)
				fis.close();
		}
	}

	/**
	 * adds a FILE to zip
	 * 
	 * @param File
	 *            , String of zip File, ZipOutputStream
	 * 
	 */
	private static void addFileToZip(File file, String dirName, ZipOutputStream zipOut) {

		InputStream inps = null;

		try {
			inps = new FileInputStream(file);
			ZipEntry entry = dirName == null ? new ZipEntry(file.getName()) : new ZipEntry(dirName + "/" + file.getName());
			entry.setTime(file.lastModified());
			zipOut.putNextEntry(entry);
			streamCopier(inps, zipOut, 65536, false);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inps != null)
					inps.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (zipOut != null)
					zipOut.closeEntry();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * adds a DIRECTORY to zip
	 * 
	 * @param File
	 *            , String of zip File, ZipOutputStream
	 * 
	 */
	private static void addDirectoryToZip(File fileDir, String dirName, ZipOutputStream zipOut) {

		File fileList[] = fileDir.listFiles();

		if (fileList == null)
			return;

		int len = fileList.length;
		String temp = dirName + "/";

		for (int i = 0; i < len; i++) {
			if (fileList[i].isDirectory())
				addDirectoryToZip(fileList[i], temp + fileList[i].getName(), zipOut);
			else
				addFileToZip(fileList[i], dirName, zipOut);
		}
	}

	private IOUtils() {

	}

	public static void main(String[] args) {
		try {
			String strInpFile = strings[11];
			String strOutputFile = strings[8];
			String strTestFile = strings[9];

			for (int i = 0; i < 10; i++) {

				PushbackInputStream pushIn = new PushbackInputStream(new FileInputStream(strInpFile), 2);

				FileOutputStream outs = new FileOutputStream(strOutputFile);
				System.out.println(IOUtils.isGZIPFile(pushIn));
				Stopwatch stopwatch = new Stopwatch();
				stopwatch.start();

				IOUtils.streamCopier(pushIn, outs, true);

				System.out.println(strings[12] + stopwatch.getElapsedTime());
				FileInputStream fin = new FileInputStream(strInpFile);
				FileOutputStream fout = new FileOutputStream(strTestFile);
				stopwatch.reset().start();
				IOUtils.streamCopier(fin, fout, true);

				System.out.println(strings[10] + stopwatch.getElapsedTime());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unZip(String inputFile, String outputDir) throws IOException {
		Enumeration entries;
		ZipFile zipFile = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			zipFile = new ZipFile(inputFile);
			File baseDir = new File(outputDir + File.separator);
			entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				File dirObj = new File(outputDir + File.separator + name);
				if (!isInsideDirectory(baseDir, dirObj))
					throw new IOException(name);
				if (entry != null && entry.isDirectory()) {
					//It is a Directory to be created
					dirObj.mkdir();
					continue;
				}
				String dir = parentDirectory(name);
				if (dir != null) {
					String parentDir = outputDir + File.separator + dir;
					new File(parentDir).mkdirs();
				}
				dirObj.createNewFile();

				is = zipFile.getInputStream(entry);
				os = new FileOutputStream(dirObj);
				copyStream(is, os);
				is.close();
				os.close();
			}
			zipFile.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * This function copy the contents of input stream to the output stream
	 */
	private static void copyStream(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
	}

	private static String parentDirectory(String entry) {
		int index = entry.lastIndexOf('/');
		if (index == -1)
			return null;
		String dir = entry.substring(0, index);
		return dir;
	}

	private static final String[] strings;

	static {
		strings = new String[24];
		DEFAULT_CHAR_SET = xorToString(encodedToChars(""));
		strings[0] = xorToString(encodedToChars(""));
		strings[1] = xorToString(encodedToChars(""));
		strings[2] = xorToString(encodedToChars(""));
		strings[3] = xorToString(encodedToChars(""));
		strings[4] = xorToString(encodedToChars(""));
		strings[5] = xorToString(encodedToChars(""));
		strings[6] = xorToString(encodedToChars(""));
		strings[7] = xorToString(encodedToChars(""));
		strings[8] = xorToString(encodedToChars(""));
		strings[9] = xorToString(encodedToChars(""));
		strings[10] = xorToString(encodedToChars(""));
		strings[11] = xorToString(encodedToChars(""));
		strings[12] = xorToString(encodedToChars(""));
		strings[13] = xorToString(encodedToChars(""));
		strings[14] = xorToString(encodedToChars(""));
		strings[15] = xorToString(encodedToChars(""));
		strings[16] = xorToString(encodedToChars(""));
		strings[17] = xorToString(encodedToChars(""));
		strings[18] = xorToString(encodedToChars(""));
		strings[19] = xorToString(encodedToChars(""));
		strings[20] = xorToString(encodedToChars(""));
		strings[21] = xorToString(encodedToChars(""));
		strings[22] = xorToString(encodedToChars(""));
		strings[23] = xorToString(encodedToChars(""));
	}

	private static char[] encodedToChars(String sVal) {
		char[] ca = sVal.toCharArray();
		if (sVal.length() == 1)
			ca[0] = (char) ((int) (ca[0]) ^ 59);
		return ca;
	}

	// decodes a string table entry with a repeating five-value XOR key
	private static String xorToString(char[] ca) {
		int i, x, n = ca.length;
		for (i = 0; i < n; i++) {
			switch (i % 5) {
				case 0:
					x = 22;
					break;
				case 1:
					x = 110;
					break;
				case 2:
					x = 16;
					break;
				case 3:
					x = 58;
					break;
				default:
					x = 59;
			}
			ca[i] = (char) ((int) (ca[i]) ^ x);
		}
		return new String(ca).intern();
	}
}
