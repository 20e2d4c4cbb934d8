package unnamed;

/**
 * One request made through EventBus. The response text is set once the server has answered; it
 * stays null for a request that failed.
 */
public class Event {

    final String url;
    final String params;
    String response;

    Event(String url, String params) {
        this.url = url;
        this.params = params;
    }

    public String getResponse() {
        return response;
    }
}
