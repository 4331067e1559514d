/*
 * Plain stand-in for the maker's native library "btcardlib" (the natives that
 * com.bluetooth.btcardsdk.bluetoothutils.BleUtil declares). It holds NO real cryptography:
 * every "encode/encrypt/decode" is an XOR with a keystream (FNV-1a seed, xorshift32 stream)
 * keyed only by inputs that the other side also has and that the call leaves unchanged
 * (the key argument, the phone id, the random part of a reader frame, the reader frames kept
 * by pushReaderRandomData / saveRandomData). A "pure XOR" call is its own inverse: the other
 * side calls the same native again with the same key (same stored frame, same phone id).
 * Frames follow the app's shape  5B len cmd ... xor B5  (xor = XOR of all bytes before it).
 *
 * Terms: R = frame kept by pushReaderRandomData, F = frame kept by saveRandomData,
 * ks(...) = keystream from those inputs, time6 = yy MM dd HH mm ss (binary, year 2000+yy),
 * id16 = phone id (imei argument) cut or zero-padded to 16 bytes, A16(key) = the aes128
 * keystream of key (first 16 key bytes).
 *
 * | native (Java order of the call sites)     | output                                            | inverse / how the other side uses it |
 * |-------------------------------------------|---------------------------------------------------|--------------------------------------|
 * | sdkRegister(key,len)                      | nothing; keeps no state, unlocks nothing          | -                                    |
 * | getFirmRandomData(type,code)              | 20: 5B 14 60+type code rnd[4..17] xor B5          | read in clear (type 2 card read, 1 get firmware, 0 set firmware) |
 * | getFirmOsdpRandomData()                   | 20: 5B 14 6C 00 rnd[4..17] xor B5                 | read in clear (clear storage card)   |
 * | pushReaderRandomData(frame,len)           | keeps frame[0..len) as R (20 or the first 20 of 36) | the reader pushes the same frame before decoding |
 * | saveRandomData(frame,len)                 | keeps frame[0..len) as F (the 36-byte D5 frame)   | the reader saves the same frame before decoding |
 * | decodeRandmoData(frame36,flag)            | 5: frame[5..9] ^ ks(flag, frame[18..33])          | pure XOR. A reader builds its 36-byte frame: 5B 24 r r {B7|D5|C3}, [5..6] end-user key LE, [7..9] corporate key chars reversed (c2 c1 c0), [13] key type/PIN bits, [16..17] rssi, [18..33] random; puts decodeRandmoData(frame, flag)[0..4] into [5..9] (flag 0 for B7, 1 for D5); then [34] = xor of [0..33], [35] = B5 |
 * | encodeReaderDataforReader(d,len,imei,..,keys,flag) | n = len rounded up to 16 (<=256): d ^ ks(R, imei, flag); keys[0] = n (send), keys[1] = len (actual) | same call on the n bytes received (after pushing the same R) |
 * | encodeReaderDataforReaderV3(d,len,keys,flag) | same without the phone id                      | same call                            |
 * | encodeReaderData(d,len)                   | max(32, len rounded to 16): d ^ ks(R)             | same call                            |
 * | encodeInitDataEx(d,len,imei,..,flag)      | max(192,len): [0..31] clear, [32..] ^ ks(imei)    | same call (flag = direction; XOR is both). Token layout: TOKEN-LAYOUT |
 * | getLargeReaderData(key,len,aes256)        | n+6: 5B n+6 B8 aes256 (key[0..n) ^ ks(R,aes256)) xor B5, n = len rounded to 16 | same call on the payload [4..4+n), payload of the result |
 * | encodeGetFirmBytes(imei,..,d,len)         | 32: d[0..31] ^ ks(F, imei)                        | same call                            |
 * | encodeGetFirmBytesV3(d,len)               | 32: d[0..31] ^ ks(F)                              | same call                            |
 * | encodeSetFirmBytes(imei,..,d1,l1,d2,l2)   | 64: (d1[0..15] d2[0..47]) ^ ks(F, imei)           | same call with d1 = out[0..15], d2 = out[16..63] |
 * | encodeSetFirmBytesV3(d1,l1,d2,l2)         | 64: as above with ks(F)                           | same call                            |
 * | decodeGetFirmDataBytes(frame55,len)       | 48: frame[5..52] ^ ks(F); null if shorter than 55 | pure XOR: the reader puts its 48 bytes in [5..52], the result back in [5..52], [53] = xor of [0..52], [54] = B5 |
 * | encodeReaderDataforReaderKey(d,len,key)   | max(16, len rounded to 16): d ^ ks(key)           | same call with frame[19] & 15        |
 * | aes128Encrypt / aes128Decrypt(len,data,key) | len: data ^ A16(key)   (⚠ data before key)      | each other (the same XOR)            |
 * | aes256Encrypt(len,data,key)               | len: data ^ ks(first 32 key bytes)                | itself                               |
 * | getQrCodeWithCurrentTime(rnd,key) ⚠       | QR: 5B n+5 51 (rnd[0..63] time6 local) ^ A16(key) xor B5 | aes128Decrypt(n, qr[3..3+n), key) |
 * | setQrCodeWithCurrentTime(key5,code,utcOff) ⚠ | QR: 5B n+5 54 (time6 of UTC+utcOff, code[0..31]) ^ A16(key5) xor B5 | aes128Decrypt(n, qr[3..3+n), key5) |
 * | getReaderQrCodeBrighnessSet(mode,valid,key) | QR: 5B 10 42 (mode, valid int32 BE, time6 local) ^ A16(key) xor B5 | aes128Decrypt(11, qr[3..14), key) |
 * | sendRandomWithCurrentTime(type,t)         | 20: 5B 14 A3 type time6 rnd[10..17] xor B5; time6 from t ("yyyy-MM-dd HH:mm:ss" text, or >=6 binary bytes, else now) | read in clear |
 * | getInitNFCDataAESEncrypt / getNFCDataAESEncrypt / getNFCDataAESDecrypt(data,key) ⚠ | max(16, len rounded to 16): data ^ ks(key); no chaining | each other (the same XOR), block by block |
 * | nfcKey(k3,k2)                             | 16: ks(k3, k2), the NFC card key                  | a derivation: the NFC reader calls it with the same token bytes |
 * | getPhoneCode(imei,..,c)                   | 21: c, id16 ^ ks(c), fnv32(id16) BE               | getPhoneCode(code[1..16], 16, code[0]) gives id16 in [1..16] |
 * | getFixPhoneCode(imei,..)                  | 21: 00, id16 ^ ks(fixed), fnv32(id16) BE          | getFixPhoneCode(code[1..16], 16) gives id16 in [1..16] |
 * | getDeactivePhoneCode(imei,..,c,dels,..)   | 31: c, (id16 dels[0..9]) ^ ks(c), fnv32(dels) BE  | same call with imei = out[1..16], c = out[0], dels = out[17..26] gives them back |
 * | tokenInfoEncryptByImei(tok,imei,..)       | len: [0..31] clear, [32..] ^ ks(imei, "method 3") | same call                            |
 * | replaceNfcTokenData(d,imei,..)            | len: [0..31] clear, [32..] ^ ks(imei) as encodeInitDataEx | same call / encodeInitDataEx     |
 * | getTokenInfoByImei(imei,..,tok,..)        | len: as encodeInitDataEx (the token without its phone binding) | same call                   |
 * | getTokenInfoByV3(tok,..)                  | len: a copy (V3 tokens carry no phone binding)    | -                                    |
 * | createSpecialDataByImei(imei,..)          | 192: id16, 16 zero, ks(imei) as encodeInitDataEx of zero key material | encodeInitDataEx clears [32..] |
 * | decodeRemoteAuthData(imei,..,auth,la,sig,ls) | la+1: auth ^ ks(imei); [la] status 0 when la >= 240 and sig is this phone's getPhoneCode, else 1 | the issuer builds auth with the same call (pure XOR on [0..la)) |
 * | sendRandomDataSeg3 / sendRandomDataunInit(imei,..) | 40: 5B 28 {53|55} getPhoneCode(imei, rnd) rnd[24..37] xor B5 | phone code as getPhoneCode |
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAXBUF 512

static jbyte reader_frame[64];
static int reader_len;
static jbyte firm_frame[64];
static int firm_len;

/* ---- helpers ---- */

