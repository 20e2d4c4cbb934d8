package unnamed;

import com.tools.filexplorer.greenfile.ExecutorHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form parameters to a server off the main thread and calls the helper's listener back on
 * the main thread: onEventStarted, then onEventFinished with the response text, or onEventFailed.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(final String url, final String params, final EventHelper helper) {
        final Event event = new Event();
        helper.post(new Runnable() {
            @Override
            public void run() {
                helper.listener.onEventStarted(event);
            }
        });

        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    event.response = request(url, params);
                    helper.post(new Runnable() {
                        @Override
                        public void run() {
                            helper.listener.onEventFinished(event);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    helper.post(new Runnable() {
                        @Override
                        public void run() {
                            helper.listener.onEventFailed(event);
                        }
                    });
                }
            }
        });
    }

    /**
     * After this the helper's listener is called no more and the Runnables posted through it do
     * not run.
     */
    public void unregister(EventHelper helper) {
        helper.unregister();
    }

    private static String request(String url, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = connection.getOutputStream();
            out.write((params == null ? "" : params).getBytes("UTF-8"));
            out.close();

            // getInputStream throws for an error status, which makes the request fail.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
