/*
 * Connects the document-reader API to a native core wrapper object that it reaches only through
 * ReferenceManager, asking for that object and calling its methods by name. The constructor asks
 * the core to create the wrapper and fails if nothing comes back, then sets up resources. After
 * that, each call fetches the wrapper and invokes one of the named methods, passing the parameter
 * types that pick the overload. Before a call, API-side image results and PKD certificates are
 * copied into core types by reflection, and an API transceiver is adapted into an untyped
 * callback.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.core.NativeWrapper;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import com.ralnevio.documentreader.api.references.ReferenceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

class CoreWrapper {

    private final String CLASS_NATIVE_WRAPPER = "com.ralnevio.core.NativeWrapper";

    CoreWrapper(Context context, String rootFilePath) {
        Object pNativeWrapper = ReferenceManager.executeCallback(null,
                ReferenceManager.getExecutionCallbackMethod(NativeWrapper.class, CoreCommands.METHOD_INIT_NATIVE_WRAPPER));
        // A null result is treated as an API/core mismatch and aborts construction before any
        // resources are initialized.
        if (pNativeWrapper == null) {
            throw new NullPointerException("Core was not initialized. API and Core versions are not compatible");
        }
        DocumentReaderResources.initResources(context, rootFilePath);
    }

    /**
     * The wrapper is not cached; each call asks the core for it again, and a null answer throws
     * NullPointerException.
     */
    private Object getNativeWrapper() {
        Object pNativeWrapper = ReferenceManager.executeCallback(null,
                ReferenceManager.getExecutionCallbackMethod(NativeWrapper.class, CoreCommands.METHOD_GET_NATIVE_WRAPPER));
        if (pNativeWrapper == null) {
            throw new NullPointerException("API and Core versions are not compatible");
        }
        return pNativeWrapper;
    }

    public void setEnableLogs(boolean enableLogs) {
        Object pNativeWrapper = getNativeWrapper();
        ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_SET_ENABLE_LOGS, boolean.class),
                enableLogs);
    }

    /**
     * The context, functionality code, image bytes and JSON go to the core unchanged, and its
     * reply is cast to String.
     */
    String Process(Context ctx, int coreFunctionality, byte image[], String jsonData) {
        Object pNativeWrapper = getNativeWrapper();
        return (String) ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_PROCESS, Context.class,
                        int.class, byte[].class, String.class),
                ctx, coreFunctionality, image, jsonData);
    }

    String Process(int coreFunctionality, byte image[], String jsonData) {
        return Process(null, coreFunctionality, image, jsonData);
    }

    /**
     * imageData must not be null, and an empty array still reaches the core as a zero-length
     * array. The five-parameter signature, with an image-result array in second place and trailing
     * image bytes, selects a different core overload from the byte-array version, and the context
     * is always null.
     */
    String Process(int coreFunctionality, @NonNull CoreImageData[] imageData, String jsonData, byte image[]) {
        // The array is made with Array.newInstance so its runtime type is the core image-result
        // class, which is the type that data.getClass() supplies to the method lookup.
        Object[] data = (Object[]) Array.newInstance(CoreImageData.getImageResultClass(), imageData.length);
        for (int i = 0; i < imageData.length; i++) {
            Array.set(data, i, imageData[i].getImageResult());
        }
        Object pNativeWrapper = getNativeWrapper();
        return (String) ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_PROCESS, Context.class,
                        int.class, data.getClass(), String.class, byte[].class),
                null, coreFunctionality, data, jsonData, image);
    }

    String ReadRFID(String jsonData) {
        Object pNativeWrapper = getNativeWrapper();
        return (String) ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_READ_RFID, String.class),
                jsonData);
    }

    /**
     * The adapter lets the core work with untyped objects: each request is boxed into
     * RequestResponseData, sent through the API transceiver, and the reply is unboxed again.
     */
    void SetSender(DataTransceiver dataTransceiver) {
        Object pNativeWrapper = getNativeWrapper();
        DataTransceiverWrapper dataTransceiverWrapper = new DataTransceiverWrapper() {
            @Override
            public Object send(Object request) {
                RequestResponseData data = new RequestResponseData();
                data.setRequestResponse(request);

                data = dataTransceiver.send(data);

                return data.getRequestResponse();
            }
        };
        ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_SET_SENDER, Object.class),
                dataTransceiverWrapper);
    }

    /**
     * An empty list still reaches the core as a zero-length array of core certificates.
     */
    void AddPKDCertificates(@NonNull List<PKDCertificate> pkdCertificates) {
        Object[] out = (Object[]) Array.newInstance(getCorePKDCertificateClass(), pkdCertificates.size());
        for (int i = 0; i < pkdCertificates.size(); ++i) {
            Array.set(out, i, convertPKDCertificateToCoreObject(pkdCertificates.get(i)));
        }
        Object pNativeWrapper = getNativeWrapper();
        // The cast to Object keeps the array as a single argument instead of letting it spread
        // into the callback's variable argument list.
        ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_ADD_PKD_CERTIFICATES, out.getClass()),
                (Object) out);
    }

    void ClearPKDCertificates() {
        Object pNativeWrapper = getNativeWrapper();
        ReferenceManager.executeCallback(pNativeWrapper,
                ReferenceManager.getExecutionCallbackMethod(pNativeWrapper, CoreCommands.METHOD_CLEAR_PKD_CERTIFICATES));
    }

    static Class getCorePKDCertificateClass() {
        return com.ralnevio.core.PKDCertificate.class;
    }

    /**
     * Copies each public non-final field of the API certificate onto a new core certificate whose
     * field has the same name. If instantiation fails, the failure is logged and null is returned.
     * A field that is missing or inaccessible on the core side is logged and skipped, so it keeps
     * the core object's default.
     */
    static Object convertPKDCertificateToCoreObject(PKDCertificate pkdCert) {
        Object coreCertificate = null;
        try {
            coreCertificate = getCorePKDCertificateClass().newInstance();
        } catch (InstantiationException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }

        if (coreCertificate != null) {
            for (Field classField : pkdCert.getClass().getFields()) {
                // Field.set cannot assign final fields, so they are skipped rather than logged as
                // failures.
                if (Modifier.isFinal(classField.getModifiers())) {
                    continue;
                }
                try {
                    getCorePKDCertificateClass().getField(classField.getName()).set(coreCertificate, classField.get(pkdCert));
                } catch (IllegalAccessException e) {
                    RegulaLog.d(e);
                } catch (NoSuchFieldException e) {
                    RegulaLog.d(e);
                }
            }
        }

        return coreCertificate;
    }

    /**
     * The lookup is by string, so these names must match the core wrapper's method names exactly.
     */
    static class CoreCommands {
        static final String METHOD_INIT_NATIVE_WRAPPER = "initNativeWrapper";
        static final String METHOD_GET_NATIVE_WRAPPER = "getNativeWrapper";
        static final String METHOD_SET_ENABLE_LOGS = "setEnableLogs";
        static final String METHOD_PROCESS = "Process";
        static final String METHOD_READ_RFID = "ReadRFID";
        static final String METHOD_SET_SENDER = "SetSender";
        static final String METHOD_ADD_PKD_CERTIFICATES = "AddPKDCertificates";
        static final String METHOD_CLEAR_PKD_CERTIFICATES = "ClearPKDCertificates";
    }

    @Keep
    interface DataTransceiverWrapper {
        Object send(Object request);
    }


    /**
     * This typed transceiver is the one SetSender adapts into DataTransceiverWrapper.
     */
    @Keep
    public interface DataTransceiver {
        RequestResponseData send(RequestResponseData request);
    }

}
