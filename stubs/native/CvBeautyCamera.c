/*
 * Stand-in for the native image library libCvBeautyCamera that org.SoldaRix.SoldaRix loads.
 * The original library can't be had; this small replacement does the real pixel work the Java
 * side asks for: beauty (smooth, brightness, contrast, saturation), the gallery filters and the
 * NV21 camera-preview filter. Pixels are read and written through the Bitmap's own
 * getPixels/setPixels methods. Filter types are the indexes of
 * res/xml/filter_photo_gallery_thumb_list.xml: 0 original, 1 mono, 2 sepia, 3 warm, 4 cool.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint *pixels;
    int width;
    int height;
} Image;

static Image beautySource;
static Image filterSource;
static Image cameraFrame;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

static void freeImage(Image *img) {
    free(img->pixels);
    img->pixels = NULL;
    img->width = img->height = 0;
}

static int bitmapSize(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return !(*env)->ExceptionCheck(env) && *w > 0 && *h > 0;
}

/* Calls getPixels or setPixels(int[] pixels, 0, w, 0, 0, w, h) on the bitmap. */
static void transferPixels(JNIEnv *env, jobject bmp, const char *method, jint *pixels, int w, int h, int write) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "([IIIIIII)V");
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return;
    if (write) (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
    (*env)->CallVoidMethod(env, bmp, id, array, 0, w, 0, 0, w, h);
    if (!write && !(*env)->ExceptionCheck(env)) (*env)->GetIntArrayRegion(env, array, 0, w * h, pixels);
    (*env)->DeleteLocalRef(env, array);
}

static int readBitmap(JNIEnv *env, jobject bmp, Image *img) {
    int w, h;
    if (bmp == NULL || !bitmapSize(env, bmp, &w, &h)) return 0;
    freeImage(img);
    img->pixels = malloc(sizeof(jint) * w * h);
    if (img->pixels == NULL) return 0;
    img->width = w;
    img->height = h;
    transferPixels(env, bmp, "getPixels", img->pixels, w, h, 0);
    return 1;
}

/* Writes img into bmp; both must have the same size. */
static void writeBitmap(JNIEnv *env, jobject bmp, const Image *img) {
    int w, h;
    if (bmp == NULL || img->pixels == NULL || !bitmapSize(env, bmp, &w, &h)) return;
    if (w != img->width || h != img->height) return;
    transferPixels(env, bmp, "setPixels", img->pixels, w, h, 1);
}

static jint pack(int a, int r, int g, int b) {
    return (jint) (((unsigned) a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
}

static void filterPixels(jint *px, int count, int type) {
    for (int i = 0; i < count; i++) {
        unsigned p = (unsigned) px[i];
        int a = p >> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        int y = (r * 299 + g * 587 + b * 114) / 1000;
        switch (type) {
            case 1: px[i] = pack(a, y, y, y); break;
            case 2: px[i] = pack(a, (r * 393 + g * 769 + b * 189) / 1000,
                                 (r * 349 + g * 686 + b * 168) / 1000,
                                 (r * 272 + g * 534 + b * 131) / 1000); break;
            case 3: px[i] = pack(a, r + 40, g + 10, b - 40); break;
            case 4: px[i] = pack(a, r - 40, g + 10, b + 40); break;
            default: break;
        }
    }
}

/* Box blur of the given radius, horizontal then vertical. */
static void blur(jint *px, int w, int h, int radius) {
    if (radius <= 0) return;
    jint *tmp = malloc(sizeof(jint) * w * h);
    if (tmp == NULL) return;
    for (int pass = 0; pass < 2; pass++) {
        jint *src = pass == 0 ? px : tmp, *dst = pass == 0 ? tmp : px;
        int lines = pass == 0 ? h : w, length = pass == 0 ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int sum[4] = {0, 0, 0, 0}, n = 0;
                for (int k = i - radius; k <= i + radius; k++) {
                    if (k < 0 || k >= length) continue;
                    unsigned p = (unsigned) src[pass == 0 ? line * w + k : k * w + line];
                    for (int c = 0; c < 4; c++) sum[c] += (p >> (24 - 8 * c)) & 0xff;
                    n++;
                }
                dst[pass == 0 ? line * w + i : i * w + line] =
                        pack(sum[0] / n, sum[1] / n, sum[2] / n, sum[3] / n);
            }
        }
    }
    free(tmp);
}

/* Levels run 0..100 with 50 leaving the picture unchanged. */
static void beautyPixels(jint *px, int w, int h, int smooth, int bright, int contrast, int saturation) {
    blur(px, w, h, smooth > 50 ? (smooth - 50) / 10 : 0);
    double c = 1.0 + (contrast - 50) / 50.0, s = 1.0 + (saturation - 50) / 50.0;
    int offset = (bright - 50) * 2;
    for (int i = 0; i < w * h; i++) {
        unsigned p = (unsigned) px[i];
        int ch[3] = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
        int y = (ch[0] * 299 + ch[1] * 587 + ch[2] * 114) / 1000;
        for (int k = 0; k < 3; k++) {
            double v = y + (ch[k] - y) * s;
            v = (v - 128) * c + 128 + offset;
            ch[k] = (int) v;
        }
        px[i] = pack(p >> 24, ch[0], ch[1], ch[2]);
    }
}

