/*
 * Empty interface extending Remote, so implementing types are RMI remote types without added
 * methods.
 */
package alrarix.common.util;

import java.rmi.Remote;

public interface RIRemoteObject extends Remote {
    // marker interface
}
