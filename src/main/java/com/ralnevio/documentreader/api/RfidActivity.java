package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The chip screen: waits for an ISO-DEP tag in NFC reader mode, reads it through readRFID and hands
 * every result to the startRFIDReader caller through notifyClient. It closes when the reading ends,
 * on the "finishActivity" broadcast, and on back, which reports action 2.
 */
public class RfidActivity extends Activity implements NfcAdapter.ReaderCallback {
    private NfcAdapter nfcAdapter;
    private TextView status;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_activity_rfid);
        status = findViewById(R.id.rfidStatus);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without NFC the screen still opens, and only back or the broadcast closes it.
        status.setText(nfcAdapter != null ? R.string.reg_rfid_place_chip : R.string.reg_rfid_no_nfc);
        // The broadcast is sent to this app's package only.
        IntentFilter filter = new IntentFilter("finishActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Reader mode runs only while resumed. Skipping the NDEF check sends the tag straight
            // to onTagDiscovered.
            nfcAdapter.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    @Override
    protected void onPause() {
        if (nfcAdapter != null) {
            // Disabled before super.onPause, while the activity is still in the foreground.
            nfcAdapter.disableReaderMode(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reported before super.onBackPressed finishes the screen.
        DocumentReader.Instance().notifyClient(2, null);
        super.onBackPressed();
    }

    /**
     * Called on an NFC thread; a tag without ISO-DEP is ignored and the screen keeps waiting.
     */
    @Override
    public void onTagDiscovered(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return;
        }
        // The callback runs on an NFC thread, so the view update and readRFID are moved to the
        // main thread.
        runOnUiThread(() -> {
            status.setText(R.string.reg_rfid_reading);
            DocumentReader.Instance().readRFID(isoDep, (action, results, error) -> {
                DocumentReader.Instance().notifyClient(action, results, error);
                // Other actions are progress reports; the screen keeps waiting.
                if (action == 1 || action == 2 || action == 3) {
                    finish();
                }
            });
        });
    }
}