static uint32_t fnv(uint32_t h, const void *p, int n)
{
    const uint8_t *b = (const uint8_t *) p;
    for (int i = 0; i < n; i++) {
        h ^= b[i];
        h *= 16777619u;
    }
    return h;
}

static uint32_t seed_of(const char *tag)
{
    return fnv(2166136261u, tag, (int) strlen(tag));
}

/* XOR buf[0..n) with the keystream of seed (stream position 0 at buf[0]). */
static void ks_xor(uint32_t seed, jbyte *buf, int n)
{
    uint32_t x = seed ^ 0x9E3779B9u;
    if (x == 0) {
        x = 1;
    }
    for (int i = 0; i < n; i++) {
        x ^= x << 13;
        x ^= x >> 17;
        x ^= x << 5;
        buf[i] = (jbyte) (buf[i] ^ (jbyte) (x >> 24));
    }
}

/* Copies at most max bytes (and at most limit, when limit >= 0) of a Java array; returns the count. */
static int get(JNIEnv *env, jbyteArray a, jbyte *buf, int max, int limit)
{
    if (a == NULL) {
        return 0;
    }
    int n = (*env)->GetArrayLength(env, a);
    if (limit >= 0 && limit < n) {
        n = limit;
    }
    if (n > max) {
        n = max;
    }
    (*env)->GetByteArrayRegion(env, a, 0, n, buf);
    return n;
}

