/*
 * Stand-in for libmapkit, the native 3D map renderer behind com.evridor.map3d.internal.jni.NativeMapController
 * and com.evridor.map3d.internal.nbui.NativeMapSurfaceController (no build of it is served). It draws nothing:
 * it keeps the map's state (shapes by id, camera, avatar, modes), answers the Java side's queries (camera,
 * screen/geo conversion in Web Mercator with 256-pixel tiles, heading turning the screen, tilt not drawn;
 * selected elements) and makes the callbacks the Java side expects: onMapCreated and onMapReady from createMap,
 * onCameraUpdate for every camera change, onCameraAnimationDone for animated moves (finished at once), and the
 * click callbacks for taps (gesture types and states as MapSurfaceView sends them).
 * build/prepare.sh compiles it to BUILD_DIR/native/libmapkit.so, where the tests' java.library.path points.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define NMC(ret, name) JNIEXPORT ret JNICALL Java_com_evridor_map3d_internal_jni_NativeMapController_##name
#define NSC(ret, name) JNIEXPORT ret JNICALL Java_com_evridor_map3d_internal_nbui_NativeMapSurfaceController_##name
/* a setter of one field of a shape (by id) or of the map */
#define SHAPE_SET(name, type, field) \
    NMC(void, name)(JNIEnv *e, jobject o, jlong id, type v) { Shape *s = find(map(e, o), id); if (s) s->field = v; }
#define MAP_SET(name, type, field) \
    NMC(void, name)(JNIEnv *e, jobject o, type v) { Map *m = map(e, o); if (m) m->field = v; }
#define KEEP -999
#define DEFAULT_ZOOM 15.0f
#define TOUCH_SLOP 30.0
#define COMPASS_SIZE 48.0f

enum { POLYLINE = 1, POLYGON, CIRCLE, PIN, RECT2D, LAYER, TILE };

typedef struct {
    jlong id;
    int kind, visible, selected, zorder, fill, stroke, n;
    float width, radius, w, h, u, v; /* polyline/stroke width, circle radius, pin icon size and anchor */
    double *pts;                     /* lat, lng pairs */
    jobject bubble;                  /* pins: global ref or NULL */
} Shape;

typedef struct {
    double lat, lng, avLat, avLng, avHeading;
    float zoom, heading, tilt, avScale, fontScale, refX, refY, compassX, compassY;
    float baseZoom, baseHeading, baseTilt, lastX, lastY;
    int created, avSet, avMode, gpsMode, nightMode, night, compass, autoTilt, refOn, atomic, pendingUpdate;
    int traffic, incidents, doppler, navigation, background, debug;
    jlong nextId;
    Shape *s;
    int n, cap;
    int *tex, ntex, captex;
    jobject resolver;
} Map;

static Map *map(JNIEnv *e, jobject o) {
    jclass c = (*e)->GetObjectClass(e, o);
    return (Map *) (intptr_t) (*e)->GetLongField(e, o, (*e)->GetFieldID(e, c, "mNativeContext", "J"));
}

static void viewSize(JNIEnv *e, jobject o, int *w, int *h) {
    jclass c = (*e)->GetObjectClass(e, o);
    *w = (*e)->GetIntField(e, o, (*e)->GetFieldID(e, c, "width", "I"));
    *h = (*e)->GetIntField(e, o, (*e)->GetFieldID(e, c, "height", "I"));
}

static void call(JNIEnv *e, jobject o, const char *name, const char *sig, ...) {
    va_list args;
    va_start(args, sig);
    jmethodID mid = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig);
    if (mid) (*e)->CallVoidMethodV(e, o, mid, args);
    va_end(args);
}

/* ---- Web Mercator at zoom 0: the world is 256 x 256 pixels ---- */
static void toWorld(double lat, double lng, double *x, double *y) {
    if (lat > 85.05112878) lat = 85.05112878;
    if (lat < -85.05112878) lat = -85.05112878;
    double s = sin(lat * M_PI / 180.0);
    *x = (lng + 180.0) / 360.0 * 256.0;
    *y = (0.5 - log((1 + s) / (1 - s)) / (4 * M_PI)) * 256.0;
}

static void fromWorld(double x, double y, double *lat, double *lng) {
    *lng = fmod(fmod(x / 256.0 * 360.0, 360.0) + 360.0, 360.0) - 180.0;
    *lat = atan(sinh(M_PI - 2 * M_PI * y / 256.0)) * 180.0 / M_PI;
}

/* screen offset from the view centre -> world offset at the camera's zoom and heading, and back */
static void screenToWorld(float zoom, float heading, double sx, double sy, double *wx, double *wy) {
    double r = heading * M_PI / 180.0, k = pow(2.0, zoom);
    *wx = (sx * cos(r) - sy * sin(r)) / k;
    *wy = (sx * sin(r) + sy * cos(r)) / k;
}

static void toScreen(Map *m, int w, int h, double lat, double lng, double *sx, double *sy) {
    double x, y, cx, cy, r = m->heading * M_PI / 180.0, k = pow(2.0, m->zoom);
    toWorld(lat, lng, &x, &y);
    toWorld(m->lat, m->lng, &cx, &cy);
    x -= cx;
    if (x > 128) x -= 256;
    if (x < -128) x += 256;
    x *= k;
    y = (y - cy) * k;
    *sx = w / 2.0 + x * cos(r) + y * sin(r);
    *sy = h / 2.0 - x * sin(r) + y * cos(r);
}

