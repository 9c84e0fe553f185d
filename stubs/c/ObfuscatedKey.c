/*
 * Stand-in for the native library "ObfuscatedKey" that SecretKeyGen loads.
 * It holds no key: it hands back the key given at run time in the Java system
 * property "roaming.key" (set by the start command and the tests, and shared with
 * the roaming-server stand-in), or null when none is set.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_samsung_android_globalroaming_roamingnetwork_network_Util_SecretKeyGen_getObfuscatedKey(JNIEnv *env, jclass cls)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "roaming.key"));
}
