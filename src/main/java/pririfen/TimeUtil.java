/*
 * Spins, yielding on each pass, until at least ms milliseconds of wall-clock time have passed.
 */
package pririfen;

public class TimeUtil {

    public static final void busyWait(long ms) {
        long waitStartTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - waitStartTime < ms) {
            Thread.yield();
        }        
    }
}
