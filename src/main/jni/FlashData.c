/* FlashData: the app's native stream library (JNI side of FlashData/BrastActivity). */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>

static JavaVM *g_vm;
static jbyte g_version;
static volatile int g_run;

/* Prints and clears a pending Java exception; returns 1 if there was one. */
static int check_exc(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

JNIEXPORT void JNICALL Java_com_alvobex_BrastActivity_setJNIEnv(JNIEnv *env, jobject obj, jbyte version)
{
    (*env)->GetJavaVM(env, &g_vm);
    g_version = version;
}

JNIEXPORT void JNICALL Java_com_alvobex_BrastActivity_releaseJNIEnv(JNIEnv *env, jobject obj)
{
    g_vm = NULL;
    g_version = 0;
}

JNIEXPORT void JNICALL Java_com_alvobex_FlashData_setJNIRunStatus(JNIEnv *env, jobject obj, jboolean val)
{
    g_run = val ? 1 : 0;
}

/* Receiver thread: runs obj.UdpData() (obj is a global ref) on an attached pthread. */
struct recv_arg { JavaVM *vm; jobject obj; jmethodID mid; };

static void *recv_main(void *p)
{
    struct recv_arg *a = p;
    JNIEnv *env;

    if ((*a->vm)->AttachCurrentThread(a->vm, (void **)&env, NULL) == JNI_OK) {
        (*env)->CallVoidMethod(env, a->obj, a->mid);
        check_exc(env);
        (*env)->DeleteGlobalRef(env, a->obj);
        (*a->vm)->DetachCurrentThread(a->vm);
    }
    free(a);
    return NULL;
}

static long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000;
}

/* obj.m() for object / boolean results; exceptions are printed and cleared. */
static jobject call_o(JNIEnv *env, jobject o, jmethodID m)
{
    jobject r = (*env)->CallObjectMethod(env, o, m);
    return check_exc(env) ? NULL : r;
}

static int call_z(JNIEnv *env, jobject o, jmethodID m)
{
    jboolean r = (*env)->CallBooleanMethod(env, o, m);
    return !check_exc(env) && r;
}

JNIEXPORT void JNICALL Java_com_alvobex_FlashData_mainThread(JNIEnv *env, jobject obj, jint roomID,
                                                             jstring host, jstring uname, jstring pwd)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jclass itc = (*env)->FindClass(env, "java/util/Iterator");
    jclass coc = (*env)->FindClass(env, "java/util/Collection");
    jfieldID fRun = (*env)->GetFieldID(env, cls, "m_bRunning", "Z");
    jfieldID fList = (*env)->GetFieldID(env, cls, "pgkList", "Ljava/util/concurrent/ConcurrentLinkedQueue;");
    jfieldID fMax = (*env)->GetFieldID(env, cls, "g_iMaxPackageListSize", "I");
    jmethodID mUdp = (*env)->GetMethodID(env, cls, "UdpData", "()V");
    jmethodID mDraw = (*env)->GetMethodID(env, cls, "drawImage", "([BII)V");
    jmethodID mAlive = (*env)->GetMethodID(env, cls, "SendActivePackage", "()V");
    jfieldID fData = NULL, fIndex = NULL, fKids = NULL, fVal = NULL;
    jmethodID mHas, mNext, mRem, mIter, mSize, mPoll;
    jobject list;
    struct recv_arg *a;
    pthread_t tid;
    struct timespec pause = { 0, 20000000 };    /* ~20 ms per pass */
    long last = 0;

    if (check_exc(env))
        return;
    list = (*env)->GetObjectField(env, obj, fList);
    if (!list)
        return;
    mHas = (*env)->GetMethodID(env, itc, "hasNext", "()Z");
    mNext = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
    mRem = (*env)->GetMethodID(env, itc, "remove", "()V");
    mIter = (*env)->GetMethodID(env, coc, "iterator", "()Ljava/util/Iterator;");
    mSize = (*env)->GetMethodID(env, coc, "size", "()I");
    mPoll = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "poll", "()Ljava/lang/Object;");
    if (check_exc(env))
        return;

    /* Start the Java receive loop on its own thread. */
    a = malloc(sizeof(*a));
    if (!a)
        return;
    (*env)->GetJavaVM(env, &a->vm);
    a->obj = (*env)->NewGlobalRef(env, obj);
    a->mid = mUdp;
    if (pthread_create(&tid, NULL, recv_main, a) == 0) {
        pthread_detach(tid);
    } else {
        (*env)->DeleteGlobalRef(env, a->obj);
        free(a);
    }

    while (g_run && (*env)->GetBooleanField(env, obj, fRun)) {
        jobject it, e, kids, kit, h, data;
        int done;

        /* Keep-alive at start, then every 10 s. */
        if (last == 0 || now_ms() - last >= 10000) {
            last = now_ms();
            (*env)->CallVoidMethod(env, obj, mAlive);
            check_exc(env);
        }

        /* Draw and drop frames whose packets all arrived. */
        it = call_o(env, list, mIter);
        while (it && call_z(env, it, mHas) && (e = call_o(env, it, mNext))) {
            if (!fKids) {
                jclass ec = (*env)->GetObjectClass(env, e);
                fData = (*env)->GetFieldID(env, ec, "data", "[B");
                fIndex = (*env)->GetFieldID(env, ec, "index", "I");
                fKids = (*env)->GetFieldID(env, ec, "children", "Ljava/util/LinkedList;");
                (*env)->DeleteLocalRef(env, ec);
                if (check_exc(env)) {
                    fKids = NULL;
                    (*env)->DeleteLocalRef(env, e);
                    break;
                }
            }
            kids = (*env)->GetObjectField(env, e, fKids);
            kit = kids ? call_o(env, kids, mIter) : NULL;
            done = kit != NULL;
            while (done && call_z(env, kit, mHas) && (h = call_o(env, kit, mNext))) {
                if (!fVal) {
                    jclass hc = (*env)->GetObjectClass(env, h);
                    fVal = (*env)->GetFieldID(env, hc, "value", "I");
                    (*env)->DeleteLocalRef(env, hc);
                }
                done = !check_exc(env) && (*env)->GetIntField(env, h, fVal) == 1;
                (*env)->DeleteLocalRef(env, h);
            }
            if (done) {
                data = (*env)->GetObjectField(env, e, fData);
                (*env)->CallVoidMethod(env, obj, mDraw, data, 0, (*env)->GetIntField(env, e, fIndex));
                check_exc(env);
                (*env)->CallVoidMethod(env, it, mRem);
                check_exc(env);
                (*env)->DeleteLocalRef(env, data);
            }
            (*env)->DeleteLocalRef(env, kit);
            (*env)->DeleteLocalRef(env, kids);
            (*env)->DeleteLocalRef(env, e);
        }
        (*env)->DeleteLocalRef(env, it);

        /* Keep only the newest g_iMaxPackageListSize entries. */
        for (;;) {
            jint n = (*env)->CallIntMethod(env, list, mSize);
            if (check_exc(env) || n <= (*env)->GetIntField(env, obj, fMax) || !(e = call_o(env, list, mPoll)))
                break;
            (*env)->DeleteLocalRef(env, e);
        }

        nanosleep(&pause, NULL);
    }
}

