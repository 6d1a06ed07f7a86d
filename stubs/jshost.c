/*
 * Stands in for the native host program of valnotia.ne (page scripting) and valnotia.js.uno
 * (component scripting). JNI_OnLoad binds every native method of those packages with
 * RegisterNatives to one C function per signature shape; each boxes its arguments into an
 * Object[], calls valnotia.host.NativeHost.call(Object oThisOrClass, Object[] aArgs) and unboxes
 * the result for its return kind. Built by the Maven build into target/native/libjshost.so.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/** The classes that declare native methods; those not loadable are skipped. */
static const char *aClassNames[] =
{
	"valnotia.ne.AbstractControl", "valnotia.ne.AbstractLink", "valnotia.ne.EnvTest",
	"valnotia.ne.JSbxArrayObject", "valnotia.ne.JSbxObject", "valnotia.ne.JavaScript",
	"valnotia.ne.area", "valnotia.ne.button", "valnotia.ne.checkbox", "valnotia.ne.clip",
	"valnotia.ne.document", "valnotia.ne.form", "valnotia.ne.frame", "valnotia.ne.function",
	"valnotia.ne.hidden", "valnotia.ne.history", "valnotia.ne.image", "valnotia.ne.layer",
	"valnotia.ne.link", "valnotia.ne.location", "valnotia.ne.mimeType", "valnotia.ne.navigator",
	"valnotia.ne.option", "valnotia.ne.password", "valnotia.ne.pluginsMember",
	"valnotia.ne.select", "valnotia.ne.text", "valnotia.ne.window",
	"valnotia.js.uno.DbgListener", "valnotia.js.uno.IntroAccess",
	"valnotia.js.uno.UnoClassObject2", "valnotia.js.uno.UnoLibItem",
	"valnotia.js.uno.UnoObject2", "valnotia.js.uno.UnoSequence2",
	NULL
};

static jclass pObjectClass, pHostClass, pIntegerClass, pBooleanClass, pDoubleClass, pNumberClass;
static jmethodID pCallId, pIntegerOf, pBooleanOf, pDoubleOf, pIntValue, pBooleanValue;

/* boxing and unboxing */

static jobject boxI( JNIEnv *e, jint n )
{
	return (*e)->CallStaticObjectMethod( e, pIntegerClass, pIntegerOf, n );
}

static jobject boxZ( JNIEnv *e, jboolean b )
{
	return (*e)->CallStaticObjectMethod( e, pBooleanClass, pBooleanOf, b );
}

static jobject boxD( JNIEnv *e, jdouble d )
{
	return (*e)->CallStaticObjectMethod( e, pDoubleClass, pDoubleOf, d );
}

/** A null result or a pending exception gives 0. */
static jint toI( JNIEnv *e, jobject pObj )
{
	if( pObj == NULL )
		return 0;
	return (*e)->CallIntMethod( e, pObj, pIntValue );
}

static jboolean toZ( JNIEnv *e, jobject pObj )
{
	if( pObj == NULL )
		return JNI_FALSE;
	return (*e)->CallBooleanMethod( e, pObj, pBooleanValue );
}

/** Boxes nCount arguments into an Object[] and calls NativeHost.call; NULL on an exception. */
static jobject callHost( JNIEnv *e, jobject pThis, jobject *aArgs, int nCount )
{
	int i;
	jobjectArray aArr = (*e)->NewObjectArray( e, nCount, pObjectClass, NULL );
	if( aArr == NULL || (*e)->ExceptionCheck( e ) )
		return NULL;
	for( i = 0; i < nCount; i++ )
		(*e)->SetObjectArrayElement( e, aArr, i, aArgs[i] );
	return (*e)->CallStaticObjectMethod( e, pHostClass, pCallId, pThis, aArr );
}

/* one function per shape: n_<parameter kinds>_<return kind>, L standing for any reference */

static void JNICALL n__V( JNIEnv *e, jobject t )
{
	callHost( e, t, NULL, 0 );
}

static jobject JNICALL n__L( JNIEnv *e, jobject t )
{
	return callHost( e, t, NULL, 0 );
}

