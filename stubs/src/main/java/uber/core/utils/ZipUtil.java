// Stand-in for the maker's utility library (uber.*): zip archives of folders, with a jar-style manifest.
package uber.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import uber.prime.exceptions.UberException;
import uber.prime.types.UberStringBuilder;

public final class ZipUtil {
	private ZipUtil() {
	}

	public static class ZipUtilException extends UberException {
		private static final long serialVersionUID = 1L;

		public ZipUtilException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	/** Main attributes of a jar-style manifest (META-INF/MANIFEST.MF). */
	public static final class UberManifest {
		private final Manifest manifest;

		public UberManifest() {
			this(new Manifest());
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		}

		UberManifest(final Manifest manifest) {
			this.manifest = manifest;
		}

		public void add(final String name, final String value) {
			manifest.getMainAttributes().putValue(name, value == null ? "" : value);
		}

		public void add(final String name, final UberStringBuilder value) {
			add(name, value.toString());
		}

		/** Calendars are written as XML date-times, other values as their text. */
		public void add(final String name, final Object value) {
			add(name, value instanceof java.util.Calendar ? uber.prime.utils.DateUtil.formatXML((java.util.Calendar) value) : String.valueOf(value));
		}

		public String getValue(final String name, final String defaultValue) {
			final String value = manifest.getMainAttributes().getValue(name);
			return value == null ? defaultValue : value;
		}

		public Map<String, String> toMap() {
			final Map<String, String> map = new LinkedHashMap<>();
			manifest.getMainAttributes().forEach((k, v) -> map.put(k.toString(), String.valueOf(v)));
			return map;
		}

		public void write(final OutputStream os) throws ZipUtilException {
			try {
				manifest.write(os);
			} catch (final IOException e) {
				throw new ZipUtilException(e, "Unable to write the manifest: %s", e.getMessage());
			}
		}

		@Override
		public String toString() {
			return toMap().toString();
		}
	}

	/** Zips every file below dir, named relative to dir. */
	public static void createZip(final String zipFileName, final String dir) throws ZipUtilException {
		write(zipFileName, Collections.singletonList(dir), false);
	}

	/** Zips every file below each folder, named relative to the folder's parent. */
	public static void createZip(final String zipFileName, final Collection<String> dirs) throws ZipUtilException {
		write(zipFileName, dirs, true);
	}

	private static void write(final String zipFileName, final Collection<String> dirs, final boolean keepDirName) throws ZipUtilException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName))) {
			for (final String dir : dirs) {
				final Path root = new File(dir).toPath().toAbsolutePath();
				final Path base = keepDirName && root.getParent() != null ? root.getParent() : root;
				final List<Path> files;
				try (Stream<Path> walk = Files.walk(root)) {
					files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				}
				for (final Path file : files) {
					if (file.toAbsolutePath().equals(new File(zipFileName).toPath().toAbsolutePath())) {
						continue;
					}
					zos.putNextEntry(new ZipEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
					Files.copy(file, zos);
					zos.closeEntry();
				}
			}
		} catch (final IOException e) {
			throw new ZipUtilException(e, "Unable to create %s: %s", zipFileName, e.getMessage());
		}
	}

	/** The manifest inside the zip (META-INF/MANIFEST.MF). */
	public static UberManifest getManifest(final String zipFileName) throws ZipUtilException {
		try (ZipFile zip = new ZipFile(zipFileName)) {
			final ZipEntry entry = zip.getEntry(JarFile.MANIFEST_NAME);
			if (entry == null) {
				throw new ZipUtilException(null, "%s has no manifest", zipFileName);
			}
			try (InputStream is = zip.getInputStream(entry)) {
				return new UberManifest(new Manifest(is));
			}
		} catch (final IOException e) {
			throw new ZipUtilException(e, "Unable to read %s: %s", zipFileName, e.getMessage());
		}
	}

	/** The content of one entry, read into memory. */
	public static InputStream openFile(final File zipFile, final String entryName) throws ZipUtilException {
		try (ZipFile zip = new ZipFile(zipFile)) {
			final ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new ZipUtilException(null, "%s has no entry %s", zipFile, entryName);
			}
			try (InputStream is = zip.getInputStream(entry)) {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				is.transferTo(out);
				return new ByteArrayInputStream(out.toByteArray());
			}
		} catch (final IOException e) {
			throw new ZipUtilException(e, "Unable to read %s: %s", zipFile, e.getMessage());
		}
	}
}