static jbyteArray make(JNIEnv *env, const jbyte *buf, int n)
{
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    }
    return out;
}

static int round16(int n, int min)
{
    n = (n + 15) & ~15;
    return n < min ? min : n;
}

static void random_bytes(jbyte *p, int n)
{
    static uint32_t calls;
    FILE *f = fopen("/dev/urandom", "rb");
    if (f != NULL) {
        size_t got = fread(p, 1, (size_t) n, f);
        fclose(f);
        if ((int) got == n) {
            return;
        }
    }
    memset(p, 0, (size_t) n);
    ks_xor((uint32_t) time(NULL) ^ (uint32_t) clock() ^ ++calls, p, n);
}

/* xor of f[0..n-2) at f[n-2], B5 at f[n-1] */
static void seal(jbyte *f, int n)
{
    jbyte x = 0;
    for (int i = 0; i < n - 2; i++) {
        x ^= f[i];
    }
    f[n - 2] = x;
    f[n - 1] = (jbyte) 0xB5;
}

static void put_time(jbyte *p, time_t t, int utc)
{
    struct tm tm;
    if (utc) {
        gmtime_r(&t, &tm);
    } else {
        localtime_r(&t, &tm);
    }
    p[0] = (jbyte) (tm.tm_year % 100);
    p[1] = (jbyte) (tm.tm_mon + 1);
    p[2] = (jbyte) tm.tm_mday;
    p[3] = (jbyte) tm.tm_hour;
    p[4] = (jbyte) tm.tm_min;
    p[5] = (jbyte) tm.tm_sec;
}

static void id16(JNIEnv *env, jbyteArray imei, jint len, jbyte *out)
{
    memset(out, 0, 16);
    get(env, imei, out, 16, len);
}

/* Keystream seed of the phone binding (encodeInitDataEx and its relatives). */
static uint32_t bind_seed(JNIEnv *env, jbyteArray imei, jint len, const char *tag)
{
    jbyte id[MAXBUF];
    int n = get(env, imei, id, MAXBUF, len);
    return fnv(seed_of(tag), id, n);
}

