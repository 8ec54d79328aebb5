/*
 * Loads key/value settings from classpath resources or files into a Properties object, which get
 * then reads. The static builders create instances. union layers more files over an existing
 * instance, so keys from the new files win and missing keys fall back to the earlier set. Load
 * failures surface as RuntimeException.
 */
package com.belronia.justice.config;

import com.google.common.collect.Lists;
import com.belronia.justice.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PropertiesFileConfig implements AppConfig<String, String> {

	private static final Logger log = LoggerFactory.getLogger(PropertiesFileConfig.class);

	private final Properties properties;

	private PropertiesFileConfig(Properties props) {
		this.properties = props;
	}

	@Override
	public String get(String key) {
		return properties.getProperty(key);
	}

	public PropertiesFileConfig union(final Iterable<File> files) {
		// The current properties become defaults of the new set, so lookups fall back to them and
		// loading never writes into this instance.
		Properties tempProperties = new Properties(this.properties);
		// Unlike createInstanceFromFiles, these files are not validated first.
		init(tempProperties, files);
		return new PropertiesFileConfig(tempProperties);
	}

	/*
	 * 
	 * Static builder methods
	 */
	public static PropertiesFileConfig createInstanceFromResource(final Class<?> clazz, final String resourceName) {
		return createInstanceFromResources(clazz, Lists.newArrayList(resourceName));
	}

	public static PropertiesFileConfig createInstanceFromResources(final Class<?> clazz,
			final Iterable<String> resourceNames) {

		Properties properties = new Properties();
		// All resources load into one Properties, so a key in a later resource replaces the same
		// key from an earlier one.
		for (final String resourceName : resourceNames) {
			final InputStream fileStream = clazz.getClassLoader().getResourceAsStream(resourceName);

			try {
				properties.load(fileStream);
			} catch (IOException ex) {
				throw new RuntimeException("Unable to load resource as configuration.", ex);
			} finally {
				try {
					fileStream.close();
				} catch (IOException ex) {
					log.error("Error while trying to close resource input stream for PropertiesFileConfig.", ex);
				}
			}
		}

		return new PropertiesFileConfig(properties);
	}

	public static PropertiesFileConfig createInstanceFromFile(final File file) {
		return createInstanceFromFiles(Lists.newArrayList(file));
	}

	public static PropertiesFileConfig createInstanceFromFiles(final Iterable<File> files) {
		Properties properties = new Properties();
		// Every file is checked before any is read, so one unreadable file fails the call before
		// any loading.
		validateFiles(files);

		init(properties, files);

		return new PropertiesFileConfig(properties);
	}

	private static void init(final Properties properties, final Iterable<File> files) {
		for (File f : files) {
			// Try-with-resources closes each stream even when load throws.
			try (InputStream in = new FileInputStream(f)) {
				properties.load(in);

			} catch (IOException ioe) {
				log.error("Unable to complete the reading of configuration file.", ioe);
				throw new RuntimeException(ioe);
			}
		}
	}

	private static void validateFiles(final Iterable<File> files) {
		for (File f : files) {
			Validator.notNull(f, "File");
			if (!(f.exists() && f.canRead())) {
				throw new RuntimeException("File: " + f.getAbsolutePath() + " does not exist or not readable.");
			}
		}
	}
}
