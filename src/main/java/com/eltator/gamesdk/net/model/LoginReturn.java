/*
 * Keeps the signed-in user's fields, filled either by the legacy login parse or by copying a v2
 * LoginInfoBean in setInfoBean. The setters for fcm, bindPhone and phone, and setInfoBean, each
 * call notifyUpdate after storing the value. The source bean and the listeners are transient, so
 * serializers that honour the keyword skip them.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;

import com.eltator.gamesdk.status.ILoginReturnUpdateListener;
import com.eltator.gamesdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in session: the answer of the legacy logins, and the object kept in
 * TwBaseInfo.gSessionObj, filled from a v2 login with setInfoBean. Listeners hear every change.
 */
public class LoginReturn extends BaseData {
    private String uname;
    private String pwd;
    /**
     * A string here, though LoginInfoBean.Data holds a long.
     */
    private String uid;
    private String sessionid;
    private int reg;
    private int cancel_reset_login;
    private String cancel_reset_msg;
    private String fcm;
    private int age;
    private int bindPhone;
    private String phone;
    private transient LoginInfoBean infoBean;
    /**
     * Created on the first addOnUpdateListener, so it is null until then; notifyUpdate and
     * removeOnUpdateListener check for that.
     */
    private transient List<ILoginReturnUpdateListener> listeners;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public int getReg() {
        return reg;
    }

    public int getCancel_reset_login() {
        return cancel_reset_login;
    }

    public String getCancel_reset_msg() {
        return cancel_reset_msg;
    }

    /**
     * "1" when the real-name verification is done.
     */
    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
        notifyUpdate();
    }

    public int getAge() {
        return age;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
        notifyUpdate();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyUpdate();
    }

    public LoginInfoBean getInfoBean() {
        return infoBean;
    }

    /**
     * Takes over the session of a v2 login answer and keeps its session id in the preferences.
     */
    public void setInfoBean(Context context, LoginInfoBean infoBean) {
        this.infoBean = infoBean;
        // Without data, only the bean and the session id are taken; the earlier user fields stay
        // as they were.
        LoginInfoBean.Data data = infoBean.getData();
        if (data != null) {
            uname = data.getUname();
            pwd = data.getPwd();
            // String.valueOf turns a uid of 10023 into "10023".
            uid = String.valueOf(data.getUid());
            reg = data.getReg();
            cancel_reset_login = data.getCancelResetLogin();
            cancel_reset_msg = data.getCancelResetMsg();
            fcm = data.getFcm();
            age = data.getAge();
            bindPhone = data.getBindPhone();
            phone = data.getPhone();
            // The older account panel offers the upgrade while the account is not yet upgraded.
            com.eltator.gamesdk.status.TwBaseInfo.isHaveAccountUpgrade = data.isUpgrade() ? 0 : 1;
        }
        // Replaced even when data is absent. A null session id clears the field but leaves the
        // stored preference unchanged, because of the check below.
        sessionid = infoBean.getSessionId();
        if (context != null && sessionid != null) {
            SPUtils.put(context, "sessionid", sessionid);
        }
        // Called once after every field is copied, so listeners see the whole new session rather
        // than one field at a time.
        notifyUpdate();
    }

    public void addOnUpdateListener(ILoginReturnUpdateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // There is no duplicate check: a listener added twice hears each change twice, and a
        // remove takes out only its first entry.
        listeners.add(listener);
    }

    public void removeOnUpdateListener(ILoginReturnUpdateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void notifyUpdate() {
        if (listeners != null) {
            // Iterates over a copy, so a listener may add or remove listeners inside onUpdate
            // without a ConcurrentModificationException; such changes take effect from the next
            // notification.
            for (ILoginReturnUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onUpdate();
            }
        }
    }
}
