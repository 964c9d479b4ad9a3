/*
 * Serializable holder of user notification preferences. Each flag defaults to true, and both
 * do-not-disturb times default to zero.
 */
package com.valtarix.moa.personal.data;

import java.io.Serializable;

public class UserSettingData implements Serializable{

    public boolean isOpenDisturbModel = true;
    public boolean isReceiveNewNotification = true;
    public boolean isShowNotificationDetail= true;
    public boolean isOpenShakeModel = true;
    public boolean isOpenSoundModel = true;
    public int unDisturbStartTime;
    public int unDisturbEndTime;
}
