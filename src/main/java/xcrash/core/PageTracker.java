package xcrash.core;

import org.json.JSONArray;

import java.util.LinkedList;

/**
 * The last activity lifecycle events ("time event class"), sent with reports.
 */
public class PageTracker {
    private static final PageTracker instance = new PageTracker();
    private final LinkedList<String> trail = new LinkedList<>();

    public static PageTracker getInstance() {
        return instance;
    }

    public synchronized void recordActivity(String event, String className) {
        trail.add(System.currentTimeMillis() + " " + event + " " + className);
        // Only the 20 newest entries are kept; the oldest is dropped first.
        if (trail.size() > 20) {
            trail.removeFirst();
        }
    }

    synchronized JSONArray getTrail() {
        // Copied while holding the lock, so a report never iterates while recordActivity adds.
        return new JSONArray(trail);
    }
}
