// Stand-in for the native recognition core (outside code: a native engine that CoreWrapper reaches
// by reflection). It refuses every licence. Image commands answer from the pixels and params they
// are given: each page comes back as graphic field 207 (light 6) and, unless manual crop is asked
// for, a document position, in the container format that DocReaderResultsJsonParser reads. It
// recognises no text. With multipageProcessing on, a document has two pages: the first page's result
// asks for one more, and the page after startNewPage (page index 1) comes back with both pages.
package com.ralnevio.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeWrapper {
    private static final int INIT = 12100;
    private static final int FRAME = 12101;
    private static final int IMAGE = 12104;
    private static final int NEW_SESSION = 12105;
    private static final int NEW_PAGE = 12106;
    private static final int DEINIT = 12107;
    private static final int DATABASE_CHECK = 12109;
    private static final int TYPE_ARGB = 254;
    private static final int TYPE_NV21 = ImageFormat.NV21;
    private static final int TYPE_YUV_420_888 = ImageFormat.YUV_420_888;

    private static NativeWrapper instance;

    public final List<PKDCertificate> pkdCertificates = new ArrayList<>();
    private boolean logs;
    private Object sender;
    private int pageIndex;
    private JSONArray earlierPages = new JSONArray();
    private JSONArray currentPage = new JSONArray();

    public static NativeWrapper initNativeWrapper() {
        instance = new NativeWrapper();
        return instance;
    }

    public static NativeWrapper getNativeWrapper() {
        return instance;
    }

    public void setEnableLogs(boolean enableLogs) {
        logs = enableLogs;
    }

    public String Process(Context context, int command, byte[] image, String json) throws JSONException {
        log("Process " + command);
        switch (command) {
            case INIT:
                int size = image == null ? 0 : image.length;
                return new JSONObject().put("error", "License is not valid (" + size + " bytes refused)").toString();
            case FRAME:
            case IMAGE:
                JSONObject input = object(new JSONObject(json), "imageInputParam");
                ImageResult page = new ImageResult();
                page.imgBytes = image;
                page.width = input == null ? 0 : input.optInt("width");
                page.height = input == null ? 0 : input.optInt("height");
                page.type = input == null ? 0 : input.optInt("type");
                page.light = 6;
                JSONObject processParam = object(new JSONObject(json), "processParam");
                if (processParam == null || !processParam.optBoolean("multipageProcessing")) {
                    return recognize(new ImageResult[]{page}, json);
                }
                page.pageIndex = pageIndex;
                JSONObject result = new JSONObject(recognize(new ImageResult[]{page}, json));
                currentPage = result.getJSONObject("ContainerList").getJSONArray("List");
                JSONArray pages = new JSONArray(earlierPages.toString());
                for (int i = 0; i < currentPage.length(); i++) {
                    pages.put(currentPage.get(i));
                }
                result.getJSONObject("ContainerList").put("List", pages);
                return result.put("morePagesAvailable", pageIndex == 0 ? 1 : 0).toString();
            case NEW_SESSION:
                pageIndex = 0;
                earlierPages = new JSONArray();
                currentPage = new JSONArray();
                return "{}";
            case NEW_PAGE:
                pageIndex++;
                for (int i = 0; i < currentPage.length(); i++) {
                    earlierPages.put(currentPage.get(i));
                }
                currentPage = new JSONArray();
                return "{}";
            case DEINIT:
                sender = null;
                pkdCertificates.clear();
                return "{}";
            case DATABASE_CHECK:
                JSONObject initParam = object(new JSONObject(json), "initParam");
                String path = initParam == null ? null : initParam.optString("applicationPath", null);
                boolean present = path != null && new File(path, "db.dat").isFile();
                return new JSONObject().put("downloadDbJson", !present).toString();
            default:
                return null;
        }
    }

    public String Process(Context context, int command, ImageResult[] images, String json, byte[] image) throws JSONException {
        log("Process " + command + " with " + images.length + " pages");
        return recognize(images, json);
    }

    public String ReadRFID(String json) throws Exception {
        return RfidSession.read(json, sender);
    }

    public void SetSender(Object sender) {
        this.sender = sender;
    }

    public void AddPKDCertificates(PKDCertificate[] certificates) {
        pkdCertificates.addAll(Arrays.asList(certificates));
    }

    public void ClearPKDCertificates() {
        pkdCertificates.clear();
    }

    private String recognize(ImageResult[] images, String json) throws JSONException {
        JSONObject processParam = object(new JSONObject(json), "processParam");
        JSONObject docPosition = processParam == null ? null : processParam.optJSONObject("docPosition");
        // With manual crop asked for, the user places the document, so no position is found.
        boolean manualCrop = processParam != null && processParam.optBoolean("manualCrop");
        JSONArray list = new JSONArray();
        for (ImageResult image : images) {
            Bitmap bitmap = toBitmap(image);
            if (bitmap == null) {
                continue;
            }
            JSONObject position = docPosition != null ? new JSONObject(docPosition.toString())
                    : bounds(bitmap.getWidth(), bitmap.getHeight());
            position.put("page_idx", image.pageIndex);
            if (docPosition != null) {
                bitmap = crop(bitmap, position);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            JSONObject field = new JSONObject()
                    .put("lightIndex", image.light)
                    .put("containerType", 37)
                    .put("value", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            JSONObject group = new JSONObject().put("fieldType", 207).put("valueList", new JSONArray().put(field));
            list.put(new JSONObject().put("result_type", 37).put("light", image.light).put("page_idx", image.pageIndex)
                    .put("Images", new JSONObject().put("fieldList", new JSONArray().put(group))));
            if (!manualCrop) {
                list.put(new JSONObject().put("result_type", 85).put("page_idx", image.pageIndex)
                        .put("DocumentPosition", position));
            }
        }
        return new JSONObject().put("ProcessingFinished", 1)
                .put("ContainerList", new JSONObject().put("List", list)).toString();
    }

    /**
     * Rebuilds the page from its raw pixels: ARGB_8888 bytes as copyPixelsToBuffer gives them, or
     * the luma plane of a camera frame as a grey image. Other formats give null.
     */
    private static Bitmap toBitmap(ImageResult image) {
        int pixels = image.width * image.height;
        if (image.imgBytes == null || pixels <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        if (image.type == TYPE_ARGB && image.imgBytes.length >= pixels * 4) {
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image.imgBytes, 0, pixels * 4));
            return bitmap;
        }
        if ((image.type == TYPE_NV21 || image.type == TYPE_YUV_420_888) && image.imgBytes.length >= pixels) {
            int[] grey = new int[pixels];
            for (int i = 0; i < pixels; i++) {
                int y = image.imgBytes[i] & 0xFF;
                grey[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
            }
            bitmap.setPixels(grey, 0, image.width, 0, 0, image.width, image.height);
            return bitmap;
        }
        return null;
    }

    private static JSONObject bounds(int width, int height) throws JSONException {
        return new JSONObject()
                .put("Width", width).put("Height", height).put("Angle", 0).put("ResultStatus", 1)
                .put("Center", point(width / 2, height / 2))
                .put("LeftTop", point(0, 0)).put("RightTop", point(width, 0))
                .put("LeftBottom", point(0, height)).put("RightBottom", point(width, height));
    }

    private static JSONObject point(int x, int y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }

    /**
     * Cuts the page down to the box around the four corners it was sent.
     */
    private static Bitmap crop(Bitmap bitmap, JSONObject position) {
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = 0, bottom = 0;
        for (String corner : new String[]{"LeftTop", "RightTop", "LeftBottom", "RightBottom"}) {
            JSONObject point = position.optJSONObject(corner);
            if (point == null) {
                return bitmap;
            }
            left = Math.min(left, point.optInt("x"));
            top = Math.min(top, point.optInt("y"));
            right = Math.max(right, point.optInt("x"));
            bottom = Math.max(bottom, point.optInt("y"));
        }
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        right = Math.min(right, bitmap.getWidth());
        bottom = Math.min(bottom, bitmap.getHeight());
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * The API sends nested params as JSON text inside the request; both forms are read.
     */
    private static JSONObject object(JSONObject parent, String key) throws JSONException {
        Object value = parent.opt(key);
        if (value instanceof String) {
            return new JSONObject((String) value);
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    private void log(String message) {
        if (logs) {
            Log.d("NativeWrapper", message);
        }
    }
}
