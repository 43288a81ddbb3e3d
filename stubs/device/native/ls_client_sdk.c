/*
 * Stand-in for the device SDK's native libraries LsClientSdk and hsCloudSdk (the same file is built under
 * both names). It does no work of its own: each native method of
 * com.mellaza.player.protocol.LSPrivateProtocolIml is handed to the static Java method of the same name and
 * signature in device.FakeDeviceSdk (stubs/device), which acts as a plain camera/NVR.
 */
#include <jni.h>

#define FAKE "device/FakeDeviceSdk"

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, FAKE);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define FORWARD(ret, Call, fail, name, sig, params, ...) \
    JNIEXPORT ret JNICALL Java_com_mellaza_player_protocol_LSPrivateProtocolIml_##name params { \
        jclass cls; jmethodID m = find(env, &cls, #name, sig); \
        if (!m) return fail; \
        return (*env)->Call(env, cls, m, ##__VA_ARGS__); }

#define FORWARD_INT(name, sig, params, ...) FORWARD(jint, CallStaticIntMethod, -1, name, sig, params, ##__VA_ARGS__)

FORWARD_INT(hsPlayerLogin, "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I",
            (JNIEnv *env, jclass c, jstring id, jint ch, jstring user, jstring pwd, jstring ip, jint port),
            id, ch, user, pwd, ip, port)
FORWARD_INT(hsPlayerSendCmdIml, "(Ljava/lang/String;Ljava/lang/String;I)I",
            (JNIEnv *env, jclass c, jstring id, jstring json, jint ch), id, json, ch)
FORWARD_INT(hsPlayerTalkAudio, "(Ljava/lang/String;I[BI)I",
            (JNIEnv *env, jclass c, jstring id, jint ch, jbyteArray data, jint len), id, ch, data, len)
FORWARD_INT(hsPlayerSendAudioData, "(Ljava/lang/String;I)I", (JNIEnv *env, jclass c, jstring id, jint ch), id, ch)
FORWARD_INT(hsPlayerStartAudioRecorder, "(I)I", (JNIEnv *env, jclass c, jint ch), ch)
FORWARD_INT(hsPlayerStopAudioRecorder, "()I", (JNIEnv *env, jclass c))
FORWARD_INT(hsPlayerDeleteSession, "(Ljava/lang/String;)I", (JNIEnv *env, jclass c, jstring id), id)
FORWARD_INT(hsPlayerSendWifiInfo, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;C)I",
            (JNIEnv *env, jclass c, jstring id, jstring ssid, jstring pwd, jstring enc, jstring region, jchar type),
            id, ssid, pwd, enc, region, type)
FORWARD_INT(hsPlayerSetSDKLogFile, "(Ljava/lang/String;)I", (JNIEnv *env, jclass c, jstring path), path)
FORWARD_INT(hsPlayerCloseSDKLogFile, "()I", (JNIEnv *env, jclass c))
FORWARD_INT(hsPlayerCheck64, "()I", (JNIEnv *env, jclass c))
FORWARD_INT(hsPlayerDeleteSearch, "()I", (JNIEnv *env, jclass c))
FORWARD_INT(hsPlayerSDKReset, "()I", (JNIEnv *env, jclass c))
FORWARD(jstring, CallStaticObjectMethod, NULL, hsPlayerSearch, "()Ljava/lang/String;", (JNIEnv *env, jclass c))

JNIEXPORT void JNICALL Java_com_mellaza_player_protocol_LSPrivateProtocolIml_hsPlayerLogEnable(JNIEnv *env, jclass c, jint level) {
    jclass cls; jmethodID m = find(env, &cls, "hsPlayerLogEnable", "(I)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, level);
}
