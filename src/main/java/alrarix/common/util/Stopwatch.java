package alrarix.common.util;

/**
 * Usage:
 * Stopwatch stopwatch = new Stopwatch();
 * stopwatch.start();
 * // code block being timed
 * ...
 * long elapsedTime = stopwatch.stop().getElapsedTime();
 *
 */
public class Stopwatch {

    private long startTime = -1L;
    private long stopTime = -1L;
    private boolean running = false;

    /**
     * Set Start Time
     * 
     * @return this
     */
    public Stopwatch start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
        return this;
    }
    
    /**
     * Set Stop Time
     * 
     * @return this
     */
    public Stopwatch stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
        return this;
    }

    /**
     * Get Elapsed Time
     * 
     * @return (long) elapsed time
     */
    public long getElapsedTime() {
        if (this.startTime == -1) {
            return 0;
        }
        if (this.running) {
            return System.currentTimeMillis() - this.startTime;
        }
        return this.stopTime - this.startTime;
    }
    
    /**
     * Get Start Time
     * 
     * @return (long) startTime
     */
    public long getStartTime() {
        return this.startTime;
    }
    
    /**
     * Get Stop Time
     * 
     * @return (long) stopTime
     */
    public long getStopTime() {
        return this.running? System.currentTimeMillis() : this.stopTime;
    }
    
    /**
     * Reset 
     * 
     * @return this
     */
    public Stopwatch reset() {
        this.startTime = -1;
        this.stopTime = -1;
        this.running = false;
        return this;
    }
    
}