/* data[0..31] clear, data[32..) ^ ks(seed); output at least min bytes. */
static jbyteArray bound(JNIEnv *env, jbyteArray data, jint len, uint32_t seed, int min)
{
    jbyte buf[MAXBUF] = {0};
    int n = get(env, data, buf, MAXBUF, len);
    if (n < min) {
        n = min;
    }
    if (n > 32) {
        ks_xor(seed, buf + 32, n - 32);
    }
    return make(env, buf, n);
}

static uint32_t aes_seed(JNIEnv *env, jbyteArray key, int keymax, const char *tag)
{
    jbyte k[32];
    int n = get(env, key, k, keymax, -1);
    return fnv(seed_of(tag), k, n);
}

/* QR text: 5B n+5 cmd (payload ^ A16(key)) xor B5 */
static jbyteArray qr_frame(JNIEnv *env, jbyte cmd, jbyte *payload, int n, jbyteArray key)
{
    jbyte f[MAXBUF];
    ks_xor(aes_seed(env, key, 16, "aes128"), payload, n);
    f[0] = 0x5B;
    f[1] = (jbyte) (n + 5);
    f[2] = cmd;
    memcpy(f + 3, payload, (size_t) n);
    seal(f, n + 5);
    return make(env, f, n + 5);
}

static void phone_code(JNIEnv *env, jbyteArray imei, jint len, jbyte c, const char *tag, jbyte *out)
{
    uint32_t h;
    out[0] = c;
    id16(env, imei, len, out + 1);
    h = fnv(2166136261u, out + 1, 16);
    ks_xor(fnv(seed_of(tag), &c, 1), out + 1, 16);
    out[17] = (jbyte) (h >> 24);
    out[18] = (jbyte) (h >> 16);
    out[19] = (jbyte) (h >> 8);
    out[20] = (jbyte) h;
}

/* d ^ ks(seed) over n = len rounded to 16 (at least min, at most 256); keys = {n, len} */
static jbyteArray reader_data(JNIEnv *env, jbyteArray data, jint len, uint32_t seed, jintArray keys, int min)
{
    jbyte buf[256] = {0};
    int actual = get(env, data, buf, 256, len);
    int n = round16(actual, min);
    if (n > 256) {
        n = 256;
    }
    ks_xor(seed, buf, n);
    if (keys != NULL && (*env)->GetArrayLength(env, keys) >= 2) {
        jint k[2] = {n, actual};
        (*env)->SetIntArrayRegion(env, keys, 0, 2, k);
    }
    return make(env, buf, n);
}

static jbyteArray request_frame(JNIEnv *env, jbyte cmd, jbyte code)
{
    jbyte f[20];
    f[0] = 0x5B;
    f[1] = 20;
    f[2] = cmd;
    f[3] = code;
    random_bytes(f + 4, 14);
    seal(f, 20);
    return make(env, f, 20);
}

#define FN(name) Java_com_bluetooth_btcardsdk_bluetoothutils_BleUtil_##name

/* ---- licence check: stays with the maker, nothing here depends on it ---- */

JNIEXPORT void JNICALL FN(sdkRegister)(JNIEnv *env, jclass cls, jbyteArray key, jint len)
{
    (void) env;
    (void) cls;
    (void) key;
    (void) len;
}

/* ---- reader sessions ---- */

JNIEXPORT jbyteArray JNICALL FN(getFirmRandomData)(JNIEnv *env, jclass cls, jbyte randType, jbyte code)
{
    (void) cls;
    return request_frame(env, (jbyte) (0x60 + randType), code);
}

JNIEXPORT jbyteArray JNICALL FN(getFirmOsdpRandomData)(JNIEnv *env, jclass cls)
{
    (void) cls;
    return request_frame(env, 0x6C, 0);
}

JNIEXPORT void JNICALL FN(pushReaderRandomData)(JNIEnv *env, jclass cls, jbyteArray infoData, jint length)
{
    (void) cls;
    reader_len = get(env, infoData, reader_frame, (int) sizeof reader_frame, length);
}

JNIEXPORT void JNICALL FN(saveRandomData)(JNIEnv *env, jclass cls, jbyteArray readerData, jint length)
{
    (void) cls;
    firm_len = get(env, readerData, firm_frame, (int) sizeof firm_frame, length);
}

