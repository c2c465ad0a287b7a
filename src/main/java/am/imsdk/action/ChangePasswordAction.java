/*
 * Changes the signed-in user's password in a single step. validate rejects blank, identical or
 * over-long passwords before step 1 sends the modify request. Success finishes the action, and
 * error code 100 fails it as an incorrect old password.
 */
package am.imsdk.action;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.user.request.ModifyPasswordRequest;

public final class ChangePasswordAction extends BaseAction {

	public String oldPassword;
	public String newPassword;
	
	private long userId;

	public ChangePasswordAction() {
		
		this.stepCount = 1;
		this.timeout = 10L;

	}

	@Override
	public final void executeStep(int step) {

		switch (step) {
		case 1: {

			// Checks that the user who started the action is still signed in before sending the
			// passwords.
			if (IMPrivateMyself.getInstance().getUID() != this.getOwnerUid()) {
				failWithMessage("uid is not my own");
				break;
			}

			ModifyPasswordRequest cmd = new ModifyPasswordRequest();
			cmd.oldPassword = this.oldPassword;
			cmd.newPassword = this.newPassword;
			cmd.onCommonFailedListener = new ChangePasswordFailureListener(
					this);
			cmd.onRecvEndListener = new ChangePasswordSuccessListener(
					this);
			cmd.scheduleTimeout();

			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void validate() {
		
		if (null == this.newPassword ||
			this.newPassword.trim().length() == 0) {
			failWithMessage("newPassword is null");
		}
		
		else if (null == this.oldPassword ||
				 this.oldPassword.trim().length() == 0) {
			failWithMessage("newPassword is null");
		}
		
		else if (this.newPassword.equals(this.oldPassword)) {
			failWithMessage("password cannot be equal");
		}
		
		else if (32 < this.newPassword.length() ||
				 32 < this.oldPassword.length()) {
			// Either password above 32 characters is refused. Blanks are judged after trimming,
			// but the length check counts the untrimmed text.
			failWithMessage("password length is too long");
		}
		
		else {
			
			if (this.timeout <= 0L) {
				
				this.timeout = 10L;
			}			
		}
	}
}
