package alrarix.storage.server.wormstorage;

public class SequenceGenerator {
	private static int counter = 0;
	private static final int THOUSAND = 1000;
	private static final int TEN = 10;

	public static void setCounter(int value) {
		counter = value;
	}

	/**
	 * Returns the current counter value and increments it.
	 */
	public synchronized static int nextId() {
		return counter++;
	}

	public static void main(String[] args) {
	}
}