/* ⚠ the second argument is a flag (0 card frame, 1 firmware frame), not a length */
JNIEXPORT jbyteArray JNICALL FN(decodeRandmoData)(JNIEnv *env, jclass cls, jbyteArray data, jint flag)
{
    jbyte f[36] = {0};
    jbyte fl = (jbyte) flag;
    (void) cls;
    get(env, data, f, 36, -1);
    ks_xor(fnv(fnv(seed_of("keys"), &fl, 1), f + 18, 16), f + 5, 5);
    return make(env, f + 5, 5);
}

JNIEXPORT jbyteArray JNICALL FN(encodeReaderDataforReader)(JNIEnv *env, jclass cls, jbyteArray data, jint length,
        jbyteArray imeiBytes, jint imeiLength, jintArray keys, jboolean flag)
{
    jbyte fl = (jbyte) flag;
    uint32_t seed = fnv(fnv(seed_of("card"), reader_frame, reader_len), &fl, 1);
    (void) cls;
    jbyte id[MAXBUF];
    seed = fnv(seed, id, get(env, imeiBytes, id, MAXBUF, imeiLength));
    return reader_data(env, data, length, seed, keys, 16);
}

JNIEXPORT jbyteArray JNICALL FN(encodeReaderDataforReaderV3)(JNIEnv *env, jclass cls, jbyteArray data, jint length,
        jintArray keys, jboolean flag)
{
    jbyte fl = (jbyte) flag;
    (void) cls;
    return reader_data(env, data, length, fnv(fnv(seed_of("cardV3"), reader_frame, reader_len), &fl, 1), keys, 16);
}

JNIEXPORT jbyteArray JNICALL FN(encodeReaderData)(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
    (void) cls;
    return reader_data(env, data, length, fnv(seed_of("name"), reader_frame, reader_len), NULL, 32);
}

JNIEXPORT jbyteArray JNICALL FN(getLargeReaderData)(JNIEnv *env, jclass cls, jbyteArray readerKey, jint length,
        jboolean isAES256)
{
    jbyte f[MAXBUF] = {0};
    jbyte fl = (jbyte) isAES256;
    int n;
    (void) cls;
    if (length < 0) {
        length = 0;
    }
    n = round16(length > 240 ? 240 : length, 16);
    get(env, readerKey, f + 4, n, length);
    ks_xor(fnv(fnv(seed_of("large"), reader_frame, reader_len), &fl, 1), f + 4, n);
    f[0] = 0x5B;
    f[1] = (jbyte) (n + 6);
    f[2] = (jbyte) 0xB8;
    f[3] = fl;
    seal(f, n + 6);
    return make(env, f, n + 6);
}

JNIEXPORT jbyteArray JNICALL FN(encodeReaderDataforReaderKey)(JNIEnv *env, jclass cls, jbyteArray data, jint length,
        jint key)
{
    jbyte k = (jbyte) key;
    (void) cls;
    return reader_data(env, data, length, fnv(seed_of("keyboard"), &k, 1), NULL, 16);
}

/* ---- firmware info (session F = the 36-byte D5 frame) ---- */

static jbyteArray firm_bytes(JNIEnv *env, const char *tag, jbyteArray imei, jint imeiLen,
        jbyteArray d1, jint l1, int n1, jbyteArray d2, jint l2, int n2)
{
    jbyte buf[64] = {0};
    jbyte id[MAXBUF];
    uint32_t seed = fnv(seed_of(tag), firm_frame, firm_len);
    seed = fnv(seed, id, get(env, imei, id, MAXBUF, imeiLen));
    get(env, d1, buf, n1, l1);
    if (n2 > 0) {
        get(env, d2, buf + n1, n2, l2);
    }
    ks_xor(seed, buf, n1 + n2);
    return make(env, buf, n1 + n2);
}

JNIEXPORT jbyteArray JNICALL FN(encodeGetFirmBytes)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLen,
        jbyteArray data, jint len)
{
    (void) cls;
    return firm_bytes(env, "getFirm", imeiBytes, imeiLen, data, len, 32, NULL, 0, 0);
}

