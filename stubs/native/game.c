/* Stand-in for the game's native library (Cocos2d-x with the Lua game): GameHelper's two natives. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_game_core_GameHelper_nativeInitBuglyFunc(JNIEnv *env, jclass cls) {
}

/* What reaches Lua: printed (on the JVM's System.out) as "lua <- NAME INT STR" and handed to the
   engine stand-in's recorder. */
JNIEXPORT void JNICALL Java_com_game_core_GameHelper_nativeCallLuaFunc(JNIEnv *env, jclass cls, jstring name, jint intArg, jstring strArg) {
    if (!strArg) strArg = (*env)->NewStringUTF(env, ""); /* a null string reaches Lua as "" */
    const char *nameChars = (*env)->GetStringUTFChars(env, name, 0);
    const char *strChars = (*env)->GetStringUTFChars(env, strArg, 0);
    size_t size = strlen(nameChars) + strlen(strChars) + 32;
    char *line = malloc(size);
    snprintf(line, size, "lua <- %s %d %s", nameChars, intArg, strChars);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
    free(line);
    (*env)->ReleaseStringUTFChars(env, name, nameChars);
    (*env)->ReleaseStringUTFChars(env, strArg, strChars);
    jclass helper = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxHelper");
    jmethodID record = (*env)->GetStaticMethodID(env, helper, "recordLuaCall", "(Ljava/lang/String;ILjava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, helper, record, name, intArg, strArg);
}