static jint JNICALL n__I( JNIEnv *e, jobject t )
{
	return toI( e, callHost( e, t, NULL, 0 ) );
}

static jboolean JNICALL n__Z( JNIEnv *e, jobject t )
{
	return toZ( e, callHost( e, t, NULL, 0 ) );
}

static void JNICALL n_L_V( JNIEnv *e, jobject t, jobject a )
{
	jobject aArgs[] = { a };
	callHost( e, t, aArgs, 1 );
}

static jobject JNICALL n_L_L( JNIEnv *e, jobject t, jobject a )
{
	jobject aArgs[] = { a };
	return callHost( e, t, aArgs, 1 );
}

static jint JNICALL n_L_I( JNIEnv *e, jobject t, jobject a )
{
	jobject aArgs[] = { a };
	return toI( e, callHost( e, t, aArgs, 1 ) );
}

static jboolean JNICALL n_L_Z( JNIEnv *e, jobject t, jobject a )
{
	jobject aArgs[] = { a };
	return toZ( e, callHost( e, t, aArgs, 1 ) );
}

static void JNICALL n_I_V( JNIEnv *e, jobject t, jint a )
{
	jobject aArgs[] = { boxI( e, a ) };
	callHost( e, t, aArgs, 1 );
}

static jobject JNICALL n_I_L( JNIEnv *e, jobject t, jint a )
{
	jobject aArgs[] = { boxI( e, a ) };
	return callHost( e, t, aArgs, 1 );
}

static jboolean JNICALL n_I_Z( JNIEnv *e, jobject t, jint a )
{
	jobject aArgs[] = { boxI( e, a ) };
	return toZ( e, callHost( e, t, aArgs, 1 ) );
}

static void JNICALL n_Z_V( JNIEnv *e, jobject t, jboolean a )
{
	jobject aArgs[] = { boxZ( e, a ) };
	callHost( e, t, aArgs, 1 );
}

static void JNICALL n_II_V( JNIEnv *e, jobject t, jint a, jint b )
{
	jobject aArgs[] = { boxI( e, a ), boxI( e, b ) };
	callHost( e, t, aArgs, 2 );
}

static jobject JNICALL n_II_L( JNIEnv *e, jobject t, jint a, jint b )
{
	jobject aArgs[] = { boxI( e, a ), boxI( e, b ) };
	return callHost( e, t, aArgs, 2 );
}

static void JNICALL n_IL_V( JNIEnv *e, jobject t, jint a, jobject b )
{
	jobject aArgs[] = { boxI( e, a ), b };
	callHost( e, t, aArgs, 2 );
}

static void JNICALL n_LI_V( JNIEnv *e, jobject t, jobject a, jint b )
{
	jobject aArgs[] = { a, boxI( e, b ) };
	callHost( e, t, aArgs, 2 );
}

static jobject JNICALL n_LI_L( JNIEnv *e, jobject t, jobject a, jint b )
{
	jobject aArgs[] = { a, boxI( e, b ) };
	return callHost( e, t, aArgs, 2 );
}

static void JNICALL n_ZI_V( JNIEnv *e, jobject t, jboolean a, jint b )
{
	jobject aArgs[] = { boxZ( e, a ), boxI( e, b ) };
	callHost( e, t, aArgs, 2 );
}

static jint JNICALL n_LD_I( JNIEnv *e, jobject t, jobject a, jdouble b )
{
	jobject aArgs[] = { a, boxD( e, b ) };
	return toI( e, callHost( e, t, aArgs, 2 ) );
}

static void JNICALL n_LL_V( JNIEnv *e, jobject t, jobject a, jobject b )
{
	jobject aArgs[] = { a, b };
	callHost( e, t, aArgs, 2 );
}

static jobject JNICALL n_LL_L( JNIEnv *e, jobject t, jobject a, jobject b )
{
	jobject aArgs[] = { a, b };
	return callHost( e, t, aArgs, 2 );
}