static void fromScreen(Map *m, int w, int h, double sx, double sy, double *lat, double *lng) {
    double cx, cy, wx, wy;
    toWorld(m->lat, m->lng, &cx, &cy);
    screenToWorld(m->zoom, m->heading, sx - w / 2.0, sy - h / 2.0, &wx, &wy);
    fromWorld(cx + wx, cy + wy, lat, lng);
}

/* ---- shapes ---- */
static Shape *find(Map *m, jlong id) {
    if (m && id)
        for (int i = 0; i < m->n; i++)
            if (m->s[i].id == id) return &m->s[i];
    return NULL;
}

static Shape *add(Map *m, int kind, const double *pts, int n) {
    if (m->n == m->cap) {
        m->cap = m->cap ? 2 * m->cap : 16;
        m->s = realloc(m->s, m->cap * sizeof(Shape));
    }
    Shape *s = &m->s[m->n++];
    memset(s, 0, sizeof(Shape));
    s->id = ++m->nextId;
    s->kind = kind;
    s->visible = 1;
    s->n = n;
    if (n) {
        s->pts = malloc(2 * n * sizeof(double));
        memcpy(s->pts, pts, 2 * n * sizeof(double));
    }
    return s;
}

static void drop(JNIEnv *e, Map *m, Shape *s) {
    if (s->bubble) {
        call(e, s->bubble, "remove", "()V");
        (*e)->DeleteGlobalRef(e, s->bubble);
    }
    free(s->pts);
    *s = m->s[--m->n];
}

static void dropKind(JNIEnv *e, Map *m, int kind) {
    for (int i = m ? m->n - 1 : -1; i >= 0; i--)
        if (!kind || m->s[i].kind == kind) drop(e, m, &m->s[i]);
}

static jlong addPoints(JNIEnv *e, Map *m, int kind, jdoubleArray points) {
    if (!m) return 0;
    jsize len = points ? (*e)->GetArrayLength(e, points) : 0;
    jdouble *p = len ? (*e)->GetDoubleArrayElements(e, points, NULL) : NULL;
    Shape *s = add(m, kind, p, len / 2);
    if (p) (*e)->ReleaseDoubleArrayElements(e, points, p, JNI_ABORT);
    return s->id;
}

static void showBubble(JNIEnv *e, jobject o, Map *m, Shape *s, int show) {
    if (!s->bubble) return;
    if (!show) {
        call(e, s->bubble, "hide", "()V");
        return;
    }
    int w, h;
    double x, y;
    viewSize(e, o, &w, &h);
    toScreen(m, w, h, s->pts[0], s->pts[1], &x, &y);
    call(e, s->bubble, show == 1 ? "show" : "update", "(FFI)V", (jfloat) x, (jfloat) (y - s->v * s->h), 0);
}

static void selectPin(JNIEnv *e, jobject o, Map *m, Shape *s, int selected) {
    s->selected = selected;
    if (selected && !s->bubble && m->resolver) {
        jmethodID mid = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, m->resolver), "getPinBubble",
                "(DD)Lcom/evridor/map3d/model/Bubble;");
        jobject b = (*e)->CallObjectMethod(e, m->resolver, mid, s->pts[0], s->pts[1]);
        if (b) s->bubble = (*e)->NewGlobalRef(e, b);
    }
    showBubble(e, o, m, s, selected);
}

/* ---- camera ---- */
static void cameraChanged(JNIEnv *e, jobject o, Map *m) {
    if (m->atomic) {
        m->pendingUpdate = 1;
        return;
    }
    for (int i = 0; i < m->n; i++)
        if (m->s[i].kind == PIN && m->s[i].selected) showBubble(e, o, m, &m->s[i], 2);
    call(e, o, "onCameraUpdate", "(DDFFF)V", m->lat, m->lng, m->zoom, m->heading, m->tilt);
}

static float clampf(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }

static float normHeading(float h) {
    h = fmodf(h, 360.0f);
    return h < 0 ? h + 360.0f : h;
}

NMC(void, createMapContext)(JNIEnv *e, jobject o, jlong ltk) {
    Map *m = calloc(1, sizeof(Map));
    m->zoom = DEFAULT_ZOOM;
    m->tilt = 90.0f;
    m->avScale = m->fontScale = 1.0f;
    m->nightMode = 1;
    m->compassX = m->compassY = COMPASS_SIZE;
    (*e)->SetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "mNativeContext", "J"),
            (jlong) (intptr_t) m);
}

NMC(void, destroyMapContext)(JNIEnv *e, jobject o) {
    Map *m = map(e, o);
    if (!m) return;
    dropKind(e, m, 0);
    if (m->resolver) (*e)->DeleteGlobalRef(e, m->resolver);
    free(m->s);
    free(m->tex);
    free(m);
    (*e)->SetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "mNativeContext", "J"), 0);
}