JNIEXPORT jbyteArray JNICALL FN(encodeGetFirmBytesV3)(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
    (void) cls;
    return firm_bytes(env, "getFirmV3", NULL, 0, data, len, 32, NULL, 0, 0);
}

JNIEXPORT jbyteArray JNICALL FN(encodeSetFirmBytes)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLen,
        jbyteArray data1, jint len1, jbyteArray data2, jint len2)
{
    (void) cls;
    return firm_bytes(env, "setFirm", imeiBytes, imeiLen, data1, len1, 16, data2, len2, 48);
}

JNIEXPORT jbyteArray JNICALL FN(encodeSetFirmBytesV3)(JNIEnv *env, jclass cls, jbyteArray data1, jint len1,
        jbyteArray data2, jint len2)
{
    (void) cls;
    return firm_bytes(env, "setFirmV3", NULL, 0, data1, len1, 16, data2, len2, 48);
}

JNIEXPORT jbyteArray JNICALL FN(decodeGetFirmDataBytes)(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
    jbyte f[55];
    (void) cls;
    if (get(env, data, f, 55, length) < 55) {
        return NULL;
    }
    ks_xor(fnv(seed_of("firmData"), firm_frame, firm_len), f + 5, 48);
    return make(env, f + 5, 48);
}

/* ---- token data bound to the phone id ---- */

JNIEXPORT jbyteArray JNICALL FN(encodeInitDataEx)(JNIEnv *env, jclass cls, jbyteArray data, jint length,
        jbyteArray imeiBytes, jint imeiLength, jboolean flag)
{
    (void) cls;
    (void) flag;
    return bound(env, data, length, bind_seed(env, imeiBytes, imeiLength, "bind"), 192);
}

JNIEXPORT jbyteArray JNICALL FN(replaceNfcTokenData)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray imeiBytes,
        jint len)
{
    (void) cls;
    return bound(env, data, -1, bind_seed(env, imeiBytes, len, "bind"), 0);
}

JNIEXPORT jbyteArray JNICALL FN(getTokenInfoByImei)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLength,
        jbyteArray tokenInfo, jint infoLength)
{
    (void) cls;
    return bound(env, tokenInfo, infoLength, bind_seed(env, imeiBytes, imeiLength, "bind"), 0);
}

JNIEXPORT jbyteArray JNICALL FN(tokenInfoEncryptByImei)(JNIEnv *env, jclass cls, jbyteArray token,
        jbyteArray imeiBytes, jint imeiLength)
{
    (void) cls;
    return bound(env, token, -1, bind_seed(env, imeiBytes, imeiLength, "method3"), 0);
}

JNIEXPORT jbyteArray JNICALL FN(getTokenInfoByV3)(JNIEnv *env, jclass cls, jbyteArray tokenInfo, jint infoLength)
{
    jbyte buf[MAXBUF];
    (void) cls;
    return make(env, buf, get(env, tokenInfo, buf, MAXBUF, infoLength));
}

JNIEXPORT jbyteArray JNICALL FN(createSpecialDataByImei)(JNIEnv *env, jclass cls, jbyteArray imeiBytes,
        jint imeiLength)
{
    jbyte buf[192] = {0};
    (void) cls;
    id16(env, imeiBytes, imeiLength, buf);
    ks_xor(bind_seed(env, imeiBytes, imeiLength, "bind"), buf + 32, 160);
    return make(env, buf, 192);
}

/* ---- codes for the remote authorisation ---- */

JNIEXPORT jbyteArray JNICALL FN(getPhoneCode)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLength,
        jbyte cType)
{
    jbyte code[21];
    (void) cls;
    phone_code(env, imeiBytes, imeiLength, cType, "phone", code);
    return make(env, code, 21);
}

JNIEXPORT jbyteArray JNICALL FN(getFixPhoneCode)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLength)
{
    jbyte code[21];
    (void) cls;
    phone_code(env, imeiBytes, imeiLength, 0, "fixPhone", code);
    return make(env, code, 21);
}

