/*
 * Maps numeric ids to storage file paths under a base directory that is read once from a system
 * property, and creates empty files for new or given ids. A path is the base directory, then a
 * subdirectory named after the first digits of the id (9, 14, 16 or 8, depending on the
 * SequenceStore mode), then the id plus a pooled suffix. getFileById only builds such a path,
 * while createFile and createFileAt also create the file on disk. The id is kept in this class's
 * own size field, not in File.length(). getFileByName resolves names under a fixed subfolder and
 * rejects any that escape it, and copyTo streams the bytes to another file.
 */
package alrarix.storage.transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 저장소 파일 클래스.<p>
 *
 * 파일 id는 size 속성에 보관된다.
 *
 */
public class SGFile extends File
{
    /**
     * Size value for files built by getFileByName, which have no numeric id.
     */
    public static final long UNSET_SIZE     =-1l;

    /**
     * Chunk size for copyTo: 64 * 1024 = 65536 bytes per read.
     */
    private static final int BUFFER_SIZE    =64 * 1024;

    /**
     * Assigned once in a static block; every path builder below puts it first.
     */
    private static String baseDirectory;

    /**
     * 새로운 SGFile 객체를 생성한다.
     *
     * @param storageType   만들 Storage의 타입 (1만 지원한다).
     */
    public static SGFile createFile( int storageType ) throws SGException
    {
        long            id;

        // The id is fetched before the storage type is checked, so an unsupported type still calls
        // nextId.
        id  = SequenceStore.nextId();

        SGFile          file        = null;
        BufferedOutputStream    out = null;

        String directory = new String();

        // 시퀀스 모드에 따라 id 앞부분으로 하위 디렉토리를 정한다.
        if (SequenceStore.getMode() == 3) { 
            // For example, in mode 3 the id 12345678901234 gives the directory "123456789". An id
            // with fewer digits than the prefix makes substring throw. Any mode not listed here
            // leaves the directory empty.
            directory = String.valueOf(id).substring(0,9);
        } else if  (SequenceStore.getMode() == 5) {
            directory = String.valueOf(id).substring(0,16);
        } else if (SequenceStore.getMode() == 2) {
            directory = String.valueOf(id).substring(0,14);
        }

        switch ( storageType ) {
        case 1:
            // Unlike createFileAt, this does not create the subdirectory. If it is missing, the
            // FileOutputStream below throws an IOException, which becomes an SGException.
            file    = new SGFile( baseDirectory + File.separator + directory + File.separator + id + strings[SGS.s1] );
            file.setSize( id );
            break;
        default:
            throw new SGException( SGMsgID.getMsg( SGMsgID.UNSUPPORTED_STORAGE_TYPE ) );
        }

        try {
            // Opening a FileOutputStream creates the file, or truncates an existing one, so flush
            // and close leave an empty file at the path.
            out = new BufferedOutputStream( new FileOutputStream( file.getPath() ) );
            out.flush();
            out.close();

            out = null;
            return file;

        } catch ( IOException e ) {
            out = null;

            // The IOException is logged with its stack trace here, because the SGException thrown
            // next carries only the message and keeps no cause.
            SGLogWriter.println( e, strings[SGS.s2] );

            throw new SGException( e.getLocalizedMessage() );
        }
    }

    /**
     * 새로운 SGFile 객체를 생성한다.
     *
     * @param storageType   만들 Storage의 타입 (1만 지원한다).
     */
    public static SGFile createFileAt( long fileId, int storageType) throws SGException
    {

        SGFile                  file        = null;
        BufferedOutputStream    out         = null;

        String directory = new String();

        switch ( storageType ) {
            case 1:
                // getFileById가 찾는 하위 디렉토리를 쓴다.
                directory = getFileById(fileId, storageType).getParentFile().getName();

                String baseUsed = baseDirectory;

                // 하위 디렉토리를 생성한다.
                String filepath = baseUsed + File.separator + directory;
                File dirFile = new File(filepath);
                
                // 디렉토리를 생성할 수 없다면 예외를 발생시킨다.
                if ( !dirFile.exists() && !dirFile.mkdir() ) {
                    throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_CREATE_DIRECTORY));
                }

