// Stand-in for the Xamarin.Android runtime's Java side (mono.android.Runtime): the real one binds a peer's
// native methods to managed code; this one records each registration.
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class Runtime {

    public static class Registration {
        public final String managedTypeName;
        public final Class<?> javaClass;
        public final String methods;

        Registration(String managedTypeName, Class<?> javaClass, String methods) {
            this.managedTypeName = managedTypeName;
            this.javaClass = javaClass;
            this.methods = methods;
        }
    }

    public static final List<Registration> registrations = new ArrayList<>();

    public static synchronized void register(String managedTypeName, Class<?> javaClass, String methods) {
        registrations.add(new Registration(managedTypeName, javaClass, methods));
    }
}
