/*
 * Stand-in for Fresco's native library imagepipeline (loaded by
 * com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader), whose AAR carries it for
 * Android's ABIs only. Just the natives of NativeMemoryChunk that the pipeline calls here: plain
 * memory (malloc/free) at the address the Java side keeps as a long.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ADDR(a) ((void *) (intptr_t) (a))

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(
        JNIEnv *env, jclass cls, jint size) {
    return (jlong) (intptr_t) malloc((size_t) size);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(
        JNIEnv *env, jclass cls, jlong address) {
    free(ADDR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(
        JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) ADDR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(
        JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) ADDR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(
        JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memcpy(ADDR(dst), ADDR(src), (size_t) count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(
        JNIEnv *env, jclass cls, jlong address) {
    return *(jbyte *) ADDR(address);
}
