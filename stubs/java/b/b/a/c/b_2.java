package b.b.a.c;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the root library's shell (shrunk name): a(command) runs the command's text through
 * su and hands each output line to the command's a(int, String), off the calling thread.
 */
public class b_2 {

	public a_2 a(final a_2 command) throws IOException {
		final Process process = Runtime.getRuntime().exec("su");
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		for (String line : command.command) {
			os.writeBytes(line + "\n");
		}
		os.writeBytes("exit\n");
		os.flush();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						command.a(command.id, line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					command.finish();
				}
			}
		}).start();
		return command;
	}
}
