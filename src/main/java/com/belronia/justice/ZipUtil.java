package com.belronia.justice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {

	private static final Logger log = LoggerFactory.getLogger(ZipUtil.class);
	private static final String PATH_SEPARATOR = "/";

	private ZipUtil() {
		super();
	}

	/**
	 * Get a path by appending a unique file name to the system's temp directory.
	 * 
	 * @return {@link File} Zip file to store data.
	 */
	private static File getTempZipFile() {
		// Name is random but the file is not created here; the zip step creates it on first write.
		File sysTempDir = new File(System.getProperty("java.io.tmpdir"));
		String fileName = UUID.randomUUID().toString() + ".zip";
		return new File(sysTempDir, fileName);
	}

	/**
	 * Create a temporary folder in the system's temp directory.
	 * 
	 * @return {@link File} Temp folder to store extracted data from zip.
	 */
	private static File getTempFolder() {
		File sysTempDir = new File(System.getProperty("java.io.tmpdir"));
		String dirName = UUID.randomUUID().toString();
		File tempDir = new File(sysTempDir, dirName);
		log.debug("Creating new temporary directory {}", tempDir);
		// The result of mkdir is ignored, so a failed create surfaces later when entries are
		// written.
		tempDir.mkdir();
		return tempDir;
	}

	/**
	 * Unzip a zip file to a temporary folder on the system drive.
	 * 
	 * @param zipFile {@link File}
	 * @return Paths of the extracted files.
	 */
	public static List<String> unzip(File zipFile) {
		List<String> filePaths = new ArrayList<String>();
		File folder = getTempFolder();

		InputStream in = null;
		OutputStream out = null;
		ZipFile zip = null;
		try {

			zip = new ZipFile(zipFile);

			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements()) {
				try {
					ZipEntry entry = e.nextElement();
					log.debug("Extracting {}", entry);
					File file = new File(folder, entry.getName());
					// Reject entries that would resolve outside the extraction folder
					if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
						throw new IOException("Zip entry outside target folder: " + entry.getName());
					}
					File fileDir = entry.isDirectory() ? file : file.getParentFile();
					// Entries may list a file before its directory, so parents are created on
					// demand rather than relying on directory entries.
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					if (entry.isDirectory()) {
						continue;
					}

					in = zip.getInputStream(entry);
					out = new FileOutputStream(file);

					IOUtils.copy(in, out);

					filePaths.add(file.getPath());
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
			}
		} catch (Exception ex) {
			throw new ZipException("Error occurred while unzipping file", ex);
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException ex) {
				// We did the best we could to close
			}
		}

		return filePaths;
	}

	/**
	 * Zip up a whole folder and return a temporary {@link File} of the data.
	 */
	public static File zipUpFolder(File folder) {
		File destZipFile = getTempZipFile();
		zipUpFolder(folder, destZipFile);
		return destZipFile;
	}

	/**
	 * Zip up a whole folder and save it to the specified path.
	 */
	public static void zipUpFolder(final File folder, final File destZipFile) {
		ZipOutputStream zip = null;
		FileOutputStream fos = null;
		// Lets cleanup swallow close errors while an earlier exception is already propagating, so
		// the original cause is not masked.
		boolean isFailing = false;

		try {
			log.info("Creating zip file for {} at {}", folder, destZipFile);

			fos = new FileOutputStream(destZipFile);
			zip = new ZipOutputStream(fos);

			// An empty prefix puts top-level children at the archive root without the folder's own
			// name.
			addFolderToZip("", folder, zip);

		} catch (Exception e) {
			isFailing = true;
			throw new ZipException("Unable to zip up folder: " + folder.getPath(), e);
		} finally {
			if (zip != null) {
				try {
					// Closing the zip stream writes the central directory; without it the archive
					// is unreadable.
					zip.flush();
					zip.close();
				} catch (IOException e) {
					if (!isFailing) {
						throw new ZipException("Failure while finalizing zip file", e);
					}
				}
			}
			// Closing fos after zip is harmless since closing the zip already closed it; this
			// covers the case where the zip stream was never built.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (!isFailing) {
						throw new ZipException("Failure while finalizing zip file", e);
					}
				}
			}
		}
	}

	/**
	 * Directories recurse with their own name appended to the path prefix, so nested folders keep
	 * their segment in the entry path.
	 */
	public static void addFileToZip(String path, File file, ZipOutputStream zip) throws IOException {
		if (file.isDirectory()) {
			addFolderToZip(path.isEmpty() ? file.getName() : path + PATH_SEPARATOR + file.getName(), file, zip);
		} else {
			String filePath = file.getName();
			if (!path.isEmpty()) {
				filePath = path + PATH_SEPARATOR + filePath;
			}
			log.debug("Adding file to zip with path {}", filePath);

			ZipEntry entry = new ZipEntry(filePath);
			zip.putNextEntry(entry);

			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				IOUtils.copy(in, zip);
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
	}

	public static void addFolderToZip(String path, File folder, ZipOutputStream zip) throws IOException {
		// listFiles returns null for a non-directory or an I/O error, which throws here.
		for (File file : folder.listFiles()) {
			addFileToZip(path, file, zip);
		}
	}

}
