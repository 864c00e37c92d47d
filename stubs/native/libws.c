/*
 * Stand-in for the game engine, libws: the native side that AppActivity loads. The real engine
 * (renderer, Lua scripts) is not part of this project. Each native method that the Java code
 * declares prints one line through Java's System.out naming the class, the method and its
 * arguments (byte arrays by their length), so a run and a test see what reached the engine.
 * NetTools.tempKey returns this stand-in engine's AES key.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
}

/* Copies the Java string s (or "null") into buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) {
        snprintf(buf, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buf;
}

static int length(JNIEnv *env, jbyteArray bytes) {
    return bytes == NULL ? -1 : (*env)->GetArrayLength(env, bytes);
}

#define NAME(pkg, cls, method) Java_##pkg##_##cls##_##method
#define NO_ARGS(pkg, cls, method) \
    JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jobject self) { say(env, #cls "." #method "()"); }
#define BRIDGE(pkg, cls) NO_ARGS(pkg, cls, initJNI) NO_ARGS(pkg, cls, releaseJNI)
#define STRING_ARG(pkg, cls, method) \
    JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jobject self, jstring s) { \
        char b[1024]; say(env, #cls "." #method "(%s)", text(env, s, b, sizeof b)); }
#define INT_STRING_ARGS(pkg, cls, method) \
    JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jobject self, jint i, jstring s) { \
        char b[1024]; say(env, #cls "." #method "(%d, %s)", i, text(env, s, b, sizeof b)); }
#define TWO_STRING_ARGS(pkg, cls, method) \
    JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jobject self, jstring s1, jstring s2) { \
        char b1[512], b2[512]; \
        say(env, #cls "." #method "(%s, %s)", text(env, s1, b1, sizeof b1), text(env, s2, b2, sizeof b2)); }

BRIDGE(com_utils_network, NetTools)
BRIDGE(com_utils_network, CustomHttpConnection)
BRIDGE(com_utils_localnotification, NotificationHelper)
BRIDGE(com_utils_store, GEStoreUtils)
BRIDGE(com_utils_tools, CommonTools)
BRIDGE(com_utils_video, MovieEngine)
BRIDGE(com_utils_video, SoundEngine)
BRIDGE(com_utils_sdk_yunbu, YunbuSDK)
BRIDGE(com_utils_sdk, CommonSDK)
BRIDGE(com_utils_sdk_appsflyer, appsFlyerTrack)
BRIDGE(com_utils_sdk_helpshift, helpshiftTrack)
BRIDGE(com_utils_sdk_Adjust, AdjustTrack)
BRIDGE(com_utils_input, TextInput)

NO_ARGS(com_utils_openGL, GL2JNILib, init)
NO_ARGS(com_utils_openGL, GL2JNILib, step)
NO_ARGS(com_utils_tools, CommonTools, callLuaPressBack)
NO_ARGS(com_utils_tools, CommonTools, RefreshFirebaseToken)
NO_ARGS(com_utils_tools, CommonTools, callLuaOnPause)
NO_ARGS(com_utils_tools, CommonTools, callLuaOnResume)
NO_ARGS(com_utils_sdk_yunbu, YunbuSDK, LogoutCallBack)
NO_ARGS(com_utils_sdk_yunbu, YunbuSDK, ShowExitGame)

STRING_ARG(com_utils_network, CustomHttpConnection, jniLuaLError)
INT_STRING_ARGS(com_utils_network, CustomHttpConnection, jniCallLuaDownloadCallback)
INT_STRING_ARGS(com_utils_network, CustomHttpConnection, jniCallLuaErrorCallback)
INT_STRING_ARGS(com_utils_network, CustomHttpConnection, jniCallLuaJsonCallback)
INT_STRING_ARGS(com_utils_network, CustomHttpConnection, jniCallLuaTextCallback)
TWO_STRING_ARGS(com_utils_sdk_yunbu, YunbuSDK, LoginCallBack)
TWO_STRING_ARGS(com_utils_sdk_yunbu, YunbuSDK, SwitchAccountCallBack)

JNIEXPORT jstring JNICALL NAME(com_utils_network, NetTools, tempKey)(JNIEnv *env, jclass cls) {
    say(env, "NetTools.tempKey()");
    return (*env)->NewStringUTF(env, "ws-engine-key-16");
}

JNIEXPORT void JNICALL NAME(com_utils_network, CustomHttpConnection, jniCallLuaBinaryCallback)(
        JNIEnv *env, jobject self, jint status, jbyteArray bytes) {
    say(env, "CustomHttpConnection.jniCallLuaBinaryCallback(%d, byte[%d])", status, length(env, bytes));
}

JNIEXPORT void JNICALL NAME(com_utils_network, CustomHttpConnection, jniCallLuaProgressCallback)(
        JNIEnv *env, jobject self, jfloat percent, jbyteArray bytes) {
    say(env, "CustomHttpConnection.jniCallLuaProgressCallback(%.1f, byte[%d])", percent, length(env, bytes));
}

JNIEXPORT void JNICALL NAME(com_utils_openGL, GL2JNILib, resize)(JNIEnv *env, jclass cls, jint width, jint height) {
    say(env, "GL2JNILib.resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL NAME(com_utils_openGL, GL2JNILib, accelerometerEvent)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
    say(env, "GL2JNILib.accelerometerEvent(%.4f, %.4f, %.4f)", x, y, z);
}

JNIEXPORT void JNICALL NAME(com_utils_tools, CommonTools, callLuaOnAlertViewCanceled)(JNIEnv *env, jclass cls, jint id) {
    say(env, "CommonTools.callLuaOnAlertViewCanceled(%d)", id);
}

JNIEXPORT void JNICALL NAME(com_utils_tools, CommonTools, UploadCustomizedPortrait)(JNIEnv *env, jclass cls, jbyteArray data) {
    say(env, "CommonTools.UploadCustomizedPortrait(byte[%d])", length(env, data));
}

JNIEXPORT void JNICALL NAME(com_utils_sdk_yunbu, YunbuSDK, CallPayResult)(JNIEnv *env, jclass cls, jboolean success) {
    say(env, "YunbuSDK.CallPayResult(%s)", success ? "true" : "false");
}
