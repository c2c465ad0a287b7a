/*
 * A stand-in for the SDK's native protocol library (libimsdk), which cannot be had. It is not
 * part of the app. It gives am.core.jni.IMProtocol the plain TCP calls the Java side expects
 * (app.im.socket.SocketConnection and SocketThread): one global connection, shared by the send
 * thread and the receive thread; framing and everything else stay in Java.
 *
 *   InitIMSDK(server, port)        connect (blocking, at most CONNECT_TIMEOUT_MS); >= 0 ok, < 0 failed
 *   SendIMSDK(data, from, length)  write the whole range; 0 ok, -1 failed
 *   RecvIMSDK(buf, offset, maxLen) block until data comes, copy at most maxLen bytes to
 *                                  buf[offset...]; the byte count, 0 when the peer closed, -1 on error
 *   Close()                        close the connection; a blocked RecvIMSDK returns 0 at once
 *   GetSdkVersion()                the version of this stand-in (136 for "1.3.6")
 *   GetErrorMessage()              the text of the last failure, or ""
 *
 * A socket closed while another thread still uses it is only shut down; its descriptor is
 * released once no call uses it any more, so its number cannot be reused under a late caller.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libimsdk.so imsdk.c
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define SDK_VERSION 136
#define CONNECT_TIMEOUT_MS 10000
#define RECV_CHUNK 8192
#define MAX_RETIRED 32

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/** the current connection, or -1 */
static int conn_fd = -1;
/** calls now inside send or recv */
static int users = 0;
/** shut-down descriptors waiting for users to reach 0 */
static int retired[MAX_RETIRED];
static int retired_count = 0;
static char last_error[256] = "";

static void set_error(const char *what, int err) {
	pthread_mutex_lock(&lock);
	if (err != 0) {
		snprintf(last_error, sizeof(last_error), "%s: %s", what, strerror(err));
	} else {
		snprintf(last_error, sizeof(last_error), "%s", what);
	}
	pthread_mutex_unlock(&lock);
}

/** Drops the current connection; the caller holds the lock. */
static void drop_connection_locked(void) {
	if (conn_fd < 0) {
		return;
	}
	shutdown(conn_fd, SHUT_RDWR);
	if (users > 0 && retired_count < MAX_RETIRED) {
		retired[retired_count++] = conn_fd;
	} else {
		close(conn_fd);
	}
	conn_fd = -1;
}

/** Takes the current descriptor for one call, or returns -1 when there is none. */
static int acquire(void) {
	int fd;
	pthread_mutex_lock(&lock);
	fd = conn_fd;
	if (fd >= 0) {
		users++;
	}
	pthread_mutex_unlock(&lock);
	return fd;
}

static void release(void) {
	pthread_mutex_lock(&lock);
	users--;
	if (users == 0) {
		while (retired_count > 0) {
			close(retired[--retired_count]);
		}
	}
	pthread_mutex_unlock(&lock);
}

/** Connects one address within CONNECT_TIMEOUT_MS; returns the socket or -1 (errno set). */
static int connect_address(const struct addrinfo *ai) {
	int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
	int flags;
	int err = 0;
	socklen_t len = sizeof(err);
	struct pollfd p;
	int r;

	if (fd < 0) {
		return -1;
	}
	flags = fcntl(fd, F_GETFL, 0);
	fcntl(fd, F_SETFL, flags | O_NONBLOCK);
	r = connect(fd, ai->ai_addr, ai->ai_addrlen);
	if (r < 0 && errno == EINPROGRESS) {
		p.fd = fd;
		p.events = POLLOUT;
		p.revents = 0;
		do {
			r = poll(&p, 1, CONNECT_TIMEOUT_MS);
		} while (r < 0 && errno == EINTR);
		if (r == 0) {
			close(fd);
			errno = ETIMEDOUT;
			return -1;
		}
		if (r < 0 || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) < 0) {
			err = errno;
			close(fd);
			errno = err;
			return -1;
		}
		if (err != 0) {
			close(fd);
			errno = err;
			return -1;
		}
	} else if (r < 0) {
		err = errno;
		close(fd);
		errno = err;
		return -1;
	}
	fcntl(fd, F_SETFL, flags);
	r = 1;
	setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &r, sizeof(r));
	return fd;
}

