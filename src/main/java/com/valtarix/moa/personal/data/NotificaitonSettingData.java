/*
 * Serializable holder of notification preferences. Every switch starts on, and both quiet-hour
 * times start at zero.
 */
package com.valtarix.moa.personal.data;

import java.io.Serializable;

public class NotificaitonSettingData implements Serializable {

    public boolean isOpenDisturbModel = true;
    public boolean isReceiveNewNotification = true;
    public boolean isShowNotificationDetail = true;
    public boolean isOpenShakeModel = true;
    public boolean isOpenSoundModel = true;
    public int unDisturbStartTime;
    public int unDisturbEndTime;
}
