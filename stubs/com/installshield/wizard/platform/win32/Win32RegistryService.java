package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stand-in for the installer host's Win32RegistryService: the registry as folders on disk.
 * The root is the system property registry.dir (default "registry"); hive N is the folder N
 * under it, key A\B is the folder N/A/B, and a string value is a file in its key's folder
 * holding exactly its text. A missing value or key throws ServiceException. The boolean
 * arguments are taken and ignored.
 */
public class Win32RegistryService {

	public String getStringValue(int hive, String key, String name, boolean ignored) throws ServiceException {
		try {
			return Files.readString(keyPath(hive, key).resolve(name));
		} catch (IOException e) {
			throw new ServiceException(e.toString());
		}
	}

	public void setStringValue(int hive, String key, String name, boolean ignored, String value) throws ServiceException {
		try {
			Files.writeString(Files.createDirectories(keyPath(hive, key)).resolve(name), value);
		} catch (IOException e) {
			throw new ServiceException(e.toString());
		}
	}

	public void deleteValue(int hive, String key, String name, boolean ignored) throws ServiceException {
		Path value = keyPath(hive, key).resolve(name);
		if (!Files.isRegularFile(value)) {
			throw new ServiceException("no value " + value);
		}
		try {
			Files.delete(value);
		} catch (IOException e) {
			throw new ServiceException(e.toString());
		}
	}

	public void createKey(int hive, String parent, String key) throws ServiceException {
		try {
			Files.createDirectories(keyPath(hive, parent).resolve(key));
		} catch (IOException e) {
			throw new ServiceException(e.toString());
		}
	}

	/**
	 * Removes the key with its values and subkeys.
	 */
	public void deleteKey(int hive, String parent, String key, boolean ignored) throws ServiceException {
		Path folder = keyPath(hive, parent).resolve(key);
		if (!Files.isDirectory(folder)) {
			throw new ServiceException("no key " + folder);
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path p : (Iterable<Path>)paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		} catch (IOException e) {
			throw new ServiceException(e.toString());
		}
	}

	public boolean keyExists(int hive, String key) {
		return Files.isDirectory(keyPath(hive, key));
	}

	public boolean valueExists(int hive, String key, String name) {
		return Files.isRegularFile(keyPath(hive, key).resolve(name));
	}

	private Path keyPath(int hive, String key) {
		return Paths.get(System.getProperty("registry.dir", "registry"), String.valueOf(hive)).resolve(key.replace('\\', '/'));
	}
}
