/*
 * Runs an Ant build script in a fresh Project and returns everything the build logged, as one
 * string. A shared instance is created when the class loads; getInstance returns it and
 * setInstance replaces it for every caller. The caller's map supplies the script path and target
 * name under fixed keys, and every other entry becomes an Ant user property. A static key table is
 * built at load by passing each literal through stringToChars and then decodeChars.
 */
package alrarix.util.ant;

import alrarix.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Echo;

/**
 * ClassName: AntLauncher
 */
public class AntLauncher {

	/**
	 * Shared instance handed out by getInstance; setInstance is an instance method but still
	 * replaces this static value for all callers.
	 */
	protected static AntLauncher launcher;

	/**
	 * Entries are read by position: run uses 3 as the script key, 1 as the target key, 2 as the
	 * added target's name and 4 as the echo message; main uses 0 as a file path.
	 */
	private static final String[] strings = { decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")),
			decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

	static {
		launcher = new AntLauncher();
	}

	public static AntLauncher getInstance() {
		return launcher;
	}

	public void setInstance(AntLauncher newLauncher) {
		launcher = newLauncher;
	}

	public synchronized String run(final HashMap map) throws Exception {
		final Project project = new Project();
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The logger is attached before init and configureProject so that messages from parsing
		// the script are captured too.
		project.addBuildListener(this.createLogger(output));
		project.init();
		// The script entry is taken out first so the property loop below cannot overwrite the
		// absolute path set for that key; a missing entry yields null and new File(null) throws
		// NullPointerException.
		final String script = (String) map.remove(strings[3]);
		final File scriptFile = new File(script);
		ProjectHelper.configureProject(project, scriptFile);
		final String buildFile = scriptFile.getAbsolutePath();
		project.setUserProperty(strings[3], buildFile);
		final Set<String> keys = map.keySet();
		for (final String key : keys) {
			project.setUserProperty(key, (String) map.get(key));
		}
		// Puts the original relative script value back, so the caller's map has the same entries
		// after the call.
		map.put(strings[3], script);
		final Vector targets = new Vector(5);
		final Target target = new Target();
		target.setName(strings[2]);
		target.setProject(project);
		// When isNull reports the mapped name empty, the project's default target is queued
		// instead; targets holds just this one name.
		String targetName = (String) map.get(strings[1]);
		if (StringUtil.isNull(targetName)) {
			targetName = project.getDefaultTarget();
		}
		targets.addElement(targetName);
		final Echo echo = new Echo();
		echo.setMessage(strings[4]);
		target.addTask(echo);
		project.addTarget(target);
		// A failing build throws out of run, so the captured log is not returned in that case.
		project.executeTargets(targets);
		return output.toString();
	}

	private BuildLogger createLogger(final ByteArrayOutputStream output) {
		final BuildLogger logger = new DefaultLogger();
		logger.setMessageOutputLevel(Project.MSG_INFO);
		// Output and error both go to the same buffer, so messages keep their relative order; only
		// messages at MSG_INFO or more important are written.
		logger.setOutputPrintStream(new PrintStream(output));
		logger.setErrorPrintStream(new PrintStream(output));
		logger.setEmacsMode(false);
		return logger;
	}

	public static void main(final String[] arg) {
		try {
			final File file = new File(strings[0]);
			// File.delete reports failure by returning false rather than throwing, so the catch
			// only sees runtime exceptions.
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a one-character input has its character XORed with 'c'; longer or empty inputs pass
	 * through unchanged.
	 */
	private static char[] stringToChars(final String src) {
		final char[] charAry = src.toCharArray();
		if (charAry.length == 1) {
			final char[] array = charAry;
			final int n = 0;
			array[n] ^= 'c';
		}
		return charAry;
	}

	/**
	 * buf is the caller's array, so it is changed in place; each char is XORed with returnSeed of
	 * its position mod 5, so a two-char array gets keys 69 and 46, and position 5 reuses 69.
	 */
	private static String decodeChars(char[] binaryStr) {
		char[] buf = binaryStr;
		int charLen = binaryStr.length;
		for (int i = 0; i < charLen; ++i) {
			buf[i] = (char) (buf[i] ^ returnSeed(i % 5));
		}
		return new String(buf).intern();
	}

	private static int returnSeed(final int i) {
		// Positions 0 to 3 get their own key; anything else, which for i % 5 means only 4, falls
		// to 99.
		switch (i) {
		case 0: {
			return 69;
		}
		case 1: {
			return 46;
		}
		case 2: {
			return 84;
		}
		case 3: {
			return 20;
		}
		default: {
			return 99;
		}
		}
	}
}
