/*
 * Declares an empty client-side class with no fields or methods.
 */
package com.welmelia.client;

public class KrystellPlayerRenderer {
}
