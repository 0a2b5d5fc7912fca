/*
 * Stand-in for gwcore, the native library that GWApkUtils and IOUtils declare their native
 * methods for (the real one is not available). Built by pom.xml into target/native/libgwcore.so.
 * - nativeGetSignature: the app's signing certificate read through the Context
 *   (getPackageManager().getPackageInfo(pkg, GET_SIGNATURES).signatures[0].toCharsString()), or null.
 * - execAddonVerify: always refuses (-1).
 * - nativeSetContext keeps a global ref of the activity; nativeExecApplicationQuit releases it.
 * - IOUtils.encrypt/decrypt: reverse the bytes and XOR them with a rolling key; inverse of each other.
 */
#include <jni.h>

#define GET_SIGNATURES 64

static jobject activity;

static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
    va_list args;
    va_start(args, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    jobject r = m ? (*env)->CallObjectMethodV(env, obj, m, args) : NULL;
    va_end(args);
    return r;
}

JNIEXPORT jstring JNICALL
Java_com_brineria_gwjniutils_gwcoreutils_apk_GWApkUtils_nativeGetSignature(JNIEnv *env, jclass cls, jobject ctx)
{
    jobject pm = call(env, ctx, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    jobject pkg = pm ? call(env, ctx, "getPackageName", "()Ljava/lang/String;") : NULL;
    jobject info = pkg ? call(env, pm, "getPackageInfo",
            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;", pkg, GET_SIGNATURES) : NULL;
    if ((*env)->ExceptionCheck(env) || info == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures",
            "[Landroid/content/pm/Signature;");
    jobjectArray sigs = (*env)->GetObjectField(env, info, f);
    if (sigs == NULL || (*env)->GetArrayLength(env, sigs) == 0)
        return NULL;
    return call(env, (*env)->GetObjectArrayElement(env, sigs, 0), "toCharsString", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL
Java_com_brineria_gwjniutils_gwcoreutils_apk_GWApkUtils_execAddonVerify(JNIEnv *env, jclass cls,
        jbyteArray param, jint paramSize, jbyteArray fucData, jint fucDataLen)
{
    return -1;
}

JNIEXPORT void JNICALL
Java_com_brineria_gwjniutils_gwcoreutils_apk_GWApkUtils_nativeSetContext(JNIEnv *env, jclass cls, jobject c)
{
    if (activity)
        (*env)->DeleteGlobalRef(env, activity);
    activity = c ? (*env)->NewGlobalRef(env, c) : NULL;
}

JNIEXPORT void JNICALL
Java_com_brineria_gwjniutils_gwcoreutils_apk_GWApkUtils_nativeExecApplicationQuit(JNIEnv *env, jclass cls)
{
    if (activity)
        (*env)->DeleteGlobalRef(env, activity);
    activity = NULL;
}

/* out[i] = in[n-1-i] ^ key(i) when encrypting; decrypting undoes it. */
static jbyteArray transform(JNIEnv *env, jbyteArray data, int enc)
{
    if (data == NULL)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    for (jsize i = 0; i < n; i++) {
        jbyte key = (jbyte) (0x5A + 31 * i);
        if (enc)
            o[i] = in[n - 1 - i] ^ key;
        else
            o[n - 1 - i] = in[i] ^ key;
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_brineria_gwjniutils_gwcoreutils_apk_IOUtils_encrypt(JNIEnv *env, jclass cls, jbyteArray data)
{
    return transform(env, data, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_brineria_gwjniutils_gwcoreutils_apk_IOUtils_decrypt(JNIEnv *env, jclass cls, jbyteArray data)
{
    return transform(env, data, 0);
}
