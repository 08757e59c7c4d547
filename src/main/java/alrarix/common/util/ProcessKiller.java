/*
 * Thread that sleeps delayMillis after start, then destroys the given process, sets destroyed and
 * prints a fixed message. An interrupt during the sleep ends run without touching the process, so
 * isDestroyed reports whether the delay ran out.
 */
package alrarix.common.util;

class ProcessKiller extends Thread {
    private Process process = null;
    private boolean destroyed = false;
    private int delayMillis;//最大等待时间

    private static final String message = xorDecode(toXorChars(""));

    /**
     * With a null process, run only sleeps and destroyed stays false.
     */
    public ProcessKiller(Process process, int delayMillis) {
        this.process = process;
        this.delayMillis = delayMillis;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void run() {
        try {
            sleep(delayMillis);//等待
            if (process != null) {
                process.destroy();
                destroyed = true;
                System.out.println(message);
            }
        } catch (InterruptedException ignored) {
        }
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84; //xor
        }
        return chars;
    }

    private static String xorDecode(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= (i % 5 == 0 ? 22 : i % 5 == 1 ? 31 : i % 5 == 2 ? 30 : i % 5 == 3 ? 53 : 84); //xor
        }
        return new String(c).intern();
    }
}
