/*
 * Base class for a server-side service that callers reach by its ID. Its constructor uses
 * reflection to collect the methods of every implemented interface whose simple name starts with a
 * fixed prefix, keys them by method signature and registers the instance with ServiceRegistry.
 * Calls arrive through invokeMethod, which reads a method key and its arguments from the Channel,
 * invokes the method reflectively and writes the typed result. They can also arrive through
 * dispatch, which reads a GET or PUT byte and streams data out with sendStream or in with
 * receiveStream. Subclasses supply the real streams by filling in the contexts passed to
 * getInputStream and getOutputStream.
 */
package alrarix.blues.orb;

import alrarix.blues.BluesContext;
import alrarix.blues.GetDataStreamContext;
import alrarix.blues.IDataTransfer;
import alrarix.blues.PutDataStreamContext;
import alrarix.common.util.IOUtils;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.util.HashMap;

public abstract class DispatchingService extends ServiceObject {
public static Logger logger;

/**
 * Upper bound on a declared upload length, read from a system property in the static block, with a
 * default of 200 * 1024 * 1000 = 204,800,000 bytes.
 */
private static long maxStreamLength;

/**
 * Maps a signature built by ServiceObject.getMethodSignature to its Method. invokeMethod looks the
 * target up by the key read from the wire, so both sides must build signatures the same way. If
 * two interfaces yield the same signature, the one put last wins.
 */
HashMap methods = new HashMap();

/* Obfuscation */
private final static String[] strings = {
        /* 01 */ decode(toKeyChars("")),
        /* 02 */ decode(toKeyChars("")),
        /* 03 */ decode(toKeyChars("")),
        /* 04 */ decode(toKeyChars("")),
        /* 05 */ decode(toKeyChars("")),
        /* 06 */ decode(toKeyChars("")),
        /* 07 */ decode(toKeyChars("")),
        /* 08 */ decode(toKeyChars("")),
        /* 09 */ decode(toKeyChars("")),
        /* 10 */ decode(toKeyChars("")),
        /* 11 */ decode(toKeyChars("")),

};

static {
    logger = LoggerFactory.getLogger(decode(toKeyChars("")), decode(toKeyChars("")));
    maxStreamLength = Long.getLong(decode(toKeyChars("")), 200 * 1024 * 1000);
}

/**
 * Registration is the last step of this constructor, so the instance can be found by lookup before
 * any subclass constructor body runs. Registering an ID that is already present replaces the
 * earlier service.
 */
public DispatchingService() {
	Class[] intfs = this.getClass().getInterfaces();

	for (int i = 0; i < intfs.length; i++) {
		String interName = intfs[i].getName();
		// Keeps only the simple name: for a.b.IFoo, lastIndexOf('.') + 1 points at IFoo. A name
		// without a dot is kept whole, because lastIndexOf returns -1.
		interName = interName.substring(interName.lastIndexOf('.') + 1, interName.length());

		if (interName.startsWith(strings[1])) {
			Method[] ms = intfs[i].getMethods();

			for (int j = 0; j < ms.length; j++) {
				methods.put(ServiceObject.getMethodSignature(ms[j]), ms[j]);
			}
		}
	}

	ServiceRegistry.register(this, getServiceID());
}

public abstract void getOutputStream(PutDataStreamContext context) throws Exception;

public abstract void getInputStream(GetDataStreamContext context) throws Exception;

public abstract String getName();

/**
 * By default this only prints a message and the current stack trace to standard error. Subclasses
 * can override it to clean up after a failed upload.
 */
protected void recoverFailure(PutDataStreamContext ctx) {
	System.err.println(strings[0]);
	Thread.currentThread();
	Thread.dumpStack();

	return;
}

/**
 * Serves a GET. The request context is deserialized and the subclass fills in the source stream
 * and its length. An accepted message then carries that length followed by that many bytes, copied
 * in BUFFER_SIZE chunks. Checked exceptions from getInputStream become RemoteException, while
 * runtime exceptions pass through unchanged. The source stream is closed whether or not the copy
 * succeeds.
 */
public void sendStream(Channel channel)
	throws IOException,
ClassNotFoundException,
	RemoteException {
	ObjectInputStream in = channel.createObjectInput();
	InputStream inputStream = null;
	long streamLength = 0;

	GetDataStreamContext ctx = (GetDataStreamContext) in.readObject();
	try {
		getInputStream(ctx);
		inputStream = ctx.getInputStream();
		streamLength = ctx.getStreamLength();
	} catch (Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new RemoteException(e.getMessage(), e);
	}
	channel.beginMessage(true);
	try {
		channel.writeLong(streamLength);
		IOUtils.streamCopier(inputStream, channel.getOutput(), BluesProtocol.BUFFER_SIZE, streamLength, false);
	} catch (SocketException e) {
		throw e;
	} finally {
		if (inputStream != null) {
			inputStream.close();
		}
	}

	return;
}

/**
 * Serves a PUT in three phases: get the destination stream from the subclass, acknowledge with an
 * empty accepted message, then copy raw bytes from the channel into the destination. The return
 * value is sent only after the copy checks out.
 */
public void receiveStream(Channel channel)
	throws IOException, ClassNotFoundException,
	RemoteException {
	ObjectInputStream in = channel.createObjectInput();
	OutputStream outputStream = null;

	boolean isFailure = false;

	PutDataStreamContext ctx = (PutDataStreamContext) in.readObject();
	long streamLength = -1;
	try {
		getOutputStream(ctx);
		outputStream = ctx.getOutputStream();
		streamLength = ctx.getStreamLength();

		long readSize = 0;

		// Setting isFailure here means any failure from this point until the copy is verified
		// triggers recoverFailure in the finally below.
		isFailure = true;
	} catch (Exception e) {
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Throwable t) {
		}
		recoverFailure(ctx);
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new RemoteException(e.getMessage(), e);
	}

