/*
 * Base for RMI remote objects that export themselves in the constructor through
 * CustomUnicastRemoteObject.exportObject. Each carries an implementation object that callers read
 * or replace through getImplObject and setImplObject. The constructors without a port argument use
 * the class-wide port.
 */
package alrarix.common.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract class ROAdapter implements Remote {
    private Object implObject;

    /**
     * Read once at class load from a system property; it is 0 when the property is unset or not an
     * integer.
     */
    private static int port = Integer.getInteger(xorDecode(toXorChars("")), 0).intValue();

    public static int getPort() {
        return port;
    }

    public ROAdapter() throws RemoteException {
        this(port);
    }

    /**
     * With false nothing is exported and implObject stays null.
     */
    public ROAdapter(boolean isExport) throws RemoteException {
        if( isExport )
            CustomUnicastRemoteObject.exportObject(this, port);
    }

    /**
     * The parameter shadows the static port, so this export ignores the property.
     */
    public ROAdapter(int port) throws RemoteException {
        CustomUnicastRemoteObject.exportObject(this, port);
    }

    /**
     * Create obj instances
     * @see #ROAdapter(Object, boolean)
     *
     * @param impl 数据逻辑处理类包装器
     * @throws RemoteException
     */
    public ROAdapter(Object impl) throws RemoteException {
        this(impl, true);
    }

    /**
     * @param impl 数据逻辑处理类包装器
     * @param isExport 是否暴露接口
     * @throws RemoteException
     */
    public ROAdapter(Object impl, boolean isExport) throws RemoteException {
        if( isExport )
            CustomUnicastRemoteObject.exportObject(this, port);
        implObject = impl;
    }

    /**
     * The export happens before implObject is set; if it throws, construction fails.
     */
    public ROAdapter(Object objImpl, int port) throws RemoteException {
        this(port);
        implObject = objImpl;
    }

    public Object getImplObject() {
        return implObject;
    }

    public void setImplObject(Object obj) {
        this.implObject = obj;
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87; //xor
        }
        return chars;
    }

    private static String xorDecode(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= (i % 5 == 0 ? 70 : i % 5 == 1 ? 18 : i % 5 == 2 ? 114 : i % 5 == 3 ? 26 : 87); //xor
        }
        return new String(c).intern();
    }
}
