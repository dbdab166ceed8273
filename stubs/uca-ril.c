/*
 * Stand-in for the device's native UICC access library uca-ril, which these
 * machines lack: one card in memory with one logical channel, for
 * com.weldano.smartcardio.SmartCardIO.
 */
#include <jni.h>

static const jbyte atrBytes[] = { 0x3B, 0x02, 0x14, 0x50 };
static jint channel = -1;

JNIEXPORT jint JNICALL Java_com_weldano_smartcardio_SmartCardIO_connect(JNIEnv *env, jobject self)
{
	if (channel < 0) {
		channel = 1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_weldano_smartcardio_SmartCardIO_disconnect(JNIEnv *env, jobject self)
{
	if (channel < 0) {
		return -1;
	}
	channel = -1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_weldano_smartcardio_SmartCardIO_getChannel(JNIEnv *env, jobject self)
{
	return channel;
}

JNIEXPORT jint JNICALL Java_com_weldano_smartcardio_SmartCardIO_getATR(JNIEnv *env, jobject self, jbyteArray atr)
{
	jint length = sizeof(atrBytes);
	if (channel < 0 || (*env)->GetArrayLength(env, atr) < length) {
		return -1;
	}
	(*env)->SetByteArrayRegion(env, atr, 0, length, atrBytes);
	return length;
}

JNIEXPORT jint JNICALL Java_com_weldano_smartcardio_SmartCardIO_transmit(JNIEnv *env, jobject self, jbyteArray cmd, jbyteArray response)
{
	static const jbyte ok[] = { (jbyte) 0x90, 0x00 };
	static const jbyte wrongLength[] = { 0x67, 0x00 };
	const jbyte *statusWord = ok;
	jint cmdLength = (*env)->GetArrayLength(env, cmd);
	jbyte lc = 0;
	jbyte data[255];

	if (channel < 0) {
		return -1;
	}
	if (cmdLength > 5) {
		(*env)->GetByteArrayRegion(env, cmd, 4, 1, &lc);
	}
	jint dataLength = (unsigned char) lc;
	if (cmdLength < 4 || cmdLength < 5 + dataLength) {
		statusWord = wrongLength;
		dataLength = 0;
	}
	if ((*env)->GetArrayLength(env, response) < dataLength + 2) {
		return -1;
	}
	if (dataLength > 0) {
		(*env)->GetByteArrayRegion(env, cmd, 5, dataLength, data);
		(*env)->SetByteArrayRegion(env, response, 0, dataLength, data);
	}
	(*env)->SetByteArrayRegion(env, response, dataLength, 2, statusWord);
	return dataLength + 2;
}
