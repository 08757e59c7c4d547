package alrarix.storage.transfer;

import alrarix.common.util.CException;

/**
 * Network classes throw SGNetException for network exception.
 *
 */
public class SGNetException extends CException
{
    public SGNetException( String msg )
    {
        super( msg );
    }
}
