package unnamed;

/**
 * Where an ad came from. The ad library hands it in with the AdRecord; the ad page closes it when
 * it finishes.
 */
public interface AdSource {

    void close();
}
