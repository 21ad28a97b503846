// Stand-in for the ads SDK's request configuration: holds the test device ids.
package g2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class s_2 {
    private final List<String> testDeviceIds;

    s_2(List<String> testDeviceIds) {
        this.testDeviceIds = Collections.unmodifiableList(new ArrayList<>(testDeviceIds));
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public static class a_2 {
        private List<String> testDeviceIds = new ArrayList<>();

        public a_2 b(List<String> ids) {
            testDeviceIds = ids == null ? new ArrayList<>() : ids;
            return this;
        }

        public s_2 a() {
            return new s_2(testDeviceIds);
        }
    }
}