static jobject JNICALL n_LLL_L( JNIEnv *e, jobject t, jobject a, jobject b, jobject c )
{
	jobject aArgs[] = { a, b, c };
	return callHost( e, t, aArgs, 3 );
}

static jobject JNICALL n_LLLL_L( JNIEnv *e, jobject t, jobject a, jobject b, jobject c, jobject d )
{
	jobject aArgs[] = { a, b, c, d };
	return callHost( e, t, aArgs, 4 );
}

static void JNICALL n_ILLZZ_V( JNIEnv *e, jobject t, jint a, jobject b, jobject c, jboolean d,
	jboolean f )
{
	jobject aArgs[] = { boxI( e, a ), b, c, boxZ( e, d ), boxZ( e, f ) };
	callHost( e, t, aArgs, 5 );
}

/* JavaScript.DoCallback */
static void JNICALL n_ILIILLLII_V( JNIEnv *e, jobject t, jint a, jobject b, jint c, jint d,
	jobject f, jobject g, jobject h, jint i, jint j )
{
	jobject aArgs[] = { boxI( e, a ), b, boxI( e, c ), boxI( e, d ), f, g, h, boxI( e, i ),
		boxI( e, j ) };
	callHost( e, t, aArgs, 9 );
}

/* DbgListener.breaking */
static void JNICALL n_LLIIIILILLL_V( JNIEnv *e, jobject t, jobject a, jobject b, jint c, jint d,
	jint f, jint g, jobject h, jint i, jobject j, jobject k, jobject l )
{
	jobject aArgs[] = { a, b, boxI( e, c ), boxI( e, d ), boxI( e, f ), boxI( e, g ), h,
		boxI( e, i ), j, k, l };
	callHost( e, t, aArgs, 11 );
}

/**
 * Shape key: N (instance) or S (static), the parameter kinds, '_', the return kind. A static
 * native would get the same C function with the class as its second argument, but none exists.
 */
static const struct { const char *sShape; void *pFunc; } aShapes[] =
{
	{ "N_V", (void *)n__V }, { "N_L", (void *)n__L }, { "N_I", (void *)n__I },
	{ "N_Z", (void *)n__Z }, { "NL_V", (void *)n_L_V }, { "NL_L", (void *)n_L_L },
	{ "NL_I", (void *)n_L_I }, { "NL_Z", (void *)n_L_Z }, { "NI_V", (void *)n_I_V },
	{ "NI_L", (void *)n_I_L }, { "NI_Z", (void *)n_I_Z }, { "NZ_V", (void *)n_Z_V },
	{ "NII_V", (void *)n_II_V }, { "NII_L", (void *)n_II_L }, { "NIL_V", (void *)n_IL_V },
	{ "NLI_V", (void *)n_LI_V }, { "NLI_L", (void *)n_LI_L }, { "NZI_V", (void *)n_ZI_V },
	{ "NLD_I", (void *)n_LD_I }, { "NLL_V", (void *)n_LL_V }, { "NLL_L", (void *)n_LL_L },
	{ "NLLL_L", (void *)n_LLL_L }, { "NLLLL_L", (void *)n_LLLL_L },
	{ "NILLZZ_V", (void *)n_ILLZZ_V }, { "NILIILLLII_V", (void *)n_ILIILLLII_V },
	{ "NLLIIIILILLL_V", (void *)n_LLIIIILILLL_V },
	{ NULL, NULL }
};

/**
 * Appends the descriptor of a class to sDesc and returns its JNI kind: the primitive letter, or
 * 'L' for any reference.
 */
