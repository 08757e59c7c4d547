/*
 * Constructing a StorageService loads the class, running its static setup; main then returns.
 */
package alrarix.storage.server;

public class StorageServiceMain {
    public static void main(String[] args) throws  Exception{
        new StorageService();
    }
}
