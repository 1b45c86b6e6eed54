/*
 * Receives response APDU bytes from the BLE wrapper's listener callback and passes the array
 * unchanged to a native method. Loading the class registers that method with the Mono runtime, and
 * constructing an instance activates its managed counterpart. Objects handed over by the runtime
 * stay reachable through a list until the runtime clears it.
 */
package mono.com.regula.documentreader.api.ble;

import com.ralnevio.documentreader.api.ble.BLEWrapper;

public class BLEWrapper_IBleNfcApduListenerImplementor
	implements
		mono.android.IGCUserPeer,
		BLEWrapper.IBleNfcApduListener
	{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature ([B)V means the method takes a byte array and returns void.
		__md_methods = 
			"n_onResponseApduAvailable:([B)V:GetOnResponseApduAvailable_arrayBHandler:Com.Regula.Documentreader.Api.Ble.BLEWrapper/IBleNfcApduListenerInvoker, DocReaderApi.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Regula.Documentreader.Api.Ble.BLEWrapper+IBleNfcApduListenerImplementor, DocReaderApi.Droid", BLEWrapper_IBleNfcApduListenerImplementor.class, __md_methods);
	}


	public BLEWrapper_IBleNfcApduListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, not a subclass.
		if (getClass () == BLEWrapper_IBleNfcApduListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Regula.Documentreader.Api.Ble.BLEWrapper+IBleNfcApduListenerImplementor, DocReaderApi.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onResponseApduAvailable (byte[] p0)
	{
		n_onResponseApduAvailable (p0);
	}

	private native void n_onResponseApduAvailable (byte[] p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list object, so later additions reuse it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
