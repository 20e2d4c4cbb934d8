package unnamed;

/**
 * One request made through EventBus. The response text is set once the server has answered; it
 * stays null for a request that failed.
 */
public class Event {

    String response;

    public String getResponse() {
        return response;
    }
}
