/*
 * Sets three system properties in main, taking both names and values from a string table built
 * when the class loads. printBanner prints three other table entries, two of them followed by the
 * current time in milliseconds and in seconds.
 */
package alrarix.storage.server;

public class ServerBootstrap {
    private static final String[] strings = {xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars(""))};
    public static void main(String[] args) throws Exception {
        System.setProperty(strings[4], strings[6]);
        System.setProperty(strings[3], strings[8]);
        System.setProperty(strings[7], strings[5]);
    }

    public static void printBanner(String[] args) throws Exception {
        System.out.println(strings[2]);
        System.out.println(strings[1] + System.currentTimeMillis());
        System.out.println(strings[0] + (System.currentTimeMillis()/1000));
    }

    /**
     * A one-character string gets an extra XOR before xorToString runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars= str.toCharArray();
        if(chars.length==1){chars[0]^=51;}
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then returns the
     * interned result.
     */
    private static String xorToString(char[] encryptChars){
        for(int i=0,len=encryptChars.length;i<len;i++){
            char v=encryptChars[i];
            int a;
            switch(i%5){
                case 0:a= 88;break;
                case 1:a= 85;break;
                case 2:a= 115;break;
                case 3:a= 59;break;
                default:a= 51;
            }
            encryptChars[i]=(char)(v^a);
        }
        return new String(encryptChars).intern();
    }
}
