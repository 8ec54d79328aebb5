/*
 * Zips a folder tree with ZipUtil and unzips it again, and also unzips a hand-built archive that
 * has an explicit directory entry. The tests do not assume where unzip extracts to: they locate
 * the extraction root from the returned paths and delete it afterwards.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipUtilTest {
	@TempDir
	Path tmp;

	@Test
	public void folderWithSubfoldersZipsAndUnzipsToTheSameTree() throws IOException {
		Path src = Files.createDirectories(tmp.resolve("src"));
		write(src.resolve("top.txt"), "top");
		write(Files.createDirectories(src.resolve("a")).resolve("x.txt"), "ax");
		write(Files.createDirectories(src.resolve("b/c")).resolve("x.txt"), "bcx");

		File zip = tmp.resolve("out.zip").toFile();
		ZipUtil.zipUpFolder(src.toFile(), zip);
		// The returned list holds the extracted files, whose location the test works out below.
		List<String> paths = ZipUtil.unzip(zip);

		// Walks up from the first file's folder until it reaches the folder that holds top.txt,
		// the root of the unzipped tree; this works whichever file comes first.
		Path root = Path.of(paths.get(0)).getParent();
		while (!Files.exists(root.resolve("top.txt"))) {
			root = root.getParent();
		}
		TreeSet<String> relative = new TreeSet<>();
		for (String p : paths) {
			// Separators are turned into "/" so the expected set matches on any platform.
			relative.add(root.relativize(Path.of(p)).toString().replace(File.separatorChar, '/'));
		}
		assertEquals(new TreeSet<>(List.of("top.txt", "a/x.txt", "b/c/x.txt")), relative);
		assertEquals("bcx", Files.readString(root.resolve("b/c/x.txt")));
		assertEquals("ax", Files.readString(root.resolve("a/x.txt")));
		// The extracted tree is removed explicitly, since it may lie outside the temporary folder.
		FileUtils.deleteDirectory(root.toFile());
	}

	@Test
	public void directoryEntriesBecomeFolders() throws IOException {
		File zip = tmp.resolve("dirs.zip").toFile();
		// Writes a directory entry "d/" ahead of the file inside it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("d/"));
			out.putNextEntry(new ZipEntry("d/x.txt"));
			out.write("dx".getBytes(StandardCharsets.UTF_8));
		}
		List<String> paths = ZipUtil.unzip(zip);

		// The directory entry gives no path of its own; only the file is listed, placed in a
		// folder named d.
		assertEquals(1, paths.size());
		File x = new File(paths.get(0));
		assertEquals("d", x.getParentFile().getName());
		assertEquals("dx", Files.readString(x.toPath()));
		// Deletes the folder above d, which is the extraction root.
		FileUtils.deleteDirectory(x.getParentFile().getParentFile());
	}

	private static void write(Path file, String text) throws IOException {
		Files.writeString(file, text);
	}
}
