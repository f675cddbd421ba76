// Stand-in for the umeng push SDK (not served): the registration callback PushAgent.enable takes.
package com.umeng.message;

public interface IUmengRegisterCallback {

    /** Called with the device token once the push service has registered this device. */
    void onRegistered(String registrationId);
}
