package sampling;

/**
 * Screenshot settings from the init "exception" object.
 */
public class SampleConfig {
    /**
     * Unset fields stay 0, which leaves screenshots off.
     */
    public int enable;      // non-zero: on
    public int interval;    // seconds between shots
    public float threshold; // memory use in percent
}
