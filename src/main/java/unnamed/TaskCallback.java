package unnamed;

/**
 * Receives FileService's reports on a file being received. Both methods are called on the
 * service's receiving thread and do nothing here; subclasses call super and add their own work.
 */
public class TaskCallback {

    /**
     * @param name     the name of the file being received
     * @param progress the share of it received so far, 0 to 100
     */
    public void onProgress(String name, int progress) {
    }

    /**
     * The file has been written completely.
     */
    public void onFinished() {
    }
}
