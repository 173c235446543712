/*
 * Stand-in for the native library pv_amr_nb_common_lib, which the tree lacks (loaded by
 * com.evrovan.upd.x1.media.AmrEncInterface). It hands each call on to Debian's AMR-NB encoder
 * (opencore-amrnb, Encoder_Interface_*), whose frames are the same storage format (a frame header
 * byte, then the frame) that follows the "#!AMR\n" file header Wav2amr writes. The Java side keeps
 * the encoder as an int, which can't hold a pointer on a 64-bit host, so the int is a slot number
 * in a small table of encoder states.
 */
#include <jni.h>
#include <stddef.h>

#include <opencore-amrnb/interf_enc.h>

#define SLOTS 16

static void *states[SLOTS];

JNIEXPORT jint JNICALL Java_com_evrovan_upd_x1_media_AmrEncInterface_initEncamr(JNIEnv *env, jclass cls, jint dtx) {
    for (int i = 0; i < SLOTS; i++) {
        if (states[i] == NULL) {
            states[i] = Encoder_Interface_init(dtx);
            return states[i] == NULL ? 0 : i + 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrovan_upd_x1_media_AmrEncInterface_Encodeamr(JNIEnv *env, jclass cls, jint state,
        jobject mode, jshortArray speech, jbyteArray out, jint forceSpeech) {
    if (state < 1 || state > SLOTS || states[state - 1] == NULL) {
        return -1;
    }
    /* the Java enum's declaration order is the native mode value */
    jclass enumClass = (*env)->GetObjectClass(env, mode);
    jint m = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, enumClass, "ordinal", "()I"));
    jshort *pcm = (*env)->GetShortArrayElements(env, speech, NULL);
    jbyte *buf = (*env)->GetByteArrayElements(env, out, NULL);
    int n = Encoder_Interface_Encode(states[state - 1], (enum Mode) m, pcm, (unsigned char *) buf, forceSpeech);
    (*env)->ReleaseShortArrayElements(env, speech, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, buf, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_evrovan_upd_x1_media_AmrEncInterface_exitEncamr(JNIEnv *env, jclass cls, jint state) {
    if (state >= 1 && state <= SLOTS && states[state - 1] != NULL) {
        Encoder_Interface_exit(states[state - 1]);
        states[state - 1] = NULL;
    }
}