JNIEXPORT jbyteArray JNICALL FN(getDeactivePhoneCode)(JNIEnv *env, jclass cls, jbyteArray imeiBytes,
        jint imeiLength, jbyte cType, jbyteArray dels, jint delLength)
{
    jbyte code[31] = {0};
    jbyte all[MAXBUF];
    uint32_t h;
    (void) cls;
    code[0] = cType;
    id16(env, imeiBytes, imeiLength, code + 1);
    get(env, dels, code + 17, 10, delLength);
    h = fnv(2166136261u, all, get(env, dels, all, MAXBUF, delLength));
    ks_xor(fnv(seed_of("deactivate"), &cType, 1), code + 1, 26);
    code[27] = (jbyte) (h >> 24);
    code[28] = (jbyte) (h >> 16);
    code[29] = (jbyte) (h >> 8);
    code[30] = (jbyte) h;
    return make(env, code, 31);
}

JNIEXPORT jbyteArray JNICALL FN(decodeRemoteAuthData)(JNIEnv *env, jclass cls, jbyteArray imeiBytes,
        jint imeiLength, jbyteArray authData, jint authLength, jbyteArray signature, jint signatureLength)
{
    jbyte buf[MAXBUF + 1] = {0};
    jbyte sig[21] = {0};
    jbyte expect[21];
    int n = get(env, authData, buf, MAXBUF, authLength);
    ks_xor(bind_seed(env, imeiBytes, imeiLength, "remote"), buf, n);
    int ok = n >= 240 && get(env, signature, sig, 21, signatureLength) == 21;
    (void) cls;
    if (ok) {
        /* the signature is this phone's getPhoneCode: its id16 and check must match */
        phone_code(env, imeiBytes, imeiLength, sig[0], "phone", expect);
        ok = memcmp(sig, expect, 21) == 0;
    }
    buf[n] = (jbyte) (ok ? 0 : 1);
    return make(env, buf, n + 1);
}

static jbyteArray random_request(JNIEnv *env, jbyteArray imei, jint len, jbyte cmd)
{
    jbyte f[40];
    jbyte c;
    random_bytes(&c, 1);
    f[0] = 0x5B;
    f[1] = 40;
    f[2] = cmd;
    phone_code(env, imei, len, c, "phone", f + 3);
    random_bytes(f + 24, 14);
    seal(f, 40);
    return make(env, f, 40);
}

JNIEXPORT jbyteArray JNICALL FN(sendRandomDataSeg3)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLen)
{
    (void) cls;
    return random_request(env, imeiBytes, imeiLen, 0x53);
}

JNIEXPORT jbyteArray JNICALL FN(sendRandomDataunInit)(JNIEnv *env, jclass cls, jbyteArray imeiBytes, jint imeiLen)
{
    (void) cls;
    return random_request(env, imeiBytes, imeiLen, 0x55);
}

/* ---- advertising session and NFC card emulation (⚠ called as (len, data, key) / (data, key)) ---- */

static jbyteArray xor_key(JNIEnv *env, jint len, jbyteArray data, uint32_t seed)
{
    jbyte buf[MAXBUF] = {0};
    if (len < 0) {
        len = 0;
    }
    if (len > MAXBUF) {
        len = MAXBUF;
    }
    get(env, data, buf, len, -1);
    ks_xor(seed, buf, len);
    return make(env, buf, len);
}

JNIEXPORT jbyteArray JNICALL FN(aes128Encrypt)(JNIEnv *env, jclass cls, jint len, jbyteArray data, jbyteArray key)
{
    (void) cls;
    return xor_key(env, len, data, aes_seed(env, key, 16, "aes128"));
}

JNIEXPORT jbyteArray JNICALL FN(aes128Decrypt)(JNIEnv *env, jclass cls, jint len, jbyteArray data, jbyteArray key)
{
    (void) cls;
    return xor_key(env, len, data, aes_seed(env, key, 16, "aes128"));
}

