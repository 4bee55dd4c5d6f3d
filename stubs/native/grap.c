/*
 * Stand-in for the native protection engine "grap", which no registry serves: the seven JNI
 * functions that com.callalin.ngsx.NgsX declares. Init, Run and Switch answer at once through
 * NgsX's own callbacks with success; Pause, Resume and Close do nothing. It detects nothing:
 * detection is reached by calling NgsX.onDetectCallback, as the engine would.
 */
#include <jni.h>

static void answer(JNIEnv *env, jobject ngsx, const char *callback)
{
    jclass cls = (*env)->GetObjectClass(env, ngsx);
    jmethodID method = (*env)->GetMethodID(env, cls, callback, "(ZILjava/lang/String;)V");
    if (method == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, ngsx, method, JNI_TRUE, 0, (*env)->NewStringUTF(env, "SUCCESS"));
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeInit(JNIEnv *env, jobject ngsx,
        jobject activity, jobject context, jobject capture_obj, jint corp_code, jint obfuscation_option)
{
    answer(env, ngsx, "onInitCallback");
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativePause(JNIEnv *env, jobject ngsx)
{
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeResume(JNIEnv *env, jobject ngsx)
{
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeRun(JNIEnv *env, jobject ngsx,
        jstring game_id, jstring game_account_id)
{
    answer(env, ngsx, "onRunCallback");
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeSwitch(JNIEnv *env, jobject ngsx,
        jint corp_code, jstring game_id, jstring game_account_id)
{
    answer(env, ngsx, "onSwitchCallback");
}

JNIEXPORT void JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeClose(JNIEnv *env, jobject ngsx)
{
}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsx_NgsX_NgsXNativeVersion(JNIEnv *env, jobject ngsx)
{
    return (*env)->NewStringUTF(env, "grap stand-in 1.0 (no protection engine)");
}
