/*
 * Declares an empty interface with no methods for implementers to satisfy.
 */
package com.nornefen.mellavan.esign;

public interface MyCertResult {


}
