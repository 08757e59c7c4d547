/*
 * Checked exception whose constructors print the given message, or the cause's stack trace, when
 * it is created.
 */
package alrarix.storage.massstorage.hitachi;

public class MassStorageException extends Exception {

	public MassStorageException(String message) {
		System.out.println(message);
	}

	public MassStorageException(Throwable message) {
		message.printStackTrace();
	}

}
