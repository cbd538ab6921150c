/*
 * Declares an empty public class that has no members.
 */
package com.raldenor.main;

public class z_classes {}
