/*
 * Finds, once per context class loader, every class annotated with RemoteCall on that loader's
 * classpath and keeps the result in a static map for later calls. The .pom URL type is registered
 * before scanning so that Reflections opens such entries as empty directories.
 */
package com.galnovex.cloud.scan;

import com.galnovex.cloud.middleware.rpc.RemoteCall;
import com.galnovex.cloud.utils.PomIgnoreUrlType;

import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.vfs.Vfs;

public class RemoteCallFinder {

	/**
	 * Keyed by context class loader. Each value is put once, under the lock, and is only read
	 * after that.
	 */
	private static final Map<ClassLoader, Set<Class<?>>> RC_CLASSES = new ConcurrentHashMap<>();

	private static volatile Object lock = new Object();

	public static Set<Class<?>> getAllRemoteCallClass() {
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Vfs.addDefaultURLTypes(new PomIgnoreUrlType());
		if (!RC_CLASSES.containsKey(loader)) {
			synchronized (lock) {
				// The second check inside the lock means two threads that both miss the same
				// loader scan it only once. The single lock also makes scans for different loaders
				// wait on each other.
				if (!RC_CLASSES.containsKey(loader)) {
					// A JDK 9+ application class loader is no URLClassLoader and gives no URLs; the
					// java.class.path entries are scanned then.
					Collection<URL> urls = ClasspathHelper.forClassLoader(loader);
					if (urls.isEmpty()) {
						urls = ClasspathHelper.forJavaClassPath();
					}
					Reflections reflections = new Reflections(new ConfigurationBuilder().setUrls(urls).addClassLoader(loader)
							.setScanners(new TypeAnnotationsScanner(), new SubTypesScanner()));
					Set<Class<?>> javaClasses = reflections.getTypesAnnotatedWith(RemoteCall.class);
					RC_CLASSES.put(loader, javaClasses);
				}
			}
		}
		return RC_CLASSES.get(loader);
	}
}
