package net.elvilin.url2sql.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 如果你需要读取嵌入在jar文件中的resource信息
 * <p/>
 * 那么，你可以使用JarUtils来获取这部分的信息
 * <p/>
 * 例如如下内容：
 * <pre>
 *      <p>1、获取指定类的jar文件路径</p>
 *      <p>2、获取指定类的jar文件名</p>
 *      <p>3、获取jar中指定位置的文件资源</p>
 * </pre>
 */
public class JarUtils {

    /**
     * 获取指定的类，所对应的jar文件路径
     *
     * @param clazz 要查找的类
     * @return 如果类不在jar包中，则返回NULL
     */
    public static String getJarPath(Class<?> clazz) {
        // A class name like a.b.C becomes "/a/b/C.class". The leading slash makes getResource
        // search from the classpath root rather than from this class's package.
        String name = clazz.getName().replace('.', '/');
        String classPath = "/" + name + ".class";
        URL url = JarUtils.class.getResource(classPath);
        // Only a class loaded from an archive has a "jar:" URL that carries the archive path.
        // Classes from directories or other sources stop here.
        if (!"jar".equalsIgnoreCase(url.getProtocol())) {
            // 非jar包中的类
            return null;
        }
        // For a jar URL this is "file:/x/app.jar!/a/b/C.class". With classPath "/a/b/C.class" (12
        // chars), cutting 12 + 1 for "!" leaves "file:/x/app.jar".
        String path = url.getFile();
        // 去掉末尾的 "!" 以及类文件路径
        return path.substring(0, path.length() - classPath.length() - 1);
    }

    /**
     * 获取指定类，所对应的jar包名称
     *
     * @param clazz 要查找的类
     */
    public static String getJarName(Class<?> clazz) {
        String jarPath = getJarPath(clazz);
        // Keeps only the last path segment, e.g. "app.jar" from "file:/x/app.jar".
        return jarPath == null ? null : new File(jarPath).getName();
    }

    /**
     * 获取指定类，所在的jar包中，对应的资源对应的URL
     * 没有找到会返回NULL
     * <p/>
     * 在一个classloader中，<strong>可能会存在同名的资源</strong>
     * 因此只返回路径位于该类所在jar包中的资源。
     * 如果该类不在jar包中，则从classpath中查找。
     *
     * @param clazz        要查找的类
     * @param resourcePath 要查找的资源路径，/a/b/c.txt、/root.txt
     * @return 如果没有找到指定的资源，则会返回NULL
     */
    public static URL getResourceFromJar(Class<?> clazz, String resourcePath) {
        String jarPath = getJarPath(clazz);
        if (jarPath == null) {
            return getResourceFromClassPath(resourcePath);
        }

        // ClassLoader.getResources expects a path without a leading slash, unlike
        // Class.getResource.
        if (resourcePath.startsWith("/")) {
            // 去掉开头字符，精确匹配指定路径
            resourcePath = resourcePath.substring(1);
        }

        try {
            // 获取类加载器所对应的资源
            Enumeration<URL> datas = clazz.getClassLoader().getResources(resourcePath);
            while (datas.hasMoreElements()) {
                URL url = datas.nextElement();
                String filePath = url.getFile();
                // Several archives may hold the same path. Only a URL whose file part starts with
                // this class's archive path is accepted, and the first such URL wins.
                if (filePath.startsWith(jarPath)) {
                    return url;
                }
            }
        } catch (IOException ex) {
            // nothing to do
        }

        return null;
    }

    /**
     * 获取指定类，所在的jar包中，对应的资源对应的流
     *
     * @param clazz        要查找的类
     * @param resourcePath 要查找的资源路径，/a/b/c.txt、/root.txt
     * @return 如果没有找到指定的资源或打开失败，则会返回NULL
     * @see #getResourceFromJar(Class, String)
     * @see #getResourceAsStreamFromClassPath(String)
     */
    public static InputStream getResourceAsStreamFromJar(Class<?> clazz, String resourcePath) {
        URL url = getResourceFromJar(clazz, resourcePath);
        try {
            // The caller owns the returned stream and must close it.
            return url != null ? url.openStream() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 从classpath中获取资源信息
     *
     * @param resourcePath 要加载的path信息
     * @return null如果没有找到
     */
    public static URL getResourceFromClassPath(String resourcePath) {
        // Without the slash, Class.getResource would resolve the path relative to this class's
        // package instead of the classpath root.
        if (!resourcePath.startsWith("/")) {
            resourcePath = "/" + resourcePath;
        }
        return JarUtils.class.getResource(resourcePath);
    }

    /**
     * 从classpath中获取资源信息
     *
     * @param resourcePath 要加载的path信息
     * @return null如果没有找到或发生异常
     * @see #getResourceFromClassPath(String)
     */
    public static InputStream getResourceAsStreamFromClassPath(String resourcePath) {
        URL url = getResourceFromClassPath(resourcePath);
        try {
            return url != null ? url.openStream() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 加载属性文件
     */
    public static Properties loadProperties(InputStream is) {
        if (is == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            try {
                // The stream is closed even if loading fails. Read errors are swallowed, so a
                // partly filled or empty Properties can come back. Null is returned only for a
                // null stream.
                properties.load(is);
            } finally {
                is.close();
            }
        } catch (IOException ignore) {
        }
        return properties;
    }

    public static String readAllText(InputStream in) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String oneLine;
            while ((oneLine = reader.readLine()) != null) {
                // Every line, including the last, ends with "\r\n" whatever its original
                // terminator was. Bytes are decoded with the platform default charset.
                sb.append(oneLine).append("\r\n");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * 通过流的方式，读取文本
     *
     * @param charset 字符集
     * @param in      要加载的输入流
     */
    public static String readInputStream(Charset charset, InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            // The whole stream is buffered in memory and is left open here.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        buffer = out.toByteArray();

        return new String(buffer, charset);
    }

    /**
     * 从类所在的jar包读取文件文本信息
     * 找不到抛异常
     *
     * @param charset      字符集
     * @param clazz        要查找的类
     * @param resourcePath 配置文件的资源路径
     */
    public static String readResourceFromJar(Charset charset, Class<?> clazz, String resourcePath) {
        // A missing resource passes a null stream, so the read fails with NullPointerException.
        // This is the "throws if not found" behaviour. The stream is closed after reading.
        try (InputStream in = getResourceAsStreamFromJar(clazz, resourcePath)) {
            return readInputStream(charset, in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 从类所在的jar包读取文件文本信息
     * 找不到抛异常
     * <p>默认utf-8编码</p>
     *
     * @param clazz        要查找的类
     * @param resourcePath 配置文件的资源路径
     * @see #readResourceFromJar(Charset, Class, String)
     */
    public static String readResourceFromJar(Class<?> clazz, String resourcePath) {
        return readResourceFromJar(Charset.forName("utf-8"), clazz, resourcePath);
    }
}
