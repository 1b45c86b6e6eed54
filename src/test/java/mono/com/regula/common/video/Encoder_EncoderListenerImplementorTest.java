package mono.com.regula.common.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevio.common.video.Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;

import mono.android.Runtime;
import mono.android.TypeManager;

@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void peerGetsTheEncodersFinishedCall() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(384, 384, (in, out) -> out.put(in)));
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video/s1.mp4").getPath();
        Encoder_EncoderListenerImplementor peer = new Encoder_EncoderListenerImplementor();
        Encoder encoder = new Encoder(path, 16, 16, peer);
        encoder.encodeFrame(new byte[384]);
        encoder.finish();
        long end = System.currentTimeMillis() + 20000;
        while (Runtime.calls.stream().noneMatch(c -> c.peer == peer) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Runtime.Call call = Runtime.calls.stream().filter(c -> c.peer == peer).findFirst().get();
        assertEquals("GetVideoEncodingFinished_ILjava_lang_String_Handler", call.handler);
        assertArrayEquals(new Object[]{1, path}, call.args);
    }
}
