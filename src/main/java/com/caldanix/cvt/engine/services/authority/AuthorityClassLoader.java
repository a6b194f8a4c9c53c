/*
 * Loads classes and resources from authority locations, where each location is either a plain
 * directory or an encrypted archive file. The constructor keeps a location only if its
 * authority.xml parses and every license feature it lists is enabled, and it records each accepted
 * authority. Resource lookups scan the kept locations in order. A directory is read as ordinary
 * files; any other file is decrypted with a key unsealed from the key file and then scanned as a
 * zip stream. findClass tries a cache first, then the system class loader, then these resources,
 * and defines classes from the bytes it finds.
 */
package com.caldanix.cvt.engine.services.authority;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.engine.services.authority.types.AuthorityType;
import com.caldanix.cvt.engine.services.authority.types.LicenseFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.radblue.common.licensemanager.productlines.CvtProductLine_v10;
import uber.prime.types.CharacterSet;
import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.jaxb.JAXBUtil;

class AuthorityClassLoader extends ClassLoader {
	//
	// Constants
	//
	private static final String TRANFORMATION = "AES/CBC/PKCS5Padding";

	//
	// Private Fields
	//
	private final List<AuthorityType> authorities;
	/**
	 * Searched in list order by getResourceAsStream and getTestCaseIds; validateLocations removes
	 * the locations that fail during construction.
	 */
	private final List<File> authorityLocations;
	/**
	 * Holds classes already found or defined, so a repeated findClass returns the same Class
	 * instead of defining it a second time.
	 */
	private final ClassCollection classCollection;
	/**
	 * Serialized sealed object that holds the archive key; getKey reopens and unseals it on every
	 * call.
	 */
	private final URL keyFile;
	private final LicenseInfoSkeleton licenseInfo;
	private final ModernLogger logger;

	//
	// Constructors (minimum)
	//
	AuthorityClassLoader(@SuppressWarnings("TypeMayBeWeakened") final URL keyFile, final Collection<File> locations, final LicenseInfoSkeleton licenseInfo, final ClassLoader parent) {
		super(parent);
		this.keyFile = keyFile;
		// Copies the given locations into a list this loader owns, so that removing rejected
		// locations never changes the caller's collection.
		authorityLocations = CollectionUtil.newArrayList("authorityLocations");
		authorityLocations.addAll(locations);
		this.licenseInfo = licenseInfo;
		classCollection = new ClassCollection();
		logger = LoggerFacade.getInstanceByClassName(AuthorityClassLoader.class, "authority-cl");
		authorities = CollectionUtil.newArrayList("authorities");
		// Must run last, because it needs the logger, the license info, the authorities list and
		// the key file to be set already.
		validateLocations();
	}

	//
	// Public Methods
	//
	public List<AuthorityType> getAuthorities() {
		// Returns the live list that validateAuthority filled during construction.
		return authorities;
	}

	@Override
	public InputStream getResourceAsStream(final String name) {
		infof("Find Resource As Stream %s", name);

		// The first location that has the resource wins, so the order of locations decides which
		// copy is used.
		for (File location : authorityLocations) {
			debugf("Checking %s for resource.", location.getName());
			UberOptional<InputStream> stream = UberOptional.empty();
			if (location.isDirectory()) {
				stream = getResourceAsStreamFromDirectory(location, name);
			} else {
				stream = getResourceAsStreamFromEncryptedFile(location, name);
			}
			if (stream.isPresent()) {
				return stream.get();
			}
		}
		// Used only when no location has the resource; it delegates to the parent and can return
		// null.
		return super.getResourceAsStream(name);
	}

	@Override
	public String toString() {
		return "AuthorityClassLoader [" + CollectionUtil.toString(authorityLocations) + "] + " + licenseInfo.toDisplayable();
	}

	@Override
	protected Class<?> findClass(final String name) throws ClassNotFoundException {
		// defineClass fails for a name this loader has already defined, so cached classes must be
		// returned first.
		UberOptional<Class<?>> cache = classCollection.get(name);
		if(cache.isPresent()) {
			return cache.get();
		}

		// Try the system class loader first
		Class<?> clazz = null;
		
		try {
			// Looks in the system class loader, not the parent; a class found there is cached and
			// never read from an authority location.
			clazz = super.findSystemClass(name);
			classCollection.add(clazz);
			return clazz;
		} catch (ClassNotFoundException e) {
			// We will try something else ...
		}

		// Fall back to the authority locations
		String resourceName = name.replace('.', '/') + ".class";
		// Example: the name com.a.B becomes the resource com/a/B.class, which is looked up through
		// the locations and then the parent.
		InputStream input = getResourceAsStream(resourceName);
		
		
		if (input == null) {
			throw new ClassNotFoundException("Failed to find resource " + resourceName + " on classpath");
		}
			
		// Reads the whole resource into memory so defineClass can take the complete class file
		// bytes.
		byte b[] = StreamUtil.readStreamAsBytes(input);
		clazz = defineClass(name, b, 0, b.length);
		classCollection.add(clazz);

		return clazz;
	}

