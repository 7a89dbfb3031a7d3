/*
 * Stand-in for the lamp maker's native payload cipher (libBTEncryptions), which is not available.
 * The real cipher the lamp checks is unknown; this one mixes words 0..2 into word 0 in place so
 * that BTEncryption's native call runs for real. Words 1 and 2 stay as they are.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT void JNICALL
Java_com_example_administrator_btencryption_BTEncryption_GetEncryData(JNIEnv *env, jobject self, jintArray words)
{
    jint w[3];
    (*env)->GetIntArrayRegion(env, words, 0, 3, w);
    uint32_t mixed = (uint32_t) w[0] ^ ((uint32_t) w[1] * 2654435761u) ^ (((uint32_t) w[2] << 7) | ((uint32_t) w[2] >> 25));
    w[0] = (jint) mixed;
    (*env)->SetIntArrayRegion(env, words, 0, 1, w);
}
