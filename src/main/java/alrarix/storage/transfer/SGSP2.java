/*
 * Constants of version 2 of the text protocol spoken over SGSocket. They give the field separator,
 * the result and ping codes, the server-list queries and the blob storage command codes.
 */
package alrarix.storage.transfer;

public class SGSP2
{
    public static final byte VERSION                    = 0x02;

    /**
     * SGSocket.sendField ends every field with this char, and recvField reads up to it.
     */
    public static final int FIELD_SEPARATOR             = 0x01; // SOH(start of heading) code "^A"

    public static final int RESULT_SUCCEED              = 0x05;
    public static final int RESULT_FAILED               = 0x06;
    public static final int PING                        = 0x09;

    /**
     * The command codes below share one numeric space with the result and ping codes above.
     */
    public static final int GET_SERVER_COUNT            = 0x02;
    public static final int GET_SERVER_ITEM             = 0x03;
    public static final int GET_SERVER_ITEMS            = 0x03;

    /* Blob storage commands */
    public static final int BLOB_REGISTER               = 0x0A;
    public static final int BLOB_CHECKIN                = 0x0B;
    public static final int BLOB_CHECKOUT               = 0x0C;
    public static final int BLOB_REMOVE                 = 0x0D;
    public static final int BLOB_COPY                   = 0x0F;
    public static final int BLOB_VIEW                   = 0x10;
    public static final int BLOB_DOWNLOAD_FILE          = 0x1E;
    public static final int BLOB_RECV_FILE              = 0x20;

}