static void copyImage(const Image *from, Image *to) {
    freeImage(to);
    to->pixels = malloc(sizeof(jint) * from->width * from->height);
    if (to->pixels == NULL) return;
    memcpy(to->pixels, from->pixels, sizeof(jint) * from->width * from->height);
    to->width = from->width;
    to->height = from->height;
}

/* Keeps the source scaled (nearest pixel) to the destination's size, and fills the destination. */
static void keepSource(JNIEnv *env, jobject bmp, jobject dst, Image *kept) {
    Image src = {NULL, 0, 0};
    int w, h;
    if (!readBitmap(env, bmp, &src) || dst == NULL || !bitmapSize(env, dst, &w, &h)) {
        freeImage(&src);
        return;
    }
    freeImage(kept);
    if ((kept->pixels = malloc(sizeof(jint) * w * h)) != NULL) {
        kept->width = w;
        kept->height = h;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                kept->pixels[y * w + x] = src.pixels[(int) ((long) y * src.height / h) * src.width
                                                     + (int) ((long) x * src.width / w)];
        writeBitmap(env, dst, kept);
    }
    freeImage(&src);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nStartBeauty(JNIEnv *env, jclass cls, jobject bmp,
        jobject dst, jint blurLevel, jint foundation, jint skinwt, jint skinry) {
    pthread_mutex_lock(&lock);
    keepSource(env, bmp, dst, &beautySource);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nBeauty(JNIEnv *env, jclass cls, jobject in,
        jobject out, jint blurLevel, jint foundation, jint skinwt, jint skinry) {
    pthread_mutex_lock(&lock);
    if (beautySource.pixels == NULL) keepSource(env, in, out, &beautySource);
    if (beautySource.pixels != NULL) {
        Image work = {NULL, 0, 0};
        copyImage(&beautySource, &work);
        if (work.pixels != NULL) {
            beautyPixels(work.pixels, work.width, work.height, blurLevel, foundation, skinwt, skinry);
            writeBitmap(env, out, &work);
        }
        freeImage(&work);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nEndBeauty(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    freeImage(&beautySource);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nStartImgFilter(JNIEnv *env, jclass cls, jobject bmp,
        jobject dst, jint width, jint height) {
    pthread_mutex_lock(&lock);
    keepSource(env, bmp, dst, &filterSource);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nImgFilter(JNIEnv *env, jclass cls, jobject out,
        jint type, jobject assets) {
    pthread_mutex_lock(&lock);
    if (filterSource.pixels != NULL) {
        Image work = {NULL, 0, 0};
        copyImage(&filterSource, &work);
        if (work.pixels != NULL) {
            filterPixels(work.pixels, work.width * work.height, type);
            writeBitmap(env, out, &work);
        }
        freeImage(&work);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nEndImgFilter(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    freeImage(&filterSource);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nStartCameraFilter(JNIEnv *env, jclass cls,
        jint width, jint height) {
    pthread_mutex_lock(&lock);
    freeImage(&cameraFrame);
    if (width > 0 && height > 0 && (cameraFrame.pixels = malloc(sizeof(jint) * width * height)) != NULL) {
        cameraFrame.width = width;
        cameraFrame.height = height;
    }
    pthread_mutex_unlock(&lock);
}

/* Converts an NV21 frame (full Y plane, then interleaved V/U at half resolution) to ARGB. */
JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nCameraFilter(JNIEnv *env, jclass cls, jobject out,
        jbyteArray data, jint width, jint height, jint type) {
    pthread_mutex_lock(&lock);
    jsize length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    if (cameraFrame.pixels != NULL && width == cameraFrame.width && height == cameraFrame.height
            && length >= width * height * 3 / 2) {
        jbyte *yuv = (*env)->GetByteArrayElements(env, data, NULL);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = (unsigned char) yuv[row * width + col];
                int uv = width * height + (row / 2) * width + (col & ~1);
                int v = (unsigned char) yuv[uv] - 128, u = (unsigned char) yuv[uv + 1] - 128;
                cameraFrame.pixels[row * width + col] = pack(255, y + (1402 * v) / 1000,
                        y - (344 * u + 714 * v) / 1000, y + (1772 * u) / 1000);
            }
        }
        (*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
        filterPixels(cameraFrame.pixels, width * height, type);
        writeBitmap(env, out, &cameraFrame);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_SoldaRix_SoldaRix_nEndCameraFilter(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    freeImage(&cameraFrame);
    pthread_mutex_unlock(&lock);
}
