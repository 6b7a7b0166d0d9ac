/*
 * Loads classes from the class bytes found as system resources and defines them in this loader
 * instead of delegating, caching each class by name. Defining them here makes a class's static
 * initializer run under this loader, which LibraryLoader uses to tie the native library to a
 * loader it can drop.
 */
package com.soldelio.shell;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CustomClassLoader extends ClassLoader {
    private Map<String, Class<?>> classes;

    public CustomClassLoader() {
        this.classes = new HashMap<>();
    }

    @Override
    public String toString() {
        return CustomClassLoader.class.getName();
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // The cache stops a second defineClass for the same name, which the JVM rejects with a
        // LinkageError.
        if (classes.containsKey(name)) {
            return classes.get(name);
        } else {
            byte[] classData;

            try {
                classData = loadClassData(name);
            } catch (IOException e) {
                throw new ClassNotFoundException("Class [" + name + "] could not be found", e);
            }

            // defineClass makes this loader the defining loader, so the class is separate from any
            // copy loaded by the application loader.
            Class<?> clazz = defineClass(name, classData, 0, classData.length);
            resolveClass(clazz);
            classes.put(name, clazz);
            return clazz;
        }
    }

    /**
     * Maps the binary name to a resource path, for example "com.soldelio.shell.LibraryHolder" to
     * "com/soldelio/shell/LibraryHolder.class", and copies it one byte at a time.
     */
    private byte[] loadClassData(String className) throws IOException {
        BufferedInputStream stream = new BufferedInputStream(ClassLoader.getSystemResourceAsStream(
                className.replace(".", "/") + ".class"));
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        int nextValue;

        while ((nextValue = stream.read()) != -1) {
            byteStream.write(nextValue);
        }

        stream.close();
        final byte[] data = byteStream.toByteArray();
        byteStream.close();
        return data;
    }
}
