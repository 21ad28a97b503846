// Stand-in for the ads SDK's initialisation status handed to the init listener.
package m2;

public class InitializationResult {
}