	//
	// Package Methods
	//
	InputStream decrypt(final File inputFile, final SecretKey key) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(TRANFORMATION);
			// The IV length comes from the cipher block size, so it matches whatever block cipher
			// TRANFORMATION names.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
			// Decryption happens lazily as the stream is read; the caller must close it, which
			// also closes the file stream.
			return new CipherInputStream(new FileInputStream(inputFile), cipher);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Only a regular file at the relative path matches; a missing path or a directory gives empty,
	 * and the lookup goes on to the next location.
	 */
	UberOptional<InputStream> getResourceAsStreamFromDirectory(final File location, final String name) {
		try {
			File resourceFile = new File(location, name);
			if (resourceFile.isFile()) {
				return UberOptional.of(new FileInputStream(resourceFile));
			}
		} catch (IOException e) {
			errorf(e, "Error trying to find resource %s as stream from directory.", name);
		}
		return UberOptional.empty();
	}

	/**
	 * Unseals the key and decrypts the archive from its start on every call, then reads entries in
	 * sequence until one name equals the requested name exactly. The entry is copied into memory
	 * so the zip stream can be closed before returning. Key, decryption or zip errors are logged
	 * and give empty.
	 */
	UberOptional<InputStream> getResourceAsStreamFromEncryptedFile(final File location, final String name) {
		try {
			SecretKey key = getKey();
			try (ZipInputStream zip = new ZipInputStream(decrypt(location, key))) {
				ZipEntry entry = null;

				while ((entry = zip.getNextEntry()) != null) {
					debugf("Checking %s zip entry.", entry.getName());
					if (entry.getName().equals(name)) {
						infof("Found zip entry for %s size = %s.", name, entry.getSize());
						try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
							StreamUtil.copy(zip, outputStream);
							return UberOptional.of(new ByteArrayInputStream(outputStream.toByteArray()));
						}
					}
				}
			}
		} catch (IOException | StreamUtil.StreamUtilException e) {
			errorf(e, "Error trying to find resource %s as stream from encypted file.", name);
		}
		return UberOptional.empty();
	}

	Collection<TestCaseId> getTestCaseIds() {
		// A set, so each id is kept once even when several locations contain it.
		Set<TestCaseId> testCaseIds = CollectionUtil.newSet("testCaseIds", TestCaseId.class);
		for (File location : authorityLocations) {
			if (location.isDirectory()) {
				testCaseIds.addAll(getTestCasesIdsFromDirectory(location));
			} else {
				testCaseIds.addAll(getTestCasesIdsFromEncryptedFile(location));
			}
		}
		return testCaseIds;
	}

	//
	// Private Functions
	//
	private void debugf(final String format, final Object... arguments) {
		logger.debugf(format, arguments);
	}

	private void errorf(final Throwable t, final String format, final Object... arguments) {
		logger.errorf(t, format, arguments);
	}

	/**
	 * Takes the product line secret as bytes and uses 32 of them, starting at offset 8, as an AES
	 * key to unseal the object read from keyFile; the unsealed object is the archive key. The
	 * secret's byte form needs at least 40 bytes, otherwise the SecretKeySpec error is wrapped as
	 * an IOException by the last catch.
	 */
	private SecretKey getKey() throws IOException {
		try (ObjectInputStream input = new ObjectInputStream(keyFile.openStream())) {
			byte[] buffer = CvtProductLine_v10.getInstance().getSecret().getBytes();
			Key soKey = new SecretKeySpec(buffer, 8, 32, "AES");
			SealedObject so = (SealedObject) input.readObject();
			return ((SecretKey) so.getObject(soKey));
		} catch (InvalidKeyException ke) {
			// InvalidKeyException is mapped to its own message; every other failure is wrapped
			// unchanged.
			throw new IOException("Is the Unlimited JCE installed on this computer?");
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private List<TestCaseId> getTestCasesIdsFromDirectory(final File directory) {
		List<TestCaseId> testCaseIds = CollectionUtil.newArrayList("testCaseIds");
		try {
			debugf("Checking %s for test cases.", directory.getName());

			FileUtil.traverse(directory, (File file) -> {
				// Matches any file whose absolute path contains test-cases and whose name ends in
				// .tcd, and takes the first 12 characters of the name as the id.
				if (file.getAbsolutePath().contains("test-cases") && file.getName().endsWith(".tcd")) {
					testCaseIds.add(TestCaseId.newInstance(file.getName().substring(0, 12)));
				}
			});
		} catch (Exception e) {
			// An error ends the scan; ids found before it are still returned.
			errorf(e, "Error trying to find TCD files in directory %s.", directory);
		}
		return testCaseIds;
	}

	private List<TestCaseId> getTestCasesIdsFromEncryptedFile(final File encryptedFile) {
		List<TestCaseId> testCaseIds = CollectionUtil.newArrayList("testCaseIds");
		try {
			SecretKey key = getKey();

			debugf("Checking %s for test cases.", encryptedFile.getName());
			try (ZipInputStream zip = new ZipInputStream(decrypt(encryptedFile, key))) {
				ZipEntry entry = null;

				while ((entry = zip.getNextEntry()) != null) {
					debugf("Checking %s zip entry.", entry.getName());
					if (entry.getName().startsWith("test-cases") && entry.getName().endsWith(".tcd")) {
						// Keeps only the part after the last slash; a name with no slash is kept
						// whole, because lastIndexOf returns -1.
						String entryName = entry.getName().substring(entry.getName().lastIndexOf("/") + 1);
						// Only names of exactly 16 characters count, i.e. a 12-character id plus
						// .tcd; any other name is skipped.
						if (entryName.length() == 16) {
							TestCaseId id = TestCaseId.newInstance(entryName.substring(0, 12));
							testCaseIds.add(id);
						}
					}
				}
			}
		} catch (IOException e) {
			// Key or archive errors are logged, and the ids collected so far are returned.
			errorf(e, "Error trying to find TCD files.");
		}
		return testCaseIds;
	}

	private void infof(final String format, final Object... arguments) {
		logger.infof(format, arguments);
	}

	/**
	 * Returns false for a null stream or for any feature the license does not enable; only an
	 * authority that passes is added to authorities. Parse errors propagate, and validateLocations
	 * then removes the location.
	 */
	private boolean validateAuthority(final InputStream inputStream) throws IOException, JAXBUtil.JAXBUtilsUnmarshallException {
		if (inputStream == null) {
			return false;
		}
		XmlContent content = new XmlContent(inputStream, CharacterSet.UTF8);
		AuthorityType authority = JAXBUtil.unmarshallDirect(AuthorityType.class, content);

		for (LicenseFeature feature : authority.getLicenseFeatures()) {
			if (!licenseInfo.isFeatureEnabled(feature.getValue())) {
				return false;
			}
		}

		authorities.add(authority);
		return true;
	}

	private void validateLocations() {
		// Iterates over a copy, because the loop removes entries from authorityLocations.
		Collection<File> suspectLocations = CollectionUtil.newArrayList("suspectLocations");
		suspectLocations.addAll(authorityLocations);
		for (File location : suspectLocations) {	
			// Starts as true, so a directory without authority.xml, a path that is neither a
			// directory nor a file, or any exception removes the location.
			boolean remove = true;
			try {
				if (location.isDirectory()) {
					File authorityFile = new File(location, "authority.xml");
					if (authorityFile.isFile()) {
						try (FileInputStream inputStream = new FileInputStream(authorityFile)) {
							remove = !validateAuthority(inputStream);
						}
					}
				} else if (location.isFile()) {
					// For a file location, authority.xml is looked up through getResourceAsStream,
					// which searches the locations still listed, in order, and then the parent.
					try (InputStream inputStream = getResourceAsStream("authority.xml")) {
						remove = !validateAuthority(inputStream);
					}
				}
				debugf("Should location be removed? %s", remove);
			} catch (Exception e) {
				infof("Error validating %s. Remove location.", location);
			}
			
			if(remove) {
				infof("Removing invalid authority location %s.", location);
				authorityLocations.remove(location);
			}
		}
	}

	//
	// Private Inner Classes
	//

	private static class ClassCollection {
		/**
		 * Keyed by the class's canonical name, and looked up by the name passed to findClass.
		 */
		Map<String, Class<?>> map = CollectionUtil.newMap("map", String.class);

		ClassCollection() {
		}

		void add(final Class<?> clazz) {
			map.put(clazz.getCanonicalName(), clazz);
		}

		UberOptional<Class<?>> get(final String name) {
			Class<?> clazz = map.get(name);
			return UberOptional.ofNullable(clazz);
		}
	}
}
