package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class SubprocessTest {
	@Test
	public void failingCommandReportsLastStderrLine() {
		SubprocessException e = assertThrows(SubprocessException.class, () -> Subprocess.execute(
				Arrays.asList("sh", "-c", "echo first >&2; echo last >&2; exit 3")));
		assertEquals("Subprocess exited with error: last", e.getMessage());
	}
}
