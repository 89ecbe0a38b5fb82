/*
 * Holds the app's own package name, skipped by ActivityUtil, plus a shared mutable flag.
 */
package cn.brirovia.netcounter.util;

public final class Commonvalue {

	public static final String SELFPACKAGE = "cn.brirovia.netcounter";
	public static boolean nootify = false ;
}
