/*
 * Acts as the singleton entry point that sets up a native core wrapper, passes it still images,
 * camera frames and NFC tags, and returns its results to client callbacks. Initialization resolves
 * the storage paths, migrates older database files and creates the CoreWrapper before an InitTask
 * runs. Most later calls check documentReaderIsReady or the presence of the wrapper before they
 * talk to the core. Each init, download, recognition or chip read runs as an AsyncTask held in a
 * static field, so a new request either joins the running task, waits for it, or is skipped.
 * Scanner, RFID and crop screens start as activities only after their completion is stored, and
 * notifyClient drops those callbacks when an ending action arrives. Settings live in mutable
 * ProcessParam, Functionality, customization and RfidScenario objects, which getProcessParams
 * turns into JSON for each core call.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.completions.IRfidReaderRequest;
import com.ralnevio.documentreader.api.completions.IVideoEncoderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.helpers.DocumentReaderValidator;
import com.ralnevio.documentreader.api.nfc.EmptyTag;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.params.FaceMetaData;
import com.ralnevio.documentreader.api.params.Functionality;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.params.ParamsCustomization;
import com.ralnevio.documentreader.api.params.ProcessParam;
import com.ralnevio.documentreader.api.params.RfidScenario;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.utils.Common;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class DocumentReader {

    public static final String RESOURCES_FOLDER_NAME = "Regula";
    @Nullable
    public DocReaderVersion version;
    /**
     * Replaced with a new random UUID by startNewSession. Its string form is copied into the
     * results only while processing video recording is enabled.
     */
    UUID videoCaptureSessionGuid;
    /**
     * Reset to false each time readRFID starts a new RfidTask.
     */
    boolean rfidSessionWasInvalidated;
    /**
     * Holds the scenario that was active before showScanner switched to "Locate". notifyClient
     * sets it back when the scan ends.
     */
    String savedScenario;
    /**
     * initializeReader refuses to run again while this is true, and deinitializeReader sets it
     * back to false.
     */
    private boolean documentReaderIsReady = false;
    /**
     * Set to "Not initialized" here when initializeReader rejects a null context or a null
     * license.
     */
    String documentReaderStatus = null;
    /**
     * Specify Core Wrapper instance
     */
    CoreWrapper coreWrapper;
    /**
     * Document Reader application path used for database storage
     */
    String applicationPath;
    /**
     * External storage path used for Document Reader database migration from old versions
     */
    String storagePath;
    /**
     * Path that used for processing video saving
     */
    String processingVideoPath;
    /**
     * Holds the action returned by a recognition task that recognizeImage or recognizeImages
     * waited on. While it is 1, 2 or 3, those methods return without processing until
     * startNewSession sets it back to 0.
     */
    private int mCurrentProcessingStatus = 0;

    /**
     * Shared result object. startNewSession clears it in place under the mutex, and
     * notifyClient(int, exception) reports it to the client.
     */
    DocumentReaderResults documentReaderResults = new DocumentReaderResults();
    private static final String IMAGE_TOO_BIG = "Image too big, causing OutOfMemory error";

    /**
     * Static, so one download task is tracked across calls. runAutoUpdate reuses it while it is
     * unfinished, and cancelDBUpdate cancels it.
     */
    private static AsyncTask<Void, Object, DbDownloadTask.DbDownloadTaskResult> dbDownloadTask;

    /**
     * Only one recognition task and one RFID task are tracked at a time. The frame methods skip
     * new input while the tracked recognition task is unfinished.
     */
    private static AsyncTask<Void, Object, Map<String, Object>> recognitionTask;
    private static AsyncTask<Void, Object, Map<String, Object>> rfidReadingTask;

    /**
     * A still-running init task receives later completions instead of a second task being started.
     */
    private static AsyncTask<Void, Object, Void> initializationTask;

    @NonNull
    public List<DocumentReaderScenario> availableScenarios = new ArrayList<>();

    /**
     * Stays null until it is filled in. getScenario and isAuthenticatorAvailableForUse treat null
     * as having no scenarios.
     */
    List<DocumentReaderScenarioFull> availableScenariosFull;

    /**
     * {@link DocumentReaderScenarioFull} object of document scenario type
     * @param docTypeScenario document type single scenario
     * @return {@link DocumentReaderScenarioFull} object of scenario type
     */
    public DocumentReaderScenarioFull getScenario(String docTypeScenario) {
        // Searches the list in order for an exact, case-sensitive name and returns the first
        // match. Returns null when the list is not loaded or has no entry with that name.
        if (availableScenariosFull != null) {
            for (DocumentReaderScenarioFull scenarioFull : availableScenariosFull) {
                if (scenarioFull.name.equals(docTypeScenario)) {
                    return scenarioFull;
                }
            }
        }
        return null;
    }

    private Functionality functionalityInstance = new Functionality();

    private ParamsCustomization customizationInstance = new ParamsCustomization();

    private ProcessParam processParamInstance = new ProcessParam();

    private RfidScenario rfidScenarioInstance = new RfidScenario();

    InitializationResponse initializationResponse = new InitializationResponse();

    License license = new License();

    /**
     * Static lock that startNewSession holds while it replaces the session GUID, resets the status
     * and clears the results.
     */
    private static final Object mutex = new Object();

    /**
     * Main initialization class for the DocumentReader service.
     * Communication with other low-level functionality modules must be organized via this class
     *
     * @return singleton DocumentReader instance
     */
    @NonNull
    public static DocumentReader Instance() {
        // Created on the first call and returned on every later call.
        if (mInstance == null)
            mInstance = new DocumentReader();
        return mInstance;
    }

    //singleton
    private static DocumentReader mInstance = null;

    /**
     * The class is final and this constructor is protected, so only code in this package can
     * create another instance.
     */
    protected DocumentReader() {
    }

    /**
     * Changeable processing parameters related to document processing and its results
     *
     * @return ProcessParam instance that stores all available processing parameters
     */
    @NonNull
    public ProcessParam processParams() {
        return processParamInstance;
    }

    /**
     * The instance that stored all information related to Regula license
     *
     * @return License instance
     */
    @NonNull
    public License license() {
        return license;
    }

    /**
     * Main class for customization related parameters change and set
     *
     * @return {@link ParamsCustomization} instance
     * @see ParamsCustomization
     */
    @NonNull
    public ParamsCustomization customization() {
        return customizationInstance;
    }

    /**
     * Main class for functional behavior customization
     *
     * @return Functionality Instance
     */
    @NonNull
    public Functionality functionality() {
        return functionalityInstance;
    }

    @NonNull
    public RfidScenario rfidScenario() {
        return rfidScenarioInstance;
    }

    /**
     * Specify that SDK ready for work (used for internal use only)
     */
    public boolean getDocumentReaderIsReady() {
        return documentReaderIsReady;
    }

    void setDocumentReaderIsReady(boolean documentReaderIsReady) {
        this.documentReaderIsReady = documentReaderIsReady;
    }

    /**
     * Specify last initialization status
     */
    @Nullable
    public String getDocumentReaderStatus() {
        return documentReaderStatus;
    }

    /**
     * RFID reader possibility for use status
     *
     * @return RFID reader status
     */
    public boolean isRFIDAvailableForUse() {
        // Returns true only when both the core initialization response and the license allow RFID,
        // and the chip can be reached through native NFC or the Bluetooth device API.
        return initializationResponse.isRfidAvailable() &&
                license.isRfidAvailable() &&
                (isNativeNfcAvailable || Instance().functionality().isBTDeviceApiPresent());
    }

    static final String TEST_SCENARIO = "Test";
    static final String TEST_2_SCENARIO = "Test2";
    static final String TEST_3_SCENARIO = "Test3";

    /**
     * Base address for database downloads. The ralnevio.db.url system property can override the
     * built-in default, and runAutoUpdate appends the database ID and "/db.json".
     */
    private static final String DB_BASE_URL = System.getProperty("ralnevio.db.url", "https://software.regulaforensics.com/mobile_sdk_db/");

    /**
     * @return Check that document reader RFID or TORCH available for use
     */
    public boolean isAuthenticatorAvailableForUse() {
        // Needs both loaded scenarios and the Bluetooth device API. After that, either RFID
        // availability or any scenario with uvTorch set is enough to return true.
        if (availableScenariosFull != null && functionality().isBTDeviceApiPresent()) {
            if (isRFIDAvailableForUse()) {
                return true;
            }
            for (DocumentReaderScenarioFull scenarioFull : availableScenariosFull) {
                if (scenarioFull.uvTorch) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creating Document Reader and initialize all available modules(text, barcode, mrz, rfid) and their databases
     *
     * @param context    should be the activity, where the processing will be shown
     * @param license    license file content
     * @param completion This method will be called after core initialization completed
     */
    public void initializeReader(Context context, byte[] license, @NonNull IDocumentReaderInitCompletion completion) {
        // A repeated call after a successful init reports through the completion with the ready
        // flag true and error code 1, and does nothing else.
        if (documentReaderIsReady) {
            RegulaLog.d("===Document Reader initialized already===");
            completion.onInitCompleted(documentReaderIsReady, new DocumentReaderException(1, "Document Reader initialized already"));
            return;
        } else {
            RegulaLog.d("===Document Reader init started===");
        }

        if (context == null) {
            RegulaLog.d("Context passed is null, exiting");
            documentReaderStatus = "Not initialized";
            completion.onInitCompleted(documentReaderIsReady, new DocumentReaderException(2, "Context passed is null"));
            return;
        }
        // Paths must be resolved first, because performMigration builds its file paths from
        // storagePath and applicationPath. The processing video folder left from an earlier run is
        // then deleted.
        initApplicationPath(context);
        performMigration(context);
        FileUtil.deleteDirectory(processingVideoPath);
        try {
            // Creates the CoreWrapper if none exists. A failure is reported as code 1 and leaves
            // documentReaderStatus unchanged.
            checkNativeWrapper(context);
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onInitCompleted(false, new DocumentReaderException(1, "Cannot create native wrapper"));
            return;
        }

        // The license is checked only after the native wrapper is created, so a null license still
        // leaves a wrapper in place.
        if (license == null) {
            RegulaLog.d("Result_License passed is null, exiting");
            documentReaderStatus = "Not initialized";
            completion.onInitCompleted(documentReaderIsReady, new DocumentReaderException(2, "License passed is null"));
            return;
        }
        // If the init task is pending or running, the new completion is handed to it through
        // setNewCompletion and no second initialization starts. If there is no task, or it has
        // finished, a new InitTask runs.
        if (initializationTask != null && initializationTask.getStatus() != AsyncTask.Status.FINISHED) {
            ((InitTask) initializationTask).setNewCompletion(completion);
        } else {
            initializationTask = new InitTask(context, license, completion).execute();
        }
    }

    public void startNewSession() {
        // Only logs when the reader is not ready, so nothing is reset and the core is not called.
        if (documentReaderIsReady) {
            // The results object is cleared rather than replaced when it exists, so code that
            // already holds a reference still sees the same object.
            synchronized (mutex) {
                videoCaptureSessionGuid = UUID.randomUUID();
                mCurrentProcessingStatus = 0;
                if (documentReaderResults != null) {
                    this.documentReaderResults.clear();
                } else {
                    this.documentReaderResults = new DocumentReaderResults();
                }

                if (ProxyFunctionality.doRecordProcessingVideo()) {
                    this.documentReaderResults.videoCaptureSessionId = videoCaptureSessionGuid.toString();
                }
                RegulaLog.d("Start new session, results cleared");
            }
            // Tells the core a session is starting and passes the current core parameters under
            // the processParam key. A non-empty reply may carry sessionLogFolder, and a reply that
            // fails to parse is only logged.
            JSONObject processParam = new JSONObject();
            Common.safePutKeyValue(processParam, PROCESS_PARAM, processParams().getCoreJson());
            String coreSessionRes = coreWrapper.Process(12105, null, processParam.toString());
            if (coreSessionRes != null && !coreSessionRes.isEmpty()) {
                try {
                    JSONObject result = new JSONObject(coreSessionRes);
                    processParams().sessionLogFolder = result.optString("sessionLogFolder");
                } catch (Exception e) {
                    RegulaLog.d(e);
                }
            }
        } else {
            RegulaLog.d("Start new session failed: DocumentReader not init");
        }
    }

    /**
     * This function should be used for start scenario from scratch when the user closes scanner in the middle of processing
     */
    public void startNewPage() {
        // Unlike startNewSession, this keeps the session GUID, the status and the results, and
        // only sends the page-reset call to the core with the current parameters.
        if (documentReaderIsReady) {
            JSONObject processParam = new JSONObject();
            Common.safePutKeyValue(processParam, PROCESS_PARAM, processParams().getCoreJson());
            coreWrapper.Process(12106, null, processParam.toString());
        } else {
            RegulaLog.d("Start new page failed: DocumentReader not init");
        }
    }

    /**
     * Upload picture in the form of bitmap, so that SDK will authenticate document progressively
     */
    public void recognizeImage(@NonNull Bitmap bitmap, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap)) return;
        // Describes the whole bitmap with its own width and height, then passes it to the overload
        // that takes explicit parameters.
        ImageInputParam imageInputParam = new ImageInputParam(
                bitmap.getWidth(), bitmap.getHeight(), 254);
        recognizeImage(bitmap, imageInputParam, completion);
    }

    /**
     * Upload picture in the form of Bitmap, so that SDK will authenticate document progressively. For advanced users
     *
     * @param params the object, that described how should be parsed array of bytes from specified bitmap image
     */
    public void recognizeImage(@NonNull Bitmap image, ImageInputParam params, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, image)) return;
        try {
            // get() blocks until the unfinished task returns. Its "action" value becomes the
            // current status and the task reference is dropped. A result without "action" cannot
            // be unboxed, so the exception handler below reports action 3.
            if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                Map<String, Object> lastTaskResults = recognitionTask.get();
                mCurrentProcessingStatus = (Integer) lastTaskResults.get("action");
                recognitionTask = null;
                RegulaLog.d("Recognition task cancelled to give priority for image processing");
            }
            RegulaLog.d("Current state: " + mCurrentProcessingStatus);
            if (recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {

                // For status 1, 2 or 3 the method returns here without calling the completion.
                // Otherwise a new session starts, which resets the status to 0 and clears the
                // results before this image is processed.
                if (mCurrentProcessingStatus == 1
                        || mCurrentProcessingStatus == 2
                        || mCurrentProcessingStatus == 3)
                    return;
                //Haven't finished yet
                startNewSession();

                // The core is given raw ARGB_8888 bytes, so a bitmap in any other config is
                // converted into a copy and the caller's bitmap is left as it was.
                if (image.getConfig() != Bitmap.Config.ARGB_8888) {
                    image = image.copy(Bitmap.Config.ARGB_8888, false);
                }
                // The buffer size comes from getByteCount, which is 4 bytes per pixel for
                // ARGB_8888. A 1000 x 800 bitmap therefore needs 3,200,000 bytes, and this
                // allocation is where an OutOfMemoryError can occur.
                ByteBuffer byteBuffer = ByteBuffer.allocate(image.getByteCount());
                image.copyPixelsToBuffer(byteBuffer);
                RegulaLog.d("Starting bitmap processing, bitmap size: " + params.width + "*" + params.height);
                scannerStart = System.currentTimeMillis();
                // The task receives the buffer's backing array directly, with no further copy.
                recognitionTask = new RecognitionTask(byteBuffer.array(), params, 12104, completion).execute();
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // An OutOfMemoryError is reported as action 3 with the error wrapped, the same way as
            // any other exception.
            RegulaLog.d(outOfMemoryError.getMessage());
            completion.onCompleted(3, null, new DocumentReaderException(outOfMemoryError));
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(3, null, new DocumentReaderException(e));
        }
    }

    public void recognizeImages(@NonNull Bitmap[] images, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, images)) return;

        try {
            if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                Map<String, Object> lastTaskResults = recognitionTask.get();
                mCurrentProcessingStatus = (Integer) lastTaskResults.get("action");
                recognitionTask = null;
                RegulaLog.d("Recognition task cancelled to give priority for image processing");
            }
            RegulaLog.d("Current state: " + mCurrentProcessingStatus);
            if (recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {

                if (mCurrentProcessingStatus == 1
                        || mCurrentProcessingStatus == 2
                        || mCurrentProcessingStatus == 3)
                    return;
                //Haven't finished yet
                startNewSession();
                // Builds one CoreImageData per bitmap, with the page index equal to its array
                // position, so images[0] is page 0. Bitmaps that needed conversion are replaced
                // inside the caller's array by their ARGB_8888 copies.
                CoreImageData[] imageData = new CoreImageData[images.length];
                for (int i = 0; i < images.length; i++) {
                    if (images[i].getConfig() != Bitmap.Config.ARGB_8888) {
                        images[i] = images[i].copy(Bitmap.Config.ARGB_8888, false);
                    }
                    ByteBuffer byteBuffer = ByteBuffer.allocate(images[i].getByteCount());
                    images[i].copyPixelsToBuffer(byteBuffer);

                    CoreImageData coreImage = new CoreImageData();
                    coreImage.imgBytes = byteBuffer.array();
                    coreImage.pageIndex = i;
                    coreImage.width = images[i].getWidth();
                    coreImage.height = images[i].getHeight();
                    coreImage.type = 254;
                    coreImage.light = 6;
                    imageData[i] = coreImage;
                }
                scannerStart = System.currentTimeMillis();
                // All pages go to the core in a single task with no ImageInputParam, so
                // getProcessParams adds no imageInputParam or cameraType keys.
                recognitionTask = new RecognitionTask(imageData, null, 12104, completion).execute();
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            RegulaLog.d(outOfMemoryError.getMessage());
            completion.onCompleted(3, null, new DocumentReaderException(outOfMemoryError));
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(3, null, new DocumentReaderException(e));
        }

    }

    /**
     * Provides manual crop mechanism when it's necessary.
     * Please use it when processParams().manualCropping is enabled
     *
     * @param bitmap a cropped part of full image
     * @param completion DocumentReader callback
     */
    public void recognizeImage(@NonNull final Context context, Bitmap bitmap, final IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap)) return;
        // Wraps the caller's completion. When recognition reports action 1 and manual crop is
        // enabled, the crop screen opens with the original completion instead of reporting; every
        // other action is passed straight through.
        recognizeImage(bitmap, new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                if (action == 1 && DocumentReader.Instance().processParams().isManualCropAvailable()) {
                    startManualCrop(context, completion);
                } else {
                    completion.onCompleted(action, results, error);
                }
            }
        });
    }

    /**
     * Unlike recognizeImage, this neither waits for a running task nor starts a new session. The
     * frame is dropped while a task is unfinished, and the return value tells whether it was
     * queued.
     */
    public boolean recognizeImageFrame(Bitmap image, ImageInputParam params, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, image)) return false;
        boolean accepted = false;
        try {
            if (recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {
                if (image.getConfig() != Bitmap.Config.ARGB_8888) {
                    image = image.copy(Bitmap.Config.ARGB_8888, false);
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(image.getByteCount());
                image.copyPixelsToBuffer(byteBuffer);
                RegulaLog.d("Starting bitmap processing, bitmap size: " + params.width + "*" + params.height);
                recognitionTask = new RecognitionTask(byteBuffer.array(), params, 12101, completion).execute();
                accepted = true;
            } else {
                RegulaLog.d("Skip recognizeImageFrame");
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            RegulaLog.d(outOfMemoryError.getMessage());
            // Here an OutOfMemoryError is reported as error code 0, with the original error
            // attached as the cause.
            DocumentReaderException imageTooBigException = new DocumentReaderException(0);
            imageTooBigException.initCause(outOfMemoryError);
            completion.onCompleted(3, null, imageTooBigException);
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(3, null, new DocumentReaderException(e));
        }
        return accepted;
    }

    protected void recognizeImageFrame(CoreImageData[] imageData, ImageInputParam params, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, imageData)) return;
        // Multi-image frames use the same core code as recognizeImages and are skipped while a
        // task is busy.
        if (recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {
            recognitionTask = new RecognitionTask(imageData, params, 12104, completion).execute();
        } else {
            RegulaLog.d("Skip video frame");
        }
    }

    public void recognizeVideoFrame(byte[] image, ImageInputParam params, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, image)) return;
        // The busy check uses RecognitionTask.isFinished instead of the AsyncTask status that the
        // other frame methods check.
        if (recognitionTask == null || ((RecognitionTask) recognitionTask).isFinished()) {
            recognitionTask = new RecognitionTask(image, params, 12101, completion).execute();
        } else {
            RegulaLog.d("Skip video frame");
        }
    }

    protected void recognizeVideoFrame(CoreImageData[] imageData, ImageInputParam params, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, imageData)) return;
        if (recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Same skip rule as above, but with the frame core code 12101 that recognizeImageFrame
            // also uses.
            recognitionTask = new RecognitionTask(imageData, params, 12101, completion).execute();
        } else {
            RegulaLog.d("Skip video frame");
        }
    }

    public static final int CAPTURE_ACTIVITY = 0;
    public static final int FACE_DETECT_ACTIVITY = 1;

    /**
     * Passed to the start check in showScanner and startManualCrop, set after a scanner launch
     * succeeds, and cleared by unregisterCompletions.
     */
    private boolean isShowing;
    /**
     * Time in milliseconds of the latest scanner launch or full image recognition start.
     */
    long scannerStart;
    /**
     * Completion for the current scanner, RFID screen or crop screen. notifyClient reads it and
     * unregisterCompletions clears it.
     */
    IDocumentReaderCompletion documentReaderCompletion;

    public void showScanner(@NonNull Context context, @NonNull IDocumentReaderCompletion completion) {
        // Passes -1 as the camera ID when none is given.
        showScanner(context, -1, completion);
    }

    public void showScanner(@NonNull Context context, int camId, @NonNull IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isShowing))
            return;
        // When the picture-on-bounds mode is ready, the current scenario is saved and replaced
        // with "Locate". notifyClient restores the saved scenario when an ending action arrives.
        if (ProxyFunctionality.isPictureOnBoundsReady()) {
            savedScenario = processParams().getScenario();
            processParams().setScenario("Locate");
        }
        try {
            // The completion is stored before the activity starts so that its results can reach
            // the client. In manual multipage mode the current session continues instead of being
            // reset.
            registerCompletion(completion);
            if (!Instance().functionality().isManualMultipageMode()) {
                startNewSession();
            }
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            intent.putExtra("cameraID", camId);
            // CameraPermissionsActivity is given the capture screen class to open and the camera
            // ID.
            intent.putExtra("camActivityType", CaptureActivity3.class);
            context.startActivity(intent);
            // isShowing is set only after startActivity returns, so a launch that throws leaves it
            // false, and unregisterCompletions resets the rest of the state.
            isShowing = true;
            scannerStart = System.currentTimeMillis();
        } catch (Exception e) {
            // If the launch fails, action 3 is reported and the stored callbacks and flags are
            // cleared.
            RegulaLog.d(e);
            completion.onCompleted(3, null, new DocumentReaderException(e));
            unregisterCompletions();
        }
    }

    public void stopScanner(@NonNull Context context) {
        finishActivity(context);
    }

    /**
     * Checked together with the license and the init response in isRFIDAvailableForUse.
     */
    boolean isNativeNfcAvailable;
    /**
     * readRFID stores the tag being read in this object.
     */
    UniversalDataTransceiver universalDataTransceiver;
    IVideoEncoderCompletion videoEncoderCompletion;

    /**
     * Performs reading and parsing of the data from the NFC chip to the document reader service
     *
     * @param tag        Tag intercepted during NFC session.
     * @param completion Rfid processing completion
     */
    public void readRFID(IsoDep tag, final IDocumentReaderCompletion completion) {
        readRFID(new IsoDepUniversalWrapper(tag), completion, null);
    }

    /**
     * Performs reading and parsing of the data from the NFC chip to the document reader service
     *
     * @param tag        Nfc tag intercepted during NFC session.
     * @param completion Rfid processing completion
     */
    public void readRFID(IUniversalNfcTag tag, final IDocumentReaderCompletion completion) {
        readRFID(tag, completion, null);
    }

    /**
     * Performs reading and parsing of the data from the NFC chip to the document reader service
     *
     * @param tag        Tag intercepted during NFC session.
     * @param completion Rfid processing completion
     * @param request    A callback from SDK to ask user if SDK can run NFC session and read the chip.
     */
    public void readRFID(IsoDep tag, final IDocumentReaderCompletion completion, final IRfidReaderRequest request) {
        readRFID(new IsoDepUniversalWrapper(tag), completion, request);
    }

    /**
     * Performs reading and parsing of the data from the NFC chip to the document reader service
     *
     * @param tag        Nfc tag intercepted during NFC session.
     * @param completion Rfid processing completion
     * @param request    A callback from SDK to ask user if SDK can run NFC session and read the chip.
     */
    public void readRFID(IUniversalNfcTag tag, final IDocumentReaderCompletion completion, final IRfidReaderRequest request) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, tag, true))
            return;
        registerRfidCompletions(completion, request);
        // The callbacks and the tag are updated even when a read is already running. In that case
        // no new task starts and the running task continues.
        universalDataTransceiver.nfcTag = tag;
        if (rfidReadingTask == null || rfidReadingTask.getStatus() == AsyncTask.Status.FINISHED) {
            rfidSessionWasInvalidated = false;
            // Only IsoDep-backed tags are passed to the task directly. Any other IUniversalNfcTag
            // is replaced by an EmptyTag, while the actual tag stays in universalDataTransceiver.
            rfidReadingTask = new RfidTask(tag instanceof IsoDepUniversalWrapper ? tag : new EmptyTag()).execute();
        }
    }

    /**
     * Run RFID module as an Activity
     * Performs reading and parsing of the data from the NFC chip
     *
     * @param context    Current activity via this method will be called
     * @param completion Rfid processing completion
     */
    public void startRFIDReader(@NonNull Context context, IDocumentReaderCompletion completion) {
        startRFIDReader(context, completion, null);
    }

    /**
     * Run RFID module as an Activity
     * Performs reading and parsing of the data from the NFC chip
     *
     * @param context    current activity via this method will be called
     * @param completion rfid processing completion
     * @param request    a callback from SDK to ask user if SDK can run NFC session and read the chip
     */
    public void startRFIDReader(@NonNull Context context, IDocumentReaderCompletion completion, final IRfidReaderRequest request) {
        // The start check is given isReading, and the request callback is stored along with the
        // completion before the RFID screen opens.
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isReading, true))
            return;
        try {
            registerCompletion(completion);
            registerRfidReaderRequestCompletion(request);
            Intent intent = new Intent(context, RfidActivity.class);
            // NEW_TASK lets a context that is not an activity start the screen. When
            // getStartDocReaderForResult is on, CLEAR_TASK is added so the RFID screen starts in a
            // cleared task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (functionality().getStartDocReaderForResult()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
            isReading = true;
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(3, null, new DocumentReaderException(e));
            unregisterCompletions();
        }
    }

    public void stopRFIDReader(@NonNull Context context) {
        finishActivity(context);
    }

    private void finishActivity(@NonNull Context context) {
        // Screens listening for the "finishActivity" action close on receipt. setPackage limits
        // the broadcast to this app. The callbacks are dropped right away, so a later notifyClient
        // call finds no completion to call.
        Intent finishIntent = new Intent("finishActivity");
        finishIntent.setPackage(context.getPackageName());
        context.sendBroadcast(finishIntent);
        unregisterCompletions();
    }

    protected String getProcessParams(ImageInputParam imageInputParam) {
        // Builds the JSON sent to the core with each processing call: the optional image
        // description and camera type, flags for online mode, the service URL and database
        // auto-update, the core parameters under processParam, and face metadata when present.
        JSONObject processParamObj = new JSONObject();
        if (imageInputParam != null) {
            Common.safePutKeyValue(processParamObj, "imageInputParam", imageInputParam.toJson());
            Common.safePutKeyValue(processParamObj, "cameraType", imageInputParam.cameraType);
            // The torch flag from the image parameters is copied into the shared ProcessParam
            // before it is serialized below, so it ends up inside processParam as well.
            processParams().uvTorchEnabled = imageInputParam.uvTorchEnabled;
        }
        if (functionality().isOnlineMode()) {
            // The online flag is written as the string "true", as is dbAutoUpdate below.
            Common.safePutKeyValue(processParamObj, "online", "true");
        }
        if (functionality().getServiceURL() != null && !functionality().getServiceURL().isEmpty()) {
            Common.safePutKeyValue(processParamObj, "serviceURL", functionality().getServiceURL());
        }
        if (functionality().isDatabaseAutoupdate()) {
            Common.safePutKeyValue(processParamObj, "dbAutoUpdate", String.valueOf(true));
        }

        Common.safePutKeyValue(processParamObj, PROCESS_PARAM, processParams().getCoreJson());
        // A null or empty face metadata array adds no faceMetadata key.
        if (processParams().faceMetaData != null && processParams().faceMetaData.length > 0) {
            JSONArray faceMetadataArray = new JSONArray();
            for (FaceMetaData faceMetaData : processParams().faceMetaData) {
                faceMetadataArray.put(faceMetaData.toJsonObject());
            }
            try {
                processParamObj.put("faceMetadata", faceMetadataArray);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }

        return processParamObj.toString();
    }

    protected String process(byte[] image, ImageInputParam params, int coreFunctionality) {
        RegulaLog.d("Process: Passing to CORE");
        // Any exception from the core is logged and becomes a null result, which callers must
        // handle. The elapsed time is logged in both cases.
        long processStart = System.currentTimeMillis();
        String processParamsJson = getProcessParams(params);
        RegulaLog.d("InputParams: " + processParamsJson);
        String result = null;
        try {
            result = coreWrapper.Process(coreFunctionality, image, processParamsJson);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        RegulaLog.d(String.format("Process: Received from CORE in %1$d ms", System.currentTimeMillis() - processStart));
        return result;
    }

    protected String process(CoreImageData[] image, ImageInputParam params, int coreFunctionality) {
        RegulaLog.d("Process: Passing to CORE");
        long processStart = System.currentTimeMillis();
        String processParamsJson = getProcessParams(params);
        RegulaLog.d("InputParams: " + processParamsJson);
        String result = null;
        try {
            // Multi-image variant of the call above; the fourth argument is passed as null.
            result = coreWrapper.Process(coreFunctionality, image, processParamsJson, null);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        RegulaLog.d(String.format("Process: Received from CORE in %1$d ms", System.currentTimeMillis() - processStart));
        return result;
    }

    /**
     * Checks whether the database has to be downloaded and runs the auto update if so
     *
     * @param context    should be the activity, where auto update run
     * @param databaseID database identifier
     */
    public void prepareDatabase(@NonNull Context context, @NonNull String databaseID, @NonNull IDocumentReaderPrepareCompletion completion) {
        // A null completion returns silently. A null context or database ID is reported with code
        // 2.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (context == null) {
            RegulaLog.d("Failed: Context cannot be null");
            completion.onPrepareCompleted(false, new DocumentReaderException(2, "Context cannot be null"));
            return;
        }
        if (databaseID == null) {
            RegulaLog.d("Failed: Database cannot be null");
            completion.onPrepareCompleted(false, new DocumentReaderException(2, "Database cannot be null"));
            return;
        }
        try {
            checkNativeWrapper(context);
            JSONObject initParams = new JSONObject();
            // Asks the core, through call 12109 with the storage and application paths, whether a
            // database download is needed. Only a non-empty reply counts as parsed, and its
            // downloadDbJson flag chooses between running the auto update and reporting success at
            // once.
            Common.safePutKeyValue(initParams, "initParam", new InitParam(storagePath, applicationPath).toJson());
            String coreRawString = coreWrapper.Process(12109, null, initParams.toString());
            boolean coreResultParsed = false;
            boolean downloadDb = false;
            if (coreRawString != null && !coreRawString.isEmpty()) {
                coreResultParsed = true;
                // A reply that is not valid JSON throws here and is reported by the catch below as
                // a failure.
                downloadDb = new JSONObject(coreRawString).optBoolean("downloadDbJson");
            }
            if (coreResultParsed) {
                if (downloadDb) {
                    runAutoUpdate(context, databaseID, completion);
                } else {
                    completion.onPrepareCompleted(true, null);
                }
            } else {
                completion.onPrepareCompleted(false, new DocumentReaderException(1, "Processed core data cannot be null"));
            }
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onPrepareCompleted(false, new DocumentReaderException(e));
        }
    }

    /**
     * This method removes all the internal database and resources files that are downloaded during DocumentReader initialization from an internet
     *
     * @param context This method will clear all the external content, that are under specified application context
     * @return Operation result
     */
    public boolean removeDatabase(@NonNull Context context) {
        // Returns false for a null context or any exception. The paths are resolved first, so this
        // works even before initialization.
        if (context == null) {
            return false;
        }
        try {
            initApplicationPath(context);
            // Returns the combined result of removeExternalResources for the application path.
            return removeExternalResources(applicationPath);
        } catch (Exception e) {
            RegulaLog.e(e);
            return false;
        }
    }

    /**
     * Execute auto update database tool
     *
     * @param context    should be the activity, where auto update run
     * @param databaseID database identifier
     */
    public void runAutoUpdate(@NonNull Context context, @NonNull String databaseID, @NonNull IDocumentReaderPrepareCompletion completion) {
        // Checks the context, then the database ID, then the completion. The first two report
        // through the completion when it is not null.
        if (context == null) {
            RegulaLog.d("Show scanner failed: Context cannot be null");
            if (completion != null) {
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Context cannot be null"));
            }
            return;
        }
        if (databaseID == null) {
            RegulaLog.d("Completion is null, ignore");
            if (completion != null) {
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Database cannot be null"));
            }
            return;
        }
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        try {
            if (checkNativeWrapper(context)) {
                // While a download task is unfinished, the new completion is handed to it through
                // setNewCompletion and no second download starts.
                if (dbDownloadTask != null && dbDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    ((DbDownloadTask) dbDownloadTask).setNewCompletion(completion);
                } else {
                    // For a database ID of "demoDb", the request goes to the base address followed
                    // by "demoDb/db.json".
                    String url = DB_BASE_URL + databaseID + "/db.json";
                    dbDownloadTask = new DbDownloadTask(url, completion, true).execute();
                }
            }
        } catch (Exception e) {
            completion.onPrepareCompleted(false, new DocumentReaderException(e));
        }
    }

    public boolean cancelDBUpdate() {
        // Only a RUNNING task is cancelled here; a pending or finished task returns false.
        // cancel(true) allows the worker thread to be interrupted, and the downloaded files are
        // removed whenever a core wrapper exists.
        if (dbDownloadTask != null && dbDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            boolean result = dbDownloadTask.cancel(true);
            if (coreWrapper != null) {
                removeExternalResources(applicationPath);
            }
            return result;
        }
        return false;
    }

    public void deinitializeReader() {
        try {
            if (coreWrapper != null) {
                // Sends the shutdown call to the core and ignores failures, then deletes
                // processing videos and drops the video encoder callback. The core wrapper object
                // is kept, so a later initializeReader reuses it.
                coreWrapper.Process(12107, null, null);
            }
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        if (processingVideoPath != null) {
            FileUtil.deleteDirectory(processingVideoPath);
        }
        videoEncoderCompletion = null;
        documentReaderIsReady = false;
    }

    /**
     * Reset all configuration to default values
     */
    public void resetConfiguration() {
        // Replaces all four settings objects. References that callers obtained earlier from
        // processParams() and the other getters still point to the old objects, which no longer
        // affect the reader.
        customizationInstance = new ParamsCustomization();
        processParamInstance = new ProcessParam();
        functionalityInstance = new Functionality();
        rfidScenarioInstance = new RfidScenario();
    }

    boolean removeExternalResources(String rootFilePath) {
        // The && chain stops at the first delete that returns false, so later files stay in place
        // and the method returns false.
        return Common.deleteFile(rootFilePath + "/temp/db.dat") &&
                Common.deleteFile(rootFilePath + "/update/db.dat") &&
                Common.deleteFile(rootFilePath + "/db.dat") &&
                Common.deleteFile(rootFilePath + "/resource.dat");
    }

    /**
     * Provide video encoder completion implementation
     *
     * @param videoEncoderCompletion An implementation of the IVideoEncoderCompletion interface
     */
    public void setVideoEncoderCompletion(IVideoEncoderCompletion videoEncoderCompletion) {
        this.videoEncoderCompletion = videoEncoderCompletion;
    }

    public void removeVideoEncoderCompletion() {
        videoEncoderCompletion = null;
    }

    public static final String PROCESS_PARAM = "processParam";

    public static final String DOC_READER_ACTION = "docReaderAction";
    public static final String DOC_READER_ERROR_MSG = "docReaderErrorMsg";
    public static final String DOCUMENT_READER_CALLBACK = "documentReaderCallback";

    protected void initApplicationPath(Context context) {
        // Each path is set on the first call and kept for the life of the singleton, even if a
        // different context is passed later. applicationPath is under internal files and
        // storagePath is under external files.
        if (storagePath == null) {
            storagePath = (new File(context.getExternalFilesDir(null), RESOURCES_FOLDER_NAME)).getPath();
        }
        if(applicationPath == null) {
            applicationPath = (new File(context.getFilesDir(), RESOURCES_FOLDER_NAME)).getPath();
        }
        if(processingVideoPath == null) {
            processingVideoPath = (new File(context.getFilesDir(), "ProcessingVideo")).getPath();
        }
    }

    static boolean checkNativeWrapper(Context context) throws Exception {
        if (context == null) {
            return false;
        }
        // Static, so the paths and the wrapper are always set on the singleton.
        Instance().initApplicationPath(context);

        // The wrapper is given the application context, not the activity that triggered
        // initialization.
        Context applicationContext = context.getApplicationContext();
        if (Instance().coreWrapper == null) {
            try {
                Instance().coreWrapper = new CoreWrapper(applicationContext, Instance().applicationPath);
                // Applies the current log setting from processParams() to the new wrapper.
                Instance().setEnableCoreLogs(Instance().processParams().isLogEnable());
            } catch (Exception e) {
                RegulaLog.d(e);
                // The exception is rethrown so callers such as initializeReader can report that
                // the wrapper could not be created.
                throw e;
            }
        }

        // Returns true once a wrapper exists. A failing constructor propagates its exception
        // instead of returning false.
        return Instance().coreWrapper != null;
    }

    private boolean isReading;

    private void registerCompletion(IDocumentReaderCompletion completion) {
        documentReaderCompletion = completion;
    }

    /**
     * Called on ending actions, failed launches and stop requests. Clears the scanner and RFID
     * callbacks together with both busy flags.
     */
    void unregisterCompletions() {
        documentReaderCompletion = null;
        unregisterRfidCompletions();
        isShowing = false;
        isReading = false;
    }

    IRfidReaderRequest rfidRequestCompletion;

    private void registerRfidReaderRequestCompletion(IRfidReaderRequest completion) {
        rfidRequestCompletion = completion;

    }

    private void unregisterRfidReaderRequestCompletion() {
        rfidRequestCompletion = null;
    }

    private void registerRfidCompletions(IDocumentReaderCompletion callback, IRfidReaderRequest requestCallback) {
        rfidReaderCompletion = callback;
        // A null request callback keeps the one registered before, so the request stored by
        // startRFIDReader survives a readRFID call that passes none.
        if (requestCallback != null) {
            rfidRequestCompletion = requestCallback;
        }
    }

    private void unregisterRfidCompletions() {
        rfidReaderCompletion = null;
        unregisterRfidReaderRequestCompletion();
    }

    private IDocumentReaderCompletion rfidReaderCompletion;

    protected void notifyClient(int action, DocumentReaderException e) {
        notifyClient(action, documentReaderResults, e);
    }

    protected void notifyClient(int action, DocumentReaderResults results, DocumentReaderException e) {
        // The callback is copied before unregistering, so the ending action still reaches the
        // client that registered it. Actions 1, 2 and 3 end the session and restore any saved
        // scenario.
        IDocumentReaderCompletion completion = documentReaderCompletion;
        if (action == 3 ||
                action == 2 ||
                action == 1) {
            unregisterCompletions();
            if (savedScenario != null) {
                processParams().setScenario(savedScenario);
            }
        }
        if (completion != null) {
            completion.onCompleted(action, results, e);
        }
    }

    protected void notifyRfidClient(int action, DocumentReaderResults results, DocumentReaderException e) {
        // Nothing is unregistered here, so the same RFID completion can receive several actions
        // during one read.
        IDocumentReaderCompletion completion = rfidReaderCompletion;
        if (completion != null) {
            completion.onCompleted(action, results, e);
        }
    }

    public void setEnableCoreLogs(boolean enableCoreLogs) {
        if (coreWrapper != null) {
            coreWrapper.setEnableLogs(enableCoreLogs);
        }
        // The static log flag is updated even when no wrapper exists. A wrapper created later
        // takes its setting from processParams().isLogEnable().
        RegulaLog.isEnableLog = enableCoreLogs;
    }

    public void addPKDCertificates(@NonNull List<PKDCertificate> certificates) {
        // Does nothing when no core wrapper exists yet.
        if (coreWrapper != null) {
            coreWrapper.AddPKDCertificates(certificates);
        }
    }

    public void clearPKDCertificates() {
        if (coreWrapper != null) {
            coreWrapper.ClearPKDCertificates();
        }
    }

    void startManualCrop(@NonNull Context context, @NonNull final IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isShowing))
            return;

        // Reports action 3 with code 1 when manual crop is off in the process parameters or no
        // results exist to crop.
        if (!Instance().processParams().isManualCropAvailable()) {
            completion.onCompleted(3, null, new DocumentReaderException(
                    1,
                    "ManualCrop setting is not turn on in the processParams"
            ));
            return;
        }

        if (documentReaderResults == null) {
            completion.onCompleted(3, null, new DocumentReaderException(
                    1,
                    "Latest document reader results are empty"
            ));
            return;
        }

        try {
            // The crop screen reports through the stored completion. NEW_TASK lets a context that
            // is not an activity start it.
            registerCompletion(completion);
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(3, null, new DocumentReaderException(e));
            unregisterCompletions();
        }
    }

    private void performMigration(Context context){
        File oldDbFile = new File(storagePath + "/db.dat");
        File oldResourceFile = new File(storagePath + "/resource.dat");

        File newDbFile = new File(applicationPath + "/db.dat");
        File newResourceFile = new File(applicationPath + "/resource.dat");


        // A file in the older external location is moved only when the internal path has no copy,
        // so an existing internal database is not overwritten.
        if(oldDbFile.exists() && !newDbFile.exists()){
            Common.moveFile(storagePath, "db.dat", applicationPath);
        }

        if(oldResourceFile.exists() && !newResourceFile.exists()){
            Common.moveFile(storagePath, "resource.dat", applicationPath);
        }

        Common.deleteFile(applicationPath + "/resource.dat");

        // A leftover db folder inside the application path is deleted with all its contents.
        final String oldDbFolderPath = applicationPath + "/db";
        File dbFolder = new File(oldDbFolderPath);
        if(dbFolder.isDirectory() && dbFolder.exists()){
            Common.deleteDirectory(oldDbFolderPath);
        }
    }
}
