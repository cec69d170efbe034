/*
 * Lifecycle contract for one load: start, pause, clear and status queries.
 */
package app.request;

public interface Request {
    void begin();

    void clear();

    boolean isComplete();

    boolean isFailed();

    boolean isRunning();

    void pause();
}
