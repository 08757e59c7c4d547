/*
 * Builds and sends MIME mail messages with file attachments, and manages a tree of dated scratch
 * directories for temporary files. init must run first: it creates the base directory, and exits
 * the JVM if it cannot. Unless a system property turns it off, init also starts a daemon thread
 * that at each midnight UTC passes every base-directory entry to IOUtils.deleteDirectory, except
 * those named for the current and the previous day. getTempDir and getTempFile create their files
 * under the current day's subdirectory. A SendMail instance turns a MailObject into a multipart
 * MimeMessage in its constructor, and send hands that message to the JavaMail transport.
 */
package alrarix.common.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail {
    /**
     * Shared by getTempDir and the cleanup thread, so the directory names that are written and the
     * names that are kept come from the same pattern.
     */
    private static java.text.SimpleDateFormat dateFormat;
    /**
     * Paths are built by plain string concatenation, so this value must end in a separator; the
     * default adds one, but a value given by the system property is used as it stands.
     */
    private static String baseDir;
    private MimeMessage message;
    /**
     * True only when the named system property equals "true" in any case, as Boolean.getBoolean
     * reads it; it picks the value the constructor writes into the mail properties.
     */
    private static boolean sslEnabled;

    /**
     * Decoded once at class load, before the static block runs because it is declared first; code
     * refers to these texts only by index, so reordering the entries changes every use.
     */
    private static final String[] encodedStrings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    static {
        dateFormat = new java.text.SimpleDateFormat(xorDecode(toXorChars("")));
        baseDir = System.getProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")) + File.separator);
        sslEnabled = Boolean.getBoolean(xorDecode(toXorChars("")));
    }


    /** description: creates a dated temporary directory under the base directory
    *   modifiers : public static
    *   object argument : none
    *   return value : java.io.File
    *   possible exceptions : none
    */
    public static File getTempDir() {
        // One Date feeds both the directory name and the log line, so the two always agree.
        Date now = new Date();
        File dir = new File(baseDir + dateFormat.format(now) + File.separator);
        // An existing directory is reused, so every call that falls on the same formatted date
        // shares it.
        if(!dir.exists()) {
            // Returns null instead of throwing when the directory cannot be created; getTempFile
            // checks for this.
            if(!dir.mkdirs()) {
                System.err.println(encodedStrings[14]);
                return null;
            } else {
                System.out.println(encodedStrings[13] + dir.getAbsolutePath() + encodedStrings[12] + now);
            }
        }
        return dir;
    }

    /** description: creates a temporary file in the dated temporary directory
    *   modifiers : public static
    *   object argument : none
    *   return value : java.io.File
    *   possible exceptions : IOException
    */
    public static File getTempFile() throws IOException {
        // A null from getTempDir is passed on as null, not as an exception; createTempFile inserts
        // a unique part between prefix and suffix, so repeated calls do not collide.
        File dir = getTempDir();
        if(dir == null) return null;
        return File.createTempFile(encodedStrings[9], encodedStrings[10], dir);
    }

    /** description: inits temp directory and creates the cleanup thread
    *   modifiers : public static
    *   object argument : none
    *   return value : none
    *   possible exceptions : none
    */
    public static void init() {
        File file = new File(baseDir);
        if(!file.exists()) {
            // Failure here ends the whole JVM with status -1 instead of throwing.
            if(!file.mkdirs()) {
                System.err.println(encodedStrings[15]);
                System.exit(-1);
            } else {
                System.out.println(encodedStrings[13] + file.getAbsolutePath());
            }
        }

        // Cleanup runs when the property is unset or equals "true" ignoring case; any other value
        // turns it off.
        if((System.getProperty(encodedStrings[17]) == null) || Boolean.getBoolean(encodedStrings[17])) {
                // run the cleanup thread that will kill old dirs
            Thread cleanupThread = new Thread() {
                public void run() {
                    while(true) {
                        try {
                            // Sleeps until the next multiple of 86400000 ms since the epoch, which
                            // is midnight UTC: at 01:00 UTC the remainder is 3600000, so the
                            // thread sleeps 82800000 ms.
                            Thread.sleep(86400000 - System.currentTimeMillis() % 86400000);
                            long time = System.currentTimeMillis();
                            // keep1 and keep2 format now and 24 hours earlier; entries matching
                            // either name are kept, and every other entry is passed to
                            // deleteDirectory.
                            long front = time - 86400000;
                            String keep1 = getDateFormat().format(new Date(time));
                            String keep2 = getDateFormat().format(new Date(front));
                            String[] files = (new File(getBaseDir())).list();
                            // list returns null when the base directory is missing or unreadable;
                            // that pass is then skipped.
                            if(files != null) {
                                for(int i = 0, size = files.length; i < size; i++) {
                                    if(!files[i].equals(keep1) && !files[i].equals(keep2)) {
                                        IOUtils.deleteDirectory(getBaseDir() + files[i]);
                                    }
                                }
                            }
                        } catch(Exception e) {
                            // Failures are printed and the loop continues, so one bad pass does
                            // not stop later ones.
                            e.printStackTrace();
                        }
                    }   // while
                }
            };  // thread
            cleanupThread.setName(encodedStrings[16]);
            // A daemon thread, so its endless loop does not keep the JVM alive.
            cleanupThread.setDaemon(true);
            cleanupThread.start();
        }
    }

    public SendMail(MailObject obj) throws MessagingException {
        try {
            Properties props = obj.getMailPros();

            // Without per-message properties the JVM-wide system properties are used, so the put
            // below then changes them for the whole process.
            if(props == null) {
                props = System.getProperties();
            }

            // The value chosen by sslEnabled is stored under one fixed key for every message.
            props.put(encodedStrings[20], 
                sslEnabled ? encodedStrings[21] : encodedStrings[18]);

            // The session gets no authenticator.
            message = new MimeMessage(Session.getInstance(props, null));
            message.setSentDate(new java.util.Date());
            message.setFrom(obj.getFrom());
            message.setSubject(obj.getSubject());
            message.setRecipients(Message.RecipientType.TO, obj.getRecipient(MailObject.RecipientTypeTO));
            message.setRecipients(Message.RecipientType.CC, obj.getRecipient(MailObject.RecipientTypeCC));
            message.setRecipients(Message.RecipientType.BCC, obj.getRecipient(MailObject.RecipientTypeBCC));

            MimeBodyPart mbp = null;

            Multipart mp = new MimeMultipart();
            mbp = new MimeBodyPart();

            // An HTML body gets an explicit content type built from a prefix plus
            // MailObject.CHARSET; plain text uses setText with the same charset.
            if(obj.IsHTMLMessage()) {
                mbp.setContent(obj.getMessage(), encodedStrings[19] + MailObject.CHARSET);
            } else {
                mbp.setText(obj.getMessage(), MailObject.CHARSET);
            }
            // The body is always the first part; attachments follow in iterator order.
            mp.addBodyPart(mbp);

            // add attachment file
            Iterator it = obj.getFile();
            mbp = null;
            FileDataSource fds = null;
            DataHandler dh = null;

            // Each entry maps the name shown to the recipient (the key, encoded through
            // encodeText2) to the path of the file that is read (the value); both are cast to
            // String, so other types throw ClassCastException.
            for(Map.Entry pairs = null; it.hasNext(); ) {
                pairs = (Map.Entry) it.next();
                mbp = new MimeBodyPart();
                fds = new FileDataSource((String)pairs.getValue());
                dh = new DataHandler(fds);
                mbp.setDataHandler(dh);
                mbp.setFileName(MailObject.encodeText2(
                    (String)pairs.getKey(), 
                    null));
                mp.addBodyPart(mbp);
            }

            // add attachment file end
            message.setContent(mp);

        } catch(MessagingException me) {
            // Printed and then rethrown unchanged, so callers still get the original exception.
            me.printStackTrace();
            throw me;
        }
    }

    /** description: sends the message
    *   modifiers : public
    *   object argument : none
    *   return value : void
    *   possible exceptions : javax.mail.MessagingException
    */
    public void send() throws MessagingException {
        try {
            Transport.send(message);
        } catch(MessagingException e) {
            // The new exception carries only a message: the cause's message if there is a cause,
            // otherwise a fixed prefix plus the original message; the original exception is not
            // chained.
            Throwable cause = e.getCause();
            if(cause != null) {
                throw new MessagingException(cause.getMessage());
            } else {
                throw new MessagingException(encodedStrings[11] + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String[] senders = { encodedStrings[5], encodedStrings[8] };
        String[] recipients = { encodedStrings[6] };
        String alias = encodedStrings[3];
        String aliasName = encodedStrings[1];


        // Builds a sample message from the sender alias to that same address, with one attachment
        // and one mail property, then sends it.
        MailObject msg = new MailObject();
        msg.setSubject(encodedStrings[0]);
        msg.setFrom(new MailAddress(alias, aliasName));
        msg.setMessage(encodedStrings[0]);

        Properties props = new Properties();
        props.put(encodedStrings[2], encodedStrings[4]);
        msg.setMailProps(props);

        msg.addRecipient(1, new MailAddress(alias, aliasName));
        msg.addFile(encodedStrings[0], encodedStrings[7]);

        (new SendMail(msg)).send();

    }

    /**
     * Package-level accessors used by the cleanup thread.
     */
    static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
    static String getBaseDir() {
        return baseDir;
    }

    /**
     * Only one-character strings get this extra XOR with 0x11 before xorDecode; longer strings
     * pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] c    = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x11;
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by its position mod 5 (0x20, 0x68, 0x01, 0x28,
     * 0x11), so a one-char string ends up XORed with 0x31 in total; the result is interned, so
     * equal texts share one instance.
     */
    private static String xorDecode(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
            case 0 : encoded[i] ^= 0x20; break;
            case 1 : encoded[i] ^= 0x68; break;
            case 2 : encoded[i] ^= 0x1; break;
            case 3 : encoded[i] ^= 0x28; break;
            default : encoded[i] ^= 0x11;
            }   // switch
        }   // for
        return (new String(encoded)).intern();
    }
}
