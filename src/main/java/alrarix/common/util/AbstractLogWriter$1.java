package alrarix.common.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

class AbstractLogWriter$1 extends Thread
{
    final String fileName;
    final AbstractLogWriter writer;
    
    public void run()
    {
        while (true)
        {
            try
            {
                while (true)
                {
                    if (writer.m_LogStream != null)
                    {
                        // Calculate the time period up to Midnight
                        sleep((long) (24 * 60 * 60 * 1000) - (System.currentTimeMillis() % (24 * 60 * 60 * 1000)));
                        PrintWriter old = this.writer.m_LogStream;
                        try
                        {
                            this.writer.m_LogStream = new PrintWriter(new FileOutputStream((this.writer.m_szLogDirectory.trim() + AbstractLogWriter.convertFileName(fileName)), true), true);
                        }
                        catch (FileNotFoundException fnfe)
                        {
                            System.err.println(new Date() + encodedString + fnfe.getMessage());
                            fnfe.printStackTrace();
                        }
                        old.close();
                        old = null;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private static final String encodedString = xorDecode(xorToChars(""));

    private static char[] xorToChars(String str)
    {
      char[] chars = str.toCharArray();
      chars[0] = ((char)(chars[0] ^ (chars.length < 2 ? 's' : 0)));
      return chars;
    }

    private static String xorDecode(char[] array)
    {
      int i = array.length; for (int j = 0; i > j; j++) {
        array[j] = ((char)(array[j] ^ (
          j % 5 == 0 ? 'g' : 
          j % 5 == 1 ? 7 : 
          j % 5 == 2 ? 'o' : 
          j % 5 == 3 ? 'n' : 
          's')));
      }
      return new
        String(array).intern();
    }

    AbstractLogWriter$1(AbstractLogWriter writer, String fileName) {this.writer = writer;this.fileName = fileName;
  }
}
