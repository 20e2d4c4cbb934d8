/*
 * Holds one static flag, debugMode, which is false until code sets it.
 */
package unnamed;

public class AppConfig {

    public static boolean debugMode;
}
