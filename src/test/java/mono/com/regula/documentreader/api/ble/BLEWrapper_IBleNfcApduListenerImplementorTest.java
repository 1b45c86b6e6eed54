package mono.com.regula.documentreader.api.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mono.android.Runtime;
import mono.android.TypeManager;

public class BLEWrapper_IBleNfcApduListenerImplementorTest {

    @Test
    public void peerRegistersAndActivatesItself() {
        BLEWrapper_IBleNfcApduListenerImplementor peer = new BLEWrapper_IBleNfcApduListenerImplementor();
        BLEWrapper_IBleNfcApduListenerImplementor subclassPeer = new BLEWrapper_IBleNfcApduListenerImplementor() { };

        Runtime.Registration registration = Runtime.registrations.stream()
                .filter(r -> r.javaClass == BLEWrapper_IBleNfcApduListenerImplementor.class).findFirst().get();
        assertEquals(BLEWrapper_IBleNfcApduListenerImplementor.__md_methods, registration.methods);
        assertTrue(TypeManager.activations.stream()
                .anyMatch(a -> a.instance == peer && a.typeName.equals(registration.managedTypeName)));
        assertTrue(TypeManager.activations.stream().noneMatch(a -> a.instance == subclassPeer));
    }

    @Test
    public void listenerCallReachesItsManagedHandler() {
        BLEWrapper_IBleNfcApduListenerImplementor peer = new BLEWrapper_IBleNfcApduListenerImplementor();
        peer.onResponseApduAvailable(new byte[]{0x6F, 0x10, (byte) 0x90, 0x00});

        Runtime.Call call = Runtime.calls.stream().filter(c -> c.peer == peer).findFirst().get();
        assertEquals("GetOnResponseApduAvailable_arrayBHandler", call.handler);
        assertArrayEquals(new Object[]{new byte[]{0x6F, 0x10, (byte) 0x90, 0x00}}, call.args);
    }
}
