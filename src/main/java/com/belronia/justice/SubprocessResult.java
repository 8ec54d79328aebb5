package com.belronia.justice;

/**
 * Represents the result of a subprocess execution.
 */
public class SubprocessResult {
	private final int exitCode;
	private final String stdout;
	private final String stderr;
	private final Exception exception;

	/**
	 * Constructor
	 * @param exitCode The exit code from the subprocess.
	 * @param stdout The process's stdout output.
	 * @param stderr The process's stderr output.
	 */
	SubprocessResult(int exitCode, String stdout, String stderr) {
		this.exitCode = exitCode;
		this.stdout = stdout;
		this.stderr = stderr;
		this.exception = null;
	}
	
	/**
	 * Constructor. Used when the process was not executed properly.
	 * 
	 */
	SubprocessResult(Exception ex) {
		// Exit code -1 and empty output; isFailed is true because the exception is set.
		this.exitCode = -1;
		this.stdout = "";
		this.stderr = "";
		this.exception = ex;
	}
	
	/**
	 * Returns true if the subprocess failed of failed to execute properly,
	 * false if the process executed successfully.
	 */
	public boolean isFailed() {
		// Either condition marks a failure, so a result built from an exception is failed
		// regardless of its exit code.
		return (exception != null) || (exitCode != 0);			
	}

	/**
	 * Throws {@link SubprocessException} if the process exited with a
	 * non-zero exit code or had another error; otherwise returns normally
	 * if the subprocess exited successfully.
	 */
	public void assertSuccess() {
		if (exception != null) {
			throw new SubprocessException("Subprocess execution failed", exception);
		} else if (exitCode != 0) {
			// If stderr is empty, the message falls back to the numeric exit code.
			if (!StringUtil.isEmpty(stderr)) {
				// Only the last stderr line is put in the exception message, where processes
				// usually print their final error.
				String[] list = StringUtil.parseStringList(stderr, '\n');
				throw new SubprocessException("Subprocess exited with error: " + list[list.length - 1]);
			} else {
				throw new SubprocessException("Subprocess returned non-zero exit code: " + exitCode);
			}
		}
	}
	
	/**
	 * Returns the subprocess's exit code. Value is -1 if the process failed
	 * or could not execute.
	 */
	public int getExitCode() {
		return exitCode;
	}
	
	/**
	 * Returns a string containing all the output written to the subprocess's
	 * stderr.
	 */
	public String getStderr() {
		return stderr;
	}
	
	/**
	 * Returns a string containing all the output written to the subprocess's
	 * stdout.
	 */
	public String getStdout() {
		return stdout;
	}
	
	/**
	 * Returns the exception that will cause the result to be considered
	 * a failure or null if the process executed (even if it returned a
	 * non-zero exit code).
	 */
	public Exception getException() {
		return exception;
	}

}
