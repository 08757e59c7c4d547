/*
 * Client-side base for calling a remote service over pooled TCP connections. invoke sends
 * OP_INVOKE, the service id, a method signature string and the marshalled arguments, then reads
 * either a return value or a server exception. transfer sends OP_TRANSFER, the service id, OP_GET
 * or OP_PUT and a serialized stream context; on an OK reply it hands the channel to a ReceiveTask
 * or SendTask, returned as IDataTransfer. Subclasses supply getServiceID and the ConnectionPool.
 * invoke releases its connection on every exit, while transfer releases it only when no task was
 * created.
 */
package alrarix.blues.orb;

import alrarix.blues.DataStreamContext;
import alrarix.blues.GetDataStreamContext;
import alrarix.blues.IDataTransfer;
import alrarix.blues.PutDataStreamContext;
import alrarix.blues.orb.tcp.ConnectionPool;
import alrarix.blues.orb.tcp.TcpConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;

public abstract class ServiceObject {

    /**
     * With this constructor connection stays null, so invoke and transfer throw
     * NullPointerException until a subclass assigns connection.
     */
    public ServiceObject() {
        connection = null;
    }

    public ServiceObject(ConnectionPool connection) {
        this.connection = connection;
    }

    /**
     * Written as a long right after the opcode in both invoke and transfer, so the server can pick
     * the target service.
     */
    public abstract long getServiceID();

    /**
     * Closes every connection of the pool; does nothing when no pool was given.
     */
    public void close() {
        if(connection != null)
            connection.closeAll();
    }

    /**
     * Does one request/reply round trip on a pooled connection and returns the unmarshalled
     * result, boxed for primitive return types, or null for void.
     */
    protected Object invoke(Method method, Object params[]) throws Exception {
        Channel channel = null;
        TcpConnection conn = null;
        Exception serverException = null;
        try {
            conn = connection.acquire();
            channel = new Channel(conn);
            channel.writeByte(BluesProtocol.OP_INVOKE);
            channel.writeLong(getServiceID());
            ObjectOutput objectOutput = channel.getObjectOutput();
            // The server matches the method by this text, so getMethodSignature must build it the
            // same way on both ends.
            objectOutput.writeObject(getMethodSignature(method));
            Class argsType[] = method.getParameterTypes();
            // Arguments follow in declared parameter order; params must hold at least as many
            // entries as the method has parameters.
            for(int i = 0; i < argsType.length; i++)
                writeValue(argsType[i], params[i], objectOutput);

            // The request is finished before the reply byte is read.
            channel.finish();
            switch(channel.readReply()) {
            case BluesProtocol.OP_OK:
                Object retVal = null;
                Class retType = method.getReturnType();
                // Void methods carry no return payload, so no object input is opened.
                if(retType != Void.TYPE)
                    retVal = readValue(retType, channel.createObjectInput());

                return retVal;

            case BluesProtocol.OP_EXCEPTION:
                ObjectInput objectInput = channel.createObjectInput();
                Object excObj = objectInput.readObject();
                // unwrapRemote always throws, so a server exception ends the call here; a payload
                // that is not an Exception becomes a RemoteException instead.
                if(excObj instanceof Exception)
                    unwrapRemote(serverException = (Exception)excObj);
                else
                    throw new RemoteException(messages[2]);
                break;

            default:
                break;
            }
            // Reached for any reply byte other than OP_OK and OP_EXCEPTION.
            throw new RemoteException(messages[5]);

        } catch(IOException e) {
            // An IOException sent by the server is rethrown unchanged; a local I/O failure is
            // wrapped in a RemoteException.
            if(e == serverException)
                throw e;
            throw new RemoteException(e.getMessage(), e);

        } catch(ClassNotFoundException e) {
            // Raised when the class of a returned object or of a server exception cannot be loaded
            // locally.
            throw new UnmarshalException(messages[7], e);

        } finally {
            // Runs on every exit, so the connection always goes back to the pool.
            connection.release(conn);
        }
    }

    /**
     * Uses the file's length as the size and passes true for the stream flag.
     */
    protected IDataTransfer transfer(File file, Object clientRequest, byte type) throws RemoteException {
        return transfer(file, file.length(), true, clientRequest, type);
    }

    /**
     * Opens a transfer and returns a task that keeps using the channel; any type other than OP_GET
     * or OP_PUT yields null.
     */
    protected IDataTransfer transfer(Object dataSource, long dataSize, boolean force, Object clientRequest, byte type)
        throws RemoteException
    {
        TcpConnection conn = null;
        IDataTransfer task = null;
        try {
            conn = connection.acquire();
            Channel channel = new Channel(conn);
            channel.writeByte(BluesProtocol.OP_TRANSFER);
            channel.writeLong(getServiceID());
            if(type == BluesProtocol.OP_GET)
                return task = startGet(channel, dataSource, force, new GetDataStreamContext(clientRequest));
            if(type == BluesProtocol.OP_PUT)
                return task = startPut(channel, dataSource, dataSize, force, new PutDataStreamContext(clientRequest));
            else
                return null;

        } catch(RuntimeException e) {
            throw e;

        } catch(RemoteException e) {
            // RemoteException must be caught before IOException because it is a subclass of it; it
            // and runtime exceptions pass through unchanged.
            throw e;

        } catch(IOException e) {
            throw new RemoteException(e.getMessage(), e);

        } catch(Exception e) {
            throw new RemoteException(e.getMessage(), e);

        } finally {
            // A non-null task now owns the connection, so it is released here only when no task
            // was made; release errors are dropped so they do not hide the first exception.
            if(task == null)
                try {
                    connection.release(conn);
                } catch(IOException e) {
                }
        }
    }

