package unnamed;

import com.google.gson.Gson;

/**
 * Fills a class's fields from JSON text.
 */
public final class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
