// Stand-in for the ads SDK's initialisation-complete listener.
package m2;

public interface c_2 {
    void a(InitializationResult status);
}
