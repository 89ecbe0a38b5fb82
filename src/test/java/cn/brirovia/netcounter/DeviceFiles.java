/*
 * Builds a fake device file tree in a new temporary directory and points the app's file reads
 * there through Robolectric shadows. Tests call `reset` first, then write counter values with
 * `write` or `counters`. The shadowed `SystemConfig` and `ProcTrafficutil` methods then open the
 * same paths under `root`.
 */
package cn.brirovia.netcounter;

import cn.brirovia.netcounter.util.ProcTrafficutil;
import cn.brirovia.netcounter.util.SystemConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's files under a temporary root: the shadows below open the app's own paths there.
 * Test classes name them with @Config(shadows = ..., instrumentedPackages = UTIL).
 */
public class DeviceFiles {
	/**
	 * Robolectric applies these shadows only to classes in instrumented packages, so test classes
	 * list this package.
	 */
	public static final String UTIL = "cn.brirovia.netcounter.util";
	/**
	 * Shared by every test in the run; `reset` must run before any write or read.
	 */
	private static File root;

	/** An empty device: no interfaces, no per-app counters. */
	public static void reset() throws IOException {
		// Each call gives an empty new directory, so no test sees another's files.
		root = Files.createTempDirectory("device").toFile();
	}

	public static void write(String path, long value) throws IOException {
		// An absolute path is still placed under `root`: `/sys/class/net/rmnet0/carrier` becomes
		// `root/sys/class/net/rmnet0/carrier`.
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		// The value is stored as decimal text ending in a newline, for example `5000\n`.
		Files.writeString(file.toPath(), value + "\n");
	}

	/** An interface with its carrier file and byte counters. */
	public static void counters(String device, long rx, long tx) throws IOException {
		// The carrier file is what makes the shadowed `isexist` report the interface as present.
		write("/sys/class/net/" + device + "/carrier", 1);
		write("/sys/class/net/" + device + "/statistics/rx_bytes", rx);
		write("/sys/class/net/" + device + "/statistics/tx_bytes", tx);
	}

	@Implements(SystemConfig.class)
	public static class ShadowSystemConfig {
		@Implementation
		protected static boolean isexist(String device) {
			// An interface exists only when its carrier file can be read, which `counters`
			// creates.
			return new File(root, "/sys/class/net/" + device + "/carrier").canRead();
		}

		@Implementation
		protected static RandomAccessFile getFile(String path) throws FileNotFoundException {
			return new RandomAccessFile(new File(root, path), "r");
		}
	}

	@Implements(ProcTrafficutil.class)
	public static class ShadowProcTrafficutil {
		@Implementation
		protected RandomAccessFile getfile(String filename) throws FileNotFoundException {
			return new RandomAccessFile(new File(root, filename), "r");
		}
	}
}
