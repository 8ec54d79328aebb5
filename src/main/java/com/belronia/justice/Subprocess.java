package com.belronia.justice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Helper class for dealing with subprocess execution. Use the static <code>execute</code>
 * method to run a subprocess.
 */
public class Subprocess {
	/**
	 * Default timeout value used for process execution (300,000 millis, or 5 minutes).
	 */
	public static final long DEFAULT_TIMEOUT = 5 * 60 * 1000;
	
	/**
	 * Helper class to retrieve and log output from the process's stdout and stderr.
	 */
	private static class ProcessStreamReader extends Thread {
		/**
		 * The captured text holds every line, each ended by the platform line separator from
		 * println, whatever line endings the process wrote.
		 */
		private final StringWriter output = new StringWriter();
		private final InputStream stream;
		private final Logger log;
		
		ProcessStreamReader(boolean isStderr, InputStream stream, Logger log) {
			super("ProcessStreamReader-" + (isStderr ? "STDERR" : "STDOUT"));
			this.stream = stream;
			this.log = log;
		}
		
		@Override
		public void run() {
			BufferedReader reader = null;
			PrintWriter out = new PrintWriter(output);
			try {
				reader = new BufferedReader(new InputStreamReader(stream));
				String line = null;
				// readLine returns null only at end of stream, which comes when the process closes
				// its side or is destroyed.
				while ((line = reader.readLine()) != null) {
					out.println(line);
					if (log != null) {
						log.debug(line);
					}
				}
			} catch (IOException e) {
				if (log != null) {
					log.warn("Error reading process stream", e);
				}
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					stream.close();
				} catch (IOException e) {
					if (log != null) {
						log.warn("Error closing process stream", e);
					}
				}
			}
		}
		
