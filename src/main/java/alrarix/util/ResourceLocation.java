package alrarix.util;

import java.net.URL;

public class ResourceLocation {
	  private static final String[] strings = 
      {
	    xorToString(xorToChars("")),
	    xorToString(xorToChars(""))
	  };
    /**
     * 클래스 전체 명칭을 자원위치 경로로 바꿉니다.
     * @param longName : 클래스 전체 명칭
     * @return 자원위치 경로명
     */
    private static String classFullNameToResourcePath(String longName) {

        String resourceName = longName;
        
        resourceName = resourceName.replace('.' , '/').trim();

        resourceName = resourceName + strings[0];

        return resourceName;
    }

    /**
     * 자원위치를 나타내주는 URL을 리턴한다.<p/>
     * @param clazz : 해당 클래스
     * @return 자원위치 URL
     */
    public static String getResourceURL(Class clazz) {
        String result = null;

        ClassLoader cl = clazz.getClassLoader(); //경로의 클래스를 로딩하고 있는 클레스 로더
        
        if (cl != null) {
            result = getResourceURL(cl, clazz.getName(), true);
        }
        else {
            result = strings[1];
        }
        return result;

    }

    /**
     * 경로명에 해당하는 자원위치를 나타내주는 URL 리턴
     * @param cl : 클래스 로더
     * @param resoucePath : 자원위치 경로명
     * @param isClassName boolean Flag : 클래스 전체명칭 여부
     * @return 자원위치 URL
     */
    public static String getResourceURL(ClassLoader cl, String resoucePath, boolean isClassName) {
        String result = null;

        if (isClassName) {
            resoucePath = classFullNameToResourcePath(resoucePath);
        }
        else if (resoucePath.startsWith("")) {
            resoucePath = resoucePath.trim().substring(0);
        }
        else {
            resoucePath = resoucePath.trim();
        }
        URL url = cl.getResource(resoucePath);

        if (url == null) {
            return null;
        }

        result = url.getFile();

        return result;
    }

    /**
     * 클래스의 클래스 로더와 URL을 적음
     * @param clazz Class
     * @return String
     */
    public static String getClassLoaderInfo(Class clazz) {
        ClassLoader cl = clazz.getClassLoader();


        String info = "" + cl.toString() + "" + ResourceLocation.getResourceURL(clazz);
        return info;
    }

    public static void main(String[] args) {
    }
    
     private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 107;
        return chars;
    }
    private static String xorToString(char[] chars) {
        int max = chars.length;
        int i = 0;
        while(max > i)
        {
        chars[i] ^= (i % 5) == 0 ? 91 :
                    ((i % 5) == 1 ? 40 :
                     ((i % 5) == 2 ? 124 : ((i % 5) == 3 ? 33 : 107)));
         i++;
        }
        return new String(chars).intern();
    }
}
