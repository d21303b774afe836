package com.meldanex.lago.mapoverlays;

/**
 * A line of a route drawn on the map. ViewRoutesActivity keeps a list of them and reads no member.
 */
public class RouteLine {
}
