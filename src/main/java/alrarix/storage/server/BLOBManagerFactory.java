/*
 * Keeps one process-wide IBLOBManager. At class load the static block reads a system property
 * (with a default class name) and passes it to setBLOBManager(String), which only loads that
 * class. getBLOBManager falls back to BLOBManager.getInstance() whenever no manager has been set.
 */
package alrarix.storage.server;

/**
 * BLOB Manager를 제공하는 팩토리
 */
public class BLOBManagerFactory {
	
	private static IBLOBManager m_iBLOBManager = null;

  /**
   * Declared before the static block so the messages exist when it runs.
   */
  private static final String messages[] = {
          decodeString(toCharBuffer("돥鸙뺣뗣젦慴翏翁乳謧")),
          decodeString(toCharBuffer("돧鸙뺡뗾젵慰翄乤謊")),
          decodeString(toCharBuffer("돪鸈뺣뗆젥慨翍乧謋")),
          decodeString(toCharBuffer("돽鸕뺥뗷젴慱翐乴謜"))
  };
	
	static {
		setBLOBManager(System.getProperty(decodeString(toCharBuffer("드ꨩݧ큣勯")),decodeString(toCharBuffer("드ꨩݖ큜勴"))));
	}
	
	public static void setBLOBManager(IBLOBManager iBLOBManager) {
		m_iBLOBManager = iBLOBManager;
	}

	/**
	 * 지정한 클래스 이름에 따라 BLOB 탑재 
	 */
	public static IBLOBManager setBLOBManager(String blobAgent) {
		try {
			System.out.println(messages[1] + blobAgent);
			// 해당 blob 클래스 탑재	
			Class.forName(blobAgent);
			System.out.println(" " + getBLOBManager().getBLOBName() + messages[3]);

		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(System.out);
			// getBLOBManager here installs the default manager if none was set, so the message
			// still has a name.
			System.out.println(messages[2] + getBLOBManager().getBLOBName());
		}
		return m_iBLOBManager;
	}

	/**
	 * 현재 사용하고 있는 BLOB Manager 리턴 (없으면 기본 BLOBManager 설정)
	 */
	public static IBLOBManager getBLOBManager() {
		// Lazy fallback: the first caller that finds no manager installs BLOBManager's instance.
		if (m_iBLOBManager == null)
		{
			System.out.println(messages[0]);
			setBLOBManager(BLOBManager.getInstance());
		}
		return m_iBLOBManager;
	}
  private static char[]  toCharBuffer(String aEncodedString)
  {
    char[] chars = aEncodedString.toCharArray();
    if(chars.length==1) chars[0] ^= (char)(0x44);
    return chars;
  }
  private static String decodeString(char[] aCharBuffer)
  {
    int j= 0;
    int nLen=0;
    for(j=0, nLen=aCharBuffer.length; nLen>j; j++)
    {
      aCharBuffer[j] = (char)((int)aCharBuffer[j] ^ (int)((j%5==0)?0x67:(j%5==1)?0x56:(j%5==2)?0x73:(j%5==3)?0x59:0x44));
    }
    return new String(aCharBuffer).intern();
  }
}
