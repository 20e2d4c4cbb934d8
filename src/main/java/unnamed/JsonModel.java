package unnamed;

/**
 * A model the ad library builds from JSON text.
 */
public abstract class JsonModel {

    public abstract Object parse(String jsonStr);
}
