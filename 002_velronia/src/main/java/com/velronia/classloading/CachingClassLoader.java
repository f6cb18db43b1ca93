/*
 * Loads classes by checking a per-loader cache first, then the system class loader, and last the
 * bytes that a subclass returns from fetchClassBytes, which it defines, optionally resolves and
 * caches. The one-argument loadClass always delegates with resolving on. The two-argument
 * loadClass is synchronized, so the cache lookup, the define and the cache insert for one name
 * cannot interleave with another load. Subclasses can use toResourcePath to turn a dotted class
 * name into an entry path.
 */
package com.velronia.classloading;

import java.util.Hashtable;

import unnamed.StringDecoder;

public abstract class CachingClassLoader
    extends ClassLoader
{

    private Hashtable<String,Class<?>> classCache = new Hashtable<String,Class<?>>();
    protected boolean debug = false;
    /**
     * Left at char 0, toResourcePath uses '/' instead.
     */
    private char packageSeparator;

    protected static void log(String msg)
    {
        System.out.println(msg);
    }

    public CachingClassLoader()
    {
    }

    /**
     * Returns null when the class is not available, which makes loadClass throw
     * ClassNotFoundException.
     */
    protected abstract byte[] fetchClassBytes(String resourceName);

    protected void debugLog(String msg)
    {
        if (debug)
            log(msg);
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException
    {
        return loadClass(className, true);
    }

    protected String toResourcePath(String resourceName)
    {
        // For example, "a.b.C" becomes "a/b/C" followed by the decoded suffix.
        if (packageSeparator == (char)0)
        {
            return resourceName.replace('.','/') + StringDecoder.decode("");
        } else
        {
            return resourceName.replace('.', packageSeparator) + StringDecoder.decode("");
        }

    }

    public CachingClassLoader(ClassLoader parent)
    {
        super(parent);
    }

    public void setPackageSeparator(char packageSeparator)
    {
        this.packageSeparator = packageSeparator;
    }

    @Override
    public synchronized Class<?> loadClass(String className, boolean resolveIt)
            throws ClassNotFoundException
    {
        Class<?> result;
        byte[] classBytes;

        debugLog(StringDecoder.decode("") + className + StringDecoder.decode("")
                + resolveIt + StringDecoder.decode(""));

        // check the cache.
        result = (Class<?>) classCache.get(className);
        if (result != null)
        {
            debugLog(StringDecoder.decode(""));
            return result;
        }

        try
        {
            // System classes win over subclass bytes and are not stored in classCache.
            result = super.findSystemClass(className);
            debugLog(StringDecoder.decode(""));
            return result;
        } catch (ClassNotFoundException e)
        {
            debugLog(StringDecoder.decode(""));

            // try to load it from a subclass-specific location
            classBytes = fetchClassBytes(className);
            if (classBytes == null)
            {
                throw new ClassNotFoundException();
            }

            // define it in the classloader
            result = defineClass(className, classBytes, 0,
                    (int) classBytes.length);

            if (result == null)
            {
                throw new ClassFormatError();
            }

            if (resolveIt)
            {
                resolveClass((Class<?>) result);
            }

            // Only classes defined here are cached, so a later call for the same name returns the
            // same Class instead of defining it a second time.
            classCache.put(className, result);

            debugLog(StringDecoder.decode(""));
            return result;
        }
    }
}
