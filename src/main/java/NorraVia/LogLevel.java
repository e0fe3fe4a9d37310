/*
 * Log.write prefixes each line with the level's name, as in "INFO: ".
 */
package NorraVia;

public enum LogLevel {
    INFO
}
