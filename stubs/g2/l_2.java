// Stand-in for the ads SDK's load error, carrying a message.
package g2;

public class l_2 {
    private final String message;

    public l_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
