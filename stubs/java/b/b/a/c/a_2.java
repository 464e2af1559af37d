package b.b.a.c;

/**
 * Stand-in for the root library's command (shrunk name): the shell hands it each output line
 * through a(int, String); b() waits until the command has finished.
 */
public class a_2 {

	final int id;
	final String[] command;
	private boolean finished;

	public a_2(int id, String... command) {
		this.id = id;
		this.command = command;
	}

	public void a(int id, String line) {
	}

	public synchronized void b() throws InterruptedException {
		while (!finished) {
			wait();
		}
	}

	synchronized void finish() {
		finished = true;
		notifyAll();
	}
}
