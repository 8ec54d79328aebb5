/*
 * Runs real commands through Subprocess and checks captured stdout and stderr, exit codes, start
 * failures and timeouts, so it needs sh, echo and sleep on the path. The single-argument execute
 * throws SubprocessException on failure, while the six-argument form returns a SubprocessResult
 * that records it.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

public class SubprocessTest {
	@Test
	public void capturesStdoutStderrAndExitCode() {
		// The arguments are the command, working directory, extra environment, timeout in
		// milliseconds, logger and a flag; pwd printing "/" and echo printing "hello" show that
		// the directory and environment were applied.
		SubprocessResult r = Subprocess.execute(Arrays.asList("sh", "-c", "pwd; echo $GREETING; echo oops >&2; exit 4"),
				new File("/"), Map.of("GREETING", "hello"), 5000, LoggerFactory.getLogger(SubprocessTest.class), false);
		// Captured output lines end with the platform separator.
		String nl = System.lineSeparator();
		assertEquals("/" + nl + "hello" + nl, r.getStdout());
		assertEquals("oops" + nl, r.getStderr());
		assertEquals(4, r.getExitCode());
		// Exit code 4 marks the result failed, but this form throws nothing.
		assertTrue(r.isFailed());
		assertEquals("hello" + nl, Subprocess.execute(List.of("echo", "hello")).getStdout());
	}

	@Test
	public void failingCommandReportsLastStderrLine() {
		SubprocessException e = assertThrows(SubprocessException.class, () -> Subprocess.execute(
				Arrays.asList("sh", "-c", "echo first >&2; echo last >&2; exit 3")));
		// When there is stderr output, the message takes its last line, "last".
		assertEquals("Subprocess exited with error: last", e.getMessage());
		e = assertThrows(SubprocessException.class, () -> Subprocess.execute(List.of("sh", "-c", "exit 2")));
		// With no stderr output, the message falls back to the exit code.
		assertEquals("Subprocess returned non-zero exit code: 2", e.getMessage());
	}

	@Test
	public void commandThatCannotStartFails() {
		List<String> missing = List.of("/nonexistent/command");
		assertThrows(SubprocessException.class, () -> Subprocess.execute(missing));
		// The long form accepts a null directory, environment and logger, and reports the start
		// failure as exit code -1 with the exception kept.
		SubprocessResult r = Subprocess.execute(missing, null, null, 1000, null, false);
		assertEquals(-1, r.getExitCode());
		assertNotNull(r.getException());
	}

	@Test
	public void processPastItsTimeoutIsKilled() {
		long started = System.currentTimeMillis();
		SubprocessResult r = Subprocess.execute(List.of("sleep", "5"), null, null, 200, null, false);
		assertTrue(r.isFailed());
		// Finishing well under the 5 seconds the sleep would take shows the process was killed
		// after the 200 ms timeout.
		assertTrue(System.currentTimeMillis() - started < 5000);
	}
}
