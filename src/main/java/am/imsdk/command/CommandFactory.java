/*
 * Turns a numeric push command code into a new handler object, through a lazily created shared
 * instance of this socket connection subclass. getCommandByType resolves the code with
 * CommandType.fromValue and builds a fresh handler on each call for the four push types; any other
 * code yields null.
 */
package am.imsdk.command;

import app.im.socket.PushCommand;
import app.im.socket.SocketConnection;
import am.imsdk.c.message.SystemMsgPushHandler;
import am.imsdk.c.message.TeamMsgReceiver;
import am.imsdk.c.message.UserMsgReceiver;
import am.imsdk.user.request.LoginConflictPush;
import am.imsdk.t.DTLog;

public final class CommandFactory extends SocketConnection {
	
	private CommandFactory() {
		
	}

	// uses the singleton field inherited from SocketConnection
	public static SocketConnection getInstance() {
		// The second check inside the class lock stops a thread that waited on the lock from
		// creating another instance after the first one was set.
		if (instance == null) {
			synchronized (CommandFactory.class) {
				if (instance == null) {
					instance = new CommandFactory();
				}
			}
		}
		return instance;
	}
	
	@Override
	public final PushCommand getCommandByType(final int cmdTypeValue) {
	
		if (cmdTypeValue == 0) {
			DTLog.e("cmdTypeValue == 0");
			return null;
		}
	
		final CommandType cmdType = CommandType.fromValue(cmdTypeValue);
		
		if (cmdType == null) {
			DTLog.e("cmdType == null");
			return null;
		}
	
		PushCommand command = null;
		
		switch (cmdType) {
		
		case IM_PUSH_CMD_USER_LOGIN_CONFLICT: {
			
			command = new LoginConflictPush();
			break;
		}
		
        case IM_PUSH_CMD_IM_SYSTEM_MSG: {
            command = new SystemMsgPushHandler();
            break;
        }

        case IM_PUSH_CMD_IM_USER_MSG: {
            command = new UserMsgReceiver();
            break;
        }

        case IM_PUSH_CMD_IM_TEAM_MSG: {
            command = new TeamMsgReceiver();
            break;
        }

		// Known non-push codes such as IM_CMD_USER_LOGIN (10102) are logged here and produce null.
		default:
			DTLog.e("cmdType=" + cmdType);
			break;
		}
		return command;
	
	}

}
