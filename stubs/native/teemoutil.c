/*
 * Stand-in for the native library teemoutil, which the tree lacks (loaded by
 * com.evrovan.upd.x1.utils.NativeUtils). Its secret and algorithms are not known here, so:
 * a/b (encrypt/decrypt bytes) and c/d/f (strings) hand back their input unchanged; e signs a URL
 * by appending the parameters in key order and sig = h of "k=v&k=v..."; h is a 64-bit FNV-1a of the
 * bytes as 16 hex digits; g (TLS) is empty. The server stand-in checks sig the same way.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void fnv_hex(const unsigned char *p, size_t n, char out[17]) {
    uint64_t h = 1469598103934665603ULL;
    for (size_t i = 0; i < n; i++) {
        h ^= p[i];
        h *= 1099511628211ULL;
    }
    snprintf(out, 17, "%016llx", (unsigned long long) h);
}

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray src) {
    jsize n = (*env)->GetArrayLength(env, src);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *p = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, p);
    (*env)->ReleaseByteArrayElements(env, src, p, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_a(JNIEnv *env, jclass c, jbyteArray s, jint m) {
    return copy_bytes(env, s);
}

JNIEXPORT jbyteArray JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_b(JNIEnv *env, jclass c, jbyteArray s, jint m) {
    return copy_bytes(env, s);
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_c(JNIEnv *env, jclass c, jstring s, jint m) {
    return s;
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_d(JNIEnv *env, jclass c, jstring s, jint m) {
    return s;
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_f(JNIEnv *env, jclass c, jstring s, jint m) {
    return s;
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_g(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_h(JNIEnv *env, jclass c, jbyteArray b, jint m) {
    char hex[17];
    jsize n = (*env)->GetArrayLength(env, b);
    jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
    fnv_hex((const unsigned char *) p, (size_t) n, hex);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}

/* appends s to the growing buffer, percent-encoding it when enc is set */
static void put(char **buf, size_t *len, size_t *cap, const char *s, size_t n, int enc) {
    for (size_t i = 0; i < n; i++) {
        unsigned char ch = (unsigned char) s[i];
        if (*len + 4 >= *cap) {
            *cap = *cap * 2 + 64;
            *buf = realloc(*buf, *cap);
        }
        if (enc && !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                     || ch == '-' || ch == '_' || ch == '.' || ch == '~')) {
            *len += sprintf(*buf + *len, "%%%02X", ch);
        } else {
            (*buf)[(*len)++] = (char) ch;
        }
    }
    (*buf)[*len] = 0;
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_e(JNIEnv *env, jclass c, jstring url, jobject params, jint m) {
    jclass treeMap = (*env)->FindClass(env, "java/util/TreeMap");
    jobject sorted = (*env)->NewObject(env, treeMap, (*env)->GetMethodID(env, treeMap, "<init>", "(Ljava/util/Map;)V"), params);
    jobject entries = (*env)->CallObjectMethod(env, sorted, (*env)->GetMethodID(env, treeMap, "entrySet", "()Ljava/util/Set;"));
    jclass setClass = (*env)->FindClass(env, "java/util/Set");
    jobject it = (*env)->CallObjectMethod(env, entries, (*env)->GetMethodID(env, setClass, "iterator", "()Ljava/util/Iterator;"));
    jclass itClass = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID hasNext = (*env)->GetMethodID(env, itClass, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, itClass, "next", "()Ljava/lang/Object;");
    jclass entryClass = (*env)->FindClass(env, "java/util/Map$Entry");
    jmethodID getKey = (*env)->GetMethodID(env, entryClass, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entryClass, "getValue", "()Ljava/lang/Object;");

    size_t plen = 0, pcap = 256, qlen = 0, qcap = 256;
    char *plain = malloc(pcap), *query = malloc(qcap);
    plain[0] = query[0] = 0;
    int first = 1;
    while ((*env)->CallBooleanMethod(env, it, hasNext)) {
        jobject e = (*env)->CallObjectMethod(env, it, next);
        jstring k = (jstring) (*env)->CallObjectMethod(env, e, getKey);
        jbyteArray v = (jbyteArray) (*env)->CallObjectMethod(env, e, getValue);
        const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
        jsize vn = (*env)->GetArrayLength(env, v);
        jbyte *vs = (*env)->GetByteArrayElements(env, v, NULL);
        if (!first) {
            put(&plain, &plen, &pcap, "&", 1, 0);
            put(&query, &qlen, &qcap, "&", 1, 0);
        }
        first = 0;
        put(&plain, &plen, &pcap, ks, strlen(ks), 0);
        put(&plain, &plen, &pcap, "=", 1, 0);
        put(&plain, &plen, &pcap, (const char *) vs, (size_t) vn, 0);
        put(&query, &qlen, &qcap, ks, strlen(ks), 1);
        put(&query, &qlen, &qcap, "=", 1, 0);
        put(&query, &qlen, &qcap, (const char *) vs, (size_t) vn, 1);
        (*env)->ReleaseByteArrayElements(env, v, vs, JNI_ABORT);
        (*env)->ReleaseStringUTFChars(env, k, ks);
        (*env)->DeleteLocalRef(env, e);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    char sig[17];
    fnv_hex((const unsigned char *) plain, plen, sig);
    if (!first) put(&query, &qlen, &qcap, "&", 1, 0);
    put(&query, &qlen, &qcap, "sig=", 4, 0);
    put(&query, &qlen, &qcap, sig, 16, 0);

    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    size_t ulen = strlen(u);
    char *out = malloc(ulen + qlen + 2);
    if (ulen > 0) {
        sprintf(out, "%s%c%s", u, strchr(u, '?') ? '&' : '?', query);
    } else {
        strcpy(out, query);
    }
    (*env)->ReleaseStringUTFChars(env, url, u);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    free(plain);
    free(query);
    return result;
}