NMC(void, createMap)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jdouble tilt, jint maxTiles, jint maxRequests,
        jint zorder, jboolean aa, jboolean af, jboolean clean, jint font, jstring cache, jstring res, jstring lang,
        jobject view, jobject surface, jobject config, jobject loader, jobject callback) {
    Map *m = map(e, o);
    if (!m || m->created) return;
    m->lat = lat;
    m->lng = lng;
    if (tilt > 0) m->tilt = (float) tilt;
    m->created = 1;
    call(e, o, "onMapCreated", "()V");
    call(e, o, "onMapReady", "()V");
}

NMC(void, setCamera)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jfloat zoom, jfloat rotation, jfloat tilt,
        jboolean animated, jint duration, jint type, jint animationId) {
    Map *m = map(e, o);
    if (!m) return;
    if (lat != KEEP && lng != KEEP && !isnan(lat) && !isnan(lng)) {
        m->lat = lat;
        m->lng = lng;
    }
    if (zoom != KEEP) m->zoom = clampf(zoom, 0.0f, 22.0f);
    if (rotation != KEEP) m->heading = normHeading(rotation);
    if (tilt != KEEP) m->tilt = clampf(tilt, 0.0f, 90.0f);
    cameraChanged(e, o, m);
    if (animated) call(e, o, "onCameraAnimationDone", "(II)V", animationId, 0);
}

NMC(jboolean, getCamera)(JNIEnv *e, jobject o, jdoubleArray lat, jdoubleArray lng, jfloatArray zoom,
        jfloatArray heading, jfloatArray tilt) {
    Map *m = map(e, o);
    if (!m || !m->created) return JNI_FALSE;
    (*e)->SetDoubleArrayRegion(e, lat, 0, 1, &m->lat);
    (*e)->SetDoubleArrayRegion(e, lng, 0, 1, &m->lng);
    (*e)->SetFloatArrayRegion(e, zoom, 0, 1, &m->zoom);
    (*e)->SetFloatArrayRegion(e, heading, 0, 1, &m->heading);
    (*e)->SetFloatArrayRegion(e, tilt, 0, 1, &m->tilt);
    return JNI_TRUE;
}

NMC(void, setPosition)(JNIEnv *e, jobject o, jdouble lat, jdouble lng) {
    Java_com_evridor_map3d_internal_jni_NativeMapController_setCamera(e, o, lat, lng, KEEP, KEEP, KEEP, 0, 0, 0, 0);
}

NMC(void, stopAnimations)(JNIEnv *e, jobject o, jint type) {}
NMC(void, beginAtomicUpdate)(JNIEnv *e, jobject o) { Map *m = map(e, o); if (m) m->atomic++; }

NMC(void, endAtomicUpdate)(JNIEnv *e, jobject o) {
    Map *m = map(e, o);
    if (!m || !m->atomic || --m->atomic) return;
    if (m->pendingUpdate) {
        m->pendingUpdate = 0;
        cameraChanged(e, o, m);
    }
}

static void outCamera(JNIEnv *e, double lat, double lng, float zoom, float rot, float tilt, jdoubleArray oLat,
        jdoubleArray oLng, jfloatArray oZoom, jfloatArray oRot, jfloatArray oTilt) {
    (*e)->SetDoubleArrayRegion(e, oLat, 0, 1, &lat);
    (*e)->SetDoubleArrayRegion(e, oLng, 0, 1, &lng);
    (*e)->SetFloatArrayRegion(e, oZoom, 0, 1, &zoom);
    (*e)->SetFloatArrayRegion(e, oRot, 0, 1, &rot);
    (*e)->SetFloatArrayRegion(e, oTilt, 0, 1, &tilt);
}

/* the camera that shows (lat, lng) at screen point (cx, cy) */
NMC(void, createCamera__DDFFFIIII_3D_3D_3F_3F_3F)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jfloat zoom,
        jfloat rot, jfloat tilt, jint w, jint h, jint cx, jint cy, jdoubleArray oLat, jdoubleArray oLng,
        jfloatArray oZoom, jfloatArray oRot, jfloatArray oTilt) {
    Map *m = map(e, o);
    if (!m) return;
    if (zoom == KEEP) zoom = m->zoom;
    if (rot == KEEP) rot = m->heading;
    if (tilt == KEEP) tilt = m->tilt;
    double x, y, wx, wy, la = lat, ln = lng;
    if (lat != KEEP && lng != KEEP) {
        toWorld(lat, lng, &x, &y);
        screenToWorld(zoom, rot, cx - w / 2.0, cy - h / 2.0, &wx, &wy);
        fromWorld(x - wx, y - wy, &la, &ln);
    }
    outCamera(e, la, ln, zoom, rot, tilt, oLat, oLng, oZoom, oRot, oTilt);
}

/* the camera at (lat, lng) seen from altitude metres (60 degree view), centred in the given screen rectangle */
NMC(void, createCamera__DDDIIFFFFFF_3D_3D_3F_3F_3F)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jdouble alt,
        jint w, jint h, jfloat left, jfloat top, jfloat right, jfloat bottom, jfloat rot, jfloat tilt,
        jdoubleArray oLat, jdoubleArray oLng, jfloatArray oZoom, jfloatArray oRot, jfloatArray oTilt) {
    double rh = bottom - top > 0 ? bottom - top : h, mpp = 2 * alt * tan(M_PI / 6) / (rh > 0 ? rh : 1);
    float zoom = (float) log2(156543.03392 * cos(lat * M_PI / 180.0) / (mpp > 0 ? mpp : 1));
    double x, y, wx, wy, la, ln;
    toWorld(lat, lng, &x, &y);
    screenToWorld(zoom, rot, (left + right) / 2.0 - w / 2.0, (top + bottom) / 2.0 - h / 2.0, &wx, &wy);
    fromWorld(x - wx, y - wy, &la, &ln);
    outCamera(e, la, ln, clampf(zoom, 0, 22), rot, tilt, oLat, oLng, oZoom, oRot, oTilt);
}

