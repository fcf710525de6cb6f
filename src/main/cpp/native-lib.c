/* native-lib: the request signature that SignUtil.getSign(String) asks for, the lowercase hex MD5
 * of the request string's UTF-8 bytes, computed through java.security.MessageDigest. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_lorsara_sdk_base_util_SignUtil_getSign(JNIEnv *env, jclass clazz, jstring req) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, req, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;

    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jbyte raw[16];
    (*env)->GetByteArrayRegion(env, hash, 0, 16, raw);
    char hex[33];
    for (int i = 0; i < 16; i++) {
        sprintf(hex + i * 2, "%02x", (unsigned char) raw[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}
