/*
 * Shows the document image from the shared reader results under a four-corner polygon that the
 * user can move to choose a crop. When the results have no document position, one is seeded that
 * is inset 20% from each edge. About 300 ms after the view is created, the progress bar is hidden
 * and the polygon is sized to the image view. Its corners are the stored position divided by the
 * bitmap-to-view scale, and the bitmap's full outline is used when the shape is invalid.
 * getCroppedPoints then returns the edited corners or shows an error dialog.
 */
package com.ralnevio.documentreader.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.eGraphicFieldType;
import com.ralnevio.documentreader.api.results.Coordinate;
import com.ralnevio.documentreader.api.results.ElementPosition;
import com.ralnevio.documentreader.api.utils.DocReaderBitmap;
import com.ralnevio.documentreader.api.utils.crop.PolygonView;

import java.util.HashMap;
import java.util.Map;

public class CropImageFragment extends Fragment {

    private ImageView sourceImageView;
    private PolygonView polygonView;
    private ProgressBar progressBar;
    private Bitmap original;

    /**
     * Posts the delayed polygon setup on the main thread.
     */
    protected Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Bitmap pixels per view pixel; both stay 1 until updatePolygonView measures the image view.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crop_image_fragment, null);

        init(view);
        // setUpImage uses the views that init looks up, so it has to run second.
        setUpImage();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView drops the handler, so a view made again gets a new one.
        HANDLER = new Handler(Looper.getMainLooper());
        // If onDestroyView runs first, removeCallbacksAndMessages cancels this runnable, so it
        // never touches views of a destroyed layout.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                updatePolygonView();
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HANDLER.removeCallbacksAndMessages(null);
        // After this the field is null until the view is made again, so no posting may happen
        // while the view is destroyed.
        HANDLER = null;
    }

    private void init(View view) {
        sourceImageView = view.findViewById(R.id.sourceImageView);
        polygonView = view.findViewById(R.id.polygonView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void setUpImage() {
        DocReaderBitmap documentImage = DocumentReader.Instance().documentReaderResults.getGraphicFieldByType(eGraphicFieldType.GF_DOCUMENT_IMAGE,
                -1, 0, 6);

        // With no image, original stays null, so updatePolygonView returns early and no polygon
        // appears.
        if (documentImage == null) {
            return;
        }

        original = documentImage.getBitmap();
        if (original == null) {
            return;
        }

        // The default is written into the shared results, so it remains there after this fragment.
        // For a 1000x600 bitmap the corners are left-top (200,120), left-bottom (200,480),
        // right-top (800,120) and right-bottom (800,480).
        if (DocumentReader.Instance().documentReaderResults.documentPosition.size() == 0) {
            ElementPosition position = new ElementPosition();
            position.leftTop = new Coordinate((int) (original.getWidth() * 0.2), (int) (original.getHeight() * 0.2));
            position.leftBottom = new Coordinate((int) (original.getWidth() * 0.2), original.getHeight() - (int) (original.getHeight() * 0.2));
            position.rightTop = new Coordinate(original.getWidth() - (int) (original.getWidth() * 0.2), (int) (original.getHeight() * 0.2));
            position.rightBottom = new Coordinate(original.getWidth() - (int) (original.getWidth() * 0.2), original.getHeight() - (int) (original.getHeight() * 0.2));

            DocumentReader.Instance().documentReaderResults.documentPosition.add(position);
        }

        sourceImageView.setImageBitmap(original);

    }

    private void updatePolygonView() {
        if (getContext() == null) {
            return;
        }

        if (original == null) {
            return;
        }

        // For a 2000-pixel-wide bitmap shown 500 pixels wide, scaleX is 4, so a stored x of 800 is
        // drawn at 200. A view width of zero would give Infinity and put every point at 0.
        scaleX = (float) original.getWidth() / sourceImageView.getWidth();
        scaleY = (float) original.getHeight() / sourceImageView.getHeight();

        // The scale is set first because getEdgePoints and getOutlinePoints divide by it.
        Map<Integer, PointF> pointFMap = getEdgePoints();
        polygonView.setScale(scaleX, scaleY);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.crop_padding);
        // The polygon view extends padding pixels beyond each edge of the image view and is
        // centred over it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sourceImageView.getWidth() + 2 * padding, sourceImageView.getHeight() + 2 * padding);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);
    }

    private Map<Integer, PointF> getEdgePoints() {
        Map<Integer, PointF> pointFMap = null;
        // A position with a missing corner throws inside getContourEdgePoints; the map then stays
        // null and is passed on for validation.
        try {
            if (DocumentReader.Instance().documentReaderResults.documentPosition.size() > 0) {
                pointFMap = getContourEdgePoints(DocumentReader.Instance().documentReaderResults.documentPosition.get(0));
            }
        } catch (NullPointerException e) {
            RegulaLog.e(e);
        }
        return orderedValidEdgePoints(pointFMap);
    }

    private Map<Integer, PointF> getContourEdgePoints(ElementPosition documentPosition) throws NullPointerException {
        float leftTopX = documentPosition.leftTop.x / scaleX;
        float rightTopX = documentPosition.rightTop.x / scaleX;
        float leftBottomX = documentPosition.leftBottom.x / scaleX;
        float rightBottomX = documentPosition.rightBottom.x / scaleX;
        float leftTopY = documentPosition.leftTop.y / scaleY;
        float rightTopY = documentPosition.rightTop.y / scaleY;
        float leftBottomY = documentPosition.leftBottom.y / scaleY;
        float rightBottomY = documentPosition.rightBottom.y / scaleY;

        Map<Integer, PointF> pointFMap = new HashMap<>();
        // Keys 0 to 3 are left-top, right-top, left-bottom and right-bottom, in the same order
        // that getOutlinePoints uses.
        pointFMap.put(0, new PointF(leftTopX, leftTopY));
        pointFMap.put(1, new PointF(rightTopX, rightTopY));
        pointFMap.put(2, new PointF(leftBottomX, leftBottomY));
        pointFMap.put(3, new PointF(rightBottomX, rightBottomY));

        return pointFMap;
    }

    private Map<Integer, PointF> getOutlinePoints(Bitmap bitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();

        outlinePoints.put(0, new PointF(0, 0));
        // The bitmap's corners are scaled to view coordinates, like the contour points.
        outlinePoints.put(1, new PointF(bitmap.getWidth() / scaleX, 0));
        outlinePoints.put(2, new PointF(0, bitmap.getHeight() / scaleY));
        outlinePoints.put(3, new PointF(bitmap.getWidth() / scaleX, bitmap.getHeight() / scaleY));

        return outlinePoints;
    }

    private Map<Integer, PointF> orderedValidEdgePoints(Map<Integer, PointF> pointFMap) {
        // Any map the polygon view rejects is replaced by the whole-bitmap outline in view
        // coordinates.
        if (!polygonView.isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(original);
        }
        return pointFMap;
    }

    /**
     * Returns the polygon view's points as it reports them. Any result other than exactly four
     * points shows the error dialog and returns null.
     */
    public Map<Integer, PointF> getCroppedPoints() {
        Map<Integer, PointF> points = polygonView.getPoints();
        if (isScanPointsValid(points)) {
            return points;
        } else {
            showErrorDialog();
            return null;
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.strOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.strError);
        builder.setMessage("Can't crop the image, change the points");
        builder.show();

    }

    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return points != null && points.size() == 4;
    }

    /**
     * Null until setUpImage finds a bitmap.
     */
    public Bitmap getOriginalBitmap() {
        return original;
    }
}
