/*
 * Stand-in for the Xamarin.Android runtime's native side, which binds the n_ methods of Java peers to managed
 * code. mono.android.Runtime.register calls bind for each n_ method a peer lists in __md_methods; bind registers
 * on the peer class the function below for that method's signature (only those of the two peers in mono/), and
 * that function passes the call on to Runtime.call with the signature and the arguments boxed.
 */
#include <jni.h>
#include <string.h>

static void forward(JNIEnv *env, jobject peer, const char *signature, jobjectArray args)
{
    /* The Runtime of the peer's own class loader: FindClass here uses the loader of the peer's class. */
    jclass runtime = (*env)->FindClass(env, "mono/android/Runtime");
    jmethodID call = (*env)->GetStaticMethodID(env, runtime, "call", "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, runtime, call, peer, (*env)->NewStringUTF(env, signature), args);
}

static jobjectArray array(JNIEnv *env, int length)
{
    return (*env)->NewObjectArray(env, length, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

static void int_string(JNIEnv *env, jobject peer, jint p0, jstring p1)
{
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jobjectArray args = array(env, 2);
    (*env)->SetObjectArrayElement(env, args, 0, (*env)->CallStaticObjectMethod(env, integer, valueOf, p0));
    (*env)->SetObjectArrayElement(env, args, 1, p1);
    forward(env, peer, "(ILjava/lang/String;)V", args);
}

static void bytes(JNIEnv *env, jobject peer, jbyteArray p0)
{
    jobjectArray args = array(env, 1);
    (*env)->SetObjectArrayElement(env, args, 0, p0);
    forward(env, peer, "([B)V", args);
}

/* Methods of other signatures stay unbound. */
JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass cls, jclass peer, jstring name,
        jstring signature)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *s = (*env)->GetStringUTFChars(env, signature, NULL);
    JNINativeMethod method = { (char *) n, (char *) s, NULL };
    if (strcmp(s, "(ILjava/lang/String;)V") == 0) {
        method.fnPtr = (void *) int_string;
    } else if (strcmp(s, "([B)V") == 0) {
        method.fnPtr = (void *) bytes;
    }
    if (method.fnPtr != NULL) {
        (*env)->RegisterNatives(env, peer, &method, 1);
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, signature, s);
}
