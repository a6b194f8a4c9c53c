// Stand-in for the maker's utility library (uber.*): file and directory helpers.
package uber.prime.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;

public final class FileUtil {
	private FileUtil() {
	}

	public static class FileUtilException extends UberException {
		private static final long serialVersionUID = 1L;

		public FileUtilException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	/** Called for every file found by traverse. */
	@FunctionalInterface
	public interface TraverseCallback {
		void execute(File file) throws Exception;
	}

	public static boolean exists(final String fileName) {
		return fileName != null && new File(fileName).exists();
	}

	public static boolean exists(final File file) {
		return file != null && file.exists();
	}

	/** Deletes a file or an empty directory; true when it is gone. */
	public static boolean delete(final String fileName) {
		return delete(new File(fileName));
	}

	public static boolean delete(final File file) {
		return !file.exists() || file.delete();
	}

	/** Deletes a directory and everything below it. */
	public static boolean deleteTree(final String dirName) {
		return deleteTree(new File(dirName));
	}

	public static boolean deleteTree(final File dir) {
		if (!dir.exists()) {
			return true;
		}
		try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (final IOException e) {
			return false;
		}
		return !dir.exists();
	}

	/** Creates the directory and its parents; a failure is thrown unchecked. */
	public static void mkdir(final String dirName) {
		mkdir(new File(dirName));
	}

	/** Creates the directory and its parents; a failure is thrown unchecked. */
	public static void mkdir(final File dir) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new UncheckedIOException(new IOException("Unable to create directory " + dir));
		}
	}

	/** A new directory in the system's temporary directory; a failure is thrown unchecked. */
	public static File createTmpDirectory(final String prefix) {
		try {
			return Files.createTempDirectory(prefix).toFile();
		} catch (final IOException e) {
			throw new UncheckedIOException("Unable to create a temporary directory: " + e.getMessage(), e);
		}
	}

	/** The JVM's temporary directory as an absolute path. */
	public static String getRealTempDir() {
		return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
	}

	public static String read(final String fileName) throws FileUtilException {
		return read(new File(fileName));
	}

	/** The whole file as UTF-8 text. */
	public static String read(final File file) throws FileUtilException {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new FileUtilException(e, "Unable to read %s: %s", file, e.getMessage());
		}
	}

	public static void writeToDisk(final String fileName, final XmlContent content) throws FileUtilException {
		writeToDisk(new File(fileName), content);
	}

	public static void writeToDisk(final File file, final XmlContent content) throws FileUtilException {
		writeToDisk(file, content.getContent());
	}

	public static void writeToDisk(final String fileName, final String content) throws FileUtilException {
		writeToDisk(new File(fileName), content);
	}

	/** Writes UTF-8 text, creating the parent directories. */
	public static void writeToDisk(final File file, final String content) throws FileUtilException {
		try {
			final File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (final IOException e) {
			throw new FileUtilException(e, "Unable to write %s: %s", file, e.getMessage());
		}
	}

	/** Copies a file over any existing target; a failure is thrown unchecked. */
	public static void copy(final String from, final String to) {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			throw new UncheckedIOException("Unable to copy " + from + " to " + to + ": " + e.getMessage(), e);
		}
	}

	public static void traverse(final File dir, final TraverseCallback callback) throws FileUtilException {
		traverse(dir, callback, "");
	}

	/** Calls back for every file below dir (depth first, sorted) whose name ends with suffix. */
	public static void traverse(final File dir, final TraverseCallback callback, final String suffix) throws FileUtilException {
		final File[] children = dir.listFiles();
		if (children == null) {
			throw new FileUtilException(null, "%s is not a readable directory", dir);
		}
		java.util.Arrays.sort(children);
		for (final File child : children) {
			if (child.isDirectory()) {
				traverse(child, callback, suffix);
			} else if (suffix == null || child.getName().endsWith(suffix)) {
				try {
					callback.execute(child);
				} catch (final Exception e) {
					throw new FileUtilException(e, "Failed on %s: %s", child, e.getMessage());
				}
			}
		}
	}

	/** Closes quietly. */
	public static void close(final Closeable closeable) {
		StreamUtil.close(closeable);
	}
}
