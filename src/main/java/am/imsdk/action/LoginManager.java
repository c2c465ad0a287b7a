/*
 * Runs one login attempt as a two-step action and applies its outcome to the shared user, settings
 * and socket state. A caller replaces the singleton with resetInstance and sets the type and
 * credentials. validate then prepares the login status and registers SocketUpdateObserver.
 * executeStep waits for a connection in step 1 and sends a register, custom-id or uid login
 * request in step 2. The request handlers store the reply in cmdResult and finish, after which
 * onDone parses it and onFailed handles any failure reason.
 */
package am.imsdk.action;

import app.im.socket.SocketConnection;
import am.imsdk.callback.IMMyselfFacade;
import am.imsdk.command.CommandFactory;
import am.imsdk.user.request.GetSetupIdRequest;
import am.imsdk.user.request.LoginRequest;
import am.imsdk.user.request.PureLoginRequest;
import am.imsdk.user.request.RegisterRequest;
import am.imsdk.user.request.SetSetupIdRequest;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.util.SparseArray;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager extends BaseAction {
    /**
     * The current login attempt, or null before resetInstance and after onFailed or onDone clear
     * it. Handlers and the observer compare getInstance() with their own manager, so callbacks of
     * an old attempt have no effect. volatile makes a newly set instance visible across threads.
     */
    private static volatile LoginManager instance;
    private LoginType loginType;
    /**
     * Numeric user id set by the caller; zero means none is known. Step 2 uses it to choose
     * between registering and uid login, and onDone treats zero as a user new to this client.
     */
    public long uid;
    public String customUserID;
    private String password;
    public String appKey;
    /**
     * Snapshot taken by validate; onDone drops the result if the shared IMPrivateMyself has since
     * been replaced.
     */
    private IMPrivateMyself myself = null;
    /**
     * Kept so that resetInstance and a repeated validate can unregister the previous observer.
     */
    private Observer socketObserver = null;
    /**
     * Set by the result handlers just before finish. onDone reads uid, sid and cid from it, and
     * fails with an SDK error if it is still null.
     */
    JSONObject cmdResult = null;

    /**
     * Two steps: wait for the socket, then send the request. The type starts as None, which
     * validate rejects until setLoginType is called.
     */
    private LoginManager() {
        this.loginType = LoginType.None;
        this.stepCount = 2;
    }

    public static final LoginManager getInstance() {
        return instance;
    }

    /**
     * Unregisters the old attempt's socket observer before replacing the instance, so that
     * observer no longer receives SOCKET_UPDATED. The lock keeps concurrent resets from
     * interleaving.
     */
    public static final void resetInstance() {
        synchronized (LoginManager.class) {
            if (instance != null && instance.socketObserver != null) {
                DTNotificationCenter.getInstance().removeObserver(instance.socketObserver);
            }
            instance = new LoginManager();
        }
    }

    public final void setLoginType(LoginType a_loginType) {
        this.loginType = a_loginType;
        DTLog.d("IMActionLoginType:" + a_loginType.toString());
    }

    public final LoginType getLoginType() {
        return this.loginType;
    }

    /**
     * Step 1 makes sure the socket is connected, and step 2 sends the request for the login type;
     * any other step number is only logged.
     */
    @Override
    public final void executeStep(int stepCount2) {
        switch (stepCount2) {
            case 1:
                if (CommandFactory.getInstance().getStatus()
                        == SocketConnection.ConnectionStatus.Connected) {
                    this.nextStep();
                } else {
                    // Not connected yet, so it reconnects and stays on step 1.
                    // SocketUpdateObserver calls nextStep once SOCKET_UPDATED reports the
                    // connection.
                    CommandFactory.getInstance().reconnect();
                }
                return;
            case 2:
                // The socket can drop between the steps, so the status is checked again before any
                // request goes out.
                if (CommandFactory.getInstance().getStatus()
                        != SocketConnection.ConnectionStatus.Connected) {
                    this.failWithNetworkError();
                } else {
                    switch (loginType) {
                        case PureLogin:
                            this.sendLoginRequest(true);
                            break;
                        case PureRegister:
                            // A non-zero uid makes registration fail with "CustomUserID Already
                            // Exist" without contacting the server.
                            if (this.uid != 0L) {
                                this.failWithMessage("CustomUserID Already Exist");
                            } else {
                                this.sendLoginRequest(false);
                            }
                            break;
                        case AutoLogin:
                        case Reconnect:
                            // Both need a stored uid and a setup id; either being zero is an SDK
                            // error.
                            if (this.uid == 0L) {
                                this.failWithSdkError();
                            } else if (IMAppSettings.getInstance().mSetupID == 0L) {
                                this.failWithSdkError();
                            } else {
                                LoginManager.this.sendReconnectRequest();
                            }
                            break;
                        case OneKeyLogin:
                            // Without a uid, one-key login registers a new user, and a null id or
                            // password is sent as an empty string. With a uid, it logs in by uid.
                            if (this.uid == 0L) {
                                if (this.customUserID == null) {
                                    this.customUserID = "";
                                }

                                if (this.password == null) {
                                    this.password = "";
                                }

                                this.sendNewUserRequest();
                            } else {
                                this.sendUidLoginRequest();
                            }
                            break;
                        default:
                            DTLog.e("mType error! mType=" + loginType);
                            break;
                    }
                }

                return;
            default:
                DTLog.e("stepNumber error! stepNumber=" + stepCount2);
        }
    }

    /**
     * Acts only for the current instance, which it clears first so later callbacks of this attempt
     * are ignored. For automatic logins, "Wrong Password" and "Login Conflict" end the session:
     * the status is reset, the socket closed and the saved last id cleared. Other reasons only
     * reconnect.
     */
    @Override
    public final void onFailed(String reason) {
        if (this == instance) {
            instance = null;

            switch (this.loginType) {
                case AutoLogin:
                    DTLog.d("AutoLogin done");
                    if (!reason.equals("Wrong Password") && !reason.equals("Login Conflict")) {
                        // Any other reason keeps the session: it reconnects and reports a failure
                        // that is not a conflict.
                        CommandFactory.getInstance().reconnect();
                        DTNotificationCenter.getInstance()
                                .postNotification("IMActionLogin_failed",
                                        false);
                    } else {
                        IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);
                        CommandFactory.getInstance().closeSocket();
                        IMAppSettings.getInstance().mLastLoginCustomUserID = "";
                        IMAppSettings.getInstance().saveFile();
                        // The flag is true only for a conflict; for example, "Wrong Password"
                        // posts false and "Login Conflict" posts true.
                        DTNotificationCenter.getInstance().postNotification("IMActionLogin_failed",
                                reason.equals("Login Conflict"));
                        DTNotificationCenter.getInstance().postNotification("LoginConflict", reason);
                    }

                    // Unlike the other types, a failed auto login leaves a fresh instance behind
                    // instead of null.
                    resetInstance();
                    break;
                case None:
                    break;
                case PureLogin:
                case PureRegister:
                // Logins started by the user end the session for every reason and report it
                // through IMActionUserLogin_failed.
                case OneKeyLogin:
                    IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);
                    CommandFactory.getInstance().closeSocket();
                    IMAppSettings.getInstance().mLastLoginCustomUserID = "";
                    IMAppSettings.getInstance().saveFile();
                    DTNotificationCenter.getInstance().postNotification("IMActionUserLogin_failed",
                            reason);
                    break;
                // Reconnect posts no login-failed notice. Only the two session-ending reasons
                // close the socket and announce LoginConflict.
                case Reconnect:
                    if (!reason.equals("Wrong Password") && !reason.equals("Login Conflict")) {
                        CommandFactory.getInstance().reconnect();
                    } else {
                        IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);
                        CommandFactory.getInstance().closeSocket();
                        IMAppSettings.getInstance().mLastLoginCustomUserID = "";
                        IMAppSettings.getInstance().saveFile();
                        DTNotificationCenter.getInstance().postNotification("LoginConflict", reason);
                    }
            }

        }
    }

    /**
     * Stores only a non-empty password; null or empty is logged and the old value kept.
     */
    public final void setPassword(String password) {
        if (password != null && password.length() != 0) {
            this.password = password;
        } else {
            DTLog.e("password is null");
        }
    }

    /**
     * Checks run in this order, each failing with an SDK error unless noted: the type is set and
     * not None, the password is non-empty, and the id is not a customer service account. Next,
     * one-key login allows an empty id or password while other types need legal ones, and the app
     * key must be legal. On success, it sets the status and inited flags for the type and
     * registers the socket observer.
     */
    @Override
    public final void validate() {
        if (this.loginType == null) {
            this.failWithSdkError();
        } else if (this.loginType == LoginType.None) {
            this.failWithSdkError();
        } else if (this.password != null && this.password.length() != 0) {
            // A non-zero customer service uid for this id rejects the login with a message rather
            // than an SDK error.
            if (IMCustomerServiceMgr.getInstance().getUID(this.customUserID) != 0L) {
                this.myself = IMPrivateMyself.getInstance();
                this.failWithMessage("Client can't login customer service account");
            } else {
                if (this.loginType == LoginType.OneKeyLogin) {
                    // instanceof is false for null, so a null id fails here.
                    if (!(customUserID instanceof String)) {
                        this.failWithSdkError();
                        return;
                    }

                    // An illegal id fails only when it is non-empty. An empty id passes because
                    // onDone then takes the id from the reply's cid.
                    if (!IMParamJudge.isCustomUserIDLegal(this.customUserID)
                            && this.customUserID != null && this.customUserID.length() != 0) {
                        this.failWithSdkError();
                        return;
                    }
                } else if (!IMParamJudge.isCustomUserIDLegal(this.customUserID)) {
                    this.failWithSdkError();
                    return;
                }

                if (this.loginType == LoginType.OneKeyLogin) {
                    if (!(password instanceof String)) {
                        this.failWithSdkError();
                        return;
                    }

                    if (!IMParamJudge.isPasswordLegal(this.password) && this.password != null
                            && this.password.length() != 0) {
                        this.failWithSdkError();
                        return;
                    }

                    // An empty id forces uid to zero, so step 2 registers a new user instead of
                    // logging in by uid.
                    if (this.customUserID == null || this.customUserID.length() == 0) {
                        this.uid = 0L;
                    }
                } else if (!IMParamJudge.isPasswordLegal(this.password)) {
                    this.failWithSdkError();
                    return;
                }

                if (!IMParamJudge.isAppKeyLegal(this.appKey)) {
                    this.failWithSdkError();
                } else {
                    // Reconnect and AutoLogin keep the cached user data and mark every section
                    // inited. The three types started by the user set Logining and clear the
                    // in-fact inited flags. onDone later requires the status set here to be
                    // unchanged.
                    if (this.loginType != LoginType.PureLogin
                            && this.loginType != LoginType.PureRegister
                            && this.loginType != LoginType.OneKeyLogin) {
                        if (this.loginType == LoginType.Reconnect) {
                            IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Reconnecting);
                            IMPrivateMyself.getInstance().setCustomUserInfoInited(true);
                            IMPrivateMyself.getInstance().setGroupInfoInited(true);
                            IMPrivateMyself.getInstance().setRelationsInited(true);
                            IMPrivateMyself.getInstance().setAppInfoInited(true);
                            IMPrivateMyself.getInstance().saveFile();
                        } else if (this.loginType == LoginType.AutoLogin) {
                            IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.AutoLogining);
                            IMPrivateMyself.getInstance().setCustomUserInfoInited(true);
                            IMPrivateMyself.getInstance().setGroupInfoInited(true);
                            IMPrivateMyself.getInstance().setRelationsInited(true);
                            IMPrivateMyself.getInstance().setAppInfoInited(true);
                            IMPrivateMyself.getInstance().saveFile();
                        } else {
                            DTLog.e("onActionBegan mType error! mType = " + this.loginType);
                        }
                    } else {
                        IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Logining);
                        IMPrivateMyself.getInstance().setCustomUserInfoInitedInFact(false);
                        IMPrivateMyself.getInstance().setGroupInfoInitedInFact(false);
                        IMPrivateMyself.getInstance().setRelationsInitedInFact(false);
                        IMPrivateMyself.getInstance().setAppInfoInitedInFact(false);
                        IMPrivateMyself.getInstance().saveFile();
                    }

                    // Replaces any observer left by an earlier validate, so only one observer
                    // listens for this manager.
                    if (this.socketObserver != null) {
                        DTNotificationCenter.getInstance().removeObserver(this.socketObserver);
                    }

                    this.socketObserver = new SocketUpdateObserver(this);
                    DTNotificationCenter.getInstance().addObserver("SOCKET_UPDATED",
                            this.socketObserver);
                    // onDone compares this snapshot to detect that the shared user object was
                    // replaced during the login.
                    this.myself = IMPrivateMyself.getInstance();
                }
            }
        } else {
            this.failWithSdkError();
        }
    }

    @Override
    public final void onPrepare() {
    }

    /**
     * Applies the reply only if all three hold: the id is null or matches the current user, this
     * is still the current instance, and the user object is the one validate captured. It then
     * checks the expected status, parses the reply and updates id mappings, status and settings.
     * Finally it schedules a setup id request and posts IMActionLogin_done.
     */
    @Override
    public final void onDone() {
        if (this.customUserID == null
                || this.customUserID.equals(IMMyself.getCustomUserID())) {
            if (this == instance) {
                if (this.myself == IMPrivateMyself.getInstance()) {
                    instance = null;
                    // A fresh user login starts with an empty team list, while Reconnect and
                    // AutoLogin keep the existing one.
                    if (this.loginType != LoginType.Reconnect
                            && this.loginType != LoginType.AutoLogin) {
                        IMPrivateMyself.getInstance().setTeamIDs(new ArrayList());
                        IMPrivateMyself.getInstance().saveFile();
                    }

                    // The status must still be the one validate set for this type, such as
                    // Logining for PureLogin. If it changed, the result is dropped with only a log
                    // and instance stays null.
                    switch (loginType) {
                        case PureLogin:
                        case PureRegister:
                        case OneKeyLogin:
                            if (IMPrivateMyself.getInstance().getLoginStatus()
                                    != LoginStatus.Logining) {
                                DTLog.e(
                                        "IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Logining");
                                return;
                            }
                            break;
                        case Reconnect:
                            if (IMPrivateMyself.getInstance().getLoginStatus()
                                    != LoginStatus.Reconnecting) {
                                DTLog.e(
                                        "IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting");
                                return;
                            }
                            break;
                        case AutoLogin:
                            if (IMPrivateMyself.getInstance().getLoginStatus()
                                    != LoginStatus.AutoLogining) {
                                DTLog.e(
                                        "IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining");
                                return;
                            }
                            break;
                        default:
                            DTLog.e("mType error! mType = " + this.loginType);
                            return;
                    }

                    // finish() marked this over before onDone; a failure below must still reach
                    // onFailed, which acts only for the current instance.
                    instance = this;
                    this.over = false;
                    if (this.cmdResult == null) {
                        this.failWithSdkError();
                    } else {
                        long uid2;
                        long socketSid;
                        boolean customUserIDWasNil;
                        try {
                            customUserIDWasNil = false;
                            uid2 = this.cmdResult.getLong("uid");
                            socketSid = this.cmdResult.getLong("sid");
                            // A zero uid or sid in the reply counts as a server error.
                            if (uid2 == 0L) {
                                this.failWithServerError();
                                return;
                            }

                            if (socketSid == 0L) {
                                this.failWithServerError();
                                return;
                            }

                            // The reply's uid and sid go to CommandFactory before any local user
                            // state changes.
                            CommandFactory.getInstance().setUID(uid2);
                            CommandFactory.getInstance().setSisTime(socketSid);

                            // When no id was given, as in a one-key registration with an empty id,
                            // the server's cid becomes the user's id and must itself be legal.
                            // customUserIDWasNil records this for the one-key settings below.
                            if (this.customUserID == null || this.customUserID.length() == 0) {
                                this.customUserID = this.cmdResult.getString("cid");
                                if (!IMParamJudge.isCustomUserIDLegal(this.customUserID)) {
                                    failWithSdkError();
                                    return;
                                }

                                IMMyselfFacade.privateSetCustomUserID(this.customUserID);
                                customUserIDWasNil = true;
                            }

                            IMUsersMgr.getInstance().setCustomUserIDForUID(this.customUserID, uid2);
                            IMUsersMgr.getInstance().saveFile();
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            DTLog.e(
                                    "mCmdJsonObjectResult.get error! mCmdJsonObjectResult=" + this.cmdResult + "\n" + jsonException
                                            .getMessage());
                            this.failWithMessage("IMSDK Server error");
                            return;
                        }

                        // Parsing succeeded, so the attempt is detached and marked over again
                        // before the shared state changes.
                        instance = null;
                        this.over = true;
                        // An existing stored password is kept; only an empty one is filled from
                        // this login.
                        if (IMPrivateMyself.getInstance().getPassword().length() == 0) {
                            IMPrivateMyself.getInstance().setPassword(this.password);
                        }

                        // A zero uid means the user was new to this client, so the mapping and
                        // password are stored. Logins started by the user reinitialise the shared
                        // user first. If the shared user's uid is still zero afterwards, it stops
                        // before the status becomes Logined.
                        if (this.uid == 0L) {
                            if (uid2 == 0L) {
                                DTLog.e("uid == 0");
                                return;
                            }

                            IMUsersMgr.getInstance().setCustomUserIDForUID(this.customUserID, uid2);
                            IMUsersMgr.getInstance().saveFile();

                            if (this.loginType != LoginType.AutoLogin
                                    && this.loginType != LoginType.Reconnect) {
                                IMPrivateMyself.getInstance().reinit();
                            }

                            IMPrivateMyself.getInstance().setPassword(this.password);
                            IMPrivateMyself.getInstance().saveFile();
                            if (IMPrivateMyself.getInstance().getUID() == 0L) {
                                DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
                                return;
                            }
                        }

                        IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Logined);
                        // Setup after login depends on the type: PureRegister runs register init,
                        // PureLogin and OneKeyLogin run user login init, and Reconnect and
                        // AutoLogin run machine login init.
                        if (this.loginType != LoginType.PureLogin
                                && this.loginType != LoginType.OneKeyLogin) {
                            if (this.loginType == LoginType.PureRegister) {
                                IMPrivateMyself.getInstance().onUserRegisterInit();
                            } else {
                                IMPrivateMyself.getInstance().onMachineLoginInit();
                            }
                        } else {
                            IMPrivateMyself.getInstance().onUserLoginInit();
                        }

                        // A zero setup id schedules a GetSetupIdRequest; a known one is placed in
                        // a SetSetupIdRequest.
                        if (IMAppSettings.getInstance().mSetupID == 0L) {
                            new GetSetupIdRequest().scheduleTimeout();
                        } else {
                            SetSetupIdRequest request = new SetSetupIdRequest();
                            request.setupId = IMAppSettings.getInstance().mSetupID;
                            request.scheduleTimeout();
                        }

                        // Last-login credentials are saved only when this id matches the shared
                        // user's id. On a mismatch it logs, and nothing is saved or posted.
                        if (!this.customUserID
                                .equals(IMPrivateMyself.getInstance().getCustomUserID())) {
                            DTLog.e(
                                    "!mCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())");
                        } else {
                            IMAppSettings.getInstance().mLastLoginCustomUserID = IMPrivateMyself
                                    .getInstance().getCustomUserID();
                            IMAppSettings.getInstance().mLastLoginPassword = IMPrivateMyself
                                    .getInstance().getPassword();
                            // A saved one-key id equal to this id is kept, and a differing
                            // password is only logged. Otherwise, when the server assigned the id,
                            // this id and password replace the saved one-key credentials, with a
                            // log if some were already stored.
                            if (this.loginType == LoginType.OneKeyLogin) {
                                if (IMAppSettings.getInstance().mOneKeyLoginCustomUserID != null
                                        && IMAppSettings.getInstance().mOneKeyLoginCustomUserID
                                        .length() != 0
                                        && IMAppSettings.getInstance().mOneKeyLoginCustomUserID
                                        .equals(this.customUserID)) {
                                    if (IMAppSettings.getInstance().mOneKeyLoginPassword != null
                                            && IMAppSettings.getInstance().mOneKeyLoginPassword
                                            .length() != 0
                                            && !IMAppSettings.getInstance().mOneKeyLoginPassword
                                            .equals(this.password)) {
                                        DTLog.e(
                                                "!IMAppSettings.getInstance().mOneKeyLoginPassword.equals(mPassword)");
                                    }
                                } else if (customUserIDWasNil) {
                                    if (IMAppSettings.getInstance().mOneKeyLoginCustomUserID
                                            != null
                                            && IMAppSettings.getInstance()
                                            .mOneKeyLoginCustomUserID.length() > 0) {
                                        DTLog.e(
                                                "IMAppSettings.getInstance().mOneKeyLoginCustomUserID.length() > 0 , mOneKeyLoginCustomUserID= "
                                                        + IMAppSettings.getInstance().mOneKeyLoginCustomUserID);
                                    }

                                    IMAppSettings.getInstance().mOneKeyLoginCustomUserID =
                                            IMPrivateMyself
                                                    .getInstance().getCustomUserID();
                                    IMAppSettings.getInstance().mOneKeyLoginPassword =
                                            IMPrivateMyself
                                                    .getInstance().getPassword();
                                }
                            }

                            IMAppSettings.getInstance().saveFile();
                            DTNotificationCenter.getInstance()
                                    .postNotification("IMActionLogin_done");
                            if (IMAppSettings.getInstance().mLastLoginCustomUserID == null
                                    || IMAppSettings.getInstance().mLastLoginCustomUserID.length()
                                    == 0) {
                                DTLog.e(
                                        "IMAppSettings.getInstance().mLastLoginCustomUserID.length() == 0 , mLastLoginCustomUserID="
                                                + IMAppSettings
                                                .getInstance().mLastLoginCustomUserID);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * true sends a PureLogin and false a PureRegister, both through PureLoginRequest. The guard
     * stops a replaced or finished manager from sending.
     */
    private void sendLoginRequest(boolean login) {
        PureLoginRequest request = new PureLoginRequest();
        if (this == instance && !this.isOver()) {
            // An illegal id ends the login without sending the request.
            if (!IMParamJudge.isCustomUserIDLegal(this.customUserID)) {
                this.failWithSdkError();
                return;
            }

            request.login = login;
            request.customUserID = this.customUserID;
            request.password = this.password;
            request.appKey = this.appKey;
            request.onCommonFailedListener = new LoginFailureListener(this);
            request.onRecvEndListener = new LoginResultListener(this);
            request.scheduleTimeout();
        }
    }

    /**
     * Registers a new user for one-key login. Its replies go to the custom-user handlers, which
     * fill cmdResult for onDone.
     */
    private void sendNewUserRequest() {
        RegisterRequest request = new RegisterRequest();
        if (this == instance && !this.isOver()) {
            // a user created by one-key login without a password gets a randomly generated one
            if (this.password == null || this.password.length() == 0) {
                this.password = generatePassword();
            }

            request.customUserID = this.customUserID;
            request.password = this.password;
            request.appKey = this.appKey;
            request.onCommonFailedListener = new CustomUserLoginErrorHandler(this);
            request.onRecvEndListener = new CustomUserLoginResultHandler(this);
            request.scheduleTimeout();
        }
    }

    /**
     * Returns 20 lowercase hex characters built from 10 random bytes. Masking with 0xff keeps each
     * byte in 0..255, so each prints as two digits; for example, byte -1 becomes 255, written ff,
     * and 10 becomes 0a.
     */
    private static String generatePassword() {
        byte[] bytes = new byte[10];
        new SecureRandom().nextBytes(bytes);
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Logs in an existing user by numeric uid for one-key login, with replies going to the uid
     * handlers.
     */
    private void sendUidLoginRequest() {
        LoginRequest request = new LoginRequest();
        if (this == instance && !this.isOver()) {
            request.uid = this.uid;
            request.password = this.password;
            request.appKey = this.appKey;
            request.onCommonFailedListener = new UidLoginErrorHandler(this);
            request.onRecvEndListener = new UidLoginResultHandler(this);
            request.scheduleTimeout();
        }
    }

    /**
     * Serves both Reconnect and AutoLogin. It repeats the setup id check from step 2 and sends the
     * setup id with autoLogin set.
     */
    private void sendReconnectRequest() {
        if (IMAppSettings.getInstance().mSetupID == 0L) {
            this.failWithSdkError();
        } else {
            LoginRequest request = new LoginRequest();
            if (this == instance && !this.isOver()) {
                request.uid = this.uid;
                request.password = this.password;
                request.appKey = this.appKey;
                request.autoLogin = true;
                request.setupId = IMAppSettings.getInstance().mSetupID;
                request.onCommonFailedListener = new LoginFailureWithConflictListener(this);
                request.onRecvEndListener = new LoginRecvListener(this);
                request.scheduleTimeout();
            }
        }
    }

    /**
     * Each type carries a fixed int code, and typeMap maps codes back to types; the static block
     * fills it once from values().
     */
    public enum LoginType {
        None(0), PureLogin(1), PureRegister(2), OneKeyLogin(3), Reconnect(10), AutoLogin(11);

        private static final SparseArray typeMap = new SparseArray();
        private final int value;

        private LoginType(int value1) {
            this.value = value1;
        }

        /**
         * An unknown code, such as 5, logs an error and returns null.
         */
        private static LoginType fromValue(int value1) {
            LoginType type = (LoginType) typeMap.get(value1);
            if (type == null) {
                DTLog.e("type == null");
            }

            return type;
        }

        static {
            LoginType[] types = values();
            int count = types.length;

            for (int index = 0; index < count; ++index) {
                LoginType type = types[index];
                typeMap.put(type.getValue(), type);
            }

        }

        private int getValue() {
            return this.value;
        }
    }
}