                // This is the same layout getFileById builds, so a later lookup by this id finds
                // the file.
                file    = new SGFile( filepath + File.separator + fileId + strings[SGS.s1] );
                file.setSize( fileId );
                break;
            default:
                throw new SGException( SGMsgID.getMsg( SGMsgID.UNSUPPORTED_STORAGE_TYPE ) );
        }

        try {
            // Any file already stored under this id is truncated to zero bytes.
            out = new BufferedOutputStream( new FileOutputStream( file.getPath() ) );
            out.flush();
            out.close();

            out = null;
            return file;

        } catch ( IOException e ) {
            out = null;
            SGLogWriter.println( e, strings[SGS.s2] );
            throw new SGException( e.getLocalizedMessage() );
        }
    }

    /**
     * <p>returns the stored file for the given id.
     *
     * @param id id for internal search
     * @param snOfServer storage type
     * @return file the file for stored
     */
    public static SGFile getFileById( long id, int snOfServer ) throws SGException
    {
        // Same prefix rule as createFile, with mode 1 also mapped here to the first 8 digits.
        int sequenceMode = SequenceStore.getMode();

        String directory = String.valueOf(id);
        String filepath = new String(); 

        SGFile file;

        // 시퀀스 모드에 따라 id 앞부분으로 하위 디렉토리를 정한다.
        if (sequenceMode == 3) {
            directory = directory.substring(0,9);
        } else if (sequenceMode == 2) {
            directory = directory.substring(0,14);
        } else if (sequenceMode == 5) {
            directory = directory.substring(0,16);
        } else if (sequenceMode == 1) {
            directory = directory.substring(0,8);
        }
        
        // snOfServer plays the role of the storage type; only 1 is accepted.
        switch ( snOfServer ) {
            case 1:
                filepath = baseDirectory + File.separator + directory + File.separator + id + strings[SGS.s1];
                file = new SGFile(filepath);
                file.setSize( id );
                break;
            default:
                throw new SGException( SGMsgID.getMsg( SGMsgID.UNSUPPORTED_STORAGE_TYPE ) );
        }

        // The file may not exist; the caller must check.
        return file;
    }

    /**
     * <p>returns the file for the given path.
     *
     * @param artifactPath path and file name to store.
     * @return file is a File Entity of returned.
     */
    public static SGFile getFileByName( String artifactPath )
    {
        // Root for named artifacts: the base directory plus a pooled subfolder name.
        String root = baseDirectory + File.separator + strings[SGS.s0];
        SGFile file = new SGFile( root + File.separator + artifactPath);
        // For example, "../x" canonicalizes outside root and raises IllegalArgumentException
        // carrying the given path.
        if ( !isWithin( new File( root ), file ) ) {
            throw new IllegalArgumentException( artifactPath );
        }
		// The size is set to UNSET_SIZE because a named artifact has no numeric id.
		file.setSize( SGFile.UNSET_SIZE );
        
		return file;
    }

    private static boolean isWithin( File base, File target )
    {
        try {
            // Canonical paths resolve ".." and symbolic links. An IOException makes the check
            // return false, so getFileByName rejects the name.
            String b = base.getCanonicalPath();
            String t = target.getCanonicalPath();
            // The trailing separator stops a root of "/data/st" from accepting "/data/store2/f".
            String prefix = b.endsWith( File.separator ) ? b : b + File.separator;
            // The root itself counts as within.
            return t.equals( b ) || t.startsWith( prefix );
        } catch ( IOException e ) {
            return false;
        }
    }

    // SGFile attributes
    private long    size;

    /**
     * SGFile 객체를 생성한다.
     */
    public SGFile(String pathname) {
        super(pathname);
        // The size field stays 0 until a factory method sets the id.
        size = 0;
    }

    /**
     * return size attribute
     */
    public synchronized long getSize()
    {
        return size;
    }

    /**
     * set size
     */
    public synchronized void setSize( long newSize ) {
        size    = newSize;
    }

    /**
     * SGFile 객체를 지정된 SGFile 객체로 복제한다.
     * @param toFile 복제할 목표 파일
     */
    public synchronized boolean copyTo( SGFile toFile ) {
        long    leng;
        BufferedOutputStream out        = null;
        BufferedInputStream bis         = null;
        // The source length is read once, and the loop copies exactly that many bytes.
        leng                            = length();
        int             size;
        byte[]          buffer;
        boolean         isCompleted;

        size        = BUFFER_SIZE;
        buffer      = new byte[size];
        isCompleted = false;

        try {
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            bis = new BufferedInputStream(new FileInputStream( SGFile.this ));

            while ( leng > 0 ) {
                // For example, 150000 bytes are read in chunks of 65536, 65536 and then 18928.
                size    = ( leng > BUFFER_SIZE ? BUFFER_SIZE : (int)leng );

                // read may return fewer bytes than asked, so the count actually read is what gets
                // written and subtracted. A return of -1 means the file ended early and the copy
                // fails.
                size    = bis.read( buffer, 0, size );
                if ( size < 0 ) {
                    throw new java.io.EOFException();
                }
                out.write( buffer, 0, size );
                out.flush();

                leng    -= size;
            }

            out.flush();
            bis.close();
            out.close();
            // Set only after the whole length was copied and both streams closed; any exception
            // leaves it false.
            isCompleted = true;
        } catch (IOException e) {
        	// Errors are printed, not thrown, so the caller sees only the false result.
        	e.printStackTrace();
        }

        // free temp vlaues;
        if ( out != null ) {
            try {
                out.close();

                out = null;
            } catch ( Exception e ) {
            }
        }

        if ( bis != null ) {
            try {
                bis.close();

                bis = null;
            } catch ( Exception e ) {
            }
        }

        // return
        return isCompleted;
    }

    // private section

    /**
     * String Pool
     * XOR 연산된 문자열을 저장합니다.
     */
    private static final String[] strings;
    static {
        // Filled in a static block, indexed through the SGS constants.
        final String[] s = new String[3];
        s[SGS.s0] = decode( toXorChars( "" ) );
        s[SGS.s1] = decode( toXorChars( "" ) );
        s[SGS.s2] = decode( toXorChars( "" ) );
        strings = s;
    }

    // baseDirectory is the top directory of storage.
    static {
        // Both the property name and the default value come from decode; the default applies when
        // the property is unset.
        baseDirectory = System.getProperties().getProperty( decode( toXorChars( "" ) ), decode( toXorChars( "" ) ) );
    }

    /**
     * Arrays of two or more chars pass through unchanged, and an empty one stays empty. A single
     * char is XORed with 0x1A before decode applies its own index-0 key.
     */
    private static char[] toXorChars( String s ) {
        char[] r = s.toCharArray();
        if ( r.length >= 2 ) return r;
        if (r.length == 1) r[0] = ( char ) ( r[0] ^ 0x1A );
        return r;
    }

    private static String decode( char[] s ) {
        char[] r = s;
        for ( int i = 0, l = r.length; i < l; i++ ) {
            // The key cycles on i % 5: 0x6B, 0x3E, 0x6E, 0x43, 0x1A. For example, index 6 gives 6
            // % 5 = 1, so the key is 0x3E. The array is changed in place.
            r[i] = ( char ) ( r[i] ^ ( ( i % 5 == 1 ) ? 0x3E : ( i % 5 == 0 ) ? 0x6B :
                                       ( i % 5 == 2 ) ? 0x6E : ( i % 5 == 3 ) ? 0x43 : 0x1A ) );
        }
        // intern returns the pooled String instance for equal text.
        return new String( r ).intern();
    }

    /**
     * String Pool index constants.
     */
    private static class SGS {
        public static final int s0 = 0;
        public static final int s1 = 1;
        public static final int s2 = 2;
        private SGS() {
            // should not instantiated
        }
    }
}