    /**
     * Sends OP_GET and the serialized context, then on OP_OK hands the channel to a ReceiveTask; a
     * medium that is not a File is cast to OutputStream, so any other type throws
     * ClassCastException.
     */
    private IDataTransfer startGet(Channel channel, Object dataMedium, boolean force, GetDataStreamContext dataContext)
        throws Exception
    {
        channel.writeByte(BluesProtocol.OP_GET);
        ObjectOutput objectOutput = channel.getObjectOutput();
        objectOutput.writeObject(dataContext);
        channel.finish();
        switch(channel.readReply()) {
        case BluesProtocol.OP_OK:
            return dataMedium instanceof File ? new ReceiveTask(connection, (File)dataMedium, channel) : new ReceiveTask(connection, (OutputStream)dataMedium, force, channel);

        case BluesProtocol.OP_EXCEPTION:
            ObjectInput input = channel.createObjectInput();
            Object excObj = input.readObject();
            if(excObj instanceof Exception)
                unwrapRemote((Exception)excObj);
            else
                throw new RemoteException(messages[2]);
            break;
        }
        throw new RemoteException(messages[5]);
    }

    /**
     * Upload counterpart of startGet; a missing File fails locally before the context is written,
     * so no reply is awaited.
     */
    private IDataTransfer startPut(Channel channel, Object dataSource, long dataSize, boolean force, PutDataStreamContext dataContext)
        throws Exception
    {
        channel.writeByte(BluesProtocol.OP_PUT);
        ObjectOutput objectOutput = channel.getObjectOutput();
        if(dataSource instanceof File) {
            File file = (File)dataSource;
            if(!file.exists())
                throw new RemoteException(messages[3] + file.getAbsolutePath() + messages[4]);
        }
        // Tells the server how many bytes to expect: file.length() for a File, or the caller's
        // value for a stream, possibly UNKNOWN_STREAM_SIZE.
        dataContext.setStreamLength(dataSize);
        objectOutput.writeObject(dataContext);
        channel.finish();
        switch(channel.readReply()) {
        case BluesProtocol.OP_OK:
            return dataSource instanceof File ? new SendTask(connection, (File)dataSource, channel) : new SendTask(connection, (InputStream)dataSource, dataSize, force, channel);

        case BluesProtocol.OP_EXCEPTION:
            ObjectInput input = channel.createObjectInput();
            Object excObj = input.readObject();
            if(excObj instanceof Exception)
                unwrapRemote((Exception)excObj);
            else
                throw new RemoteException(messages[2]);
            break;
        }
        throw new RemoteException(messages[5]);
    }

