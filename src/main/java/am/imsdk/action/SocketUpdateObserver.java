/*
 * Moves a LoginManager from waiting for a connection to sending its request, reacting to each
 * SOCKET_UPDATED notification after validate registers it.
 */
package am.imsdk.action;

import app.im.socket.SocketConnection;
import am.imsdk.command.CommandFactory;
import am.imsdk.t.DTNotificationCenter;

import java.util.Observable;
import java.util.Observer;

final class SocketUpdateObserver implements Observer {
    private LoginManager loginManager = null;

    SocketUpdateObserver(LoginManager a_loginManager) {
        this.loginManager = a_loginManager;
    }

    @Override
    public final void update(Observable o, Object arg) {
        // Once its manager is over or no longer current, the observer unregisters itself on the
        // next notification.
        if (!this.loginManager.isOver() && LoginManager.getInstance() == this.loginManager) {
            if (CommandFactory.getInstance().getStatus()
                    == SocketConnection.ConnectionStatus.Connected) {
                // Only step 1 waits for a connection; a connected report at any other step ends
                // the login with a network error.
                if (this.loginManager.getStep() != 1) {
                    this.loginManager.failWithNetworkError();
                    return;
                }

                this.loginManager.nextStep();
            } else if (CommandFactory.getInstance().getStatus()
                    == SocketConnection.ConnectionStatus.None) {
                // Status None triggers another reconnect; any other status that is not connected
                // waits for a later notification.
                CommandFactory.getInstance().reconnect();
            }

        } else {
            DTNotificationCenter.getInstance().removeObserver(this);
        }
    }
}
