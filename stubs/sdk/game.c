/*
 * Stand-in for the cocos2d-x engine's native side of the bullet screen: the game library that
 * Cocos2dxActivity loads (libgame.so). No scene is drawn: it keeps the bullets it is given, and its
 * screenshot is a blank placeholder PNG written into the app's files directory as image.png.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_BULLETS 64
#define SHOT_WIDTH 480
#define SHOT_HEIGHT 800
/* One filter byte, then one bit a pixel (greyscale, 0 = black). */
#define ROW_BYTES (1 + SHOT_WIDTH / 8)
#define RAW_BYTES (SHOT_HEIGHT * ROW_BYTES)

struct bullet {
    jlong postId;
    jlong topicId;
    int mine;
};

static struct bullet bullets[MAX_BULLETS];
static int next_bullet;
static char files_dir[4096];

static void add_bullet(jlong postId, jlong topicId, int mine) {
    bullets[next_bullet].postId = postId;
    bullets[next_bullet].topicId = topicId;
    bullets[next_bullet].mine = mine;
    next_bullet = (next_bullet + 1) % MAX_BULLETS;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeSetWritablePath(JNIEnv *env, jclass type, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(files_dir, sizeof files_dir, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_com_mitera_waterdrop_module_BulletScreenAct_bulletGuestCard(JNIEnv *env, jclass type,
        jint angle, jlong postId, jlong topicId, jstring cardName, jstring companyName, jstring industryName) {
    add_bullet(postId, topicId, 0);
}

JNIEXPORT void JNICALL Java_com_mitera_waterdrop_module_BulletScreenAct_bulletMyCard(JNIEnv *env, jclass type,
        jlong postId, jlong topicId, jstring cardName, jstring companyName, jstring industryName) {
    add_bullet(postId, topicId, 1);
}

JNIEXPORT void JNICALL Java_com_mitera_waterdrop_module_BulletScreenAct_removeMyCard(JNIEnv *env, jclass type,
        jlong postId, jlong topicId) {
    int i;
    for (i = 0; i < MAX_BULLETS; i++) {
        if (bullets[i].mine && bullets[i].postId == postId && bullets[i].topicId == topicId) {
            memset(&bullets[i], 0, sizeof bullets[i]);
        }
    }
}

static unsigned long crc32(const unsigned char *buf, size_t len, unsigned long c) {
    size_t i;
    int k;
    for (i = 0; i < len; i++) {
        c ^= buf[i];
        for (k = 0; k < 8; k++) {
            c = (c & 1) ? 0xedb88320UL ^ (c >> 1) : c >> 1;
        }
    }
    return c;
}

static void put32(unsigned char *p, unsigned long v) {
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static void chunk(FILE *f, const char *name, const unsigned char *data, size_t len) {
    unsigned char b[8];
    put32(b, len);
    memcpy(b + 4, name, 4);
    fwrite(b, 1, 8, f);
    fwrite(data, 1, len, f);
    put32(b, crc32(data, len, crc32(b + 4, 4, 0xffffffffUL)) ^ 0xffffffffUL);
    fwrite(b, 1, 4, f);
}

JNIEXPORT void JNICALL Java_com_mitera_waterdrop_module_BulletScreenAct_takeScreenShot(JNIEnv *env, jclass type) {
    static const unsigned char signature[8] = {0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /* zlib header, one stored deflate block holding the rows (all zero), then the Adler-32 sum. */
    static unsigned char idat[2 + 5 + RAW_BYTES + 4];
    unsigned char ihdr[13] = {0};
    char path[4200];
    FILE *f;
    unsigned long a = 1, b = 0;
    int i;

    put32(ihdr, SHOT_WIDTH);
    put32(ihdr + 4, SHOT_HEIGHT);
    ihdr[8] = 1; /* bit depth; colour type 0 (greyscale), no interlace */
    idat[0] = 0x78;
    idat[1] = 0x01;
    idat[2] = 1; /* last block, stored */
    idat[3] = RAW_BYTES & 0xff;
    idat[4] = RAW_BYTES >> 8;
    idat[5] = ~RAW_BYTES & 0xff;
    idat[6] = (~RAW_BYTES >> 8) & 0xff;
    for (i = 0; i < RAW_BYTES; i++) {
        a = (a + idat[7 + i]) % 65521;
        b = (b + a) % 65521;
    }
    put32(idat + 7 + RAW_BYTES, (b << 16) | a);

    snprintf(path, sizeof path, "%s/image.png", files_dir);
    f = fopen(path, "wb");
    if (f == NULL) {
        return;
    }
    fwrite(signature, 1, 8, f);
    chunk(f, "IHDR", ihdr, sizeof ihdr);
    chunk(f, "IDAT", idat, sizeof idat);
    chunk(f, "IEND", NULL, 0);
    fclose(f);
}
