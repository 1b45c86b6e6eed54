// Stand-in for the Xamarin.Android runtime's Java side (mono.android.TypeManager): the real one creates the
// managed object behind a Java peer; this one records each activation.
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class TypeManager {

    public static class Activation {
        public final String typeName;
        public final String signature;
        public final Object instance;
        public final Object[] args;

        Activation(String typeName, String signature, Object instance, Object[] args) {
            this.typeName = typeName;
            this.signature = signature;
            this.instance = instance;
            this.args = args;
        }
    }

    public static final List<Activation> activations = new ArrayList<>();

    public static synchronized void Activate(String typeName, String signature, Object instance, Object[] args) {
        activations.add(new Activation(typeName, signature, instance, args));
    }
}
