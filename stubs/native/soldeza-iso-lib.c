/*
 * Stand-in for the fingerprint library soldeza-iso-lib (outside code) that com.soldeza.iso.SoldezaISO loads.
 * It has only the two natives WsqUtils calls, with their buffer and return-code contract (1 on success,
 * the data written back into the same array), and a small codec of its own instead of WSQ, lossless where
 * that fits in the array, else lossy (like WSQ) with each pixel within 1 grey level of the original:
 *   bytes 0-3  "SRL1" (lossless) or "SRQ7" (lossy)
 *   bytes 4-9  width, height, ppi (16-bit little-endian each)
 *   SRL1: PackBits runs: a control byte c < 128 is followed by c+1 literal bytes; c > 128 is followed by
 *   one byte repeated 257-c times (c == 128 is not written).
 *   SRQ7: the top 7 bits of each pixel, packed most significant bit first (a 256x360 print always fits).
 * Neither call writes past the array; an image or stream that does not fit is an error (return 0).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_LEN 10

static void put16(unsigned char *p, int v)
{
    p[0] = (unsigned char) (v & 0xff);
    p[1] = (unsigned char) ((v >> 8) & 0xff);
}

static int get16(const unsigned char *p)
{
    return p[0] | (p[1] << 8);
}

/* PackBits-encodes in[0..n) into out[0..cap); returns the encoded length or -1 if it does not fit. */
static long pack(const unsigned char *in, long n, unsigned char *out, long cap)
{
    long i = 0, o = 0;
    while (i < n) {
        long run = 1;
        while (i + run < n && run < 128 && in[i + run] == in[i]) {
            run++;
        }
        if (run >= 2) {
            if (o + 2 > cap) {
                return -1;
            }
            out[o++] = (unsigned char) (257 - run);
            out[o++] = in[i];
            i += run;
            continue;
        }
        /* literal: up to 128 bytes, stopping before the next run of two or more equal bytes */
        long lit = 1;
        while (i + lit < n && lit < 128 && !(i + lit + 1 < n && in[i + lit] == in[i + lit + 1])) {
            lit++;
        }
        if (o + 1 + lit > cap) {
            return -1;
        }
        out[o++] = (unsigned char) (lit - 1);
        memcpy(out + o, in + i, (size_t) lit);
        o += lit;
        i += lit;
    }
    return o;
}

/* Decodes PackBits in[0..n) into exactly out[0..want); returns 1, or 0 on a malformed stream. */
static int unpack(const unsigned char *in, long n, unsigned char *out, long want)
{
    long i = 0, o = 0;
    while (i < n) {
        int c = in[i++];
        if (c < 128) {
            long lit = c + 1;
            if (i + lit > n || o + lit > want) {
                return 0;
            }
            memcpy(out + o, in + i, (size_t) lit);
            i += lit;
            o += lit;
        } else if (c > 128) {
            long run = 257 - c;
            if (i >= n || o + run > want) {
                return 0;
            }
            memset(out + o, in[i++], (size_t) run);
            o += run;
        }
    }
    return o == want;
}

/* Packs the top 7 bits of each pixel of in[0..n) into out[0..cap); returns the length, or -1 if it does not fit. */
static long pack7(const unsigned char *in, long n, unsigned char *out, long cap)
{
    long len = (n * 7 + 7) / 8;
    if (len > cap) {
        return -1;
    }
    memset(out, 0, (size_t) len);
    for (long i = 0, bit = 0; i < n; i++, bit += 7) {
        unsigned int w = (unsigned int) (in[i] >> 1) << (9 - bit % 8);
        out[bit / 8] |= (unsigned char) (w >> 8);
        if (bit % 8 > 1) {
            out[bit / 8 + 1] |= (unsigned char) (w & 0xff);
        }
    }
    return len;
}

/* Decodes pack7's in[0..n) into exactly out[0..want) (low bit 0); returns 1, or 0 on a wrong length. */
static int unpack7(const unsigned char *in, long n, unsigned char *out, long want)
{
    if (n != (want * 7 + 7) / 8) {
        return 0;
    }
    for (long i = 0, bit = 0; i < want; i++, bit += 7) {
        unsigned int w = (unsigned int) in[bit / 8] << 8 | (bit % 8 > 1 ? in[bit / 8 + 1] : 0);
        out[i] = (unsigned char) (((w >> (9 - bit % 8)) & 0x7f) << 1);
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_soldeza_iso_SoldezaISO_zzFP_1Compress2(JNIEnv *env, jclass cls, jbyteArray buf,
        jint width, jint height, jintArray dataLen, jint bRate, jint ppi)
{
    jint outLen = 0;
    jint ok = 0;
    jsize cap = (*env)->GetArrayLength(env, buf);
    long pixels = (long) width * height;
    if (width > 0 && height > 0 && width <= 0xffff && height <= 0xffff && ppi >= 0 && ppi <= 0xffff
            && pixels <= cap && cap > HEADER_LEN) {
        unsigned char *out = malloc((size_t) cap);
        jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
        if (out != NULL && data != NULL) {
            put16(out + 4, width);
            put16(out + 6, height);
            put16(out + 8, ppi);
            long packed = pack((const unsigned char *) data, pixels, out + HEADER_LEN, cap - HEADER_LEN);
            memcpy(out, packed >= 0 ? "SRL1" : "SRQ7", 4);
            if (packed < 0) {
                packed = pack7((const unsigned char *) data, pixels, out + HEADER_LEN, cap - HEADER_LEN);
            }
            if (packed >= 0) {
                outLen = (jint) (HEADER_LEN + packed);
                memcpy(data, out, (size_t) outLen);
                ok = 1;
            }
        }
        if (data != NULL) {
            (*env)->ReleaseByteArrayElements(env, buf, data, ok ? 0 : JNI_ABORT);
        }
        free(out);
    }
    (*env)->SetIntArrayRegion(env, dataLen, 0, 1, &outLen);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_soldeza_iso_SoldezaISO_zzFP_1Decompress(JNIEnv *env, jclass cls, jbyteArray buf,
        jint dataLen, jintArray width, jintArray height, jintArray ppi)
{
    jsize cap = (*env)->GetArrayLength(env, buf);
    if (dataLen < HEADER_LEN || dataLen > cap) {
        return 0;
    }
    jint ok = 0;
    unsigned char *in = malloc((size_t) dataLen);
    jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
    int lossy = data != NULL && memcmp(data, "SRQ7", 4) == 0;
    if (in != NULL && data != NULL && (lossy || memcmp(data, "SRL1", 4) == 0)) {
        memcpy(in, data, (size_t) dataLen);
        jint w = get16(in + 4), h = get16(in + 6), p = get16(in + 8);
        long pixels = (long) w * h;
        if (pixels <= cap && (lossy ? unpack7 : unpack)(in + HEADER_LEN, dataLen - HEADER_LEN,
                (unsigned char *) data, pixels)) {
            (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
            (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
            (*env)->SetIntArrayRegion(env, ppi, 0, 1, &p);
            ok = 1;
        }
    }
    if (data != NULL) {
        (*env)->ReleaseByteArrayElements(env, buf, data, ok ? 0 : JNI_ABORT);
    }
    free(in);
    return ok;
}
