/*
 * Runnable that resolves two host names with blocking DNS lookups, stores the results in
 * AddressStore and then calls connectToSis. The SIS domain name becomes currentSisAddress with
 * port 18000 and clears sisCache; sisAddress becomes imAddress with port 443. A failed lookup
 * keeps the stored value and only logs, adding a note when the network reports itself available.
 * InetAddress.getByName blocks for the length of each lookup.
 */
package app.im.socket;

import am.imsdk.ui.AddressStore;
import app.env.AppEnv;
import am.imsdk.t.DTLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class ResolveHostTask implements Runnable {
    private SocketConnection connection;

    ResolveHostTask(SocketConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(this.connection.sisDomainName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            if (AppEnv.isNetworkAvailable()) {
                DTLog.d("sis==network is ok , but host is unknow " + this.connection.sisDomainName);
            }
        }
        String addrStr = "";
        if (addr != null) {
            addrStr = addr.getHostAddress();
        }
        if (addrStr.length() > 0) {
            AddressStore.getInstance().currentSisAddress = addrStr + ":18000";
            AddressStore.getInstance().sisCache = "";
            AddressStore.getInstance().saveFile();
            DTLog.d("sis==sis domain name " + this.connection.sisDomainName + " to ip:" + AddressStore.getInstance().currentSisAddress);
        } else {
            DTLog.d("sis==Failed transfer sis domain name " + this.connection.sisDomainName + " to IP Address");
        }
        // An empty sisAddress ends the task here, so connectToSis is not called.
        if (this.connection.sisAddress.length() == 0) {
            DTLog.e("mDomainName is null");
            return;
        }
        InetAddress imAddr = null;
        try {
            imAddr = InetAddress.getByName(this.connection.sisAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            if (AppEnv.isNetworkAvailable()) {
                DTLog.d("sis==network is ok , but host is unknow " + this.connection.sisAddress);
            }
        }
        String imAddrStr = "";
        if (imAddr != null) {
            imAddrStr = imAddr.getHostAddress();
        }
        DTLog.d("sis==imAddress: " + imAddrStr);
        if (imAddrStr.length() > 0) {
            // Stored with port 443 whether or not the SIS lookup above succeeded.
            AddressStore.getInstance().imAddress = imAddrStr + ":443";
            AddressStore.getInstance().saveFile();
            DTLog.d("sis==domain name " + this.connection.sisAddress + " to ip:" + AddressStore.getInstance().imAddress);
        } else {
            DTLog.d("sis==Failed transfer sis domain name " + this.connection.sisAddress + " to IP Address");
        }
        this.connection.connectToSis();
    }
}
