/* Stands in for the native side of the Xamarin.Android runtime (a host program, not served here). */
#include <jni.h>
#include <string.h>

static jclass rt, obj, ic, lc;
static jmethodID disp, iv, lv;

static jobject box(JNIEnv *e, jclass c, jmethodID m, jvalue v) {
	return (*e)->ExceptionCheck(e) ? NULL : (*e)->CallStaticObjectMethodA(e, c, m, &v);
}

static void call(JNIEnv *e, jobject self, jsize n, jobject *a) {
	if ((*e)->ExceptionCheck(e)) return;
	jobjectArray arr = (*e)->NewObjectArray(e, n, obj, NULL);
	if (arr == NULL) return;
	for (jsize i = 0; i < n; i++) (*e)->SetObjectArrayElement(e, arr, i, a[i]);
	(*e)->CallStaticVoidMethod(e, rt, disp, self, arr);
}

static void d_l(JNIEnv *e, jobject self, jobject a) { call(e, self, 1, &a); }

static void d_li(JNIEnv *e, jobject self, jobject a, jint b) {
	jobject v[] = { a, box(e, ic, iv, (jvalue) { .i = b }) };
	call(e, self, 2, v);
}

static void d_llij(JNIEnv *e, jobject self, jobject a, jobject b, jint c, jlong d) {
	jobject v[] = { a, b, box(e, ic, iv, (jvalue) { .i = c }), box(e, lc, lv, (jvalue) { .j = d }) };
	call(e, self, 4, v);
}

static jclass global(JNIEnv *e, const char *name) { return (*e)->NewGlobalRef(e, (*e)->FindClass(e, name)); }

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *e, jclass self, jclass c, jstring name, jstring sig, jstring shape) {
	static const struct { const char *shape; void *fn; } t[] = { { "(L)V", d_l }, { "(LI)V", d_li }, { "(LLIJ)V", d_llij } };
	if (rt == NULL) {
		rt = (*e)->NewGlobalRef(e, self);
		disp = (*e)->GetStaticMethodID(e, self, "dispatch", "(Ljava/lang/Object;[Ljava/lang/Object;)V");
		obj = global(e, "java/lang/Object");
		ic = global(e, "java/lang/Integer");
		lc = global(e, "java/lang/Long");
		iv = (*e)->GetStaticMethodID(e, ic, "valueOf", "(I)Ljava/lang/Integer;");
		lv = (*e)->GetStaticMethodID(e, lc, "valueOf", "(J)Ljava/lang/Long;");
	}
	const char *s = (*e)->GetStringUTFChars(e, shape, NULL);
	void *fn = NULL;
	for (size_t i = 0; i < sizeof t / sizeof *t; i++) if (strcmp(s, t[i].shape) == 0) fn = t[i].fn;
	(*e)->ReleaseStringUTFChars(e, shape, s);
	if (fn == NULL) {
		(*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/IllegalArgumentException"), "unsupported signature shape");
		return;
	}
	const char *n = (*e)->GetStringUTFChars(e, name, NULL), *g = (*e)->GetStringUTFChars(e, sig, NULL);
	JNINativeMethod m = { (char *) n, (char *) g, fn };
	(*e)->RegisterNatives(e, c, &m, 1);
	(*e)->ReleaseStringUTFChars(e, name, n);
	(*e)->ReleaseStringUTFChars(e, sig, g);
}
