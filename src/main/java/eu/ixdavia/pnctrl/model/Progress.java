package eu.ixdavia.pnctrl.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress of an operation. Methods are thread-safe.
 */
public final class Progress {
    /**
     * Registry shared by all jobs. Every access locks on the map, and publishing again under the
     * same job name replaces the earlier entry.
     */
    private static Map<String,Progress> map = new HashMap<>();
    
    public static final int INDETERMINATE = -1;
    
    public static void publish(String jobName, Progress progress) {
        synchronized(map) {
            map.put(jobName, progress);
        }
    }
    
    /**
     * Returns null if nothing has been published under this name.
     */
    public static Progress getJobProgress(String jobName) {
        Progress progress = null;
        synchronized(map) {
            progress = map.get(jobName);
        }
        return progress;
    }
    
    private final String stateDescription;
    private final int donePercent;
    private final int remainingSeconds;
    
    public Progress(String stateDescription) {
        this.stateDescription = stateDescription;
        donePercent = INDETERMINATE;
        remainingSeconds = INDETERMINATE;
    }
    
    public Progress(String stateDescription, int donePercent, int remainingSeconds) {
        this.stateDescription = stateDescription;
        this.donePercent = donePercent;
        this.remainingSeconds = remainingSeconds;
    }

    /**
     * Identifies state.
     * @return human-readable text of current operation.
     */
    public String getStateDescription() {
        return stateDescription;
    }

    /**
     * Identifies the current progress. 
     * @return  Number in range 0..100 (integer percentage) of done work or -1 if indefinite.
     */
    public int getDonePercent() {
        return donePercent;
    }

    /**
     * Get estimated number of seconds remaining for job completion.
     * @return Seconds remaining or -1 if indefinite.
     */
    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so this is a shortcut for the same instance.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof Progress) {
            Progress other = (Progress) obj;
            return stateDescription.equals(other.stateDescription) && donePercent == other.donePercent &&
                    remainingSeconds == other.remainingSeconds;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so objects that are equal hash alike.
        int hc;
        hc = stateDescription.hashCode();
        hc = 32 * hc + donePercent;
        hc = 32 * hc + remainingSeconds;
        return hc;
    }
    
    
}
