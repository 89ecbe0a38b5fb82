/*
 * Reports whether an operation succeeded through one boolean callback.
 */
package cn.brirovia.netcounter;

interface Callback {
	void execute(boolean success);
}
