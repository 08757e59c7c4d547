/*
 * Holds an object ID string and an int; its text form is just the int.
 */
package alrarix.util.logging;

class Test {
	String m_szObjectID;
	int i;

	@Override
	public String toString() {
		return i + "";
	}
}
