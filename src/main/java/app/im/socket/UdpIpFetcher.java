/*
 * Sends one 128-byte UDP request describing the device, SIS domain and SDK version to a given host
 * and port. It then reads reply datagrams until their accumulated bytes parse as a JSON object.
 * The reply's "ips" array is handed to AddressListUpdater on the app handler, which replaces the
 * stored IM address list. Setup failures such as a socket, encoding or host lookup error, and
 * replies with no usable JSON object, end the run with only a log entry and leave stored addresses
 * unchanged.
 */
package app.im.socket;

import app.env.AppEnv;
import am.imsdk.util.SystemInfo;
import am.imsdk.t.DTLog;

import imsdk.data.IMSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从udp取sis，nds获取im地址
 */
final class UdpIpFetcher implements Runnable {
	private SocketConnection config;
	private final String host;
	private final int port;

	UdpIpFetcher(SocketConnection param, String host, int port) {
		this.config = param;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
		DTLog.d("udp==udpThread begin");
		DatagramSocket udpSocket;
		try {
			udpSocket = new DatagramSocket();
			// Each receive below waits at most 5000 ms; a timeout surfaces as an IOException and
			// ends the receive loop.
			udpSocket.setSoTimeout(5000);
		} catch (SocketException e1) {
			e1.printStackTrace();
			DTLog.e("udpSocket connect error!");
			DTLog.d("udp==" + e1.toString());
			return;
		}

		// Request layout, with unset bytes left zero: 0-1 fixed header, 2-3 first two bytes of the
		// key, 4-33 phone model, 34-37 operator code as a big-endian int, 42-91 SIS domain, 92-101
		// SDK version; each string is truncated to its slot.
		int requestLength = 128;
		byte[] sendBuf = new byte[requestLength];
		sendBuf[0] = 0x00;
		sendBuf[1] = (byte) 0x80;
		String appKey = "UA";
		byte[] appKeyBytes;
		try {
			appKeyBytes = appKey.getBytes("UTF8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + appKey);
			DTLog.d("udp==" + e1.toString());
			return;
		}
		sendBuf[2] = appKeyBytes[0];
		sendBuf[3] = appKeyBytes[1];
		byte[] stringBytes;
		DTLog.d("send params==" + appKey);
		String phoneModel = SystemInfo.getPhoneModel(AppEnv.getContext());
		DTLog.d("send params==" + phoneModel);
		int bytesLength;
		try {
			stringBytes = phoneModel.getBytes("UTF8");
			// Copies at most 30 bytes, so the model cannot run into the operator code at offset
			// 34.
			for (bytesLength = 0; bytesLength < 30 && bytesLength < stringBytes.length; bytesLength++) {
				sendBuf[4 + bytesLength] = stringBytes[bytesLength];
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + phoneModel);
			DTLog.d("udp==" + e1.toString());
			return;
		}
		String operatorCode = SystemInfo.getOperatorCode(AppEnv.getContext());
		if (operatorCode != null && operatorCode.length() != 0) {
			// Codes shorter than 4 characters abort the whole request; codes longer than 5 are cut
			// to 5.
			if (operatorCode.length() < 4) {
				DTLog.e("operatorCode is error! operatorCode=" + operatorCode);
				return;
			}
			if (operatorCode.length() > 5) {
				operatorCode = operatorCode.substring(0, 5);
			}
			int operatorCodeInt = 0;
			DTLog.d("send params==" + operatorCode);
			try {
				// First three digits times 100 plus the rest: "12345" gives 123*100+45 = 12345
				// (0x3039), and "1234" gives 12304. A non-numeric code leaves 0, which is still
				// sent.
				operatorCodeInt = Integer.parseInt(operatorCode.substring(0, 3)) * 100
						+ Integer.parseInt(operatorCode.substring(3));
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendBuf[34] = (byte) (operatorCodeInt >> 24);
			sendBuf[35] = (byte) (operatorCodeInt >> 16);
			sendBuf[36] = (byte) (operatorCodeInt >> 8);
			sendBuf[37] = (byte) (operatorCodeInt);
		}

		// An empty domain leaves bytes 42-91 zero.
		String domainName = config.getPrivateSisDomain();
		DTLog.d("send params==" + domainName);
		try {
			stringBytes = domainName.getBytes("UTF8");
			for (bytesLength = 0; bytesLength < 50 && bytesLength < stringBytes.length; bytesLength++) {
				sendBuf[42 + bytesLength] = stringBytes[bytesLength];
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + domainName);
			DTLog.d("udp==" + e1.toString());
			return;
		}

		String versionCode = IMSDK.getVersionNumber();
		DTLog.d("send params==" + versionCode);
		try {
			stringBytes = versionCode.getBytes("UTF8");
			for (bytesLength = 0; bytesLength < 10 && bytesLength < stringBytes.length; bytesLength++) {
				sendBuf[92 + bytesLength] = stringBytes[bytesLength];
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			DTLog.e("UnsupportedEncodingException ! string=" + versionCode);
			DTLog.d("udp==" + e1.toString());
			return;
		}
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			DTLog.e("is unknow host , host=" + host);
			DTLog.d("udp==" + e1.toString());
			return;
		}
		DTLog.d("send nds==" + host + ":" + port);

		DatagramPacket sendPacket = new DatagramPacket(sendBuf, requestLength, inetAddress, port);
		try {
			udpSocket.send(sendPacket);
		} catch (IOException e2) {
			if (AppEnv.isNetworkAvailable()) {
				e2.printStackTrace();
				DTLog.e("network is ok , but can't udpSocket.send , inetAddress=" + inetAddress + " port=" + port);
				DTLog.d("udp==" + e2.toString());
			}
			return;
		}
		DTLog.d("udpSocket sent");
		// converter receives one datagram at a time, while responseValue accumulates all of them,
		// capped at 1024 bytes in total.
		byte[] converter = new byte[1024];
		byte[] responseValue = new byte[1024];
		int retryRecvCount = 0;
		int retrySplitCount = 0;
		int retryParseCount = 0;
		int bodyBytesLength = 0;
		JSONObject jsonResult = null;
		while (true) {
			DatagramPacket receivePacket = new DatagramPacket(converter, converter.length);
			try {
				udpSocket.receive(receivePacket);
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.e("udpSocket.receive error!");
				DTLog.d("udp==" + e.toString());
				break;
			}
			DTLog.d("udp==udpSocket recv Length:" + receivePacket.getLength());
			// Zero-length datagrams skip to the retrySplitCount check below. Since every non-empty
			// datagram either ends the loop or resets that count, the fourth consecutive empty one
			// ends it.
			if (receivePacket.getLength() != 0) {
				if (receivePacket.getLength() > responseValue.length - bodyBytesLength) {
					DTLog.e("udpSocket recv data too long! length=" + (bodyBytesLength + receivePacket.getLength()));
					break;
				}
				for (int i = 0; i < receivePacket.getLength(); i++) {
					responseValue[bodyBytesLength + i] = converter[i];
				}
				bodyBytesLength += receivePacket.getLength();
				// Decodes everything received so far with the platform default charset, so a JSON
				// body split over several datagrams parses once its last part arrives.
				String udpSocketRecvStrings = new String(responseValue, 0, bodyBytesLength);
				DTLog.d("udp==udpSocket recv String:" + udpSocketRecvStrings);
				if (udpSocketRecvStrings.length() == 0) {
					retrySplitCount = 0;
					if (++retryRecvCount > 3) {
						break;
					}
					continue;
				}
				try {
					jsonResult = new JSONObject(udpSocketRecvStrings);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSONObject constructor either returns or throws, so null here means the
				// accumulated text did not parse; the fourth such failure ends the loop.
				if (jsonResult == null) {
					retryRecvCount = 0;
					retrySplitCount = 0;
					if (++retryParseCount > 3) {
						break;
					}
					continue;
				}
				DTLog.d("udp==UDP Result:" + udpSocketRecvStrings);
				// The success path closes the socket and leaves with jsonResult set; every other
				// exit leaves it null.
				udpSocket.close();
				break;
			}
			if (++retrySplitCount > 3) {
				break;
			}
		}
		udpSocket.close();
		if (jsonResult == null) {
			DTLog.d("udp==UDP Failed");
		} else {
			DTLog.d("udp==UDP Succeeded");
			JSONArray finalArray;
			try {
				// A reply without an "ips" array throws here, and the run ends without touching
				// stored addresses.
				finalArray = jsonResult.getJSONArray("ips");
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("get ips error! jsonResult=" + jsonResult);
				DTLog.d("udp==" + e.toString());
				return;
			}
			if (finalArray == null) {
				DTLog.e("array is null");
			} else if (!(finalArray instanceof JSONArray)) {
				DTLog.e("array is not JSONArray");
			} else {
				// Hands the array to the handler thread, where AddressListUpdater rewrites and
				// saves the address list.
				AppEnv.getHandler().post(new AddressListUpdater(this, finalArray));
			}
		}
	}
}