    public IDataTransfer put(File src, Object clientRequest)
        throws RemoteException
    {
        try {
            return transfer(src, clientRequest, BluesProtocol.OP_PUT);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(Exception e) {
            // Any other checked exception is wrapped as UnexpectedException with a fixed message.
            throw new UnexpectedException(messages[0], e);
        }
    }

    /**
     * streamSize goes into the context as the stream length, and force is passed on to the
     * SendTask.
     */
    public IDataTransfer put(InputStream src, long streamSize, boolean force, Object clientRequest)
        throws RemoteException
    {
        try {
            return transfer(src, streamSize, force, clientRequest, BluesProtocol.OP_PUT);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException(messages[0], e);
        }
    }

    public IDataTransfer get(File src, Object clientRequest)
        throws RemoteException
    {
        try {
            return transfer(src, clientRequest, BluesProtocol.OP_GET);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException(messages[0], e);
        }
    }

    public IDataTransfer get(OutputStream src, boolean force, Object clientRequest)
        throws RemoteException
    {
        try {
            // The size is only used for puts, so this placeholder never reaches the server.
            return transfer(src, DataStreamContext.UNKNOWN_STREAM_SIZE, force, clientRequest, BluesProtocol.OP_GET);
        }
        catch(RuntimeException e) {
            throw e;
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedException(messages[0], e);
        }
    }

    /**
     * Builds the return type name, a space, the method name and the parenthesized parameter type
     * names from getTypeName. For parameters (long, String) the list is the long name, the
     * separator from messages[6], then java.lang.String.
     */
    protected static String getMethodSignature(Method method) {
        StringBuffer sb = new StringBuffer();
        sb.append(getTypeName(method.getReturnType())).append(' ').append(method.getName()).append('(');
        Class argsType[] = method.getParameterTypes();
        for(int i = 0; i < argsType.length; i++) {
            sb.append(getTypeName(argsType[i]));
            // No separator follows the last parameter.
            if(i != argsType.length - 1)
                sb.append(messages[6]);
        }

        sb.append(')');
        return sb.toString();
    }

    /**
     * Primitive types map to fixed entries of messages, and other non-array types use
     * Class.getName. Arrays recurse on the component type and append messages[15] once per level,
     * so int[][] yields the int name followed by that suffix twice.
     */
    private static String getTypeName(Class type) {
        if(type.isPrimitive()) {
            if(type == Integer.TYPE)
                return messages[14];
            if(type == Boolean.TYPE)
                return messages[9];
            if(type == Byte.TYPE)
                return messages[12];
            if(type == Character.TYPE)
                return messages[18];
            if(type == Short.TYPE)
                return messages[13];
            if(type == Long.TYPE)
                return messages[11];
            if(type == Float.TYPE)
                return messages[10];
            if(type == Double.TYPE)
                return messages[8];
            if(type == Void.TYPE)
                return messages[16];
            else
                throw new Error(messages[17] + type);
        }
        return !type.isArray() ? type.getName() : getTypeName(type.getComponentType()) + messages[15];
    }

    /**
     * Primitive values are unboxed by casting to the matching wrapper, so a wrong wrapper type
     * throws ClassCastException and null throws NullPointerException. The write order must match
     * readValue on the receiving side.
     */
    protected static void writeValue(Class type, Object value, ObjectOutput output)
        throws IOException
    {
        if(type.isPrimitive()) {
            if(type == Integer.TYPE)
                output.writeInt(((Integer)value).intValue());
            else
            if(type == Boolean.TYPE)
                output.writeBoolean(((Boolean)value).booleanValue());
            else
            if(type == Byte.TYPE)
                output.writeByte(((Byte)value).byteValue());
            else
            if(type == Character.TYPE)
                output.writeChar(((Character)value).charValue());
            else
            if(type == Short.TYPE)
                output.writeShort(((Short)value).shortValue());
            else
            if(type == Long.TYPE)
                output.writeLong(((Long)value).longValue());
            else
            if(type == Float.TYPE)
                output.writeFloat(((Float)value).floatValue());
            else
            if(type == Double.TYPE)
                output.writeDouble(((Double)value).doubleValue());
            else
                throw new Error(messages[1] + type);
        } else {
            output.writeObject(value);
        }
    }

    /**
     * Mirror of writeValue: reads a primitive in the same encoding and boxes it, or reads an
     * object for reference types.
     */
    protected static Object readValue(Class type, ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        if(type.isPrimitive()) {
            if(type == Integer.TYPE)
                return new Integer(input.readInt());
            if(type == Boolean.TYPE)
                return new Boolean(input.readBoolean());
            if(type == Byte.TYPE)
                return new Byte(input.readByte());
            if(type == Character.TYPE)
                return new Character(input.readChar());
            if(type == Short.TYPE)
                return new Short(input.readShort());
            if(type == Long.TYPE)
                return new Long(input.readLong());
            if(type == Float.TYPE)
                return new Float(input.readFloat());
            if(type == Double.TYPE)
                return new Double(input.readDouble());
            else
                throw new Error(messages[1] + type);
        } else {
            return input.readObject();
        }
    }

    /**
     * Refills stack traces along the RemoteException.detail chain with the current local frames,
     * stopping after the first non-RemoteException link or at null, then always throws e itself.
     * For a RemoteException whose detail is an IOException, both traces are refilled and the
     * RemoteException is thrown.
     */
    public static void unwrapRemote(Exception e)
        throws Exception
    {
        Throwable exception;
        for(exception = e; exception != null; exception = ((RemoteException)exception).detail) {
            exception.fillInStackTrace();
            if(!(exception instanceof RemoteException))
                break;
        }

        throw e;
    }

    /**
     * Pool shared by every call on this object; invoke and failed transfers hand connections back
     * to it.
     */
    protected ConnectionPool connection;
    /**
     * Fixed-index table of unmasked strings used for error messages, type names, the parameter
     * separator and the array suffix; reordering entries changes every lookup.
     */
    private static final String messages[] = { decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")) };

    /**
     * Only a single-character input is changed, by XOR with 0x1f.
     */
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x1f);
        return chars;
    }

    /**
     * XORs each char in place with a key picked by pos % 5 and returns the interned string.
     */
    private static String decode(char chars[]) {
        int count = chars.length;
        for(int pos = 0; pos < count; pos++) {
            char c = chars[pos];
            char key;
            switch(pos % 5) {
            case 0:
                key = '\006';
                break;

            case 1:
                key = '`';
                break;

            case 2:
                key = '\t';
                break;

            case 3:
                key = 'v';
                break;

            default:
                key = '\037';
                break;
            }
            c = (char)(c ^ key);
            chars[pos] = c;
        }

        return (new String(chars)).intern();
    }

}
