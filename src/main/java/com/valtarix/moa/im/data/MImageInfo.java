/*
 * Serializable holder of three image URI strings, with a fixed serialVersionUID.
 */
package com.valtarix.moa.im.data;

import java.io.Serializable;

public class MImageInfo implements Serializable{
    private static final long serialVersionUID = 4058419474658201775L;
    public String mThumUri;
    public String mRemoteUri;
    public String mLocalUri;
}
