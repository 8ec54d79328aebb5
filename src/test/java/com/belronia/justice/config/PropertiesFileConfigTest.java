/*
 * Tests PropertiesFileConfig built from classpath resources and from files, where a later source
 * overrides keys set by an earlier one. It also tests union, which returns a combined config and
 * leaves the original as it was.
 */
package com.belronia.justice.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PropertiesFileConfigTest {
	@TempDir
	Path dir;

	@Test
	public void laterResourcesOverrideEarlierKeys() {
		// Resources are found relative to this class; name comes from the later resource, and an
		// unknown key reads as null.
		PropertiesFileConfig config = PropertiesFileConfig.createInstanceFromResources(getClass(),
				List.of("justice/base.properties", "justice/override.properties"));
		assertEquals("override", config.get("name"));
		assertEquals("metric", config.get("units"));
		assertNull(config.get("missing"));
		assertEquals("base", PropertiesFileConfig.createInstanceFromResource(getClass(), "justice/base.properties")
				.get("name"));
	}

	@Test
	public void filesLoadInOrderAndUnionOverridesWithoutChangingTheOriginal() throws IOException {
		// a sets name and size while b sets only name, so after loading in order name is "b" and
		// size keeps a's "1".
		File a = Files.writeString(dir.resolve("a.properties"), "name=a\nsize=1\n").toFile();
		File b = Files.writeString(dir.resolve("b.properties"), "name=b\n").toFile();
		PropertiesFileConfig config = PropertiesFileConfig.createInstanceFromFiles(List.of(a, b));
		assertEquals("b", config.get("name"));
		assertEquals("1", config.get("size"));

		PropertiesFileConfig single = PropertiesFileConfig.createInstanceFromFile(a);
		// union layers b over a into a new config, and single still reads name "a".
		PropertiesFileConfig union = single.union(List.of(b));
		assertEquals("b", union.get("name"));
		assertEquals("1", union.get("size"));
		assertEquals("a", single.get("name"));

		// A missing file fails with a message that names its absolute path.
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> PropertiesFileConfig.createInstanceFromFile(dir.resolve("none").toFile()));
		assertEquals("File: " + dir.resolve("none").toAbsolutePath() + " does not exist or not readable.",
				e.getMessage());
	}
}
