package alrarix.blues.orb;

/**
 * Serves the commands arriving on one connection.
 */
public interface CommandHandler {
    void serve() throws Exception;

}
