/*
 * Common contract for transfers: a running byte count plus a finish hook.
 */
package alrarix.storage.transfer;

public interface Transfer {
    public abstract long getBytesTransferred();
    public abstract void finish();
}
