package b.b.a;

import java.io.File;

import b.b.a.c.b_2;

/**
 * Stand-in for the root library's entry point (shrunk name), which can't be had here: b() tells
 * whether root is there (an su on the PATH), a(true) gives a root shell.
 */
public class a_2 {

	public static boolean b() {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, "su").canExecute()) {
				return true;
			}
		}
		return false;
	}

	public static b_2 a(boolean root) throws java.io.IOException, java.util.concurrent.TimeoutException, b.b.a.b.a_2 {
		if (!b()) {
			throw new b.b.a.b.a_2("root denied");
		}
		return new b_2();
	}
}