static char appendType( JNIEnv *e, jobject pClass, jmethodID pGetName, jmethodID pIsPrimitive,
	char *sDesc )
{
	jstring sName = (jstring)(*e)->CallObjectMethod( e, pClass, pGetName );
	const char *s = (*e)->GetStringUTFChars( e, sName, NULL );
	char cKind = 'L';
	if( (*e)->CallBooleanMethod( e, pClass, pIsPrimitive ) )
	{
		static const char *aPrim[] = { "boolean", "Z", "byte", "B", "char", "C", "short", "S",
			"int", "I", "long", "J", "float", "F", "double", "D", "void", "V", NULL };
		int i;
		for( i = 0; aPrim[i] != NULL; i += 2 )
			if( strcmp( s, aPrim[i] ) == 0 )
				cKind = aPrim[i + 1][0];
		strncat( sDesc, &cKind, 1 );
	}
	else
	{
		size_t nStart = strlen( sDesc ), i;
		if( s[0] != '[' )
			strcat( sDesc, "L" );
		strcat( sDesc, s );
		if( s[0] != '[' )
			strcat( sDesc, ";" );
		for( i = nStart; sDesc[i] != 0; i++ )
			if( sDesc[i] == '.' )
				sDesc[i] = '/';
	}
	(*e)->ReleaseStringUTFChars( e, sName, s );
	return cKind;
}

/** Registers every native method of one class; methods of unknown shape are reported. */
static void bindClass( JNIEnv *e, jclass pClass )
{
	jclass pClassClass = (*e)->FindClass( e, "java/lang/Class" );
	jclass pMethodClass = (*e)->FindClass( e, "java/lang/reflect/Method" );
	jmethodID pGetMethods = (*e)->GetMethodID( e, pClassClass, "getDeclaredMethods",
		"()[Ljava/lang/reflect/Method;" );
	jmethodID pGetName = (*e)->GetMethodID( e, pClassClass, "getName", "()Ljava/lang/String;" );
	jmethodID pIsPrimitive = (*e)->GetMethodID( e, pClassClass, "isPrimitive", "()Z" );
	jmethodID pGetModifiers = (*e)->GetMethodID( e, pMethodClass, "getModifiers", "()I" );
	jmethodID pGetMethodName = (*e)->GetMethodID( e, pMethodClass, "getName",
		"()Ljava/lang/String;" );
	jmethodID pGetParams = (*e)->GetMethodID( e, pMethodClass, "getParameterTypes",
		"()[Ljava/lang/Class;" );
	jmethodID pGetReturn = (*e)->GetMethodID( e, pMethodClass, "getReturnType",
		"()Ljava/lang/Class;" );
	jobjectArray aMethods = (jobjectArray)(*e)->CallObjectMethod( e, pClass, pGetMethods );
	jsize nMethods, i, j;

	if( (*e)->ExceptionCheck( e ) )
	{
		(*e)->ExceptionClear( e );
		return;
	}
	nMethods = (*e)->GetArrayLength( e, aMethods );
	for( i = 0; i < nMethods; i++ )
	{
		jobject pMethod = (*e)->GetObjectArrayElement( e, aMethods, i );
		jint nMod = (*e)->CallIntMethod( e, pMethod, pGetModifiers );
		char sDesc[1024] = "(", sShape[64];
		size_t nShape = 0;
		jobjectArray aParams;
		jsize nParams;
		jstring sName;
		JNINativeMethod aNative;
		int k;

		if( ( nMod & 0x100 ) == 0 )		/* not native */
		{
			(*e)->DeleteLocalRef( e, pMethod );
			continue;
		}
		sShape[nShape++] = ( nMod & 0x8 ) ? 'S' : 'N';
		aParams = (jobjectArray)(*e)->CallObjectMethod( e, pMethod, pGetParams );
		nParams = (*e)->GetArrayLength( e, aParams );
		for( j = 0; j < nParams; j++ )
		{
			jobject pType = (*e)->GetObjectArrayElement( e, aParams, j );
			sShape[nShape++] = appendType( e, pType, pGetName, pIsPrimitive, sDesc );
			(*e)->DeleteLocalRef( e, pType );
		}
		strcat( sDesc, ")" );
		sShape[nShape++] = '_';
		{
			jobject pType = (*e)->CallObjectMethod( e, pMethod, pGetReturn );
			sShape[nShape++] = appendType( e, pType, pGetName, pIsPrimitive, sDesc );
			(*e)->DeleteLocalRef( e, pType );
		}
		sShape[nShape] = 0;

		sName = (jstring)(*e)->CallObjectMethod( e, pMethod, pGetMethodName );
		aNative.name = (char *)(*e)->GetStringUTFChars( e, sName, NULL );
		aNative.signature = sDesc;
		aNative.fnPtr = NULL;
		for( k = 0; aShapes[k].sShape != NULL; k++ )
			if( strcmp( aShapes[k].sShape, sShape ) == 0 )
				aNative.fnPtr = aShapes[k].pFunc;
		if( aNative.fnPtr == NULL )
			fprintf( stderr, "jshost: no function for shape %s of %s%s\n", sShape, aNative.name,
				sDesc );
		else if( (*e)->RegisterNatives( e, pClass, &aNative, 1 ) != 0 )
			(*e)->ExceptionClear( e );
		(*e)->ReleaseStringUTFChars( e, sName, aNative.name );
		(*e)->DeleteLocalRef( e, sName );
		(*e)->DeleteLocalRef( e, aParams );
		(*e)->DeleteLocalRef( e, pMethod );
	}
}

