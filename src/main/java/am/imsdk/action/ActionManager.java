/*
 * Tracks the actions that are currently running and fails the unfinished ones when the signed-in
 * user id drops to zero. Actions add themselves on start and remove themselves when they finish or
 * fail. The manager keeps the last user id it saw, so a logout is handled only once.
 */
package am.imsdk.action;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

public final class ActionManager {
	
	private static volatile ActionManager instance = null;

	public static ActionManager getInstance() {

		if (instance == null) {

			synchronized (ActionManager.class) {

				if (instance == null) {

					instance = new ActionManager();
				}
			}
		}

		return instance;
	}

	private static void resetInstance() {

		synchronized (ActionManager.class) {

			instance = new ActionManager();
		}
	}
	
	private ArrayList actions;
	
	private ActionManager() {
		
	    this.actions = new ArrayList();

		// Starting from the current UID means onUidChanged reacts only to a later change, not to
		// the id already in place.
		long uid = IMPrivateMyself.getInstance().getUID();
        this.uid = uid;
	}

	public final void onUidChanged(long newUid) {
    	
		long currUid = newUid;

		// Only a change to zero from a different id counts as a logout. The list is walked from
		// the end because each failure removes its own action from this list, and removing the
		// current index leaves the lower indices unchanged.
		if (currUid == 0L && currUid != this.uid) {
			
			for (int i = this.actions.size() - 1; i >= 0; i--) {
				
				BaseAction action = (BaseAction)this.actions.get(i);
				
				if (!action.isOver()) {
					
					action.failWithMessage("User Logout");
				}
			}
		}
		
		this.uid = currUid;
	}
	
	public final void addAction(BaseAction action) {

		if (this.actions.contains(action)) {

			DTLog.e("mActionsList.contains(action)");
			return;
		}

		this.actions.add(action);
	}

	public final void removeAction(BaseAction action) {

		if (!this.actions.contains(action)) {

			DTLog.e("!mActionsList.contains(action)");
			return;
		}

		this.actions.remove(action);
	}
	
	private long uid;
}