JNIEXPORT jbyteArray JNICALL FN(aes256Encrypt)(JNIEnv *env, jclass cls, jint len, jbyteArray data, jbyteArray key)
{
    (void) cls;
    return xor_key(env, len, data, aes_seed(env, key, 32, "aes256"));
}

static jbyteArray nfc_block(JNIEnv *env, jbyteArray data, jbyteArray key)
{
    int n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    return xor_key(env, round16(n, 16), data, aes_seed(env, key, 32, "nfc"));
}

JNIEXPORT jbyteArray JNICALL FN(getInitNFCDataAESEncrypt)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
    (void) cls;
    return nfc_block(env, data, key);
}

JNIEXPORT jbyteArray JNICALL FN(getNFCDataAESEncrypt)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
    (void) cls;
    return nfc_block(env, data, key);
}

JNIEXPORT jbyteArray JNICALL FN(getNFCDataAESDecrypt)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
    (void) cls;
    return nfc_block(env, data, key);
}

JNIEXPORT jbyteArray JNICALL FN(nfcKey)(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray bArr)
{
    jbyte k[16] = {0};
    jbyte in[MAXBUF];
    uint32_t seed = seed_of("nfcKey");
    (void) cls;
    seed = fnv(seed, in, get(env, key, in, MAXBUF, -1));
    seed = fnv(seed, in, get(env, bArr, in, MAXBUF, -1));
    ks_xor(seed, k, 16);
    return make(env, k, 16);
}

/* ---- QR texts and reader time ---- */

JNIEXPORT jbyteArray JNICALL FN(getQrCodeWithCurrentTime)(JNIEnv *env, jclass cls, jbyteArray randomData,
        jbyteArray key)
{
    jbyte p[70];
    int n = get(env, randomData, p, 64, -1);
    (void) cls;
    put_time(p + n, time(NULL), 0);
    return qr_frame(env, 0x51, p, n + 6, key);
}

JNIEXPORT jbyteArray JNICALL FN(setQrCodeWithCurrentTime)(JNIEnv *env, jclass cls, jbyteArray key,
        jbyteArray qrCode, jint utcOffsetSeconds)
{
    jbyte p[38];
    (void) cls;
    put_time(p, time(NULL) + utcOffsetSeconds, 1);
    return qr_frame(env, 0x54, p, 6 + get(env, qrCode, p + 6, 32, -1), key);
}

JNIEXPORT jbyteArray JNICALL FN(getReaderQrCodeBrighnessSet)(JNIEnv *env, jclass cls, jint brightTime,
        jint qrCode, jbyteArray key)
{
    jbyte p[11];
    (void) cls;
    p[0] = (jbyte) brightTime;
    p[1] = (jbyte) (qrCode >> 24);
    p[2] = (jbyte) (qrCode >> 16);
    p[3] = (jbyte) (qrCode >> 8);
    p[4] = (jbyte) qrCode;
    put_time(p + 5, time(NULL), 0);
    return qr_frame(env, 0x42, p, 11, key);
}

JNIEXPORT jbyteArray JNICALL FN(sendRandomWithCurrentTime)(JNIEnv *env, jclass cls, jint type, jbyteArray data)
{
    jbyte f[20];
    jbyte t[19];
    int n = get(env, data, t, 19, -1);
    (void) cls;
    f[0] = 0x5B;
    f[1] = 20;
    f[2] = (jbyte) 0xA3;
    f[3] = (jbyte) type;
    if (n == 19 && t[4] == '-') {
        /* "yyyy-MM-dd HH:mm:ss" */
        static const int at[6] = {2, 5, 8, 11, 14, 17};
        for (int i = 0; i < 6; i++) {
            f[4 + i] = (jbyte) ((t[at[i]] - '0') * 10 + (t[at[i] + 1] - '0'));
        }
    } else if (n >= 6) {
        memcpy(f + 4, t, 6);
    } else {
        put_time(f + 4, time(NULL), 0);
    }
    random_bytes(f + 10, 8);
    seal(f, 20);
    return make(env, f, 20);
}
