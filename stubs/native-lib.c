/*
 * Stand-in for the game engine "native-lib" (outside code, not rebuilt): every native method of
 * com.cybelio.gamemaker.MainController records its call as one line, its name and arguments, in
 * the file that the environment variable DAWN_ENGINE_LOG names, or on standard error.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *aFormat, ...)
{
    const char *aPath = getenv("DAWN_ENGINE_LOG");
    FILE *aFile = (aPath != NULL && *aPath != '\0') ? fopen(aPath, "a") : stderr;
    if (aFile == NULL)
    {
        return;
    }
    va_list aArgs;
    va_start(aArgs, aFormat);
    vfprintf(aFile, aFormat, aArgs);
    va_end(aArgs);
    fputc('\n', aFile);
    if (aFile == stderr)
    {
        fflush(stderr);
    }
    else
    {
        fclose(aFile);
    }
}

static void recordString(JNIEnv *aEnv, const char *aName, jstring aString)
{
    const char *aChars = (*aEnv)->GetStringUTFChars(aEnv, aString, NULL);
    record("%s %s", aName, aChars);
    (*aEnv)->ReleaseStringUTFChars(aEnv, aString, aChars);
}

#define JNI(aName) JNIEXPORT void JNICALL Java_com_cybelio_gamemaker_MainController_##aName

JNI(dawnSaveEnv)(JNIEnv *aEnv, jobject aThis, jobject aAssetManager)
{
    record("dawnSaveEnv %s", aAssetManager != NULL ? "present" : "absent");
}

JNI(dawnInit)(JNIEnv *aEnv, jobject aThis, jint aWidth, jint aHeight, jstring aRomFolder, jint aLanguage, jstring aPackageName)
{
    const char *aFolder = (*aEnv)->GetStringUTFChars(aEnv, aRomFolder, NULL);
    const char *aPackage = (*aEnv)->GetStringUTFChars(aEnv, aPackageName, NULL);
    record("dawnInit %d %d %s %d %s", aWidth, aHeight, aFolder, aLanguage, aPackage);
    (*aEnv)->ReleaseStringUTFChars(aEnv, aRomFolder, aFolder);
    (*aEnv)->ReleaseStringUTFChars(aEnv, aPackageName, aPackage);
}

JNI(dawnLoadRom)(JNIEnv *aEnv, jobject aThis, jstring aRomFolder)
{
    recordString(aEnv, "dawnLoadRom", aRomFolder);
}

JNI(dawnAddFontName)(JNIEnv *aEnv, jobject aThis, jstring aFontFileName)
{
    recordString(aEnv, "dawnAddFontName", aFontFileName);
}

JNI(dawnUpdateAccelerometer)(JNIEnv *aEnv, jobject aThis, jfloat aX, jfloat aY, jfloat aZ)
{
    record("dawnUpdateAccelerometer %g %g %g", aX, aY, aZ);
}

JNI(dawnReloadImagesWhenOpenGLContextChanged)(JNIEnv *aEnv, jclass aClass)
{
    record("dawnReloadImagesWhenOpenGLContextChanged");
}

JNI(dawnUpdateGLViewContainer)(JNIEnv *aEnv, jclass aClass, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6,
                               jint a7, jint a8, jint a9, jint a10, jint a11, jint a12, jint a13)
{
    record("dawnUpdateGLViewContainer %d %d %d %d %d %d %d %d %d %d %d %d %d", a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13);
}

JNI(ScenePaintContent)(JNIEnv *aEnv, jclass aClass, jintArray aBuffer, jfloatArray aAudioBuffer)
{
    record("ScenePaintContent %d %d",
           aBuffer != NULL ? (*aEnv)->GetArrayLength(aEnv, aBuffer) : -1,
           aAudioBuffer != NULL ? (*aEnv)->GetArrayLength(aEnv, aAudioBuffer) : -1);
}

JNIEXPORT jint JNICALL Java_com_cybelio_gamemaker_MainController_SceneGetFPS(JNIEnv *aEnv, jclass aClass, jint aTick)
{
    record("SceneGetFPS %d", aTick);
    return 0;
}

JNI(EmulatorStart)(JNIEnv *aEnv, jclass aClass, jint aRunMode, jint aRunScene)
{
    record("EmulatorStart %d %d", aRunMode, aRunScene);
}

JNI(EmulatorTickRun)(JNIEnv *aEnv, jclass aClass, jint aTick)
{
    record("EmulatorTickRun %d", aTick);
}

JNI(EmulatorTouchesBegan)(JNIEnv *aEnv, jclass aClass, jint aId, jfloat aX, jfloat aY)
{
    record("EmulatorTouchesBegan %d %g %g", aId, aX, aY);
}

JNI(EmulatorTouchesMoved)(JNIEnv *aEnv, jclass aClass, jint aId, jfloat aX, jfloat aY, jfloat aPrevX, jfloat aPrevY)
{
    record("EmulatorTouchesMoved %d %g %g %g %g", aId, aX, aY, aPrevX, aPrevY);
}

JNI(EmulatorTouchesEnded)(JNIEnv *aEnv, jclass aClass, jint aId, jfloat aX, jfloat aY)
{
    record("EmulatorTouchesEnded %d %g %g", aId, aX, aY);
}
