/*
 * Stand-in for the X5 SDK's SslError (a certificate error of a page); the app only passes it on, so
 * it has no members.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
