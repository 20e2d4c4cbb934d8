package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Ties one screen, dialog or fragment to EventBus. Its listener and the Runnables posted through it
 * run on the main thread until EventBus.unregister is called for it; after that nothing more runs.
 */
public class EventHelper {

    final EventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean registered = true;

    public EventHelper(EventListener listener) {
        this.listener = listener;
    }

    public void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (registered) {
                    runnable.run();
                }
            }
        });
    }

    void unregister() {
        registered = false;
        handler.removeCallbacksAndMessages(null);
    }
}
