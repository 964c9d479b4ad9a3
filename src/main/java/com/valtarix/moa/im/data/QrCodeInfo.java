/*
 * Serializable pair of strings, code and msg, with a fixed serialVersionUID.
 */
package com.valtarix.moa.im.data;

import java.io.Serializable;

public class QrCodeInfo implements Serializable{
	private static final long serialVersionUID = 4058429474658201777L;
	/**
	 *  二维码错误码
	 */
	public String code;
	/**
	 * 二维码信息
	 */
	public String msg;
}