/* the north-up camera that fits the points into the screen less padding on every side */
static void fit(JNIEnv *e, jobject o, int w, int h, float pad, const double *pts, int n, jdoubleArray oLat,
        jdoubleArray oLng, jfloatArray oZoom, jfloatArray oRot, jfloatArray oTilt) {
    double minX = 1e9, minY = 1e9, maxX = -1e9, maxY = -1e9, x, y, la, ln;
    for (int i = 0; i < n; i++) {
        toWorld(pts[2 * i], pts[2 * i + 1], &x, &y);
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;
    }
    double aw = w - 2 * pad > 1 ? w - 2 * pad : 1, ah = h - 2 * pad > 1 ? h - 2 * pad : 1;
    double zx = maxX > minX ? log2(aw / (maxX - minX)) : 22, zy = maxY > minY ? log2(ah / (maxY - minY)) : 22;
    fromWorld((minX + maxX) / 2, (minY + maxY) / 2, &la, &ln);
    Map *m = map(e, o);
    outCamera(e, la, ln, clampf((float) (zx < zy ? zx : zy), 0, 22), 0, m ? m->tilt : 90, oLat, oLng, oZoom, oRot,
            oTilt);
}

NMC(void, createCamera__IIFDDDDDDDD_3D_3D_3F_3F_3F)(JNIEnv *e, jobject o, jint w, jint h, jfloat pad, jdouble a1,
        jdouble b1, jdouble a2, jdouble b2, jdouble a3, jdouble b3, jdouble a4, jdouble b4, jdoubleArray oLat,
        jdoubleArray oLng, jfloatArray oZoom, jfloatArray oRot, jfloatArray oTilt) {
    double pts[] = {a1, b1, a2, b2, a3, b3, a4, b4};
    fit(e, o, w, h, pad, pts, 4, oLat, oLng, oZoom, oRot, oTilt);
}

NMC(void, createCamera__IIFDDDD_3D_3D_3F_3F_3F)(JNIEnv *e, jobject o, jint w, jint h, jfloat pad, jdouble swLat,
        jdouble swLng, jdouble neLat, jdouble neLng, jdoubleArray oLat, jdoubleArray oLng, jfloatArray oZoom,
        jfloatArray oRot, jfloatArray oTilt) {
    double pts[] = {swLat, swLng, neLat, neLng};
    fit(e, o, w, h, pad, pts, 2, oLat, oLng, oZoom, oRot, oTilt);
}

NMC(jboolean, fromScreenPosition)(JNIEnv *e, jobject o, jint x, jint y, jdoubleArray lat, jdoubleArray lng) {
    Map *m = map(e, o);
    int w, h;
    double la, ln;
    if (!m || !m->created) return JNI_FALSE;
    viewSize(e, o, &w, &h);
    fromScreen(m, w, h, x, y, &la, &ln);
    (*e)->SetDoubleArrayRegion(e, lat, 0, 1, &la);
    (*e)->SetDoubleArrayRegion(e, lng, 0, 1, &ln);
    return JNI_TRUE;
}

NMC(jboolean, toScreenPosition)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jintArray x, jintArray y) {
    Map *m = map(e, o);
    int w, h;
    double sx, sy;
    if (!m || !m->created) return JNI_FALSE;
    viewSize(e, o, &w, &h);
    toScreen(m, w, h, lat, lng, &sx, &sy);
    jint ix = (jint) lround(sx), iy = (jint) lround(sy);
    (*e)->SetIntArrayRegion(e, x, 0, 1, &ix);
    (*e)->SetIntArrayRegion(e, y, 0, 1, &iy);
    return JNI_TRUE;
}

NMC(jdouble, metersPerPixel)(JNIEnv *e, jobject o) {
    Map *m = map(e, o);
    return m ? 156543.03392 * cos(m->lat * M_PI / 180.0) / pow(2.0, m->zoom) : 0;
}

/* ---- gestures ---- */
static double segDist(double px, double py, double ax, double ay, double bx, double by) {
    double dx = bx - ax, dy = by - ay, l = dx * dx + dy * dy, t = l ? ((px - ax) * dx + (py - ay) * dy) / l : 0;
    t = t < 0 ? 0 : t > 1 ? 1 : t;
    return hypot(px - ax - t * dx, py - ay - t * dy);
}

