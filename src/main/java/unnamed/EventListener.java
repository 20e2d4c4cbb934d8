package unnamed;

/**
 * Told about a request made through EventBus, always on the main thread: started, then finished
 * or failed.
 */
public interface EventListener {

    void onEventStarted(Event event);

    void onEventFinished(Event event);

    void onEventFailed(Event event);
}
