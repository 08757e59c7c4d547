/*
 * Transfer that performs no work: nothing assigns its byte count, so getBytesTransferred returns
 * 0, and finish returns at once.
 */
package alrarix.storage.transfer;

import java.io.BufferedInputStream;
import java.net.Socket;

public final class IdleTransfer implements Transfer {

    private long bytesTransferred = 0;
    private byte[]              buffer;

    private Socket              socket = null;
    private BufferedInputStream input  = null;

    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    public void finish() {
        return;
    }
}
