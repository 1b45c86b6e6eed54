package mono.com.regula.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mono.android.Runtime;
import mono.android.TypeManager;

public class Encoder_EncoderListenerImplementorTest {

    @Test
    public void peerRegistersAndActivatesItself() {
        Encoder_EncoderListenerImplementor peer = new Encoder_EncoderListenerImplementor();
        Encoder_EncoderListenerImplementor subclassPeer = new Encoder_EncoderListenerImplementor() { };

        Runtime.Registration registration = Runtime.registrations.stream()
                .filter(r -> r.javaClass == Encoder_EncoderListenerImplementor.class).findFirst().get();
        assertEquals(Encoder_EncoderListenerImplementor.__md_methods, registration.methods);
        assertTrue(TypeManager.activations.stream()
                .anyMatch(a -> a.instance == peer && a.typeName.equals(registration.managedTypeName)));
        assertTrue(TypeManager.activations.stream().noneMatch(a -> a.instance == subclassPeer));
    }
}
