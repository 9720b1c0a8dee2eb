package enums;

/**
 * The states of a stop watch session. The value is what the session stores.
 */
public enum StopwatchStatus {
    UNKNOWN(0),
    RUNNING(1),
    PAUSED(2),
    ABANDONED(3),
    FINISHED(4);

    private final int value;

    StopwatchStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
