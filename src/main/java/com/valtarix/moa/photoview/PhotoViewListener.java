/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.valtarix.moa.photoview;

public interface PhotoViewListener {

}