static void tap(JNIEnv *e, jobject o, Map *m, int w, int h, float tx, float ty) {
    double x, y, la, ln;
    if (m->avSet && m->avMode) {
        toScreen(m, w, h, m->avLat, m->avLng, &x, &y);
        if (hypot(x - tx, y - ty) <= TOUCH_SLOP * m->avScale) {
            call(e, o, "onAvatarClicked", "(DD)V", m->avLat, m->avLng);
            return;
        }
    }
    Shape *hit = NULL;
    for (int i = m->n - 1; i >= 0; i--) {
        Shape *s = &m->s[i];
        if (s->kind != PIN || !s->visible) continue;
        toScreen(m, w, h, s->pts[0], s->pts[1], &x, &y);
        int in = s->w > 0 ? tx >= x - s->u * s->w && tx <= x + (1 - s->u) * s->w && ty >= y - s->v * s->h &&
                ty <= y + (1 - s->v) * s->h : hypot(x - tx, y - ty) <= TOUCH_SLOP;
        if (in && (!hit || s->zorder > hit->zorder)) hit = s;
    }
    for (int i = 0; i < m->n; i++)
        if (m->s[i].kind == PIN && m->s[i].selected && &m->s[i] != hit) selectPin(e, o, m, &m->s[i], 0);
    if (hit) {
        if (!hit->selected) selectPin(e, o, m, hit, 1);
        call(e, o, "onPinClicked", "(J)V", hit->id);
        return;
    }
    jlong ids[m->n + 1];
    int k = 0;
    for (int i = 0; i < m->n; i++) {
        Shape *s = &m->s[i];
        if (s->kind != POLYLINE || !s->visible) continue;
        double px = 0, py = 0;
        for (int j = 0; j < s->n; j++) {
            toScreen(m, w, h, s->pts[2 * j], s->pts[2 * j + 1], &x, &y);
            if (j && segDist(tx, ty, px, py, x, y) <= s->width / 2 + TOUCH_SLOP / 3) {
                ids[k++] = s->id;
                break;
            }
            px = x;
            py = y;
        }
    }
    if (k) {
        jlongArray arr = (*e)->NewLongArray(e, k);
        (*e)->SetLongArrayRegion(e, arr, 0, k, ids);
        jmethodID mid = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "onSingleTap", "(FF[J)Z");
        (*e)->CallBooleanMethod(e, o, mid, tx, ty, arr);
        return;
    }
    fromScreen(m, w, h, tx, ty, &la, &ln);
    call(e, o, "onTap", "(DD)V", la, ln);
}

/* types: 0 pan, 1 scale, 2 rotate, 3 tilt, 4 tap, 5 double tap, 6 two-finger tap, 7 two-finger double tap;
   states: 1 begin, 2 update, 3 end */
NMC(jint, handleViewGesture)(JNIEnv *e, jobject o, jint type, jint state, jfloat scale, jfloat angle, jfloat tilt,
        jfloat x, jfloat y, jfloat vx, jfloat vy, jfloat scaleVelocity, jfloat rotationVelocity, jfloat vw, jfloat vh) {
    Map *m = map(e, o);
    int w, h;
    if (!m || !m->created) return 0;
    viewSize(e, o, &w, &h);
    switch (type) {
    case 0:
        if (state == 2) {
            double la, ln, la0, ln0;
            fromScreen(m, w, h, m->lastX, m->lastY, &la0, &ln0);
            fromScreen(m, w, h, x, y, &la, &ln);
            m->lat -= la - la0;
            m->lng -= ln - ln0;
            cameraChanged(e, o, m);
        }
        if (state != 3) {
            m->lastX = x;
            m->lastY = y;
        }
        return 1;
    case 1:
        if (state == 1) m->baseZoom = m->zoom;
        else if (scale > 0) {
            m->zoom = clampf(m->baseZoom + (float) log2(scale), 0, 22);
            cameraChanged(e, o, m);
        }
        return 1;
    case 2:
        if (state == 1) m->baseHeading = m->heading;
        m->heading = normHeading(m->baseHeading + angle);
        cameraChanged(e, o, m);
        return 1;
    case 3:
        if (state == 1) m->baseTilt = m->tilt;
        m->tilt = clampf(m->baseTilt + tilt / (vh > 0 ? vh : 1) * 90, 0, 90);
        cameraChanged(e, o, m);
        return 1;
    case 4:
        tap(e, o, m, w, h, x, y);
        return 1;
    case 5:
    case 6:
        m->zoom = clampf(m->zoom + (type == 5 ? 1 : -1), 0, 22);
        cameraChanged(e, o, m);
        return 1;
    }
    return 0;
}

/* ---- polylines, polygons, circles, generic geographics ---- */
NMC(jlong, addPolyline)(JNIEnv *e, jobject o, jfloat width, jint zOrder, jdoubleArray points, jintArray types,
        jintArray ends, jintArray colors, jfloatArray distances, jobjectArray bitmaps, jintArray dims,
        jint unhighlight, jintArray startCap, jintArray endCap, jint outlineColor, jbyte outlineWidth) {
    jlong id = addPoints(e, map(e, o), POLYLINE, points);
    Shape *s = find(map(e, o), id);
    if (s) {
        s->width = width;
        s->zorder = zOrder;
    }
    return id;
}

SHAPE_SET(setPolylineWidth, jfloat, width)
SHAPE_SET(setPolylineZOrder, jint, zorder)
NMC(void, setPolylineColors)(JNIEnv *e, jobject o, jlong id, jintArray colors) {}
SHAPE_SET(setPolylineVisible, jboolean, visible)

