package alrarix.common.util;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteStub;
import java.rmi.server.ServerRef;
import java.rmi.server.UnicastRemoteObject;

import sun.rmi.transport.ObjectTable;

/**
 * 외부에서 custom RemoteRefClass를 지정할 수 있는 UniCastRemoteObject
 *
 * @see java.rmi.server.UnicastRemoteObject
 */
public class CustomUnicastRemoteObject extends UnicastRemoteObject {
    /** RefClass의 Package 명 */
    private static String s_refClassPackage;
    /** CustomUnicastServerRef명 */
    private static String s_CustomUnicastServerRef;
    /** CustomUnicastServerRef2명 */
    private static String s_CustomUnicastServerRef2;
    /** Port Param Types */
    private static Class[] portParamTypes          = new Class[] { int.class };
    /** Port Factory Param Types */
    private static Class[] portFactoryParamTypes   = new Class[] { int.class, RMIClientSocketFactory.class, RMIServerSocketFactory.class };
    /** 에러 메시지 */
    private static final String errorMessages[] = new String[] {
        decodeString(decodeToChars("")),
        decodeString(decodeToChars("")),
        decodeString(decodeToChars("")),
        decodeString(decodeToChars("")),
    };
    /**
     * @param    refClassPackage
     */
    public static void setRefClassPackage(String refClassPackage)
    {
        s_refClassPackage = refClassPackage;
    }
    /**
     * @param    customUnicastServerRef
     */
    public static void setCustomUnicastServerRef(String customUnicastServerRef)
    {
        s_CustomUnicastServerRef = customUnicastServerRef;
    }
    /**
     * @param    customUnicastServerRef2
     */
    public static void setCustomUnicastServerRef2(String customUnicastServerRef2)
    {
        s_CustomUnicastServerRef2 = customUnicastServerRef2;
    }
    protected CustomUnicastRemoteObject() throws RemoteException
    {
        this(0);
    }
    protected CustomUnicastRemoteObject(int port) throws RemoteException {
        super(port);
    }
    protected CustomUnicastRemoteObject(int  port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
        super(port, csf, ssf);
    }

    /**
     * Remote Object를 포트 0으로 Export<br>
     * 내부적으로 {@link #exportObject(Remote, int)}을 호출
     *
     * @param  obj Export할 Remote Object의 Instance
     * @return Export된 Port의 Remote Object에 대한 Stub Instance
     * @throws RemoteException Export시 에러 발생
     * @see #exportObject(Remote, int)
     */
    public static RemoteStub exportObject(Remote obj) throws RemoteException {
        return (RemoteStub) exportObject(obj, 0);
    }

    /**
     * Remote Object를 지정된 Port를 이용하여 Export
     *
     * @param  obj  Export할 Remote Object의 Instance
     * @param  port Remote Object가 시작될 포트
     * @return 지정된 Port에 Export된 Remote Object의 Stub Instance
     * @throws RemoteException    Export 시 에러 발생
     * @throws ExportException    특정 RefClass의 Instance를 얻는데 실패
     * @see #exportObject(Remote, String, Class[], Object[])
     */
    public static Remote exportObject(Remote obj, int port) throws RemoteException {
        Object[] args = new Object[] { new Integer(port) };
        return exportObject(obj, s_CustomUnicastServerRef, portParamTypes, args);
    }

    /**
     * Remote Object를 지정된 Port를 이용하여 Export
     *
     * @param  obj   Export할 Remote Object의 Instance
     * @param  port  Remote Object가 시작될 포트
     * @param  csf   클라이언트 RMI Socket Factory
     * @param  ssf   서버 RMI Socket Factory
     * @return 지정된 Port에 Export된 Remote Object의 Stub Instance
     * @throws RemoteException    Export 시 에러 발생
     * @throws ExportException    특정 ServerRef Class의 Instance를 얻는데 실패
     * @see #exportObject(Remote, String, Class[], Object[])
     */
    public static Remote exportObject(Remote obj, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
        Object[] args = new Object[] { new Integer(port), csf, ssf };
        return exportObject(obj, s_CustomUnicastServerRef2, portFactoryParamTypes, args);
    }

    /**
     * 지정된 Remote Object를 UnExport
     *
     * @param  obj        UnExport할 Remote Object의 Instance
     * @param  force      서비스되는 것은 상관없이 Export 해제
     * @return UnExport 성공 여부
     * @throws NoSuchObjectException  특정 Remote Object가 Export되어 있지 않은 경우
     * @see sun.rmi.transport.ObjectTable#unexportObject(Remote, boolean)
     * @see java.rmi.server.UnicastRemoteObject#exportObject(Remote)
     */
    public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
        return sun.rmi.transport.ObjectTable.unexportObject(obj, force);
    }
    /**
     * 특정 Instance에 Remote Object를 이용하여 Export<br>
     * 내부적으로 지정된 ServerRef Class를 이용하여 Remote Object를 Export
     *
     * @param  obj    Export할 Remote Object의 Instance
     * @param  refClassName  ServerRef Class명
     * @param  paramType     ServerRef Class Constructor Param Type
     * @param  args          ServerRef Class Constructor Arguments
     * @return Export된 Port의 Remote Object에 대한 Stub Instance
     * @throws RemoteException Export시 에러 발생
     * @throws ExportException 지정된 ServerRef Class의 Instance를 얻지 못한 경우
     */
    private static Remote exportObject(Remote obj, String refClassName, Class[] paramType, Object[] args)
        throws RemoteException
    {
        ServerRef ref;
        Class refClass;
        try
        {
            String fullRefClassName = s_refClassPackage + refClassName;
            refClass = Class.forName(fullRefClassName);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new ExportException(errorMessages[3] + refClassName);
        }
        if (!ServerRef.class.isAssignableFrom(refClass))
        {
            throw new ExportException(errorMessages[0] + ServerRef.class.getName() + errorMessages[2] + refClass.getName());
        }
        try
        {
            ref = (ServerRef) refClass.getConstructor(paramType).newInstance(args);
            if (obj instanceof CustomUnicastRemoteObject)
            {
                ((CustomUnicastRemoteObject) obj).ref = ref;
            }
        }
        catch (Exception ex)
        {
            throw new ExportException(errorMessages[1] + refClass.getName(), ex);
        }
        return ref.exportObject(obj, null);
    }
    /**
     * 메시지를 decode하여 string으로 변환한다.
     *
     * @param cArr 메시지 char Array
     */
    private static String decodeString(char[] cArr)
    {
        int xor = 0;
        for (int i = 0, length = cArr.length; i < length; i++)
        {
            xor = (i % 5 == 0 ? '[' :
                   i % 5 == 1 ? '#' :
                   i % 5 == 2 ? 'x' :
                   i % 5 == 3 ? 'B' : 0x10);
            cArr[i] ^= xor;
        }
        return new String(cArr).intern();
    }
    /**
     * message decoding에 사용할 char array를 생성한다.
     *
     * @param pw password
     */
    private static char[] decodeToChars(String pw)
    {
        char[] chars = pw.toCharArray();
        if (chars.length == 1)
          chars[0] = (char) (chars[0] ^ 0x10);
        return chars;
    }
}
