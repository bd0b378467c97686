package com.pellezo.mototogglewidget.installer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands, as root through su when the phone allows it.
 */
public class ShellCommand {

	/** True when su runs a command as root (uid 0). */
	public boolean canSU() {
		try {
			return new SH("su").runWaitFor("id").stdout.contains("uid=0");
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/** A shell on su when it gives root, else on sh. */
	public SH suOrSH() {
		return new SH(canSU() ? "su" : "sh");
	}

	public static class CommandResult {
		public final String stdout;

		CommandResult(String stdout) {
			this.stdout = stdout;
		}
	}

	public static class SH {
		private final String shell;

		SH(String shell) {
			this.shell = shell;
		}

		/** Runs the command in this shell, waits for it and returns its output. */
		public CommandResult runWaitFor(String cmd) throws IOException,
				InterruptedException {
			Process p = Runtime.getRuntime().exec(
					new String[] { shell, "-c", cmd });
			p.getOutputStream().close();
			InputStream in = p.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			p.waitFor();
			return new CommandResult(out.toString());
		}
	}
}
