/*
 * Enumerates the socket command codes, each built as a system base plus an offset, and maps raw
 * integers back to constants. Request codes sit in per-system blocks (user 10000, IM 30000, around
 * 40000, team 50000), and server pushes add a further 5000. The static map is filled once when the
 * class initializes, so fromValue is a plain lookup by code.
 */
package am.imsdk.command;

import am.imsdk.t.DTLog;

import android.util.SparseArray;

public enum CommandType {

    IM_CMD_PUSH_OFFSET(5000),

    IM_CMD_USER_SYSTEM(10000),

    IM_CMD_IM_SYSTEM(30000),

    IM_CMD_AROUND_SYSTEM(40000),

    IM_CMD_TEAM_SYSTEM(50000),

    /**
     * Base constants must be declared above the ones that read their value here; this one is 10000
     * + 100 = 10100.
     */
    IM_CMD_USER_HELLO((IM_CMD_USER_SYSTEM.value + 100)),

    IM_CMD_USER_REGISTER((IM_CMD_USER_SYSTEM.value + 101)),

    IM_CMD_USER_LOGIN((IM_CMD_USER_SYSTEM.value + 102)),

    IM_CMD_USER_SET_DEVICE_TOKEN((IM_CMD_USER_SYSTEM.value + 103)),

    IM_CMD_USER_SET_INFO((IM_CMD_USER_SYSTEM.value + 104)),

    IM_CMD_USER_GET_INFO((IM_CMD_USER_SYSTEM.value + 105)),

    IM_CMD_USER_GET_UID((IM_CMD_USER_SYSTEM.value + 106)),

    IM_CMD_USER_MODIFY_PASSWORD((IM_CMD_USER_SYSTEM.value + 107)),

    IM_CMD_USER_PURE((IM_CMD_USER_SYSTEM.value + 111)),

    IM_CMD_USER_GET_APP_INFO((IM_CMD_USER_SYSTEM.value + 1000)),

    IM_CMD_USER_GET_SETUP_ID((IM_CMD_USER_SYSTEM.value + 1001)),

    IM_CMD_USER_SET_SETUP_ID((IM_CMD_USER_SYSTEM.value + 1002)),

    IM_CMD_USER_GET_CUSTOMER_SERVICE_LIST((IM_CMD_USER_SYSTEM.value + 1003)),

    IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO((IM_CMD_USER_SYSTEM.value + 1004)),

    /**
     * Push code 10000 + 5000 + 100 = 15100, which CommandFactory maps to a login conflict handler.
     */
    IM_PUSH_CMD_USER_LOGIN_CONFLICT((IM_CMD_USER_SYSTEM.value + IM_CMD_PUSH_OFFSET.value + 100)),

	IM_CMD_AROUND_GET_AROUND_USER_LOCATION((IM_CMD_AROUND_SYSTEM.value + 1)),
	
	IM_CMD_TEAM_CREATE((IM_CMD_TEAM_SYSTEM.value + 1)),
	
	IM_CMD_TEAM_DELETE((IM_CMD_TEAM_SYSTEM.value + 2)),
	
	IM_CMD_TEAM_GET_INFO((IM_CMD_TEAM_SYSTEM.value + 11)),
	
	IM_CMD_TEAM_GET_ALL((IM_CMD_TEAM_SYSTEM.value + 12)),
	
	IM_CMD_TEAM_SET_INFO((IM_CMD_TEAM_SYSTEM.value + 21)),
	
	IM_CMD_TEAM_ADD_MEMBER((IM_CMD_TEAM_SYSTEM.value + 22)),
	
	IM_CMD_TEAM_REMOVE_MEMBER((IM_CMD_TEAM_SYSTEM.value + 23)),
	
	IM_CMD_TEAM_GET_MEMBERS((IM_CMD_TEAM_SYSTEM.value + 24)),
	
	IM_CMD_TEAM_ADD_MEMBER_2_WB((IM_CMD_TEAM_SYSTEM.value + 25)),
	
	IM_CMD_TEAM_DEL_MEMBER_FROM_WB((IM_CMD_TEAM_SYSTEM.value + 26)),
	
	IM_CMD_TEAM_GET_MEMBER_FROM_WB((IM_CMD_TEAM_SYSTEM.value + 27)),
	
	IM_CMD_IM_SEND_USER_MSG((IM_CMD_IM_SYSTEM.value + 101)),
	
	IM_CMD_IM_SEND_TEAM_MSG((IM_CMD_IM_SYSTEM.value + 102)),
	
	IM_CMD_IM_SYSTEM_MSG_RECEIVED((IM_CMD_IM_SYSTEM.value + 200)),
	
	IM_CMD_IM_USER_MSG_RECEIVED((IM_CMD_IM_SYSTEM.value + 201)),

	IM_CMD_IM_TEAM_MSG_RECEIVED((IM_CMD_IM_SYSTEM.value + 202)),

	
	/**
	 * This is 35100; the three IM pushes take 35100 to 35102, apart from the 30200 to 30202
	 * received codes.
	 */
	IM_PUSH_CMD_IM_SYSTEM_MSG((IM_CMD_IM_SYSTEM.value + IM_CMD_PUSH_OFFSET.value + 100)),

    IM_PUSH_CMD_IM_USER_MSG((IM_CMD_IM_SYSTEM.value + IM_CMD_PUSH_OFFSET.value + 101)),

    IM_PUSH_CMD_IM_TEAM_MSG((IM_CMD_IM_SYSTEM.value + IM_CMD_PUSH_OFFSET.value + 102)),
	;

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * 保存全部枚举值, 根据值创建该对象
     */
    private static final SparseArray valueMap = new SparseArray();

    static {
        // Runs after every constant is built, because enum constants initialize before later
        // static fields; a repeated code would leave only the last constant in the map.
        for (CommandType type : values()) {
            valueMap.put(type.value, type);
        }
    }

    public static CommandType fromValue(int value) {
        CommandType v = (CommandType)valueMap.get(value);
        // Unknown codes, including 0, are logged and returned as null rather than thrown.
        if (v == null) {
            DTLog.e("type == null");
        }
        return v;
    }
}
