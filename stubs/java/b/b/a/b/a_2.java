package b.b.a.b;

/** Stand-in for the root library's "root denied" exception (shrunk name). */
public class a_2 extends Exception {

	public a_2(String message) {
		super(message);
	}
}
