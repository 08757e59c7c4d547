/*
 * An engine that adds nothing, so every behaviour comes from VaccineEngine.
 */
package alrarix.storage.server.vaccine;

public class VirobotEngineForNT_Example extends VaccineEngine{

}