		/**
		 * Returns the contents of the stream as a string.
		 */
		public String getOutput() {
			return output.toString();
		}
	}
	
	/**
	 * Helper class to monitor the subprocess and return an exit code once
	 * the process finished.
	 */
	private static class ExitWatcher extends Thread {
		private final Process process;
		private Integer exitCode = null;
		
		ExitWatcher(Process process) {
			super("ExitWatcher");
			this.process = process;
		}
		
		public void run() {
			try {
				// This blocks until the process exits. The recorded value stays null until then,
				// which hasExited relies on.
				exitCode = process.waitFor();
			} catch (InterruptedException ignore) {
				// If the process timed out this thread will be interrupted.
				interrupted();
				// Set the exit code to value that means "failed, couldn't run". 
				exitCode = -1;
			}
		}
		
		/**
		 * Returns true if an exit code has been recorded, otherwise false if the process
		 * is still running.
		 */
		public boolean hasExited() {
			return exitCode != null;
		}
		
		/**
		 * Returns the exit code for the subprocess.
		 */
		public int getExitCode() {
			return exitCode;
		}
	}
	
	/**
	 * Constructor
	 */
	private Subprocess() {
		// No instances
	}
	
	/**
	 * Executes the given subprocess with the default timeout, throwing
	 * a {@link SubprocessException} if it fails.
	 * @param command The command to pass to the operating system.
	 * @return The object describing the subprocess execution.
	 */
	public static SubprocessResult execute(List<String> command) {
		// Uses no working directory or environment changes and no logging, and throws on any
		// failure.
		return execute(command, null, null, DEFAULT_TIMEOUT, null, true);
	}
	
	/**
	 * Executes the given subprocess, redirecting it's stdout and stderr output 
	 * back to this process as well as outputting each line of output to the given 
	 * log (if non-null)
	 * @param command The command to pass to the operating system.
	 * @param workingDir The directory from which the subprocess will execute.
	 * @param environment A map of environment variable name-value pairs to use 
	 *                     when executing the subprocess.
	 * @param timeout The timeout to use, in milliseconds. If the process doesn't 
	 *                terminate prior to the timeout the process will be killed.
	 * @param log Optional - if non-null, each line written to stdout/stderr will
	 *            be logged to this log as well.
	 * @param throwOnFailure If true, a {@link SubprocessException} will be thrown 
	 *                       if the subprocess fails in any way. If false, the 
	 *                       returned {@link SubprocessResult} object can be used
	 *                       to interpret any failures.
	 * @return The object describing the subprocess execution.
	 */
	public static SubprocessResult execute(List<String> command, File workingDir, 
			Map<String, String> environment, long timeout, Logger log, boolean throwOnFailure) {
		// Build the process object to execute.
		ProcessBuilder builder = new ProcessBuilder(command);
		if (workingDir != null) {
			builder.directory(workingDir);
		}
		if (environment != null) {
			// This adds to or overrides the inherited environment, which ProcessBuilder starts as
			// a copy of this process's environment; it does not replace it.
			builder.environment().putAll(environment);			
		}
		
		// Log an executing message.
		if (log != null) {
			StringBuilder cmdLine = new StringBuilder();
			boolean first = true;
			for (String part : command) {
				if (first) {
					first = false;
				} else {
					cmdLine.append(' ');
				}
				// Quoting is only for the log message; the command list is passed to the process
				// unchanged.
				if (part.contains(" ")) {
					cmdLine.append('"');
					cmdLine.append(part);
					cmdLine.append('"');
				} else {
					cmdLine.append(part);
				}
			}
			if (workingDir != null) {
				log.debug("Executing \"{}\" in working dir \"{}\"", cmdLine, workingDir);
			} else {
				log.debug("Executing \"{}\"", cmdLine);				
			}
		}
		
		// Taken before start, so the logged elapsed time includes process startup.
		long started = System.currentTimeMillis();
		
		// Execute the process
		Process p;
		try {
			p = builder.start();
		} catch (IOException e) {
			if (throwOnFailure) {
				throw new SubprocessException("Unable to start new subprocess", e);
			} else {
				// A start failure yields exit code -1 with empty output.
				return new SubprocessResult(e);
			}
		}
		
		// Now we have to read the running process output so it knows the buffer hasn't filled up and doesn't
		// stop execution.
		ProcessStreamReader stdoutReader = new ProcessStreamReader(false, p.getInputStream(), log);
		// Each stream gets its own reader thread. Draining them one after the other could stall if
		// the process filled the pipe not being read.
		stdoutReader.start();
		ProcessStreamReader stderrReader = new ProcessStreamReader(true, p.getErrorStream(), log);
		stderrReader.start();
		ExitWatcher exitWatcher = new ExitWatcher(p);
		exitWatcher.start();
		
		// Now wait for everything to finish.
		try {
			try {
				// Returns after the timeout even if the process is still running. A timeout of 0
				// means wait indefinitely.
				exitWatcher.join(timeout);
				if (!exitWatcher.hasExited()) {
					// The process hasn't completed by the timeout, kill it.
					if (log != null) {
						log.debug("Process timed out");
					}
					// Destroying the process closes its pipes, so both readers reach end of stream
					// and the joins below can return. After a timeout the exit code is the killed
					// process's code, or -1 if the watcher was interrupted first.
					p.destroy();
					// Now make sure that all the background threads exit
					exitWatcher.interrupt();
					exitWatcher.join();
					stdoutReader.interrupt();
					stderrReader.interrupt();
				}
				// Joined without a timeout so the captured output is complete before the result is
				// built.
				stdoutReader.join();
				stderrReader.join();
				
				// Now format their results
				int exitCode = exitWatcher.getExitCode();
				String stdout = stdoutReader.getOutput();
				String stderr = stderrReader.getOutput();
				SubprocessResult result = new SubprocessResult(exitCode, stdout, stderr);
				
				if (throwOnFailure) {
					// When this throws, the completion log is skipped; the finally block still
					// destroys the process.
					result.assertSuccess();
				}
				
				if (log != null) {
					long elapsed = System.currentTimeMillis() - started;
					log.debug("Process completed with exit code {} after {} millis", result.getExitCode(), elapsed);
				}
				return result;
			} catch (InterruptedException e) {
				// The current thread was interrupted! Its interrupt status is kept for the caller.
				Thread.currentThread().interrupt();
				exitWatcher.interrupt();
				stdoutReader.interrupt();
				stderrReader.interrupt();

				// An interrupted caller gets a failed result with exit code -1, or an exception when
				// throwOnFailure is true.
				if (throwOnFailure) {
					throw new SubprocessException("Subprocess execution interrupted", e);
				}
				return new SubprocessResult(e);
			}
		} finally {
			// For safety, always call destroy. In the normal case this won't do anything,
			// if it's the normal case the call to .waitFor() will have ensured that the 
			// process was destroyed properly. In the other cases, very wild though it is, you
			// could see processes not "really" exiting if they don't get killed.
			p.destroy();
		}
	}

}
