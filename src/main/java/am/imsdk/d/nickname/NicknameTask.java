/*
 * Saves the current user's nickname by merging it into the base info JSON under key "n" and
 * sending a SetUserInfoRequest. The request's callbacks finish or fail the task. All the work
 * happens in step 1, and the reply's callback calls finish rather than nextStep.
 */
package am.imsdk.d.nickname;

import am.imsdk.action.BaseAction;
import am.imsdk.user.request.SetUserInfoRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call to {@link #start()} after you set nickname.
 *
 * @hide
 */
public final class NicknameTask extends BaseAction {

    public String nickname;

    private long userId;

    public NicknameTask() {
        super();

        this.stepCount = 2;
        this.timeout = 30;
    }

    @Override
    public void validate() {

        // Names that are blank after trimming, such as only spaces, are rejected. The untrimmed
        // value is what gets stored.
        if (null == nickname || nickname.trim().length() == 0) {
            this.failWithMessage("nickname is null");
        } else {
            // A zero or negative timeout is reset to 30.
            if (this.timeout <= 0L) {
                this.timeout = 30L;
            }
        }
    }

    @Override
    public void executeStep(int step) {

        switch (step) {
            case 1:

                // If the signed-in uid differs from the task's owner uid, the task finishes
                // successfully without sending anything.
                if (IMPrivateMyself.getInstance().getUID() != this.getOwnerUid()) {
                    //uid is different.
                    //do not set mNickname.
                    this.finish();
                    return;
                }

                SetUserInfoRequest request = new SetUserInfoRequest();
                String baseInfo = IMPrivateMyself.getInstance().getBaseInfo();

                JSONObject json;
                try {
                    json = new JSONObject(baseInfo);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                try {
                    json.put("n", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.failWithSdkError();
                    return;
                }

                DTLog.d("update mNickname: " + nickname);
                request.baseInfo = json.toString();

                request.onCommonFailedListener = new NicknameFailCallback(this);
                request.onRecvEndListener = new NicknameEndCallback(this);
                request.scheduleTimeout();
                break;
        }
    }
}
