/*
 * Empty abstract base type that HsbAdjust extends; it declares no members.
 */
package com.bramerel.filter.image.color;

public abstract class Adjuster {
}