NMC(jlong, addPolygon)(JNIEnv *e, jobject o, jdoubleArray points, jint fill, jint stroke, jfloat width, jint z,
        jboolean visible) {
    jlong id = addPoints(e, map(e, o), POLYGON, points);
    Shape *s = find(map(e, o), id);
    if (s) {
        s->fill = fill;
        s->stroke = stroke;
        s->width = width;
        s->zorder = z;
        s->visible = visible;
    }
    return id;
}

SHAPE_SET(setPolygonFillColor, jint, fill)
SHAPE_SET(setPolygonStrokeColor, jint, stroke)
SHAPE_SET(setPolygonStrokeWidth, jfloat, width)
SHAPE_SET(setPolygonVisible, jboolean, visible)

NMC(jlong, addCircle)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jfloat radius, jint fill, jint stroke, jint z,
        jboolean visible, jboolean meter) {
    Map *m = map(e, o);
    if (!m) return 0;
    double c[] = {lat, lng};
    Shape *s = add(m, CIRCLE, c, 1);
    s->radius = radius;
    s->fill = fill;
    s->stroke = stroke;
    s->zorder = z;
    s->visible = visible;
    return s->id;
}

NMC(void, setCircleCenter)(JNIEnv *e, jobject o, jlong id, jdouble lat, jdouble lng) {
    Shape *s = find(map(e, o), id);
    if (s) {
        s->pts[0] = lat;
        s->pts[1] = lng;
    }
}

SHAPE_SET(setCircleVisible, jboolean, visible)
SHAPE_SET(setCircleFillColor, jint, fill)
SHAPE_SET(setCircleStrokeColor, jint, stroke)
SHAPE_SET(setCircleRadius, jfloat, radius)

static void removeOne(JNIEnv *e, jobject o, jlong id) {
    Map *m = map(e, o);
    Shape *s = find(m, id);
    if (s) drop(e, m, s);
}

NMC(void, removePolygon)(JNIEnv *e, jobject o, jlong id) { removeOne(e, o, id); }
NMC(void, removeCircle)(JNIEnv *e, jobject o, jlong id) { removeOne(e, o, id); }
NMC(void, removePin)(JNIEnv *e, jobject o, jlong id) { removeOne(e, o, id); }
NMC(void, removeRect2D)(JNIEnv *e, jobject o, jlong id) { removeOne(e, o, id); }
NMC(void, removeLayer)(JNIEnv *e, jobject o, jlong id) { removeOne(e, o, id); }
NMC(void, destroyTile)(JNIEnv *e, jobject o, jlong id) { removeOne(e, o, id); }
NMC(void, removeAllPolygons)(JNIEnv *e, jobject o) { dropKind(e, map(e, o), POLYGON); }
NMC(void, removeAllCircles)(JNIEnv *e, jobject o) { dropKind(e, map(e, o), CIRCLE); }
NMC(void, removeAllPins)(JNIEnv *e, jobject o) { dropKind(e, map(e, o), PIN); }
NMC(void, removeAllRect2Ds)(JNIEnv *e, jobject o) { dropKind(e, map(e, o), RECT2D); }

NMC(void, masterClear)(JNIEnv *e, jobject o) {
    Map *m = map(e, o);
    if (!m) return;
    dropKind(e, m, 0);
    m->ntex = 0;
}

NMC(void, removeGeoGraphics)(JNIEnv *e, jobject o, jlongArray ids) {
    jsize n = ids ? (*e)->GetArrayLength(e, ids) : 0;
    jlong v[n + 1];
    if (n) (*e)->GetLongArrayRegion(e, ids, 0, n, v);
    for (int i = 0; i < n; i++) removeOne(e, o, v[i]);
}

SHAPE_SET(selectGeoGraphics, jboolean, selected)
NMC(void, enableGeoGraphicsSelectedListner)(JNIEnv *e, jobject o, jlong id, jboolean on) {}
NMC(void, enableCustomLayerCollisionDetection)(JNIEnv *e, jobject o, jlong layer, jboolean on) {}

NMC(jlongArray, getSelectedElements)(JNIEnv *e, jobject o) {
    Map *m = map(e, o);
    int k = 0, n = m ? m->n : 0;
    jlong ids[n + 1];
    for (int i = 0; i < n; i++)
        if (m->s[i].selected) ids[k++] = m->s[i].id;
    jlongArray arr = (*e)->NewLongArray(e, k);
    (*e)->SetLongArrayRegion(e, arr, 0, k, ids);
    return arr;
}

/* ---- pins ---- */
NMC(jlong, addPin)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jfloat u, jfloat v, jfloat refX, jfloat refY,
        jbyteArray icon, jbyteArray iconHl, jfloatArray iconSize, jfloatArray iconHlSize, jfloatArray textOffset,
        jfloatArray realTextOffset, jint fg, jint bg, jint fontSize, jint z, jobject bubble, jfloat bubbleX,
        jfloat bubbleY, jbyteArray bubbleIcon, jfloatArray bubbleStretch, jfloat handleX, jfloat handleY,
        jbyteArray handleIcon, jfloatArray handleStretch, jint type) {
    Map *m = map(e, o);
    if (!m) return 0;
    double c[] = {lat, lng};
    Shape *s = add(m, PIN, c, 1);
    s->u = u;
    s->v = v;
    s->zorder = z;
    if (iconSize && (*e)->GetArrayLength(e, iconSize) >= 4) {
        jfloat f[4];
        (*e)->GetFloatArrayRegion(e, iconSize, 0, 4, f);
        s->w = f[2];
        s->h = f[3];
    }
    if (bubble) s->bubble = (*e)->NewGlobalRef(e, bubble);
    return s->id;
}

