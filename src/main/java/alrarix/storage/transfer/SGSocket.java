/*
 * Wraps a Socket with a buffered character writer and reader that use the platform default
 * charset. Data is exchanged as text fields ended by SGSP2.FIELD_SEPARATOR, longs as decimal
 * fields, or single chars. A socket must be attached through setSocket, directly or through a
 * constructor, before any I/O. The no-arg constructor leaves the socket and both streams null.
 * close releases writer, reader and socket, ignoring their errors.
 */
package alrarix.storage.transfer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public final class SGSocket
{
    private Socket          socket;

    private String          clientHost;
    private BufferedWriter  writer;
    private BufferedReader  reader;

    public SGSocket()
    {
        // Only send(char[], int) checks for a missing writer and reports NETWORK_NOT_CONNECTED.
        socket  = null;
        writer  = null;
        reader  = null;
    }
    public SGSocket( Socket soc ) throws SGNetException
    {
        socket  = null;
        writer  = null;
        reader  = null;

        setSocket( soc );
    }

    public SGSocket( String ip, int port ) throws SGNetException
    {
        try {
            // The TCP connection is opened here; any IOException, including an unknown host,
            // becomes an SGNetException.
            setSocket( new Socket( ip, port ) );
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }
    }

    public void setSocket( Socket soc ) throws SGNetException
    {
        socket  = soc;

        // The peer address is recorded once, when the socket is attached.
        clientHost = socket.getInetAddress().getHostAddress();

        try {
            // Both sides must use the same default charset. Because the writer is buffered, every
            // send method flushes.
            writer  = new BufferedWriter( new OutputStreamWriter( socket.getOutputStream() ) );
            reader  = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }
    }

    /**
     * getter
     */
    public Socket getSocket()
    {
        return socket;
    }

    public String getClientHost()
    {
        return clientHost;
    }

    public void close() throws SGNetException
    {
        try {
            // Each close is tried on its own, so a failure in one still lets the others close.
            if ( writer != null ) writer.close();
        } catch ( IOException e ) {
        }

        try {
            if ( reader != null ) reader.close();
        } catch ( IOException e ) {
        }

        try {
            if ( socket != null ) socket.close();
        } catch ( IOException e ) {
        }
    }
    public void send( char[] buff, int len ) throws SGNetException
    {
        if ( writer == null ) {
            throw new SGNetException( SGMsgID.getMsg( SGMsgID.NETWORK_NOT_CONNECTED ) );
        }
        try {
            writer.write( buff, 0, len );
            writer.flush();
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }
    }

    public void sendField( String field ) throws SGNetException
    {
        try {
            writer.write( field);
            // write(int) sends the single char 0x01.
            writer.write( SGSP2.FIELD_SEPARATOR );
            writer.flush();
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }
    }

    public String recvField() throws SGNetException
    {
        char            c;
        int             ic;
        boolean         isRead;
        StringBuffer    buff;

        // set up local values
        isRead  = false;
        buff    = new StringBuffer();

        try {
            while ( true ) {
                // Reads one char at a time; the separator itself is consumed but not stored.
                ic  = reader.read();
                // end of stream: no complete field
                if ( ic == -1 ) break;
                c   = ( char ) ic;
                if ( (int) c == SGSP2.FIELD_SEPARATOR ) {

                    isRead  = true;
                    break;
                } else
                    buff.append( c );
            }
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }

        // return values
        String field;

        // null means the stream ended before a separator and any partial text is dropped; an empty
        // string means an empty field.
        if ( isRead ) {
            if ( buff.length() == 0 )
                field   = new String( "" );
            else
                field   = new String( buff );
        } else {
            field   = null;
        }
        if ( field != null ) {
            // trim removes surrounding whitespace, so " 42 " becomes "42".
            field = field.trim();
        }
        return field;
    }

    public void sendLong( long buff ) throws SGNetException
    {
        sendField( String.valueOf( buff ) );
    }

    public long recvLong() throws SGNetException
    {
        long        buff;
        String      field;

        // set up local values
        buff    = 0;

        field   = recvField();

        // A null, empty or unparsable field all yield 0, so 0 cannot be told apart from those
        // cases.
        if ( field != null && field.length() > 0 ) {
            try {
                buff    = Long.parseLong( field );
            } catch ( Exception e ) {
                buff    = 0;
            }
        }

        // return values
        return buff;

    }

    public void send( int c ) throws SGNetException
    {
        try {
            // write(int) sends the low 16 bits of c as one char.
            writer.write( c );
            writer.flush();
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }
    }

    public int recv() throws SGNetException
    {
        try {
            int c = reader.read();
            // End of stream raises NETWORK_DISCONNECTED, whereas recvField returns null in that
            // case.
            if ( c == -1 ) throw new SGNetException( SGMsgID.getMsg( SGMsgID.NETWORK_DISCONNECTED ) );

            return c;
        } catch ( IOException e ) {
            throw new SGNetException( e.getLocalizedMessage() );
        }
    }
}
