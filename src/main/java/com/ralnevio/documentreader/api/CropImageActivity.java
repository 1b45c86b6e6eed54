package com.ralnevio.documentreader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.Coordinate;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.ElementPosition;
import com.ralnevio.documentreader.api.utils.crop.PolygonView;

import java.util.Map;

/**
 * The manual crop screen over the latest results' page. Done recognises the page again with the
 * chosen corners as processParams().documentPosition, taken out again once that recognition ends;
 * both done and cancel report to the completion that DocumentReader registered when it opened
 * this screen.
 */
public class CropImageActivity extends FragmentActivity {

    private CropImageFragment fragment;

    /**
     * Closes the screen on the "finishActivity" broadcast. It is registered in onCreate and
     * unregistered in onDestroy, so it stays live for the whole activity lifetime.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        fragment = new CropImageFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.cropFragmentContainer, fragment).commit();

        findViewById(R.id.cropDoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recognizeCropped();
            }
        });
        findViewById(R.id.cropCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 2 with no results is the cancel report to the completion DocumentReader
                // registered.
                DocumentReader.Instance().notifyClient(2, null);
                finish();
            }
        });

        // DocumentReader sends "finishActivity" to this app's package only.
        IntentFilter filter = new IntentFilter("finishActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void recognizeCropped() {
        Map<Integer, PointF> points = fragment.getCroppedPoints();
        if (points == null) {
            // The fragment has shown its error dialog.
            return;
        }
        PolygonView polygonView = fragment.requireView().findViewById(R.id.polygonView);
        ElementPosition position = new ElementPosition();
        // Keys 0 to 3 are taken as leftTop, rightTop, leftBottom, rightBottom. toBitmap maps each
        // view point into the bitmap's pixel space, which the core expects.
        position.leftTop = coordinate(polygonView.toBitmap(points.get(0)));
        position.rightTop = coordinate(polygonView.toBitmap(points.get(1)));
        position.leftBottom = coordinate(polygonView.toBitmap(points.get(2)));
        position.rightBottom = coordinate(polygonView.toBitmap(points.get(3)));
        // With a position set, getCoreJson sends it as docPosition and leaves manualCrop out.
        DocumentReader.Instance().processParams().documentPosition = position;
        DocumentReader.Instance().recognizeImage(fragment.getOriginalBitmap(), new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                // Only actions 1, 2 and 3 end a recognition. Any other action is passed on while
                // the screen stays open and the position stays set.
                boolean ended = action == 1 || action == 2 || action == 3;
                if (ended) {
                    // The corners belong to this page only: later recognitions get the whole page.
                    DocumentReader.Instance().processParams().documentPosition = null;
                }
                DocumentReader.Instance().notifyClient(action, results, error);
                if (ended) {
                    finish();
                }
            }
        });
    }

    private static Coordinate coordinate(PointF point) {
        // Rounds to the nearest pixel, for example 10.5 to 11 and 10.4 to 10.
        return new Coordinate(Math.round(point.x), Math.round(point.y));
    }
}
