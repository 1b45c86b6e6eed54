/*
 * Receives the encoder's finish callback with an int and a string and passes both unchanged to a
 * native method. A static block registers that method with the Mono runtime when the class loads,
 * and the constructor creates the paired managed object. A list, built on first use, holds
 * references until the runtime clears it.
 */
package mono.com.regula.common.video;

import com.ralnevio.common.video.Encoder;

/**
 * Java peer that forwards encoder listener callbacks to managed code.
 */
public class Encoder_EncoderListenerImplementor
	implements
		mono.android.IGCUserPeer,
		Encoder.EncoderListener
	{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line names the native method, its JNI signature (int and String, returning void),
		// the handler, and the managed type that handles it.
		__md_methods = 
			"n_videoEncodingFinished:(ILjava/lang/String;)V:GetVideoEncodingFinished_ILjava_lang_String_Handler:Com.Regula.Common.Video.Encoder/IEncoderListenerInvoker, DocReaderCommon.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Regula.Common.Video.Encoder+IEncoderListenerImplementor, DocReaderCommon.Droid", Encoder_EncoderListenerImplementor.class, __md_methods);
	}


	public Encoder_EncoderListenerImplementor ()
	{
		super ();
		// Only a direct instance activates the managed type here, so subclasses are not activated
		// twice.
		if (getClass () == Encoder_EncoderListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Regula.Common.Video.Encoder+IEncoderListenerImplementor, DocReaderCommon.Droid", "", this, new java.lang.Object[] {  });
	}


	public void videoEncodingFinished (int p0, java.lang.String p1)
	{
		n_videoEncodingFinished (p0, p1);
	}

	private native void n_videoEncodingFinished (int p0, java.lang.String p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first call, so it stays null until the runtime adds a reference.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