NMC(void, updatePinPosition)(JNIEnv *e, jobject o, jlong id, jdouble lat, jdouble lng) {
    Map *m = map(e, o);
    Shape *s = find(m, id);
    if (!s) return;
    s->pts[0] = lat;
    s->pts[1] = lng;
    if (s->selected) showBubble(e, o, m, s, 2);
}

NMC(void, selectPin)(JNIEnv *e, jobject o, jlong id, jboolean sel) {
    Map *m = map(e, o);
    Shape *s = find(m, id);
    if (s && s->selected != sel) selectPin(e, o, m, s, sel);
}

NMC(void, setPinBubbleResolver)(JNIEnv *e, jobject o, jobject resolver) {
    Map *m = map(e, o);
    if (!m) return;
    if (m->resolver) (*e)->DeleteGlobalRef(e, m->resolver);
    m->resolver = resolver ? (*e)->NewGlobalRef(e, resolver) : NULL;
}

/* ---- rectangles, textures, custom layers, tiles ---- */
static int hasTexture(Map *m, int id) {
    for (int i = 0; i < m->ntex; i++)
        if (m->tex[i] == id) return i + 1;
    return 0;
}

NMC(void, addTexture)(JNIEnv *e, jobject o, jint id, jbyteArray bitmap) {
    Map *m = map(e, o);
    if (!m || hasTexture(m, id)) return;
    if (m->ntex == m->captex) m->tex = realloc(m->tex, (m->captex = m->captex ? 2 * m->captex : 16) * sizeof(int));
    m->tex[m->ntex++] = id;
}

NMC(void, removeTexture)(JNIEnv *e, jobject o, jint id) {
    Map *m = map(e, o);
    int i = m ? hasTexture(m, id) : 0;
    if (i) m->tex[i - 1] = m->tex[--m->ntex];
}

NMC(void, removeAllTextures)(JNIEnv *e, jobject o) { Map *m = map(e, o); if (m) m->ntex = 0; }

NMC(jlong, addRect2D)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jfloat rotation, jfloat w, jfloat h, jint tex,
        jbyteArray bitmap, jboolean visible, jboolean pixels, jdoubleArray rect) {
    Map *m = map(e, o);
    if (!m || (!bitmap && !hasTexture(m, tex))) return 0;
    double c[] = {lat, lng};
    Shape *s = add(m, RECT2D, c, 1);
    s->w = w;
    s->h = h;
    s->radius = rotation;
    s->visible = visible;
    return s->id;
}

NMC(void, updateRect2D)(JNIEnv *e, jobject o, jlong id, jdouble lat, jdouble lng, jfloat rotation) {
    Shape *s = find(map(e, o), id);
    if (s) {
        s->pts[0] = lat;
        s->pts[1] = lng;
        s->radius = rotation;
    }
}

SHAPE_SET(setRect2DVisible, jboolean, visible)

NMC(void, setRect2DSize)(JNIEnv *e, jobject o, jlong id, jfloat w, jfloat h) {
    Shape *s = find(map(e, o), id);
    if (s) {
        s->w = w;
        s->h = h;
    }
}

NMC(jlong, addLayer)(JNIEnv *e, jobject o, jobject layer, jint z, jint l, jint t, jint r, jint b, jboolean native) {
    Map *m = map(e, o);
    if (!m) return 0;
    Shape *s = add(m, LAYER, NULL, 0);
    s->zorder = z;
    return s->id;
}

SHAPE_SET(setLayerVisible, jboolean, visible)
NMC(void, invalidateLayer__J)(JNIEnv *e, jobject o, jlong id) {}
NMC(void, invalidateLayer__JIII)(JNIEnv *e, jobject o, jlong id, jint x, jint y, jint z) {}
NMC(void, invalidateLayer__JI)(JNIEnv *e, jobject o, jlong id, jint degree) {}

NMC(jlong, createTile)(JNIEnv *e, jobject o, jint zoom, jint levels, jint maxSize, jint n, jintArray ids,
        jfloatArray margins, jfloatArray anchors, jdoubleArray locations, jobjectArray bitmaps, jintArray dims) {
    Map *m = map(e, o);
    return m && n > 0 ? addPoints(e, m, TILE, locations) : 0;
}

/* ---- avatar, modes, appearance ---- */
NMC(void, setAvatarLocation)(JNIEnv *e, jobject o, jobject location) {
    Map *m = map(e, o);
    if (!m || !location) return;
    jclass c = (*e)->GetObjectClass(e, location);
    m->avLat = (*e)->CallDoubleMethod(e, location, (*e)->GetMethodID(e, c, "getLatitude", "()D"));
    m->avLng = (*e)->CallDoubleMethod(e, location, (*e)->GetMethodID(e, c, "getLongitude", "()D"));
    m->avHeading = (*e)->CallDoubleMethod(e, location, (*e)->GetMethodID(e, c, "getHeading", "()D"));
    m->avSet = 1;
}

