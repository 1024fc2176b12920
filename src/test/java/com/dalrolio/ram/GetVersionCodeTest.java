/*
 * Checks that GetVersionCode.main prints "2.10.0". System.out is swapped for a buffer and restored
 * in finally, even if main throws.
 */
package com.dalrolio.ram;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {
	@Test
	public void printsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("2.10.0", printed.toString().trim());
	}
}
