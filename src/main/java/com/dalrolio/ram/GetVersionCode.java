/*
 * Prints a fixed version string to standard output and does nothing else.
 */
package com.dalrolio.ram;

public class GetVersionCode {
	public static void main(String[] args) {

		System.out.println("2.10.0");
	}
}
