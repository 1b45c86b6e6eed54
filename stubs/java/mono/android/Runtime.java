// Stand-in for the Xamarin.Android runtime's Java side (mono.android.Runtime): the real one binds a peer's
// native methods to managed code; this one records each registration and binds each n_ method listed in
// __md_methods (stubs/native/mono-android.c) to a stand-in of the managed side that records each call under the
// handler named in the entry ("n_name:signature:Handler:Type, Assembly").
package mono.android;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Runtime {

    static {
        // A library loads into one class loader only, and Robolectric runs tests in loaders of its own: each loader
        // of this class loads its own copy of libmono-android.so from java.library.path.
        try {
            String name = System.mapLibraryName("mono-android");
            Path copy = Files.createTempFile("", name);
            copy.toFile().deleteOnExit();
            for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
                if (Files.isRegularFile(Paths.get(dir, name))) {
                    Files.copy(Paths.get(dir, name), copy, StandardCopyOption.REPLACE_EXISTING);
                    break;
                }
            }
            System.load(copy.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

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

    public static class Call {
        public final String handler;
        public final Object peer;
        public final Object[] args;

        Call(String handler, Object peer, Object[] args) {
            this.handler = handler;
            this.peer = peer;
            this.args = args;
        }
    }

    public static final List<Registration> registrations = new ArrayList<>();
    public static final List<Call> calls = new ArrayList<>();
    private static final Map<List<Object>, String> handlers = new HashMap<>();

    public static synchronized void register(String managedTypeName, Class<?> javaClass, String methods) {
        registrations.add(new Registration(managedTypeName, javaClass, methods));
        for (String entry : methods.split("\n")) {
            String[] fields = entry.split(":");
            if (fields.length > 2) {
                handlers.put(List.of(javaClass, fields[1]), fields[2]);
                bind(javaClass, fields[0], fields[1]);
            }
        }
    }

    private static native void bind(Class<?> peer, String name, String signature);

    /**
     * The managed side of a bound n_ method: records the call under the handler that the peer's class, or the
     * nearest superclass that registered one, lists for the signature.
     */
    static synchronized void call(Object peer, String signature, Object[] args) {
        String handler = null;
        for (Class<?> c = peer.getClass(); handler == null; c = c.getSuperclass()) {
            handler = handlers.get(List.of(c, signature));
        }
        calls.add(new Call(handler, peer, args));
    }
}