MAP_SET(setAvatarMode, jint, avMode)
MAP_SET(setAvatarScale, jfloat, avScale)
MAP_SET(setGpsMode, jint, gpsMode)
NMC(void, setReferenceCenter)(JNIEnv *e, jobject o, jfloat x, jfloat y) {
    Map *m = map(e, o);
    if (m) {
        m->refX = x;
        m->refY = y;
    }
}
MAP_SET(enableReferenceCenter, jboolean, refOn)
MAP_SET(setFontScale, jfloat, fontScale)
NMC(jboolean, getAutoTilt)(JNIEnv *e, jobject o) { Map *m = map(e, o); return m && m->autoTilt; }
MAP_SET(setAutoTilt, jboolean, autoTilt)
MAP_SET(setNavigationMode, jboolean, navigation)
MAP_SET(showTraffic, jboolean, traffic)
MAP_SET(setTrafficIncidentsEnabled, jboolean, incidents)
MAP_SET(showDoppler, jboolean, doppler)
MAP_SET(setBackground, jboolean, background)
MAP_SET(enableDebugView, jboolean, debug)
MAP_SET(setCompassEnabled, jboolean, compass)
NMC(void, setCompassPosition)(JNIEnv *e, jobject o, jfloat x, jfloat y) {
    Map *m = map(e, o);
    if (m) {
        m->compassX = x;
        m->compassY = y;
    }
}
NMC(void, setCompassIcons)(JNIEnv *e, jobject o, jstring icon, jstring iconHl) {}

/* [minX, minY, maxX, maxY] around the compass position; off screen while the compass is off */
NMC(void, getCompassBoundingBox)(JNIEnv *e, jobject o, jfloatArray bb) {
    Map *m = map(e, o);
    float h = COMPASS_SIZE / 2, box[4] = {-1, -1, -1, -1};
    if (m && m->compass) {
        box[0] = m->compassX - h;
        box[1] = m->compassY - h;
        box[2] = m->compassX + h;
        box[3] = m->compassY + h;
    }
    (*e)->SetFloatArrayRegion(e, bb, 0, 4, box);
}

/* night mode: 0 auto (night from 19:00 to 6:00 local time), 1 day, 2 night */
NMC(void, setNightMode)(JNIEnv *e, jobject o, jint mode) {
    Map *m = map(e, o);
    if (!m) return;
    time_t now = time(NULL);
    struct tm t;
    localtime_r(&now, &t);
    int night = mode == 2 || (mode == 0 && (t.tm_hour >= 19 || t.tm_hour < 6));
    m->nightMode = mode;
    if (night != m->night) {
        m->night = night;
        call(e, o, "onNightModeChanged", "(Z)V", (jboolean) night);
    }
}

NMC(jboolean, isNightMode)(JNIEnv *e, jobject o) { Map *m = map(e, o); return m && m->night; }

/* nothing is drawn: the snapshot is the requested area (the whole view for 0, 0, 0, 0), transparent */
NMC(void, snapShot)(JNIEnv *e, jobject o, jobject wrapper, jint minx, jint miny, jint maxx, jint maxy) {
    int w = maxx - minx, h = maxy - miny;
    if (w <= 0 || h <= 0) viewSize(e, o, &w, &h);
    if (!wrapper || w <= 0 || h <= 0) return;
    jintArray pixels = (*e)->NewIntArray(e, w * h);
    call(e, wrapper, "onSnapShot", "([III)V", pixels, w, h);
}

NMC(void, configureMetadata)(JNIEnv *e, jobject o, jint type, jboolean on) {}
NMC(void, onSurfaceUpdated)(JNIEnv *e, jobject o, jobject surface) {}
NMC(void, playDoppler)(JNIEnv *e, jobject o) {}
NMC(void, pauseDoppler)(JNIEnv *e, jobject o) {}
NMC(void, showOptionalLayer)(JNIEnv *e, jobject o, jbyteArray id, jboolean on) {}
NMC(void, setAnimationLayerOpacity)(JNIEnv *e, jobject o, jint percentage) {}
NMC(void, indoorMapLevelChanged)(JNIEnv *e, jobject o, jstring id, jobjectArray levels, jstring level) {}
NMC(void, exitIndoorMap)(JNIEnv *e, jobject o) {}
NMC(void, prefetch__DDFFF)(JNIEnv *e, jobject o, jdouble lat, jdouble lng, jfloat w, jfloat h, jfloat rot) {}
NMC(void, prefetch___3DDDF)(JNIEnv *e, jobject o, jdoubleArray pts, jdouble from, jdouble to, jfloat mpp) {}

/* ---- the surface: nothing is rendered into it ---- */
NSC(jint, handleViewGesture)(JNIEnv *e, jobject o, jint type, jint state, jfloat scale, jfloat angle, jfloat tilt,
        jfloat x, jfloat y, jfloat vx, jfloat vy, jfloat sv, jfloat rv, jfloat vw, jfloat vh) { return 0; }
NSC(void, onSurfaceCreated)(JNIEnv *e, jobject o, jobject holder) {}
NSC(void, onSurfaceDestroyed)(JNIEnv *e, jobject o) {}
NSC(void, onSurfaceSizeChanged)(JNIEnv *e, jobject o, jint w, jint h) {}
NSC(void, onSurfaceUpdated)(JNIEnv *e, jobject o, jobject holder) {}
