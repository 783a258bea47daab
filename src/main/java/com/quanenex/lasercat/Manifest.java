/*
 * Holds one permission-name string constant, grouped under a nested permission class.
 */
package com.quanenex.lasercat;

public final class Manifest
{
	public static final class permission {

		public static final String C2D_MESSAGE = "com.sampledev.lasercat.permission.C2D_MESSAGE";
	}
}
