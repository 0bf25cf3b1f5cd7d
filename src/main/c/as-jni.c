/*
 * libas-jni: the native half of com.dalvaren.aslib.http.As.
 * a(s) = hex MD5 of the UTF-8 bytes of s (the request signature);
 * b()  = the password of assets/android.bks (the trust store of the server's certificate).
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <stdlib.h>

static const uint32_t K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[16] = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

static void md5(const unsigned char *msg, size_t len, unsigned char out[16]) {
	uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
	size_t total = ((len + 8) / 64 + 1) * 64, off, i;
	unsigned char *buf = calloc(total, 1);
	uint64_t bits = (uint64_t) len * 8;
	memcpy(buf, msg, len);
	buf[len] = 0x80;
	for (i = 0; i < 8; i++) buf[total - 8 + i] = (unsigned char) (bits >> (8 * i));
	for (off = 0; off < total; off += 64) {
		uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3], f, t;
		int g, j;
		for (j = 0; j < 16; j++)
			w[j] = buf[off + j * 4] | buf[off + j * 4 + 1] << 8 | buf[off + j * 4 + 2] << 16 | (uint32_t) buf[off + j * 4 + 3] << 24;
		for (j = 0; j < 64; j++) {
			if (j < 16) { f = (b & c) | (~b & d); g = j; }
			else if (j < 32) { f = (d & b) | (~d & c); g = (5 * j + 1) % 16; }
			else if (j < 48) { f = b ^ c ^ d; g = (3 * j + 5) % 16; }
			else { f = c ^ (b | ~d); g = (7 * j) % 16; }
			t = d; d = c; c = b;
			f = a + f + K[j] + w[g];
			b = b + ((f << R[j / 16 * 4 + j % 4]) | (f >> (32 - R[j / 16 * 4 + j % 4])));
			a = t;
		}
		h[0] += a; h[1] += b; h[2] += c; h[3] += d;
	}
	free(buf);
	for (i = 0; i < 16; i++) out[i] = (unsigned char) (h[i / 4] >> (8 * (i % 4)));
}

JNIEXPORT jstring JNICALL Java_com_dalvaren_aslib_http_As_a(JNIEnv *env, jclass cls, jstring original) {
	const char *s = (*env)->GetStringUTFChars(env, original, NULL);
	unsigned char d[16];
	char hex[33];
	int i;
	md5((const unsigned char *) s, strlen(s), d);
	(*env)->ReleaseStringUTFChars(env, original, s);
	for (i = 0; i < 16; i++) {
		hex[i * 2] = "0123456789abcdef"[d[i] >> 4];
		hex[i * 2 + 1] = "0123456789abcdef"[d[i] & 15];
	}
	hex[32] = 0;
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_dalvaren_aslib_http_As_b(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "as-trust");
}
