/*
 * Observer that Command.scheduleTimeout registers for SOCKET_UPDATED notifications; when the
 * status reported by CommandFactory is Connected, it reschedules the command, but only for command
 * types 10001, 10002, user register and user login.
 */
package app.im.socket;

import am.imsdk.command.CommandFactory;
import am.imsdk.command.CommandType;

import java.util.Observable;
import java.util.Observer;

final class ConnectedObserver implements Observer {
    private Command command;

    ConnectedObserver(Command command) {
        this.command = command;
    }

    public final void update(Observable observable, Object data) {
        if (CommandFactory.getInstance().getStatus() == SocketConnection.ConnectionStatus.Connected && (this.command.cmdTypeValue == 10001 || this.command.cmdTypeValue == 10002 || this.command.cmdTypeValue == CommandType.IM_CMD_USER_REGISTER.getValue() || this.command.cmdTypeValue == CommandType.IM_CMD_USER_LOGIN.getValue())) {
            this.command.scheduleTimeout();
        }
    }
}
