// Stand-in for the ads SDK's ad error (an ad failed to show), carrying a message.
package g2;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