JNIEXPORT jint JNICALL Java_am_core_jni_IMProtocol_InitIMSDK(JNIEnv *env, jclass cls, jstring server, jint port) {
	const char *host;
	char service[16];
	struct addrinfo hints;
	struct addrinfo *list = NULL;
	struct addrinfo *ai;
	int fd = -1;
	int err = 0;
	int r;

	(void) cls;
	if (server == NULL || port <= 0 || port > 65535) {
		set_error("InitIMSDK: bad address", 0);
		return -1;
	}
	host = (*env)->GetStringUTFChars(env, server, NULL);
	if (host == NULL) {
		return -1;
	}
	snprintf(service, sizeof(service), "%d", (int) port);
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	r = getaddrinfo(host, service, &hints, &list);
	(*env)->ReleaseStringUTFChars(env, server, host);
	if (r != 0) {
		set_error(gai_strerror(r), 0);
		return -2;
	}
	for (ai = list; ai != NULL; ai = ai->ai_next) {
		fd = connect_address(ai);
		if (fd >= 0) {
			break;
		}
		err = errno;
	}
	freeaddrinfo(list);
	if (fd < 0) {
		set_error("connect", err);
		return -3;
	}

	pthread_mutex_lock(&lock);
	drop_connection_locked();
	conn_fd = fd;
	last_error[0] = '\0';
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_am_core_jni_IMProtocol_SendIMSDK(JNIEnv *env, jclass cls, jbyteArray data, jint from, jint length) {
	jbyte *bytes;
	jsize size;
	int fd;
	jint sent = 0;
	int err = 0;

	(void) cls;
	if (data == NULL) {
		set_error("SendIMSDK: data is null", 0);
		return -1;
	}
	size = (*env)->GetArrayLength(env, data);
	if (from < 0 || length < 0 || from > size - length) {
		set_error("SendIMSDK: range out of bounds", 0);
		return -1;
	}
	if (length == 0) {
		return 0;
	}
	bytes = malloc((size_t) length);
	if (bytes == NULL) {
		set_error("SendIMSDK: out of memory", 0);
		return -1;
	}
	(*env)->GetByteArrayRegion(env, data, from, length, bytes);

	fd = acquire();
	if (fd < 0) {
		free(bytes);
		set_error("SendIMSDK: not connected", 0);
		return -1;
	}
	while (sent < length) {
		ssize_t n = send(fd, bytes + sent, (size_t) (length - sent), MSG_NOSIGNAL);
		if (n < 0) {
			if (errno == EINTR) {
				continue;
			}
			err = errno;
			break;
		}
		sent += (jint) n;
	}
	release();
	free(bytes);
	if (sent < length) {
		set_error("send", err);
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_am_core_jni_IMProtocol_RecvIMSDK(JNIEnv *env, jclass cls, jbyteArray buf, jint offset, jint maxLen) {
	jbyte chunk[RECV_CHUNK];
	jsize size;
	int fd;
	ssize_t n;
	int err = 0;

	(void) cls;
	if (buf == NULL) {
		set_error("RecvIMSDK: buffer is null", 0);
		return -1;
	}
	size = (*env)->GetArrayLength(env, buf);
	if (offset < 0 || maxLen <= 0 || offset > size - maxLen) {
		set_error("RecvIMSDK: range out of bounds", 0);
		return -1;
	}
	if (maxLen > RECV_CHUNK) {
		maxLen = RECV_CHUNK;
	}

	fd = acquire();
	if (fd < 0) {
		set_error("RecvIMSDK: not connected", 0);
		return -1;
	}
	do {
		n = recv(fd, chunk, (size_t) maxLen, 0);
	} while (n < 0 && errno == EINTR);
	if (n < 0) {
		err = errno;
	}
	release();
	if (n < 0) {
		set_error("recv", err);
		return -1;
	}
	if (n == 0) {
		set_error("connection closed", 0);
		return 0;
	}
	(*env)->SetByteArrayRegion(env, buf, offset, (jsize) n, chunk);
	return (jint) n;
}

JNIEXPORT jint JNICALL Java_am_core_jni_IMProtocol_GetSdkVersion(JNIEnv *env, jclass cls) {
	(void) env;
	(void) cls;
	return SDK_VERSION;
}

JNIEXPORT jint JNICALL Java_am_core_jni_IMProtocol_Close(JNIEnv *env, jclass cls) {
	(void) env;
	(void) cls;
	pthread_mutex_lock(&lock);
	drop_connection_locked();
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jstring JNICALL Java_am_core_jni_IMProtocol_GetErrorMessage(JNIEnv *env, jclass cls) {
	char copy[sizeof(last_error)];

	(void) cls;
	pthread_mutex_lock(&lock);
	memcpy(copy, last_error, sizeof(copy));
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, copy);
}
