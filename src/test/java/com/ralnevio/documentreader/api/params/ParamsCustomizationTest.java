/*
 * Tests the customization settings held by the shared DocumentReader singleton. An editor obtained
 * from edit() stages values, and they reach the settings only when apply or applyImmediately is
 * called. applyImmediately also sends a broadcast, and by the time it arrives the new values are
 * already readable. Both tests change the same singleton, so an after-hook resets each value they
 * touch.
 */
package com.ralnevio.documentreader.api.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralnevio.documentreader.api.DocumentReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ParamsCustomizationTest {

    @After
    public void restoreDefaults() {
        // DocumentReader.Instance() lives across tests, so every value either test changes is put
        // back: statuses to null, frame line length to 25 and the help animation off.
        DocumentReader.Instance().customization().edit().setStatus(null).setResultStatus(null)
                .setCameraFrameLineLength(25).setShowHelpAnimation(false).apply();
    }

    @Test
    public void editorChangesNothingUntilApplied() {
        ParamsCustomization customization = DocumentReader.Instance().customization();
        ParamsCustomization.CustomizationEditor editor = customization.edit()
                .setStatus("Hold still")
                .setCameraFrameLineLength(50)
                .setShowHelpAnimation(true);
        // Setters on the editor only stage values, so the settings still show the old status until
        // apply runs.
        assertNotEquals("Hold still", customization.getStatus());

        editor.apply();
        assertEquals("Hold still", customization.getStatus());
        assertEquals(Integer.valueOf(50), customization.getCameraFrameLineLength());
        assertEquals(true, customization.isShowHelpAnimation());
    }

    @Test
    public void applyImmediatelyBroadcastsAfterApplying() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The entry records the intent's package together with the result status read at
                // delivery time, so one assertion shows both that the intent was aimed at this app
                // and that "Done" was already applied when it arrived.
                seen.add(intent.getPackage() + ":" + DocumentReader.Instance().customization().getResultStatus());
            }
        };
        // The broadcast action is the canonical name of ParamsCustomization, and the receiver is
        // not exported.
        context.registerReceiver(receiver, new IntentFilter(ParamsCustomization.class.getCanonicalName()),
                Context.RECEIVER_NOT_EXPORTED);

        DocumentReader.Instance().customization().edit().setResultStatus("Done").applyImmediately(context);
        // Broadcasts are delivered on the main looper, so idling it runs the queued delivery
        // before the assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast arrives, aimed at this package and carrying the applied value.
        assertEquals(List.of(context.getPackageName() + ":Done"), seen);
        context.unregisterReceiver(receiver);
    }
}
