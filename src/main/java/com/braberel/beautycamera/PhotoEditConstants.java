/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.braberel.beautycamera;

public final class PhotoEditConstants {
}