	try {
		// An oversized upload is rejected before the acknowledgement is sent. The limit in the
		// message uses integer division by 1024000, so the default 204,800,000 shows as 200.0.
		if (streamLength > maxStreamLength) {
			throw new RemoteException(strings[3] + (float) (maxStreamLength / 1024000) + strings[2]);
		}

		channel.beginMessage(true);
		channel.finish();
		channel.clearBusy();

		long bytesRead;
		// A length of -1 means unknown: the copy then runs up to Long.MAX_VALUE bytes, which in
		// practice means until the input ends, and the byte-count check below is skipped. The
		// destination stream is closed even if the copy throws.
		try {
			bytesRead = IOUtils.streamCopier(channel.getInput(), outputStream, BluesProtocol.BUFFER_SIZE,
											 streamLength == -1 ? Long.MAX_VALUE : streamLength, false);
		} finally {
			outputStream.close();
		}

		if (bytesRead != streamLength && streamLength != -1)
			throw new RemoteException(strings[4]);

		isFailure = false;
	} catch (SocketException e) {
		throw e;
	} finally {
		if (isFailure) {
			recoverFailure(ctx);
		}
	}

	// The subclass's return value is written in a second accepted message, after the one that
	// started the upload.
	channel.beginMessage(true);

	ObjectOutput out = channel.getObjectOutput();
	out.writeObject(ctx.getReturn());
	channel.finish();

	return;
}

/**
 * The method key is read first and recorded in BluesContext, then one value per parameter type is
 * read in declaration order. Exceptions thrown by the target are unwrapped from
 * InvocationTargetException and rethrown as themselves, so ConnectionHandler sends the original
 * exception to the client.
 */
public void invokeMethod(Channel channel)
	throws Throwable {
	ObjectInput in = channel.createObjectInput();

	// Read method ID
	Object key = in.readObject();
	BluesContext.put(strings[5], key);

	Method method = (Method) methods.get(key);
	if (method == null) {
		throw new RemoteException(strings[6] + key);
	}

	// Read arguments
	Class[] argTypes = method.getParameterTypes();
	Object[] arg = new Object[argTypes.length];

	for (int i = 0; i < argTypes.length; i++) {
		arg[i] = readValue(argTypes[i], in);
	}

	// Invoke method
	Object result = null;

	try {
		result = method.invoke(this, arg);
	} catch (InvocationTargetException ex) {
		throw ex.getTargetException();
	}

	// Write Reply
	try {
		channel.beginMessage(true);
		Class returnType = method.getReturnType();
		// A void method gets an accepted message with no body. finish runs even if writing the
		// result fails, and that failure is reported as a MarshalException.
		if (returnType != void.class)
			writeValue(returnType, result, channel.getObjectOutput());
	} catch (IOException ex) {
		throw new MarshalException(strings[7], ex);
	} finally {
		channel.finish();
	}

	return;
}

/**
 * The sub-command byte sets the direction: OP_GET sends data to the client, OP_PUT receives it,
 * and any other byte throws. finish runs in every case.
 */
public void dispatch(Channel channel)
	throws Exception {
	try {
		byte cmd = channel.readByte();

		switch (cmd) {
		case BluesProtocol.OP_GET:
			BluesContext.put(strings[5], strings[9]);
			sendStream(channel);

			break;

		case BluesProtocol.OP_PUT:
			BluesContext.put(strings[5], strings[8]);
			receiveStream(channel);

			break;

		default:
			throw new IOException(strings[10] + cmd);
		}
	} finally {
		channel.finish();
	}
}

@Override
public abstract IDataTransfer put(File file, Object metaData)
	throws RemoteException;

@Override
public abstract IDataTransfer put(InputStream is, long length,
									 boolean closeStream, Object metaData)
	throws RemoteException;

@Override
public abstract IDataTransfer get(File file, Object metaData)
	throws RemoteException;

@Override
public abstract IDataTransfer get(OutputStream os, boolean closeStream,
									 Object metaData)
	throws RemoteException;

private static char[] toKeyChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1)
		cs[0] ^= 0x78;
	
	return cs;
}

/**
 * Applies the same five-position repeating XOR in place, then interns the result.
 */
private static String decode(char[] cs) {
	for (int i = 0, l = cs.length; i < l; i++)
		cs[i] ^= (i % 5 == 0 ? 0x27 : i % 5 == 1 ? 0x45
				: i % 5 == 2 ? 0x2d : i % 5 == 3 ? 0x37 : 0x78);
	return  (new String(cs)).intern();
}

}