static jclass globalClass( JNIEnv *e, const char *sName )
{
	jclass pClass = (*e)->FindClass( e, sName );
	return pClass == NULL ? NULL : (jclass)(*e)->NewGlobalRef( e, pClass );
}

JNIEXPORT jint JNICALL JNI_OnLoad( JavaVM *pVM, void *pReserved )
{
	JNIEnv *e;
	jclass pClassClass;
	jmethodID pForName, pGetLoader;
	jobject pLoader;
	int i;

	if( (*pVM)->GetEnv( pVM, (void **)&e, JNI_VERSION_1_8 ) != JNI_OK )
		return JNI_ERR;

	pObjectClass = globalClass( e, "java/lang/Object" );
	pIntegerClass = globalClass( e, "java/lang/Integer" );
	pBooleanClass = globalClass( e, "java/lang/Boolean" );
	pDoubleClass = globalClass( e, "java/lang/Double" );
	pNumberClass = globalClass( e, "java/lang/Number" );
	pHostClass = globalClass( e, "valnotia/host/NativeHost" );
	if( pHostClass == NULL )
		return JNI_ERR;
	pCallId = (*e)->GetStaticMethodID( e, pHostClass, "call",
		"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;" );
	pIntegerOf = (*e)->GetStaticMethodID( e, pIntegerClass, "valueOf", "(I)Ljava/lang/Integer;" );
	pBooleanOf = (*e)->GetStaticMethodID( e, pBooleanClass, "valueOf", "(Z)Ljava/lang/Boolean;" );
	pDoubleOf = (*e)->GetStaticMethodID( e, pDoubleClass, "valueOf", "(D)Ljava/lang/Double;" );
	pIntValue = (*e)->GetMethodID( e, pNumberClass, "intValue", "()I" );
	pBooleanValue = (*e)->GetMethodID( e, pBooleanClass, "booleanValue", "()Z" );

	/* the classes are loaded, not initialized, through the loader of NativeHost */
	pClassClass = (*e)->FindClass( e, "java/lang/Class" );
	pForName = (*e)->GetStaticMethodID( e, pClassClass, "forName",
		"(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;" );
	pGetLoader = (*e)->GetMethodID( e, pClassClass, "getClassLoader",
		"()Ljava/lang/ClassLoader;" );
	pLoader = (*e)->CallObjectMethod( e, pHostClass, pGetLoader );
	for( i = 0; aClassNames[i] != NULL; i++ )
	{
		jstring sName = (*e)->NewStringUTF( e, aClassNames[i] );
		jclass pClass = (jclass)(*e)->CallStaticObjectMethod( e, pClassClass, pForName, sName,
			JNI_FALSE, pLoader );
		if( (*e)->ExceptionCheck( e ) || pClass == NULL )
			(*e)->ExceptionClear( e );
		else
			bindClass( e, pClass );
		(*e)->DeleteLocalRef( e, sName );
		if( pClass != NULL )
			(*e)->DeleteLocalRef( e, pClass );
	}
	return JNI_VERSION_1_8;
}
