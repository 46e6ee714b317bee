/*
 * Stand-in for the jPCT 3D engine's world; the activity only declares a field of it.
 */
package com.threed.jpct;

public class World {
}
