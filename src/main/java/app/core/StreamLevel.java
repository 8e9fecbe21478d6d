/*
 * Defines two logging levels, named STDOUT and STDERR, with INFO's severity value; the private
 * constructor allows no others.
 */
package app.core;

import java.util.logging.Level;

public class StreamLevel extends Level {
    public static Level stdOut = new StreamLevel("STDOUT", INFO.intValue());
    public static Level stdErr = new StreamLevel("STDERR", INFO.intValue());

    private StreamLevel(String name, int val) {
        super(name, val);
    }

}