static void put_be32(unsigned char *p, unsigned int v)
{
    p[0] = v >> 24;
    p[1] = v >> 16;
    p[2] = v >> 8;
    p[3] = v;
}

/* Sends one command-4 text datagram to strHost:9901. */
JNIEXPORT void JNICALL Java_com_alvobex_FlashData_sendTalkMessage(JNIEnv *env, jobject obj, jstring text)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fHost = (*env)->GetFieldID(env, cls, "strHost", "Ljava/lang/String;");
    jfieldID fRoom = (*env)->GetFieldID(env, cls, "m_iRoomId", "I");
    unsigned char buf[1500];
    struct addrinfo hints, *res;
    jstring jhost;
    jbyteArray arr;
    jbyte c;
    const char *h;
    int n, s, rc;

    if (check_exc(env) || !text)
        return;
    jhost = (*env)->GetObjectField(env, obj, fHost);
    if (!jhost)
        return;

    /* Real UTF-8 bytes via String.getBytes("UTF-8"). */
    arr = (*env)->CallObjectMethod(env, text,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, text), "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    if (check_exc(env) || !arr)
        return;
    n = (*env)->GetArrayLength(env, arr);
    if (n > (int)sizeof(buf) - 12) {
        /* Truncate, not splitting a UTF-8 sequence. */
        n = sizeof(buf) - 12;
        while (n > 0) {
            (*env)->GetByteArrayRegion(env, arr, n, 1, &c);
            if ((c & 0xC0) != 0x80)
                break;
            n--;
        }
    }
    put_be32(buf, 4);
    put_be32(buf + 4, n);
    put_be32(buf + 8, (*env)->GetIntField(env, obj, fRoom));
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *)buf + 12);

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_DGRAM;
    if (!(h = (*env)->GetStringUTFChars(env, jhost, NULL)))
        return;
    rc = getaddrinfo(h, "9901", &hints, &res);
    (*env)->ReleaseStringUTFChars(env, jhost, h);
    if (rc != 0)
        return;
    s = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (s >= 0) {
        sendto(s, buf, 12 + n, 0, res->ai_addr, res->ai_addrlen);
        close(s);
    }
    freeaddrinfo(res);
}
