/*
 * Stand-in for the engine's native library lib_mini_dash_ndk.so (the TorvoNo engine itself is not
 * rebuilt). Every native method of the Java classes is here; each call is logged with
 * android.util.Log.i, tag TorvoNoEngine, as its name then its arguments, except the per-buffer
 * audio fill, which writes silence. ndkGameRender answers true only between ndkGameInit and
 * ndkGameDestroy.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static volatile int game_running = 0;

static void log_call(JNIEnv *env, const char *fmt, ...)
{
    char msg[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof msg, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "TorvoNoEngine");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void log_string(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    log_call(env, "%s %s", name, chars ? chars : "null");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_torvono_##cls##_##name
#define STRING_FN(cls, name) \
    FN(cls, name)(JNIEnv *env, jclass c, jstring s) { log_string(env, #name, s); }
#define INT_FN(cls, name) \
    FN(cls, name)(JNIEnv *env, jclass c, jint n) { log_call(env, #name " %d", n); }

STRING_FN(TorvoNoEngineNativeActivity, ndkGameSetAPKPath)
STRING_FN(TorvoNoEngineNativeActivity, ndkGameSetSaveDirPath)
STRING_FN(TorvoNoEngineNativeActivity, ndkGameSetActivityName)
INT_FN(TorvoNoEngineNativeActivity, ndkGameSetFreeRAMInMb)
INT_FN(TorvoNoEngineNativeActivity, ndkGameSetPaused)
INT_FN(TorvoNoEngineNativeActivity, ndkGameSetIsXperiaPlay)
INT_FN(TorvoNoEngineNativeActivity, ndkGameSetIsXperiaPlayKeyPadShown)
STRING_FN(TorvoNoEngineActivity, ndkGameSetActivityName)
INT_FN(TorvoNoEngineActivity, ndkGameSetFreeRAMInMb)
STRING_FN(EngineGLSurfaceView, ndkGameSetAPKPath)
STRING_FN(EngineGLSurfaceView, ndkGameSetSaveDirPath)
INT_FN(EngineGLRenderer, ndkGameSetPaused)
INT_FN(AudioTrackThread, ndkGameAudioSetSampleRate)
INT_FN(Tapjoy_PluginTapjoy, ndkTapjoyAwardCurrencyToGame)

static void log_class_loader(JNIEnv *env, jobject loader)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring)(*env)->CallStaticObjectMethod(env, string, value_of, loader);
    log_string(env, "ndkGameSetAppClassLoader", text);
}

FN(TorvoNoEngineNativeActivity, ndkGameSetAppClassLoader)(JNIEnv *env, jclass c, jobject loader)
{
    log_class_loader(env, loader);
}

FN(TorvoNoEngineActivity, ndkGameSetAppClassLoader)(JNIEnv *env, jclass c, jobject loader)
{
    log_class_loader(env, loader);
}

static void billing_finished(JNIEnv *env, jint success, jstring sku)
{
    char name[64];
    snprintf(name, sizeof name, "ndkOnBillingFinished %d", success);
    log_string(env, name, sku);
}

FN(TorvoNoEngineNativeActivity, ndkOnBillingFinished)(JNIEnv *env, jclass c, jint success, jstring sku)
{
    billing_finished(env, success, sku);
}

FN(TorvoNoEngineActivity, ndkOnBillingFinished)(JNIEnv *env, jclass c, jint success, jstring sku)
{
    billing_finished(env, success, sku);
}

FN(TorvoNoEngineActivity, ndkGameSetAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    log_call(env, "ndkGameSetAccelerometer %g %g %g", x, y, z);
}

FN(EngineGLRenderer, ndkGameInit)(JNIEnv *env, jclass c)
{
    game_running = 1;
    log_call(env, "ndkGameInit");
}

JNIEXPORT jboolean JNICALL Java_com_torvono_EngineGLRenderer_ndkGameRender(JNIEnv *env, jclass c)
{
    log_call(env, "ndkGameRender");
    return game_running ? JNI_TRUE : JNI_FALSE;
}

FN(EngineGLRenderer, ndkGameResize)(JNIEnv *env, jclass c, jint w, jint h)
{
    log_call(env, "ndkGameResize %d %d", w, h);
}

FN(EngineGLSurfaceView, ndkGameDestroy)(JNIEnv *env, jclass c)
{
    game_running = 0;
    log_call(env, "ndkGameDestroy");
}

FN(EngineGLSurfaceView, ndkGameNotifyPointerEvent)(JNIEnv *env, jclass c, jint id, jint x, jint y, jint action)
{
    log_call(env, "ndkGameNotifyPointerEvent %d %d %d %d", id, x, y, action);
}

FN(AudioTrackThread, ndkGameUpdateAudioTrack)(JNIEnv *env, jclass c, jshortArray buffer, jint size)
{
    jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
    memset(samples, 0, (size_t)size * sizeof(jshort));
    (*env)->ReleaseShortArrayElements(env, buffer, samples, 0);
}
